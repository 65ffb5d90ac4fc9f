/* Stand-in for AndEngine (GLES2-AnchorCenter), which no registry serves: only the members the game calls. */
package org.andengine.engine.options;

/** The type returned by EngineOptions.getRenderOptions(); the game never names it. Nothing is drawn. */
public class RenderOptions {
    private boolean mDithering;

    public RenderOptions setDithering(final boolean pDithering) {
        this.mDithering = pDithering;
        return this;
    }

    public boolean isDithering() {
        return this.mDithering;
    }
}
