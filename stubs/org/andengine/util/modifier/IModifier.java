/* Stand-in for AndEngine (GLES2-AnchorCenter), which no registry serves: only the members the game calls. */
package org.andengine.util.modifier;

/**
 * A change applied to an item over time. Besides getDuration, which the game calls, the three
 * other methods are how an owner (an entity, or a sequence, parallel or loop modifier) drives it.
 */
public interface IModifier<T> {
    /** In seconds. */
    float getDuration();

    /**
     * Advances the modifier by up to pSecondsElapsed and returns the seconds it used (less than given
     * when it finishes on the way). The first call starts it; the call that completes it finishes it.
     */
    float onUpdate(float pSecondsElapsed, T pItem);

    boolean isFinished();

    /** Makes it start over on its next update (its listener hears the start again). */
    void reset();
}
