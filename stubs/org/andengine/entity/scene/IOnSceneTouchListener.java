/* Stand-in for AndEngine (GLES2-AnchorCenter), which no registry serves: only the members the game calls. */
package org.andengine.entity.scene;

import org.andengine.input.touch.TouchEvent;

public interface IOnSceneTouchListener {
    /** Gets the touches no touch area consumed; returning true consumes the event. */
    boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent);
}
