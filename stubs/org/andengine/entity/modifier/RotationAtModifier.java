/* Stand-in for AndEngine (GLES2-AnchorCenter), which no registry serves: only the members the game calls. */
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

/** A RotationModifier turning about a centre given in fractions of the size, set when it starts. */
public class RotationAtModifier extends RotationModifier {
    private final float mRotationCenterX;
    private final float mRotationCenterY;

    public RotationAtModifier(final float pDuration, final float pFromRotation, final float pToRotation, final float pRotationCenterX,
            final float pRotationCenterY) {
        super(pDuration, pFromRotation, pToRotation, null);
        this.mRotationCenterX = pRotationCenterX;
        this.mRotationCenterY = pRotationCenterY;
    }

    @Override
    void onStarted(final IEntity pItem) {
        pItem.setRotationCenter(this.mRotationCenterX, this.mRotationCenterY);
    }
}
