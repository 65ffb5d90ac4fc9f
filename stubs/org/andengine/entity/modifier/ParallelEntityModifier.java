/* Stand-in for AndEngine (GLES2-AnchorCenter), which no registry serves: only the members the game calls. */
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

/** Runs its modifiers side by side; it finishes when all of them have (with the longest). */
public class ParallelEntityModifier extends BaseEntityModifier {
    private final IEntityModifier[] mModifiers;

    public ParallelEntityModifier(final IEntityModifier... pModifiers) {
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
            duration = Math.max(duration, modifier.getDuration());
        }
        return duration;
    }

    @Override
    float onAdvance(final float pSecondsElapsed, final IEntity pItem) {
        float used = 0;
        for (final IEntityModifier modifier : this.mModifiers) {
            if (!modifier.isFinished()) {
                used = Math.max(used, modifier.onUpdate(pSecondsElapsed, pItem));
            }
        }
        return used;
    }

    @Override
    boolean isDone() {
        for (final IEntityModifier modifier : this.mModifiers) {
            if (!modifier.isFinished()) {
                return false;
            }
        }
        return true;
    }

    @Override
    void onReset() {
        for (final IEntityModifier modifier : this.mModifiers) {
            modifier.reset();
        }
    }
}
