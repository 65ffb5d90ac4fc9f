/* Stand-in for AndEngine (GLES2-AnchorCenter), which no registry serves: only the members the game calls. */
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

/**
 * Moves by (dx, dy) relative to wherever the entity is: each update adds the part of the offset
 * that became due, so other moves made meanwhile are kept and the whole offset is added by the end.
 */
public class MoveByModifier extends DurationEntityModifier {
    private final float mDeltaX;
    private final float mDeltaY;
    private float mAppliedX;
    private float mAppliedY;

    public MoveByModifier(final float pDuration, final float pDeltaX, final float pDeltaY) {
        this(pDuration, pDeltaX, pDeltaY, null);
    }

    public MoveByModifier(final float pDuration, final float pDeltaX, final float pDeltaY, final IEntityModifierListener pListener) {
        super(pDuration, pListener);
        this.mDeltaX = pDeltaX;
        this.mDeltaY = pDeltaY;
    }

    @Override
    void onStarted(final IEntity pItem) {
        this.mAppliedX = 0;
        this.mAppliedY = 0;
    }

    @Override
    void onApply(final IEntity pItem, final float pPercentage) {
        final float dueX = interpolate(0, this.mDeltaX, pPercentage);
        final float dueY = interpolate(0, this.mDeltaY, pPercentage);
        pItem.setPosition(pItem.getX() + dueX - this.mAppliedX, pItem.getY() + dueY - this.mAppliedY);
        this.mAppliedX = dueX;
        this.mAppliedY = dueY;
    }
}
