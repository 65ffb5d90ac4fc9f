/* Stand-in for AndEngine (GLES2-AnchorCenter), which no registry serves: only the members the game calls. */
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

/** Fades the entity's own alpha (children are not touched). */
public class AlphaModifier extends DurationEntityModifier {
    private final float mFromAlpha;
    private final float mToAlpha;

    public AlphaModifier(final float pDuration, final float pFromAlpha, final float pToAlpha) {
        this(pDuration, pFromAlpha, pToAlpha, null);
    }

    public AlphaModifier(final float pDuration, final float pFromAlpha, final float pToAlpha, final IEntityModifierListener pListener) {
        super(pDuration, pListener);
        this.mFromAlpha = pFromAlpha;
        this.mToAlpha = pToAlpha;
    }

    @Override
    void onApply(final IEntity pItem, final float pPercentage) {
        pItem.setAlpha(interpolate(this.mFromAlpha, this.mToAlpha, pPercentage));
    }
}
