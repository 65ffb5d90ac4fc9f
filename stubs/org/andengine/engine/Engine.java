/* Stand-in for AndEngine (GLES2-AnchorCenter), which no registry serves: only the members the game calls. */
package org.andengine.engine;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.andengine.audio.music.MusicManager;
import org.andengine.audio.sound.SoundManager;
import org.andengine.engine.camera.Camera;
import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.engine.options.EngineOptions;
import org.andengine.entity.scene.Scene;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.font.FontManager;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/**
 * Runs the game's updates on the main looper, 60 per second of that looper's clock, while started.
 * Each update runs, in this order: the runOnUpdateThread queue, the queued touch events (to the
 * scene), the engine's own update handlers, then the scene for the elapsed seconds.
 * Nothing is drawn.
 */
public class Engine implements View.OnTouchListener {
    private static final String TAG = "AndEngine";
    /**
     * A fixed rate; AndEngine's base Engine updates as often as its update thread loops, with no
     * set rate.
     */
    private static final long UPDATES_PER_SECOND = 60;

    private final EngineOptions mEngineOptions;
    private final TextureManager mTextureManager = new TextureManager();
    private final FontManager mFontManager = new FontManager();
    private final SoundManager mSoundManager = new SoundManager();
    private final MusicManager mMusicManager = new MusicManager();
    private final VertexBufferObjectManager mVertexBufferObjectManager = new VertexBufferObjectManager();

    /** Guarded by itself: filled from any thread, drained on the update. */
    private final List<Runnable> mUpdateThreadRunnables = new ArrayList<Runnable>();
    /** Guarded by itself: filled by the view's touch listener, drained on the update. */
    private final List<TouchEvent> mTouchEvents = new ArrayList<TouchEvent>();
    private final List<IUpdateHandler> mUpdateHandlers = new ArrayList<IUpdateHandler>();

    /**
     * Updates run on the main looper here; AndEngine runs them on its own update thread, apart
     * from the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            onTick();
        }
    };

    private Scene mScene;
    private boolean mRunning;
    private long mLastUpdateMillis;
    private long mStartMillis;
    private long mTicksSinceStart;

    public Engine(final EngineOptions pEngineOptions) {
        this.mEngineOptions = pEngineOptions;
    }

    public EngineOptions getEngineOptions() {
        return this.mEngineOptions;
    }

    /** The options' camera, or null when the engine was built without options. */
    public Camera getCamera() {
        return this.mEngineOptions == null ? null : this.mEngineOptions.getCamera();
    }

    public Scene getScene() {
        return this.mScene;
    }

    public void setScene(final Scene pScene) {
        this.mScene = pScene;
    }

    public TextureManager getTextureManager() {
        return this.mTextureManager;
    }

    public FontManager getFontManager() {
        return this.mFontManager;
    }

    public SoundManager getSoundManager() {
        return this.mSoundManager;
    }

    public MusicManager getMusicManager() {
        return this.mMusicManager;
    }

    public VertexBufferObjectManager getVertexBufferObjectManager() {
        return this.mVertexBufferObjectManager;
    }

    /** Queues the runnable for the next update. Safe to call from any thread. */
    public void runOnUpdateThread(final Runnable pRunnable) {
        synchronized (this.mUpdateThreadRunnables) {
            this.mUpdateThreadRunnables.add(pRunnable);
        }
    }

    /** The handler runs on every update from the next one on. */
    public void registerUpdateHandler(final IUpdateHandler pUpdateHandler) {
        this.mUpdateHandlers.add(pUpdateHandler);
    }

    /** The handler is not run again; the game calls it from a one-shot timer's own callback. */
    public void unregisterUpdateHandler(final IUpdateHandler pUpdateHandler) {
        this.mUpdateHandlers.remove(pUpdateHandler);
    }

    /** Starts (or restarts) the updates; the first one comes one frame later. */
    public synchronized void start() {
        if (this.mRunning) {
            return;
        }
        this.mRunning = true;
        this.mStartMillis = SystemClock.uptimeMillis();
        this.mLastUpdateMillis = this.mStartMillis;
        this.mTicksSinceStart = 0;
        scheduleNextTick();
    }

    /** Stops the updates; queued runnables, touches and handlers are kept for the next start. */
    public synchronized void stop() {
        this.mRunning = false;
        this.mHandler.removeCallbacks(this.mTick);
    }

    public synchronized boolean isRunning() {
        return this.mRunning;
    }

    /**
     * Maps the view's pixel coordinates (y down) to the camera's scene coordinates (y up) and
     * queues a TouchEvent for the next update. Only DOWN, MOVE, UP and CANCEL are passed on.
     */
    @Override
    public boolean onTouch(final View pView, final MotionEvent pMotionEvent) {
        final int action = pMotionEvent.getActionMasked();
        if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE
                && action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL) {
            return true;
        }
        final Camera camera = getCamera();
        final int width = pView.getWidth();
        final int height = pView.getHeight();
        if (camera == null || width <= 0 || height <= 0) {
            Log.w(TAG, "Touch dropped: no camera or the view has no size yet (" + width + "x" + height + ").");
            return false;
        }
        final float[] sceneXY = camera.getSceneCoordinates(pMotionEvent.getX(), pMotionEvent.getY(), width, height);
        synchronized (this.mTouchEvents) {
            this.mTouchEvents.add(new TouchEvent(sceneXY[0], sceneXY[1], action));
        }
        return true;
    }

    private void scheduleNextTick() {
        this.mTicksSinceStart++;
        long next = this.mStartMillis + this.mTicksSinceStart * 1000 / UPDATES_PER_SECOND;
        final long now = SystemClock.uptimeMillis();
        if (next <= now) {
            /* Fell behind (a long blocking call): continue from now rather than catching up. */
            this.mStartMillis = now;
            this.mTicksSinceStart = 1;
            next = now + 1000 / UPDATES_PER_SECOND;
        }
        this.mHandler.postAtTime(this.mTick, next);
    }

    private void onTick() {
        synchronized (this) {
            if (!this.mRunning) {
                return;
            }
            /* Scheduled first, so an exception thrown by the game does not stop the engine. */
            scheduleNextTick();
        }
        final long now = SystemClock.uptimeMillis();
        final float secondsElapsed = (now - this.mLastUpdateMillis) / 1000f;
        this.mLastUpdateMillis = now;
        onUpdate(secondsElapsed);
    }

    private void onUpdate(final float pSecondsElapsed) {
        runUpdateThreadRunnables();
        dispatchTouchEvents();
        runUpdateHandlers(pSecondsElapsed);
        final Scene scene = this.mScene;
        if (scene != null) {
            scene.onUpdate(pSecondsElapsed);
        }
    }

    /** Runs the runnables queued so far; those queued while they run wait for the next update. */
    private void runUpdateThreadRunnables() {
        final List<Runnable> runnables;
        synchronized (this.mUpdateThreadRunnables) {
            if (this.mUpdateThreadRunnables.isEmpty()) {
                return;
            }
            runnables = new ArrayList<Runnable>(this.mUpdateThreadRunnables);
            this.mUpdateThreadRunnables.clear();
        }
        int next = 0;
        try {
            while (next < runnables.size()) {
                runnables.get(next++).run();
            }
        } finally {
            if (next < runnables.size()) {
                /* One threw: the ones not yet run stay first in line for the next update. */
                synchronized (this.mUpdateThreadRunnables) {
                    this.mUpdateThreadRunnables.addAll(0, runnables.subList(next, runnables.size()));
                }
            }
        }
    }

    private void dispatchTouchEvents() {
        final List<TouchEvent> touchEvents;
        synchronized (this.mTouchEvents) {
            if (this.mTouchEvents.isEmpty()) {
                return;
            }
            touchEvents = new ArrayList<TouchEvent>(this.mTouchEvents);
            this.mTouchEvents.clear();
        }
        final Scene scene = this.mScene;
        if (scene == null) {
            return;
        }
        for (final TouchEvent touchEvent : touchEvents) {
            scene.onSceneTouchEvent(touchEvent);
        }
    }

    /**
     * Iterates over a copy, so handlers may register others while they run (those start on the
     * next update). A TimerHandler that has fired is dropped afterwards: it would stay inert anyway.
     */
    private void runUpdateHandlers(final float pSecondsElapsed) {
        if (this.mUpdateHandlers.isEmpty()) {
            return;
        }
        final IUpdateHandler[] handlers = this.mUpdateHandlers.toArray(new IUpdateHandler[this.mUpdateHandlers.size()]);
        for (final IUpdateHandler handler : handlers) {
            handler.onUpdate(pSecondsElapsed);
            if (handler instanceof TimerHandler && ((TimerHandler) handler).isTimerCallbackTriggered()) {
                // AndEngine leaves a fired TimerHandler registered until it is unregistered.
                this.mUpdateHandlers.remove(handler);
            }
        }
    }
}
