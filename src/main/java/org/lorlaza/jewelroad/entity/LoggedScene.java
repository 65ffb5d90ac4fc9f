/*
 * A Scene whose update, draw and touch handling are each wrapped in a try/catch. Any Throwable
 * raised there is passed to ExceptionUtil.logThrowable, together with the activity and an
 * SQLiteHelper, instead of propagating to the engine.
 */
package org.lorlaza.jewelroad.entity;

import android.app.Activity;

import org.andengine.engine.camera.Camera;
import org.andengine.entity.scene.Scene;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.util.GLState;
import org.lorlaza.jewelroad.util.ExceptionUtil;
import org.lorlaza.jewelroad.util.Logger;
import org.lorlaza.jewelroad.util.SQLiteHelper;

public class LoggedScene extends Scene {

    private static final Logger LOG = new Logger(LoggedScene.class);
    private SQLiteHelper sqLiteHelper;
    private Activity context;

    public LoggedScene(Activity context) {
        // One helper is created per scene from the activity and reused for every logged failure.
        sqLiteHelper = new SQLiteHelper(context);
        this.context = context;
    }

    @Override
    protected void onManagedUpdate(float pSecondsElapsed) {
        try {
            super.onManagedUpdate(pSecondsElapsed);
        } catch (final Throwable t) {
            // A failure ends the rest of this scene's update for that frame; the next frame tries
            // again.
            ExceptionUtil.logThrowable(t, context, sqLiteHelper);
        }
    }

    @Override
    protected void onManagedDraw(GLState pGLState, Camera pCamera) {
        try {
            super.onManagedDraw(pGLState, pCamera);
        } catch (final Throwable t) {
            ExceptionUtil.logThrowable(t, context, sqLiteHelper);
        }
    }

    @Override
    public boolean onSceneTouchEvent(TouchEvent pSceneTouchEvent) {
        try {
            return super.onSceneTouchEvent(pSceneTouchEvent);
        } catch (final Throwable t) {
            ExceptionUtil.logThrowable(t, context, sqLiteHelper);
        }

        // Reached only after a caught failure. Returning false reports the touch as not handled.
        return false;
    }
}
