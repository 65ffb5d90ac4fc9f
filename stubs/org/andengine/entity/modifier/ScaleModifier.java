/* Stand-in for AndEngine (GLES2-AnchorCenter), which no registry serves: only the members the game calls. */
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

/**
 * Scales through the entity's overridable setScale(x, y), so scaled subclasses apply their own base
 * scale to the values. Without an explicit centre the scale pivots on the anchor.
 */
public class ScaleModifier extends DurationEntityModifier {
    private final float mFromScaleX;
    private final float mToScaleX;
    private final float mFromScaleY;
    private final float mToScaleY;

    public ScaleModifier(final float pDuration, final float pFromScale, final float pToScale) {
        this(pDuration, pFromScale, pToScale, pFromScale, pToScale, null);
    }

    public ScaleModifier(final float pDuration, final float pFromScale, final float pToScale, final IEntityModifierListener pListener) {
        this(pDuration, pFromScale, pToScale, pFromScale, pToScale, pListener);
    }

    public ScaleModifier(final float pDuration, final float pFromScaleX, final float pToScaleX, final float pFromScaleY, final float pToScaleY) {
        this(pDuration, pFromScaleX, pToScaleX, pFromScaleY, pToScaleY, null);
    }

    ScaleModifier(final float pDuration, final float pFromScaleX, final float pToScaleX, final float pFromScaleY, final float pToScaleY,
            final IEntityModifierListener pListener) {
        super(pDuration, pListener);
        this.mFromScaleX = pFromScaleX;
        this.mToScaleX = pToScaleX;
        this.mFromScaleY = pFromScaleY;
        this.mToScaleY = pToScaleY;
    }

    @Override
    void onApply(final IEntity pItem, final float pPercentage) {
        pItem.setScale(interpolate(this.mFromScaleX, this.mToScaleX, pPercentage), interpolate(this.mFromScaleY, this.mToScaleY, pPercentage));
    }
}
