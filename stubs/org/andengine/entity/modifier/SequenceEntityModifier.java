/* Stand-in for AndEngine (GLES2-AnchorCenter), which no registry serves: only the members the game calls. */
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

/**
 * Runs its modifiers back to back. When one finishes, the next starts in the same update with the
 * time left over, so each child's listener hears its own start and finish at their times.
 */
public class SequenceEntityModifier extends BaseEntityModifier {
    private final IEntityModifier[] mModifiers;
    private int mCurrentIndex;

    public SequenceEntityModifier(final IEntityModifier... pModifiers) {
        super(null);
        if (pModifiers == null || pModifiers.length == 0) {
            throw new IllegalArgumentException("pModifiers must not be empty");
        }
        this.mModifiers = pModifiers.clone();
    }

    @Override
    public float getDuration() {
        float duration = 0;
        for (final IEntityModifier modifier : this.mModifiers) {
            duration += Math.max(0, modifier.getDuration());
        }
        return duration;
    }

    @Override
    float onAdvance(final float pSecondsElapsed, final IEntity pItem) {
        float remaining = pSecondsElapsed;
        while (this.mCurrentIndex < this.mModifiers.length) {
            final IEntityModifier current = this.mModifiers[this.mCurrentIndex];
            remaining -= current.onUpdate(remaining, pItem);
            if (!current.isFinished()) {
                break;
            }
            this.mCurrentIndex++;
        }
        return pSecondsElapsed - Math.max(0, remaining);
    }

    @Override
    boolean isDone() {
        return this.mCurrentIndex >= this.mModifiers.length;
    }

    @Override
    void onReset() {
        this.mCurrentIndex = 0;
        for (final IEntityModifier modifier : this.mModifiers) {
            modifier.reset();
        }
    }
}
