/* Stand-in for AndEngine (GLES2-AnchorCenter), which no registry serves: only the members the game calls. */
package org.andengine.opengl.texture;

public interface ITexture {
    boolean isLoadedToHardware();
}
