/* Stand-in for AndEngine (GLES2-AnchorCenter), which no registry serves: only the members the game calls. */
package org.andengine.entity.scene;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.andengine.engine.camera.Camera;
import org.andengine.entity.Entity;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.util.GLState;

/**
 * The root of a scene tree: an Entity at (0, 0) with size 0, so its local space is the scene space
 * (960x1600 camera units, origin bottom-left, y up).
 * <p>
 * Touch: a child scene gets the event first. Then a touch area bound to the gesture (see the
 * binding setters) gets it; then the registered touch areas under the point are tried in
 * registration order (first registered first) until one returns true; then the scene touch
 * listener gets what nobody consumed. Touch areas are hit-tested against their position, anchor,
 * size, scale and rotation through their parent chain, whether visible or not.
 * <p>
 * Child scene: it is updated every frame (after the parent's own update, which a modal update
 * suppresses) and touched first (a modal touch keeps the parent's areas and listener out).
 */
public class Scene extends Entity {
    private final List<Entity> mTouchAreas = new ArrayList<Entity>();
    private IOnSceneTouchListener mOnSceneTouchListener;
    private boolean mTouchAreaBindingOnActionDownEnabled;
    private boolean mTouchAreaBindingOnActionMoveEnabled;
    private Entity mBoundTouchArea;

    private Scene mParentScene;
    private Scene mChildScene;
    private boolean mChildSceneModalDraw;
    private boolean mChildSceneModalUpdate;
    private boolean mChildSceneModalTouch;

    public Scene() {
        super();
    }

    // ===== Child scene =====

    public void setChildScene(final Scene pChildScene, final boolean pModalDraw, final boolean pModalUpdate, final boolean pModalTouch) {
        if (this.mChildScene != null && this.mChildScene != pChildScene) {
            this.mChildScene.mParentScene = null;
        }
        this.mChildScene = pChildScene;
        this.mChildSceneModalDraw = pModalDraw;
        this.mChildSceneModalUpdate = pModalUpdate;
        this.mChildSceneModalTouch = pModalTouch;
        if (pChildScene != null) {
            pChildScene.mParentScene = this;
        }
    }

    public void clearChildScene() {
        if (this.mChildScene != null) {
            this.mChildScene.mParentScene = null;
            this.mChildScene = null;
        }
    }

    /** Removes this scene's child scene, and takes this scene off its own parent scene if it is one. */
    public void back() {
        this.clearChildScene();
        if (this.mParentScene != null) {
            this.mParentScene.clearChildScene();
        }
    }

    public boolean hasChildScene() {
        return this.mChildScene != null;
    }

    public Scene getChildScene() {
        return this.mChildScene;
    }

    // ===== Update and draw =====

    @Override
    protected void onManagedUpdate(final float pSecondsElapsed) {
        final Scene childScene = this.mChildScene;
        if (childScene == null || !this.mChildSceneModalUpdate) {
            super.onManagedUpdate(pSecondsElapsed);
        }
        if (childScene != null) {
            childScene.onUpdate(pSecondsElapsed);
        }
    }

    @Override
    protected void onManagedDraw(final GLState pGLState, final Camera pCamera) {
        final Scene childScene = this.mChildScene;
        if (childScene == null || !this.mChildSceneModalDraw) {
            super.onManagedDraw(pGLState, pCamera);
        }
        if (childScene != null) {
            childScene.onDraw(pGLState, pCamera);
        }
    }

    // ===== Touch =====

    /** The parameter accepts any Entity (sprites, buttons, plain entities with onAreaTouched). */
    public void registerTouchArea(final Entity pTouchArea) {
        if (pTouchArea == null) {
            throw new IllegalArgumentException("pTouchArea must not be null");
        }
        this.mTouchAreas.add(pTouchArea);
    }

    public boolean unregisterTouchArea(final Entity pTouchArea) {
        for (int i = 0; i < this.mTouchAreas.size(); i++) {
            if (this.mTouchAreas.get(i) == pTouchArea) {
                this.mTouchAreas.remove(i);
                if (this.mBoundTouchArea == pTouchArea && !this.isTouchArea(pTouchArea)) {
                    this.mBoundTouchArea = null;
                }
                return true;
            }
        }
        return false;
    }

    /** After an area consumes ACTION_DOWN, the gesture's MOVE and UP go to it first, even outside its bounds. */
    public void setTouchAreaBindingOnActionDownEnabled(final boolean pEnabled) {
        this.mTouchAreaBindingOnActionDownEnabled = pEnabled;
        if (!pEnabled && !this.mTouchAreaBindingOnActionMoveEnabled) {
            this.mBoundTouchArea = null;
        }
    }

    /** After an area consumes ACTION_MOVE, the gesture's later MOVE and UP go to it first, even outside its bounds. */
    public void setTouchAreaBindingOnActionMoveEnabled(final boolean pEnabled) {
        this.mTouchAreaBindingOnActionMoveEnabled = pEnabled;
        if (!pEnabled && !this.mTouchAreaBindingOnActionDownEnabled) {
            this.mBoundTouchArea = null;
        }
    }

    public void setOnSceneTouchListener(final IOnSceneTouchListener pOnSceneTouchListener) {
        this.mOnSceneTouchListener = pOnSceneTouchListener;
    }

    /** Entry point of a touch, in scene coordinates. Returns whether something consumed it. */
    public boolean onSceneTouchEvent(final TouchEvent pSceneTouchEvent) {
        final Scene childScene = this.mChildScene;
        if (childScene != null) {
            final boolean handled = childScene.onSceneTouchEvent(pSceneTouchEvent);
            if (handled || this.mChildSceneModalTouch) {
                return handled;
            }
        }

        final int action = pSceneTouchEvent.getAction();
        final boolean gestureEnds = action == TouchEvent.ACTION_UP || action == TouchEvent.ACTION_CANCEL;
        final Map<Entity, Boolean> tried = new IdentityHashMap<Entity, Boolean>();

        if (action == TouchEvent.ACTION_DOWN) {
            this.mBoundTouchArea = null;
        }

        // The area bound to this gesture gets it first, wherever the finger is.
        final Entity bound = this.mBoundTouchArea;
        if (bound != null && action != TouchEvent.ACTION_DOWN) {
            if (gestureEnds) {
                this.mBoundTouchArea = null;
            }
            if (this.isTouchArea(bound)) {
                tried.put(bound, Boolean.TRUE);
                final float[] local = bound.convertSceneCoordinatesToLocalCoordinates(pSceneTouchEvent.getX(), pSceneTouchEvent.getY());
                if (local != null && bound.onAreaTouched(pSceneTouchEvent, local[0], local[1])) {
                    return true;
                }
            }
        }

        // Then the areas under the point, first registered first, until one consumes it.
        if (!this.mTouchAreas.isEmpty()) {
            for (final Entity area : new ArrayList<Entity>(this.mTouchAreas)) {
                if (tried.containsKey(area) || !this.isTouchArea(area)) {
                    continue;
                }
                tried.put(area, Boolean.TRUE);
                final float[] local = area.convertSceneCoordinatesToLocalCoordinates(pSceneTouchEvent.getX(), pSceneTouchEvent.getY());
                if (local == null || local[0] < 0 || local[1] < 0 || local[0] > area.getWidth() || local[1] > area.getHeight()) {
                    continue;
                }
                if (area.onAreaTouched(pSceneTouchEvent, local[0], local[1])) {
                    if ((action == TouchEvent.ACTION_DOWN && this.mTouchAreaBindingOnActionDownEnabled)
                            || (action == TouchEvent.ACTION_MOVE && this.mTouchAreaBindingOnActionMoveEnabled)) {
                        this.mBoundTouchArea = area;
                    }
                    return true;
                }
            }
        }

        final IOnSceneTouchListener listener = this.mOnSceneTouchListener;
        if (listener != null) {
            return listener.onSceneTouchEvent(this, pSceneTouchEvent);
        }
        return false;
    }

    private boolean isTouchArea(final Entity pEntity) {
        for (int i = 0; i < this.mTouchAreas.size(); i++) {
            if (this.mTouchAreas.get(i) == pEntity) {
                return true;
            }
        }
        return false;
    }
}
