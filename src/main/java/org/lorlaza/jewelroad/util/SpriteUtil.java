/*
 * Builds a sprite for the move-hero symbol and fades an entity tree with AndEngine alpha
 * modifiers. revealEntityAndChildren walks the tree recursively and runs its callback once a fade
 * finishes.
 */
package org.lorlaza.jewelroad.util;

import javax.microedition.khronos.opengles.GL10;

import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.shape.IShape;
import org.andengine.util.modifier.IModifier;
import org.lorlaza.jewelroad.entity.sprite.ScaledSprite;
import org.lorlaza.jewelroad.resources.ResourceManager;
import org.lorlaza.jewelroad.screens.MainBoardScreen;

public class SpriteUtil {

    /**
     * Needs ResourceManager and MainBoardScreen.getScm to be set up already; the sprite is placed
     * at 0,0.
     */
    public static Entity getMoveHeroSymbolSprite() {
        return new ScaledSprite(0, 0,
                ResourceManager.getInstance().getSymbolGoRegion(),
                MainBoardScreen.getScm().getVertexBufferObjectManager());
    }

    public static void revealEntityAndChildren(float duration, float from, float to, final IEntity entity, final Runnable callback) {
        revealEntityAndChildren(duration, from, to, entity, callback, true);
    }

    /**
     * Shapes get source-alpha blending so alpha changes show, and alpha is set to from at once so
     * nothing appears at the old value before the modifier starts. With doWithThisAsWell false the
     * entity stays at from and is not animated.
     */
    public static void revealEntityAndChildren(float duration, float from, float to, final IEntity entity, final Runnable callback, boolean doWithThisAsWell) {
        if (entity instanceof IShape) {
            ((IShape) entity).setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        }
        entity.setAlpha(from);
        if (doWithThisAsWell) {
            entity.registerEntityModifier(new AlphaModifier(duration, from, to, new IEntityModifier.IEntityModifierListener() {
                @Override
                public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {

                }

                @Override
                public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                    if (callback != null) {
                        callback.run();
                    }
                }
            }));
        }
        // Children go through the overload that passes true, with the same duration and range; an
        // animated parent passes them a null callback, so the callback runs once. An unanimated
        // parent with no children never runs it.
        for (int i = 0; i < entity.getChildCount(); i++) {
            // when this entity is not animated itself, the first child carries the callback
            if (i == 0 && !doWithThisAsWell && callback != null) {
                revealEntityAndChildren(duration, from, to, entity.getChildByIndex(i), callback);
            } else {
                revealEntityAndChildren(duration, from, to, entity.getChildByIndex(i), null);
            }
        }
    }
}
