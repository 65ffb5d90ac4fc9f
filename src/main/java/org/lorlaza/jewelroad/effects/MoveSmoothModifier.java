/*
 * Replaces MoveModifier's linear position with an eased one, so the entity starts slowly and
 * speeds up toward its target.
 */
package org.lorlaza.jewelroad.effects;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.MoveModifier;
import org.lorlaza.jewelroad.util.Logger;

public class MoveSmoothModifier extends MoveModifier {

	private static final Logger LOG = new Logger(MoveSmoothModifier.class);

	public MoveSmoothModifier(final float pDuration, final float pFromX,
			final float pFromY, final float pToX, final float pToY) {
		super(pDuration, pFromX, pFromY, pToX, pToY);

	}

	@Override
	protected void onManagedUpdate(float pSecondsElapsed, IEntity pItem) {
		super.onManagedUpdate(pSecondsElapsed, pItem);
	}

	@Override
	protected void onSetValues(final IEntity pEntity, final float pPercentageDone,
			final float pX, final float pY) {

		// A cosine ease mapped to 0..1 and then cubed. At 50% done, cosVal is 0.5 and coeff is
		// 0.125, so only an eighth of the distance is covered halfway through. At 100%, coeff is 1
		// and the entity lands exactly on the target.
		float cosVal = (1 - (float) Math.cos(((float) Math.PI * pPercentageDone))) / 2;
		float coeff = (float) Math.pow(cosVal, 3);

		float myX = this.getFromValueA() + (this.getToValueA() - this.getFromValueA()) * coeff;
		float myY = this.getFromValueB() + (this.getToValueB() - this.getFromValueB()) * coeff;

		super.onSetValues(pEntity, pPercentageDone, myX, myY);

	}

}
