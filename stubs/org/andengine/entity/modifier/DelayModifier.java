/* Stand-in for AndEngine (GLES2-AnchorCenter), which no registry serves: only the members the game calls. */
package org.andengine.entity.modifier;

/** Changes nothing; it only takes its time (and calls its listener). */
public class DelayModifier extends DurationEntityModifier {
    public DelayModifier(final float pDuration) {
        this(pDuration, null);
    }

    public DelayModifier(final float pDuration, final IEntityModifierListener pListener) {
        super(pDuration, pListener);
    }
}
