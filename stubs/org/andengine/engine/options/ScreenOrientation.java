/* Stand-in for AndEngine (GLES2-AnchorCenter), which no registry serves: only the members the game calls. */
package org.andengine.engine.options;

public enum ScreenOrientation {
    /**
     * Only PORTRAIT_FIXED here; AndEngine also has landscape and sensor orientations.
     */
    PORTRAIT_FIXED
}
