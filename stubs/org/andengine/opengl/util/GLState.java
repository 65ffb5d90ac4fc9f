/* Stand-in for AndEngine (GLES2-AnchorCenter), which no registry serves: only the members the game calls. */
package org.andengine.opengl.util;

/** Nothing is drawn here: the GL state is only passed along. */
public class GLState {
}
