/* Stand-in for AndEngine (GLES2-AnchorCenter), which no registry serves: only the members the game calls. */
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

/** Moves y only; x is left as it is. */
public class MoveYModifier extends DurationEntityModifier {
    private final float mFromY;
    private final float mToY;

    public MoveYModifier(final float pDuration, final float pFromY, final float pToY) {
        this(pDuration, pFromY, pToY, null);
    }

    public MoveYModifier(final float pDuration, final float pFromY, final float pToY, final IEntityModifierListener pListener) {
        super(pDuration, pListener);
        this.mFromY = pFromY;
        this.mToY = pToY;
    }

    @Override
    void onApply(final IEntity pItem, final float pPercentage) {
        pItem.setY(interpolate(this.mFromY, this.mToY, pPercentage));
    }
}
