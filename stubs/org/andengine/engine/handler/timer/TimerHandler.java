/* Stand-in for AndEngine (GLES2-AnchorCenter), which no registry serves: only the members the game calls. */
package org.andengine.engine.handler.timer;

import org.andengine.engine.handler.IUpdateHandler;

/**
 * One-shot timer: counts the seconds of its owner's updates from the first update after it is
 * registered, calls the callback once when they reach the given time, and stays inert after that.
 */
public class TimerHandler implements IUpdateHandler {
    private final float mTimerSeconds;
    private final ITimerCallback mTimerCallback;
    private float mTimerSecondsElapsed;
    private boolean mTimerCallbackTriggered;

    public TimerHandler(final float pTimerSeconds, final ITimerCallback pTimerCallback) {
        this.mTimerSeconds = pTimerSeconds;
        this.mTimerCallback = pTimerCallback;
    }

    /** True once the callback has been called. */
    public boolean isTimerCallbackTriggered() {
        return this.mTimerCallbackTriggered;
    }

    @Override
    public void onUpdate(final float pSecondsElapsed) {
        if (this.mTimerCallbackTriggered) {
            return;
        }
        this.mTimerSecondsElapsed += pSecondsElapsed;
        /* The tolerance absorbs float rounding in the summed frame times. */
        if (this.mTimerSecondsElapsed >= this.mTimerSeconds - 1e-4f) {
            this.mTimerCallbackTriggered = true;
            if (this.mTimerCallback != null) {
                this.mTimerCallback.onTimePassed(this);
            }
        }
    }

    /** Re-arms the timer: it counts from zero again and fires once more. */
    @Override
    public void reset() {
        this.mTimerSecondsElapsed = 0;
        this.mTimerCallbackTriggered = false;
    }
}
