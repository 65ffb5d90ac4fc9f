/* Stand-in for AndEngine (GLES2-AnchorCenter), which no registry serves: only the members the game calls. */
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

/** Moves along the quadratic Bezier curve from (x1, y1) through control point (x2, y2) to (x3, y3). */
public class QuadraticBezierCurveMoveModifier extends DurationEntityModifier {
    private final float mX1;
    private final float mY1;
    private final float mX2;
    private final float mY2;
    private final float mX3;
    private final float mY3;

    public QuadraticBezierCurveMoveModifier(final float pDuration, final float pX1, final float pY1, final float pX2, final float pY2,
            final float pX3, final float pY3, final IEntityModifierListener pListener) {
        super(pDuration, pListener);
        this.mX1 = pX1;
        this.mY1 = pY1;
        this.mX2 = pX2;
        this.mY2 = pY2;
        this.mX3 = pX3;
        this.mY3 = pY3;
    }

    @Override
    void onApply(final IEntity pItem, final float pPercentage) {
        if (pPercentage >= 1) {
            pItem.setPosition(this.mX3, this.mY3);
            return;
        }
        final float u = 1 - pPercentage;
        final float a = u * u;
        final float b = 2 * u * pPercentage;
        final float c = pPercentage * pPercentage;
        pItem.setPosition(a * this.mX1 + b * this.mX2 + c * this.mX3, a * this.mY1 + b * this.mY2 + c * this.mY3);
    }
}
