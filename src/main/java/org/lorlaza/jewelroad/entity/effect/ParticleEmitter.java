/*
 * Plays a short burst of particles from one point. start() takes particlesCount sprites from
 * TilesPool and places them at the start position. Each sprite moves to a random point near the
 * start and fades out over the second half of the move. When a move ends, the sprite is detached
 * and pushed back to the pool. The shortest constructor uses MainBoardScreen's engine and bonus
 * layer.
 */
package org.lorlaza.jewelroad.entity.effect;

import java.util.Random;

import org.andengine.engine.Engine;
import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.MoveModifier;
import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.util.modifier.IModifier;
import org.lorlaza.jewelroad.entity.pool.TilesPool;
import org.lorlaza.jewelroad.screens.MainBoardScreen;

public class ParticleEmitter {

    private ITextureRegion textureRegion;

    private Engine engine;

    private Entity layerToAttach;

    private int particlesCount;

    private int radius;

    private float duration;

    private float startX;

    private float startY;

    /**
     * A value of 1 means particles fade out; any other value is held fixed for the whole move.
     */
    private float particleAlpha = 1f;

    public ParticleEmitter(int particlesCount, int radius, float duration, float startX, float startY, ITextureRegion textureRegion, Engine engine, Entity layerToAttach) {
        this.particlesCount = particlesCount;
        this.radius = radius;
        this.duration = duration;
        this.startX = startX;
        this.startY = startY;
        this.textureRegion = textureRegion;
        this.engine = engine;
        this.layerToAttach = layerToAttach;
    }

    /**
     * An alpha other than 1 turns off the fade, so the particles keep that alpha until they are
     * removed.
     */
    public ParticleEmitter(int particlesCount, int radius, float duration, float startX, float startY, float alpha, ITextureRegion textureRegion, Engine engine, Entity layerToAttach) {
        this(particlesCount, radius, duration, startX, startY, textureRegion, engine, layerToAttach);
        this.particleAlpha = alpha;
    }

    public ParticleEmitter(int particlesCount, int radius, float duration, float startX, float startY, ITextureRegion textureRegion) {
        this(particlesCount, radius, duration, startX, startY, textureRegion, MainBoardScreen.getInstanceEngine(), MainBoardScreen.getScm().getBonusLayer());
    }

    public void start() {
        for (int i = 0; i < particlesCount; i++) {
            // Pooled sprites may carry an earlier position, scale or alpha, so all three are reset
            // below.
            final Sprite particleSprite = TilesPool.getEntityForTexture(textureRegion, engine.getVertexBufferObjectManager());
            particleSprite.setPosition(startX, startY);
            // nextInt(radius * 2) returns 0 to 2r-1, so the offset runs from -r to r-1. For
            // example, radius 10 and startX 100 give an end X of 90 to 109. radius must be
            // positive, or nextInt throws IllegalArgumentException.
            float endCoordX = startX + new Random().nextInt(radius * 2) - radius;
            float endCoordY = startY + new Random().nextInt(radius * 2) - radius;
            particleSprite.setScale(1f);
            particleSprite.setAlpha(particleAlpha);
            layerToAttach.attachChild(particleSprite);

            particleSprite.registerEntityModifier(new MoveModifier(duration, startX, startY, endCoordX, endCoordY, new IEntityModifier.IEntityModifierListener() {
                @Override
                public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {

                }

                @Override
                public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                    // The detach and the return to the pool are posted to the engine's update
                    // thread rather than run inside the modifier callback.
                    engine.runOnUpdateThread(new Runnable() {
                        @Override
                        public void run() {
                            particleSprite.detachSelf();
                            TilesPool.pushEntityToStack(particleSprite);
                        }
                    });

                }
            }) {
                @Override
                protected void onManagedUpdate(float pSecondsElapsed, IEntity pItem) {
                    super.onManagedUpdate(pSecondsElapsed, pItem);
                    // percentage is the fraction of the move done, from 0 at the start to 1 at the
                    // end.
                    final float percentage = getSecondsElapsed() / getDuration();
                    // A custom alpha is kept as is; otherwise the particle fades out over the second half of the move
                    if (particleAlpha != 1) {
                        particleSprite.setAlpha(particleAlpha);
                    } else if (percentage > 0.5) {
                        // For example, at percentage 0.75 the alpha is 1 - 0.25 * 2 = 0.5, and at
                        // 1.0 it reaches 0.
                        particleSprite.setAlpha((1 - (percentage - 0.5f) * 2) * particleAlpha);
                    }
                }
            });
        }
    }
}
