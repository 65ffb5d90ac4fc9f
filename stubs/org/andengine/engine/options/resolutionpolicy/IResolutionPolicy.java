/* Stand-in for AndEngine (GLES2-AnchorCenter), which no registry serves: only the members the game calls. */
package org.andengine.engine.options.resolutionpolicy;

/** The parameter type of the EngineOptions constructor; the game never names it. */
public interface IResolutionPolicy {
    /**
     * The size the engine's view takes inside the available space.
     *
     * @return {width, height} in pixels
     */
    int[] measure(int pAvailableWidth, int pAvailableHeight);
}
