/* Stand-in for AndEngine (GLES2-AnchorCenter), which no registry serves: only the members the game calls. */
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

/** Moves the entity's position in a straight line; value A is x, value B is y. */
public class MoveModifier extends DurationEntityModifier {
    private final float mFromX;
    private final float mFromY;
    private final float mToX;
    private final float mToY;

    public MoveModifier(final float pDuration, final float pFromX, final float pFromY, final float pToX, final float pToY) {
        this(pDuration, pFromX, pFromY, pToX, pToY, null);
    }

    public MoveModifier(final float pDuration, final float pFromX, final float pFromY, final float pToX, final float pToY,
            final IEntityModifierListener pListener) {
        super(pDuration, pListener);
        this.mFromX = pFromX;
        this.mFromY = pFromY;
        this.mToX = pToX;
        this.mToY = pToY;
    }

    public float getFromValueA() {
        return this.mFromX;
    }

    public float getToValueA() {
        return this.mToX;
    }

    public float getFromValueB() {
        return this.mFromY;
    }

    public float getToValueB() {
        return this.mToY;
    }

    @Override
    void onApply(final IEntity pItem, final float pPercentage) {
        this.onSetValues(pItem, pPercentage, interpolate(this.mFromX, this.mToX, pPercentage), interpolate(this.mFromY, this.mToY, pPercentage));
    }

    /** The per-update apply hook: sets the position to (pX, pY). */
    protected void onSetValues(final IEntity pEntity, final float pPercentageDone, final float pX, final float pY) {
        pEntity.setPosition(pX, pY);
    }
}
