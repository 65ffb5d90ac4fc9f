/* Stand-in for AndEngine (GLES2-AnchorCenter), which no registry serves: only the members the game calls. */
package org.andengine.engine.options.resolutionpolicy;

/** Keeps the given aspect ratio: the view takes the largest such size that fits (letterboxing). */
public class RatioResolutionPolicy implements IResolutionPolicy {
    private final float mRatio;

    public RatioResolutionPolicy(final float pWidthRatio, final float pHeightRatio) {
        this.mRatio = pWidthRatio / pHeightRatio;
    }

    @Override
    public int[] measure(final int pAvailableWidth, final int pAvailableHeight) {
        if (pAvailableWidth <= 0 || pAvailableHeight <= 0) {
            return new int[] { pAvailableWidth, pAvailableHeight };
        }
        final float availableRatio = (float) pAvailableWidth / pAvailableHeight;
        if (availableRatio > this.mRatio) {
            /* Too wide: full height, bars left and right. */
            return new int[] { Math.round(pAvailableHeight * this.mRatio), pAvailableHeight };
        }
        /* Too tall (or exact): full width, bars above and below. */
        return new int[] { pAvailableWidth, Math.round(pAvailableWidth / this.mRatio) };
    }
}
