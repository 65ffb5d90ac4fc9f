/* Stand-in for AndEngine (GLES2-AnchorCenter), which no registry serves: only the members the game calls. */
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

/** A ScaleModifier pivoting on a centre given in fractions of the size ((0.5, 0.5) is the middle), set when it starts. */
public class ScaleAtModifier extends ScaleModifier {
    private final float mScaleCenterX;
    private final float mScaleCenterY;

    public ScaleAtModifier(final float pDuration, final float pFromScale, final float pToScale, final float pScaleCenterX, final float pScaleCenterY) {
        this(pDuration, pFromScale, pToScale, pScaleCenterX, pScaleCenterY, null);
    }

    public ScaleAtModifier(final float pDuration, final float pFromScale, final float pToScale, final float pScaleCenterX, final float pScaleCenterY,
            final IEntityModifierListener pListener) {
        super(pDuration, pFromScale, pToScale, pFromScale, pToScale, pListener);
        this.mScaleCenterX = pScaleCenterX;
        this.mScaleCenterY = pScaleCenterY;
    }

    public ScaleAtModifier(final float pDuration, final float pFromScaleX, final float pToScaleX, final float pFromScaleY, final float pToScaleY,
            final float pScaleCenterX, final float pScaleCenterY) {
        super(pDuration, pFromScaleX, pToScaleX, pFromScaleY, pToScaleY, null);
        this.mScaleCenterX = pScaleCenterX;
        this.mScaleCenterY = pScaleCenterY;
    }

    @Override
    void onStarted(final IEntity pItem) {
        pItem.setScaleCenter(this.mScaleCenterX, this.mScaleCenterY);
    }
}
