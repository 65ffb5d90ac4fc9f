/* Stand-in for AndEngine (GLES2-AnchorCenter), which no registry serves: only the members the game calls. */
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

/** Rotates (degrees, clockwise) about the anchor unless an explicit centre is given. */
public class RotationModifier extends DurationEntityModifier {
    private final float mFromRotation;
    private final float mToRotation;

    public RotationModifier(final float pDuration, final float pFromRotation, final float pToRotation) {
        this(pDuration, pFromRotation, pToRotation, null);
    }

    public RotationModifier(final float pDuration, final float pFromRotation, final float pToRotation, final IEntityModifierListener pListener) {
        super(pDuration, pListener);
        this.mFromRotation = pFromRotation;
        this.mToRotation = pToRotation;
    }

    @Override
    void onApply(final IEntity pItem, final float pPercentage) {
        pItem.setRotation(interpolate(this.mFromRotation, this.mToRotation, pPercentage));
    }
}
