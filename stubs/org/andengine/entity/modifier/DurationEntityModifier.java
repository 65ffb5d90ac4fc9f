/* Stand-in for AndEngine (GLES2-AnchorCenter), which no registry serves: only the members the game calls. */
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

/**
 * A modifier that runs for a fixed duration. Each update first advances the elapsed time (set to
 * exactly the duration on the final update), then calls onManagedUpdate, which applies the values
 * for the new percentage; so a subclass that skips the super call still ends on time. A duration of
 * zero or less finishes on the first update, with the end values applied and both listener calls
 * made.
 */
abstract class DurationEntityModifier extends BaseEntityModifier {
    /** Absorbs float rounding in summed frame times (as the engine's TimerHandler does). */
    private static final float ROUNDING_TOLERANCE = 1e-4f;

    private final float mDuration;
    private float mSecondsElapsed;

    DurationEntityModifier(final float pDuration, final IEntityModifierListener pListener) {
        super(pListener);
        this.mDuration = pDuration;
    }

    @Override
    public float getDuration() {
        return this.mDuration;
    }

    /** Seconds run so far; equals the duration on the final update. */
    public float getSecondsElapsed() {
        return this.mSecondsElapsed;
    }

    @Override
    final float onAdvance(final float pSecondsElapsed, final IEntity pItem) {
        final float used;
        if (this.mDuration <= 0) {
            used = 0;
        } else if (this.mSecondsElapsed + pSecondsElapsed >= this.mDuration - ROUNDING_TOLERANCE) {
            used = this.mDuration - this.mSecondsElapsed;
            this.mSecondsElapsed = this.mDuration;
        } else {
            used = pSecondsElapsed;
            this.mSecondsElapsed += pSecondsElapsed;
        }
        this.onManagedUpdate(used, pItem);
        return used;
    }

    @Override
    final boolean isDone() {
        return this.mDuration <= 0 || this.mSecondsElapsed >= this.mDuration;
    }

    @Override
    void onReset() {
        this.mSecondsElapsed = 0;
    }

    /** Called on every update while the modifier runs; applies the values for the current percentage. */
    protected void onManagedUpdate(final float pSecondsElapsed, final IEntity pItem) {
        this.onApply(pItem, this.mDuration <= 0 ? 1 : this.mSecondsElapsed / this.mDuration);
    }

    /** Applies the values for pPercentage (0 to 1). */
    void onApply(final IEntity pItem, final float pPercentage) {
    }
}
