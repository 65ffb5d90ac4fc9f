/* Stand-in for AndEngine (GLES2-AnchorCenter), which no registry serves: only the members the game calls. */
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

/**
 * Start and finish bookkeeping shared by every modifier: the first update starts it (start values,
 * then the listener's onModifierStarted), and the update that completes it calls onModifierFinished
 * once. pModifier is this modifier; pItem is the entity being updated.
 */
abstract class BaseEntityModifier implements IEntityModifier {
    private final IEntityModifierListener mListener;
    private boolean mStarted;
    private boolean mFinished;

    BaseEntityModifier(final IEntityModifierListener pListener) {
        this.mListener = pListener;
    }

    @Override
    public float onUpdate(final float pSecondsElapsed, final IEntity pItem) {
        if (this.mFinished) {
            return 0;
        }
        if (!this.mStarted) {
            this.mStarted = true;
            this.onStarted(pItem);
            if (this.mListener != null) {
                this.mListener.onModifierStarted(this, pItem);
            }
        }
        final float used = this.onAdvance(Math.max(0, pSecondsElapsed), pItem);
        if (!this.mFinished && this.isDone()) {
            this.mFinished = true;
            if (this.mListener != null) {
                this.mListener.onModifierFinished(this, pItem);
            }
        }
        return used;
    }

    @Override
    public boolean isFinished() {
        return this.mFinished;
    }

    @Override
    public void reset() {
        this.mStarted = false;
        this.mFinished = false;
        this.onReset();
    }

    /** Start-of-run setup (before the listener hears the start). */
    void onStarted(final IEntity pItem) {
    }

    /** One step; returns the seconds used. */
    abstract float onAdvance(float pSecondsElapsed, IEntity pItem);

    abstract boolean isDone();

    void onReset() {
    }

    /** Linear interpolation that lands exactly on pTo at the end. */
    static float interpolate(final float pFrom, final float pTo, final float pPercentage) {
        return pPercentage >= 1 ? pTo : pFrom + (pTo - pFrom) * pPercentage;
    }
}
