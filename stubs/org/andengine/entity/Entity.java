/* Stand-in for AndEngine (GLES2-AnchorCenter), which no registry serves: only the members the game calls. */
package org.andengine.entity;

import java.util.ArrayList;
import java.util.List;

import org.andengine.engine.camera.Camera;
import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.util.GLState;

/**
 * A node of the scene tree.
 * <p>
 * Geometry: (x, y) is where the anchor point sits in the parent's local coordinates, whose origin is
 * the parent's lower-left corner and whose y grows upward. The anchor, scale centre and rotation
 * centre are fractions of the (unscaled) size; the anchor defaults to the centre (0.5, 0.5), and
 * scaling and rotating pivot on the anchor unless an *At modifier set an explicit centre. Positive
 * rotation degrees turn clockwise on screen. Alpha and visibility belong to each entity alone (no
 * inheritance).
 * <p>
 * Every list (children, modifiers, update handlers) may change while it is being iterated: the
 * loops run over a copy and skip members removed in the meantime.
 */
public class Entity implements IEntity {
    private IEntity mParent;
    private final List<IEntity> mChildren = new ArrayList<IEntity>();
    private final List<IEntityModifier> mEntityModifiers = new ArrayList<IEntityModifier>();
    private final List<IUpdateHandler> mUpdateHandlers = new ArrayList<IUpdateHandler>();

    private float mX;
    private float mY;
    protected float mWidth;
    protected float mHeight;
    private float mAnchorCenterX = 0.5f;
    private float mAnchorCenterY = 0.5f;
    private float mScaleX = 1;
    private float mScaleY = 1;
    /** NaN means "pivot on the anchor". */
    private float mScaleCenterX = Float.NaN;
    private float mScaleCenterY = Float.NaN;
    private float mRotation;
    private float mRotationCenterX = Float.NaN;
    private float mRotationCenterY = Float.NaN;
    private float mAlpha = 1;
    private boolean mVisible = true;
    private boolean mIgnoreUpdate;
    private boolean mChildrenIgnoreUpdate;

    public Entity() {
        this(0, 0, 0, 0);
    }

    public Entity(final float pX, final float pY) {
        this(pX, pY, 0, 0);
    }

    public Entity(final float pX, final float pY, final float pWidth, final float pHeight) {
        this.mX = pX;
        this.mY = pY;
        this.mWidth = pWidth;
        this.mHeight = pHeight;
    }

    // ===== Tree =====

    /** Appends the child, so it draws over the earlier children. A child that has a parent is refused. */
    @Override
    public void attachChild(final IEntity pEntity) {
        if (pEntity == null) {
            throw new IllegalArgumentException("pEntity must not be null");
        }
        if (pEntity.hasParent()) {
            throw new IllegalStateException("pEntity already has a parent: " + pEntity);
        }
        if (pEntity == this) {
            throw new IllegalArgumentException("An entity cannot be its own child");
        }
        this.mChildren.add(pEntity);
        pEntity.setParent(this);
    }

    /** Detaches this entity from its parent; a no-op (false) when it has none. */
    @Override
    public boolean detachSelf() {
        final IEntity parent = this.mParent;
        if (parent instanceof Entity) {
            return ((Entity) parent).detachChild(this);
        }
        if (parent != null) {
            this.mParent = null;
            return true;
        }
        return false;
    }

    /** Detaches the child; false when it is not a child of this entity. */
    public boolean detachChild(final IEntity pEntity) {
        for (int i = 0; i < this.mChildren.size(); i++) {
            if (this.mChildren.get(i) == pEntity) {
                this.mChildren.remove(i);
                pEntity.setParent(null);
                return true;
            }
        }
        return false;
    }

    public void detachChildren() {
        final List<IEntity> children = new ArrayList<IEntity>(this.mChildren);
        this.mChildren.clear();
        for (final IEntity child : children) {
            child.setParent(null);
        }
    }

    @Override
    public IEntity getParent() {
        return this.mParent;
    }

    @Override
    public void setParent(final IEntity pEntity) {
        this.mParent = pEntity;
    }

    @Override
    public boolean hasParent() {
        return this.mParent != null;
    }

    @Override
    public int getChildCount() {
        return this.mChildren.size();
    }

    /** Children in attach order, which is draw order. */
    @Override
    public IEntity getChildByIndex(final int pIndex) {
        return this.mChildren.get(pIndex);
    }

    // ===== Position, size, anchor =====

    @Override
    public float getX() {
        return this.mX;
    }

    @Override
    public float getY() {
        return this.mY;
    }

    @Override
    public void setX(final float pX) {
        this.mX = pX;
    }

    @Override
    public void setY(final float pY) {
        this.mY = pY;
    }

    @Override
    public void setPosition(final float pX, final float pY) {
        this.mX = pX;
        this.mY = pY;
    }

    /** The unscaled width. */
    @Override
    public float getWidth() {
        return this.mWidth;
    }

    /** The unscaled height. */
    @Override
    public float getHeight() {
        return this.mHeight;
    }

    public float getAnchorCenterX() {
        return this.mAnchorCenterX;
    }

    public float getAnchorCenterY() {
        return this.mAnchorCenterY;
    }

    /** Fractions of the size: (0, 0) is the lower-left corner, (0.5, 0.5) the centre. */
    public void setAnchorCenter(final float pAnchorCenterX, final float pAnchorCenterY) {
        this.mAnchorCenterX = pAnchorCenterX;
        this.mAnchorCenterY = pAnchorCenterY;
    }

    public void setAnchorCenterY(final float pAnchorCenterY) {
        this.mAnchorCenterY = pAnchorCenterY;
    }

    // ===== Scale and rotation =====

    @Override
    public float getScaleX() {
        return this.mScaleX;
    }

    @Override
    public float getScaleY() {
        return this.mScaleY;
    }

    /** Routes through the overridable {@link #setScale(float, float)}. */
    public void setScale(final float pScale) {
        this.setScale(pScale, pScale);
    }

    /** Stores both scales directly (it does not go through {@link #setScaleX(float)}). */
    @Override
    public void setScale(final float pScaleX, final float pScaleY) {
        this.mScaleX = pScaleX;
        this.mScaleY = pScaleY;
    }

    public void setScaleX(final float pScaleX) {
        this.mScaleX = pScaleX;
    }

    /** Fractions of the size; used by ScaleAtModifier. */
    @Override
    public void setScaleCenter(final float pScaleCenterX, final float pScaleCenterY) {
        this.mScaleCenterX = pScaleCenterX;
        this.mScaleCenterY = pScaleCenterY;
    }

    /** Degrees, clockwise. */
    @Override
    public float getRotation() {
        return this.mRotation;
    }

    @Override
    public void setRotation(final float pRotation) {
        this.mRotation = pRotation;
    }

    /** Fractions of the size; used by RotationAtModifier. */
    @Override
    public void setRotationCenter(final float pRotationCenterX, final float pRotationCenterY) {
        this.mRotationCenterX = pRotationCenterX;
        this.mRotationCenterY = pRotationCenterY;
    }

    // ===== Alpha, visibility, update flags =====

    @Override
    public float getAlpha() {
        return this.mAlpha;
    }

    /** This entity's own alpha; children keep theirs. */
    @Override
    public void setAlpha(final float pAlpha) {
        this.mAlpha = pAlpha;
    }

    @Override
    public boolean isVisible() {
        return this.mVisible;
    }

    /** Hidden entities are not drawn, but they still update (their modifiers keep running). */
    @Override
    public void setVisible(final boolean pVisible) {
        this.mVisible = pVisible;
    }

    /** Stops this entity's whole update: its handlers, its modifiers and its children. */
    public void setIgnoreUpdate(final boolean pIgnoreUpdate) {
        this.mIgnoreUpdate = pIgnoreUpdate;
    }

    /** Stops the update of the children (and their subtrees); this entity's own handlers and modifiers keep running. */
    public void setChildrenIgnoreUpdate(final boolean pChildrenIgnoreUpdate) {
        this.mChildrenIgnoreUpdate = pChildrenIgnoreUpdate;
    }

    // ===== Entity modifiers =====

    /** The modifier starts on this entity's next update and is removed when it finishes. */
    @Override
    public void registerEntityModifier(final IEntityModifier pEntityModifier) {
        if (pEntityModifier == null) {
            throw new IllegalArgumentException("pEntityModifier must not be null");
        }
        this.mEntityModifiers.add(pEntityModifier);
    }

    /** Removes every modifier without finishing it (no listener is called). */
    public void clearEntityModifiers() {
        this.mEntityModifiers.clear();
    }

    /** Running modifiers: finished ones have been removed. */
    public int getEntityModifierCount() {
        return this.mEntityModifiers.size();
    }

    // ===== Update handlers =====

    public void registerUpdateHandler(final IUpdateHandler pUpdateHandler) {
        if (pUpdateHandler == null) {
            throw new IllegalArgumentException("pUpdateHandler must not be null");
        }
        this.mUpdateHandlers.add(pUpdateHandler);
    }

    public boolean unregisterUpdateHandler(final IUpdateHandler pUpdateHandler) {
        return removeSame(this.mUpdateHandlers, pUpdateHandler);
    }

    // ===== Update =====

    /** One frame of this entity's update, unless ignore-update is set. */
    @Override
    public void onUpdate(final float pSecondsElapsed) {
        if (!this.mIgnoreUpdate) {
            this.onManagedUpdate(pSecondsElapsed);
        }
    }

    /**
     * Runs the update handlers, then the entity modifiers, then the children (unless
     * children-ignore-update is set). Members added during the frame start on the next one;
     * members removed during the frame are skipped.
     */
    protected void onManagedUpdate(final float pSecondsElapsed) {
        // Update handlers run before entity modifiers in this stub; AndEngine's Entity updates its
        // entity modifiers first, then its update handlers.
        if (!this.mUpdateHandlers.isEmpty()) {
            for (final IUpdateHandler handler : new ArrayList<IUpdateHandler>(this.mUpdateHandlers)) {
                if (containsSame(this.mUpdateHandlers, handler)) {
                    handler.onUpdate(pSecondsElapsed);
                }
            }
        }

        if (!this.mEntityModifiers.isEmpty()) {
            for (final IEntityModifier modifier : new ArrayList<IEntityModifier>(this.mEntityModifiers)) {
                if (!containsSame(this.mEntityModifiers, modifier)) {
                    continue;
                }
                modifier.onUpdate(pSecondsElapsed, this);
                if (modifier.isFinished()) {
                    removeSame(this.mEntityModifiers, modifier);
                }
            }
        }

        if (!this.mChildrenIgnoreUpdate && !this.mChildren.isEmpty()) {
            for (final IEntity child : new ArrayList<IEntity>(this.mChildren)) {
                if (child.getParent() == this) {
                    child.onUpdate(pSecondsElapsed);
                }
            }
        }
    }

    // ===== Draw (nothing is rendered; the traversal only visits the visible tree) =====

    @Override
    public void onDraw(final GLState pGLState, final Camera pCamera) {
        if (this.mVisible) {
            this.onManagedDraw(pGLState, pCamera);
        }
    }

    /** Visits the children in attach order. */
    protected void onManagedDraw(final GLState pGLState, final Camera pCamera) {
        if (!this.mChildren.isEmpty()) {
            for (final IEntity child : new ArrayList<IEntity>(this.mChildren)) {
                child.onDraw(pGLState, pCamera);
            }
        }
    }

    // ===== Touch =====

    /**
     * Called by the scene for a registered touch area under the finger (or bound to the gesture).
     * The local coordinates are unscaled and measured from the lower-left corner. Returning true
     * consumes the event.
     */
    public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
        return false;
    }

    // ===== Coordinates =====

    /** Maps a point of this entity's local space (unscaled, from its lower-left corner) to the space of its root. */
    public float[] convertLocalCoordinatesToSceneCoordinates(final float pX, final float pY) {
        final float[] point = this.localToParent(pX, pY);
        if (this.mParent instanceof Entity) {
            return ((Entity) this.mParent).convertLocalCoordinatesToSceneCoordinates(point[0], point[1]);
        }
        return point;
    }

    /** The inverse: a point of the root's space in this entity's local space, or null when a scale of 0 makes it undefined. */
    public float[] convertSceneCoordinatesToLocalCoordinates(final float pX, final float pY) {
        float[] point = new float[] { pX, pY };
        if (this.mParent instanceof Entity) {
            point = ((Entity) this.mParent).convertSceneCoordinatesToLocalCoordinates(pX, pY);
            if (point == null) {
                return null;
            }
        }
        return this.parentToLocal(point[0], point[1]);
    }

    private float[] localToParent(final float pX, final float pY) {
        final float anchorX = this.mAnchorCenterX * this.mWidth;
        final float anchorY = this.mAnchorCenterY * this.mHeight;
        final float scaleCenterX = (Float.isNaN(this.mScaleCenterX) ? this.mAnchorCenterX : this.mScaleCenterX) * this.mWidth;
        final float scaleCenterY = (Float.isNaN(this.mScaleCenterY) ? this.mAnchorCenterY : this.mScaleCenterY) * this.mHeight;
        final float rotationCenterX = (Float.isNaN(this.mRotationCenterX) ? this.mAnchorCenterX : this.mRotationCenterX) * this.mWidth;
        final float rotationCenterY = (Float.isNaN(this.mRotationCenterY) ? this.mAnchorCenterY : this.mRotationCenterY) * this.mHeight;

        // Scale about the scale centre.
        final float sx = scaleCenterX + (pX - scaleCenterX) * this.mScaleX;
        final float sy = scaleCenterY + (pY - scaleCenterY) * this.mScaleY;
        // Rotate clockwise about the rotation centre.
        final double radians = Math.toRadians(this.mRotation);
        final float cos = (float) Math.cos(radians);
        final float sin = (float) Math.sin(radians);
        final float dx = sx - rotationCenterX;
        final float dy = sy - rotationCenterY;
        final float rx = rotationCenterX + dx * cos + dy * sin;
        final float ry = rotationCenterY - dx * sin + dy * cos;
        // Put the anchor at (x, y).
        return new float[] { this.mX + rx - anchorX, this.mY + ry - anchorY };
    }

    private float[] parentToLocal(final float pX, final float pY) {
        if (this.mScaleX == 0 || this.mScaleY == 0) {
            return null;
        }
        final float anchorX = this.mAnchorCenterX * this.mWidth;
        final float anchorY = this.mAnchorCenterY * this.mHeight;
        final float scaleCenterX = (Float.isNaN(this.mScaleCenterX) ? this.mAnchorCenterX : this.mScaleCenterX) * this.mWidth;
        final float scaleCenterY = (Float.isNaN(this.mScaleCenterY) ? this.mAnchorCenterY : this.mScaleCenterY) * this.mHeight;
        final float rotationCenterX = (Float.isNaN(this.mRotationCenterX) ? this.mAnchorCenterX : this.mRotationCenterX) * this.mWidth;
        final float rotationCenterY = (Float.isNaN(this.mRotationCenterY) ? this.mAnchorCenterY : this.mRotationCenterY) * this.mHeight;

        final float rx = pX - this.mX + anchorX;
        final float ry = pY - this.mY + anchorY;
        final double radians = Math.toRadians(this.mRotation);
        final float cos = (float) Math.cos(radians);
        final float sin = (float) Math.sin(radians);
        final float dx = rx - rotationCenterX;
        final float dy = ry - rotationCenterY;
        final float sx = rotationCenterX + dx * cos - dy * sin;
        final float sy = rotationCenterY + dx * sin + dy * cos;
        return new float[] { scaleCenterX + (sx - scaleCenterX) / this.mScaleX, scaleCenterY + (sy - scaleCenterY) / this.mScaleY };
    }

    // ===== Helpers (identity, not equals: the game overrides toString only, but be safe) =====

    static <T> boolean containsSame(final List<T> pList, final T pItem) {
        for (int i = 0; i < pList.size(); i++) {
            if (pList.get(i) == pItem) {
                return true;
            }
        }
        return false;
    }

    static <T> boolean removeSame(final List<T> pList, final T pItem) {
        for (int i = 0; i < pList.size(); i++) {
            if (pList.get(i) == pItem) {
                pList.remove(i);
                return true;
            }
        }
        return false;
    }
}
