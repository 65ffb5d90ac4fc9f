/* Stand-in for AndEngine (GLES2-AnchorCenter), which no registry serves: only the members the game calls. */
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

/**
 * Repeats its modifier forever: each time it finishes it is reset and starts again on the next
 * update (with the time left over), so its listeners hear every iteration's start and finish. It
 * never finishes; it ends only when the entity's modifiers are cleared.
 */
public class LoopEntityModifier extends BaseEntityModifier {
    private final IEntityModifier mModifier;
    private float mCarry;

    public LoopEntityModifier(final IEntityModifier pModifier) {
        super(null);
        if (pModifier == null) {
            throw new IllegalArgumentException("pModifier must not be null");
        }
        this.mModifier = pModifier;
    }

    /** Endless. */
    @Override
    public float getDuration() {
        return Float.POSITIVE_INFINITY;
    }

    @Override
    float onAdvance(final float pSecondsElapsed, final IEntity pItem) {
        final float available = pSecondsElapsed + this.mCarry;
        this.mCarry = 0;
        final float used = this.mModifier.onUpdate(available, pItem);
        if (this.mModifier.isFinished()) {
            // AndEngine starts the next iteration in the same update; this stub waits for the next
            // one.
            this.mModifier.reset();
            // The next iteration starts on the next update, with the time this one left over, so
            // the timing does not drift and clearing the modifiers from a listener stops the loop
            // at once. An iteration that took no time (zero durations) leaves nothing over.
            this.mCarry = used > 0 ? available - used : 0;
        }
        return pSecondsElapsed;
    }

    @Override
    boolean isDone() {
        return false;
    }

    @Override
    void onReset() {
        this.mCarry = 0;
        this.mModifier.reset();
    }
}
