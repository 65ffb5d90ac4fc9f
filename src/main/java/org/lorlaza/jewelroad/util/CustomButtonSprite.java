/*
 * Three sprites are stacked at the entity's centre, and showState keeps exactly one of them
 * visible: normal, pressed or disabled. A press must begin on the button and end inside it; the
 * click fires on release, after the button has been redrawn as released. While the button is
 * enabled, every touch is reported as handled.
 */
package org.lorlaza.jewelroad.util;

import org.andengine.entity.Entity;
import org.andengine.entity.sprite.Sprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.lorlaza.jewelroad.constants.IConstants;
import org.lorlaza.jewelroad.entity.sprite.ScaledSprite;
import org.lorlaza.jewelroad.sound.GameSound;

/**
 * Button with a normal, a pressed and a disabled image, drawn at the given scale. A disabled
 * button stays registered as a touch area and ignores input. A click plays the button click
 * sound unless setPlaySound(false) was called.
 */
public class CustomButtonSprite extends Entity {

    public interface OnClickListener {
        void onClick(CustomButtonSprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY);
    }

    /**
     * They are attached in the order normal, pressed, disabled, so the disabled image is child 2.
     */
    private final Sprite normal, pressed, disabled;
    private final OnClickListener onClickListener;
    private boolean enabled = true;
    private boolean isPressed = false;
    private boolean playSound = true;

    public CustomButtonSprite(float pX, float pY, Float scale, ITextureRegion pNormalTextureRegion,
                              ITextureRegion pPressedTextureRegion, ITextureRegion pDisabledTextureRegion,
                              VertexBufferObjectManager pVertexBufferObjectManager, OnClickListener pOnClickListener) {
        // The entity takes the normal image's size times the scale; for example, a 100x110 region
        // at the default scale of 2 gives a 200x220 button. The pressed and disabled images are
        // centred on it at the same scale.
        super(pX, pY, pNormalTextureRegion.getWidth() * scaleOf(scale, pNormalTextureRegion),
                pNormalTextureRegion.getHeight() * scaleOf(scale, pNormalTextureRegion));
        float s = scaleOf(scale, pNormalTextureRegion);
        normal = new ScaledSprite(getWidth() / 2, getHeight() / 2, pNormalTextureRegion, pVertexBufferObjectManager, s);
        pressed = new ScaledSprite(getWidth() / 2, getHeight() / 2, pPressedTextureRegion, pVertexBufferObjectManager, s);
        disabled = new ScaledSprite(getWidth() / 2, getHeight() / 2, pDisabledTextureRegion, pVertexBufferObjectManager, s);
        attachChild(normal);
        attachChild(pressed);
        attachChild(disabled);
        onClickListener = pOnClickListener;
        showState();
    }

    /**
     * An explicit scale wins; after that comes the region's entry in textureScales, and then 2.
     */
    private static float scaleOf(Float scale, ITextureRegion region) {
        if (scale != null) {
            return scale;
        }
        Float defaultScale = IConstants.textureScales.get(region);
        return defaultScale != null ? defaultScale : 2f;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        // Clearing the press means a button that is enabled again shows its normal image, not the
        // pressed one.
        isPressed = false;
        showState();
    }

    public void setPlaySound(boolean playSound) {
        this.playSound = playSound;
    }

    private void showState() {
        normal.setVisible(enabled && !isPressed);
        pressed.setVisible(enabled && isPressed);
        disabled.setVisible(!enabled);
    }

    @Override
    public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
        if (!enabled) {
            // Returning false leaves the touch unhandled for other areas.
            return false;
        }
        // Local coordinates with inclusive edges, so a touch exactly on the border counts as
        // inside.
        boolean inside = pTouchAreaLocalX >= 0 && pTouchAreaLocalY >= 0
                && pTouchAreaLocalX <= getWidth() && pTouchAreaLocalY <= getHeight();
        switch (pSceneTouchEvent.getAction()) {
            case TouchEvent.ACTION_DOWN:
                isPressed = true;
                break;
            case TouchEvent.ACTION_MOVE:
                // Once the finger leaves the button, the press stays cancelled for the rest of the
                // gesture, even if it moves back inside.
                isPressed = isPressed && inside;
                break;
            case TouchEvent.ACTION_UP:
                if (isPressed && inside) {
                    // The press is cleared and redrawn before the listener runs, so a listener
                    // that disables or replaces the button starts from the released state.
                    isPressed = false;
                    showState();
                    if (playSound && GameSound.getCurrentInstance() != null) {
                        GameSound.getCurrentInstance().playButtonClickSound();
                    }
                    onClickListener.onClick(this, pTouchAreaLocalX, pTouchAreaLocalY);
                    return true;
                }
                isPressed = false;
                break;
            default:
                // Any other action, such as a cancel, drops the press.
                isPressed = false;
        }
        showState();
        return true;
    }
}
