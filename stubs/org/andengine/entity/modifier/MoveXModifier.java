/* Stand-in for AndEngine (GLES2-AnchorCenter), which no registry serves: only the members the game calls. */
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

/** Moves x only; y is left as it is. */
public class MoveXModifier extends DurationEntityModifier {
    private final float mFromX;
    private final float mToX;

    public MoveXModifier(final float pDuration, final float pFromX, final float pToX) {
        this(pDuration, pFromX, pToX, null);
    }

    public MoveXModifier(final float pDuration, final float pFromX, final float pToX, final IEntityModifierListener pListener) {
        super(pDuration, pListener);
        this.mFromX = pFromX;
        this.mToX = pToX;
    }

    @Override
    void onApply(final IEntity pItem, final float pPercentage) {
        pItem.setX(interpolate(this.mFromX, this.mToX, pPercentage));
    }
}
