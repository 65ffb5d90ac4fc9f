/*
 * Drives the game's activities under Robolectric the way a device and a user would, for tests that
 * check screens through their scene tree. Each tap, drag or key goes to the current activity and
 * then advances the main looper in 50 ms slices. After every slice, follow() swaps in any activity
 * the game started, so activity() always returns the newest screen. run() parses a small step
 * language, calls the same methods and prints the visible part of the engine's scene after each
 * step.
 */
package org.lorlaza.jewelroad;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.andengine.entity.IEntity;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.ui.activity.SimpleBaseGameActivity;
import org.lorlaza.jewelroad.screens.StartMenuScreen;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Does the device's part for the game under Robolectric: starts the launcher activity, delivers
 * taps, drags and the back key in scene coordinates (960x1600, y up), runs the main looper's clock
 * and follows every activity the game starts.
 */
public class Driver {

    /**
     * Replaced by follow() whenever the game starts one of its own activities, so callers must
     * re-read activity() after each step rather than keep the old reference.
     */
    private ActivityController<? extends Activity> controller;
    /**
     * Collects started intents that name no component; follow() records them here instead of
     * building an activity for them.
     */
    private final List<Intent> otherIntents = new ArrayList<>();

    public Driver() {
        this(StartMenuScreen.class);
    }

    /** Starts the given screen, as an intent from another screen would. */
    public Driver(Class<? extends Activity> screen) {
        // Sends android.util.Log output from the game to the test's standard output.
        ShadowLog.stream = System.out;
        // setup() takes the activity through create, start and resume, so the screen is live
        // before the first step.
        controller = Robolectric.buildActivity(screen).setup();
    }

    public Activity activity() {
        return controller.get();
    }

    /** Intents the game started for activities that are not its own (home, store, games). */
    public List<Intent> otherIntents() {
        return otherIntents;
    }

    /** Runs steps such as "wait 3; tap 278 490; drag 100 100 200 100; back", printing each screen. */
    public void run(String steps, PrintStream out) {
        // A step is a word followed by numbers, for example "drag 100 100 200 100" gives args
        // {100,100,200,100}; a non-number throws NumberFormatException, too few numbers throw
        // ArrayIndexOutOfBoundsException, and an unknown or empty word throws
        // IllegalArgumentException.
        for (String step : steps.split(";")) {
            String[] words = step.trim().split("\\s+");
            float[] args = new float[words.length - 1];
            for (int i = 1; i < words.length; i++) {
                args[i - 1] = Float.parseFloat(words[i]);
            }
            switch (words[0]) {
                case "wait": wait(args[0]); break;
                case "tap": tap(args[0], args[1]); break;
                case "drag": drag(args[0], args[1], args[2], args[3]); break;
                case "back": back(); break;
                default: throw new IllegalArgumentException("unknown step " + step);
            }
            out.println("== after '" + step.trim() + "': " + activity().getClass().getSimpleName());
            // Only game activities with a scene set have a tree to print; other activities just
            // get the header line.
            if (activity() instanceof SimpleBaseGameActivity && ((SimpleBaseGameActivity) activity()).getEngine().getScene() != null) {
                print(((SimpleBaseGameActivity) activity()).getEngine().getScene(), 0, out);
            }
        }
    }

    public void wait(float seconds) {
        // Time advances in whole 50 ms slices, rounded up: wait(0.1f) runs slices at 0 and 50 ms,
        // while wait(0.12f) runs three, 150 ms in all.
        for (long ms = 0; ms < seconds * 1000; ms += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // Checked after every slice so an activity started partway through a wait is resumed
            // before the next slice runs.
            follow();
        }
    }

    public void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    public void drag(float x1, float y1, float x2, float y2) {
        touch(MotionEvent.ACTION_DOWN, x1, y1);
        // Five evenly spaced moves; from x 100 to 200 they land at 120, 140, 160, 180, 200, and
        // with 50 ms after each touch the whole drag lasts 350 ms.
        for (int i = 1; i <= 5; i++) {
            touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 5, y1 + (y2 - y1) * i / 5);
        }
        touch(MotionEvent.ACTION_UP, x2, y2);
    }

    public void back() {
        // Only the key-down is dispatched; the short wait lets the handler's posted work run.
        activity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        wait(0.1f);
    }

    private void touch(int action, float x, float y) {
        // The game's view is the first child of the window content; scaling below depends on its
        // laid-out size.
        View view = ((ViewGroup) activity().findViewById(android.R.id.content)).getChildAt(0);
        long now = SystemClock.uptimeMillis();
        // Scene x scales by width/960; y is flipped because the scene's origin is at the bottom.
        // On a 480x800 view, scene (480, 400) becomes pixel (240, 600).
        MotionEvent event = MotionEvent.obtain(now, now, action,
                x * view.getWidth() / 960f, (1600f - y) * view.getHeight() / 1600f, 0);
        view.dispatchTouchEvent(event);
        // Returns the event to the shared pool after dispatch; it must not be used afterwards.
        event.recycle();
        wait(0.05f);
    }

    /** Builds the activity the game started last, as the device would, and ends finished ones. */
    private void follow() {
        // Drains the queue of started activities. For each explicit intent, the old activity is
        // paused before the new one is set up and stopped after it, the same order a device uses,
        // and destroyed only if it called finish().
        Intent intent = shadowOf(activity()).getNextStartedActivity();
        while (intent != null) {
            if (intent.getComponent() == null) {
                otherIntents.add(intent);
            } else {
                ActivityController<? extends Activity> previous = controller;
                previous.pause();
                try {
                    controller = Robolectric.buildActivity(
                            Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
                } catch (ClassNotFoundException e) {
                    // A component class missing from the classpath ends the run instead of leaving
                    // the old activity current.
                    throw new IllegalStateException(e);
                }
                previous.stop();
                if (previous.get().isFinishing()) {
                    previous.destroy();
                }
            }
            intent = shadowOf(activity()).getNextStartedActivity();
        }
    }

    /**
     * Prints depth-first, two spaces per level, one line per entity such as "Sprite at 10,20 size
     * 64x64 <region>". Invisible entities are skipped with their whole subtree, as are childless
     * entities that are neither sprites nor texts.
     */
    private static void print(IEntity entity, int depth, PrintStream out) {
        if (!entity.isVisible() || (entity.getChildCount() == 0 && !(entity instanceof Sprite) && !(entity instanceof Text))) {
            return;
        }
        // Anonymous subclasses have an empty simple name, so the superclass name is printed for
        // them.
        StringBuilder line = new StringBuilder("  ".repeat(depth)).append(entity.getClass().getSimpleName().isEmpty()
                ? entity.getClass().getSuperclass().getSimpleName() : entity.getClass().getSimpleName());
        line.append(String.format(" at %.0f,%.0f size %.0fx%.0f", entity.getX(), entity.getY(), entity.getWidth(), entity.getHeight()));
        if (entity instanceof Sprite) {
            line.append(" ").append(((Sprite) entity).getTextureRegion());
        }
        if (entity instanceof Text) {
            line.append(" \"").append(((Text) entity).getText()).append('"');
        }
        out.println(line);
        for (int i = 0; i < entity.getChildCount(); i++) {
            print(entity.getChildByIndex(i), depth + 1, out);
        }
    }
}
