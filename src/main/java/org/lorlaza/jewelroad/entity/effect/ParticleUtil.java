/*
 * Builds short-lived visual effects for the game board from AndEngine entities and modifier
 * chains. Most methods borrow sprites from TilesPool, attach them to a layer and register a
 * modifier tree that fades, moves, scales or rotates them. The finish listener of one finite
 * modifier then detaches each sprite and hands it back with TilesPool.pushEntityToStack. The
 * circle and particle-path effects instead move an invisible carrier and start ParticleEmitter
 * instances from its position as time passes. Where cleanup is done, it is deferred through the
 * engine's runOnUpdateThread, and layers and the engine are looked up through static accessors on
 * MainBoardScreen and ScreenContentManager at call time.
 */
package org.lorlaza.jewelroad.entity.effect;

import java.util.Random;

import org.andengine.engine.Engine;
import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.MoveModifier;
import org.andengine.entity.modifier.ParallelEntityModifier;
import org.andengine.entity.modifier.QuadraticBezierCurveMoveModifier;
import org.andengine.entity.modifier.RotationModifier;
import org.andengine.entity.modifier.ScaleAtModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.util.math.MathUtils;
import org.andengine.util.modifier.IModifier;
import org.lorlaza.jewelroad.constants.IConstants;
import org.lorlaza.jewelroad.entity.pool.TilesPool;
import org.lorlaza.jewelroad.logic.layout.ScreenContentManager;
import org.lorlaza.jewelroad.resources.ResourceManager;
import org.lorlaza.jewelroad.screens.MainBoardScreen;

/**
 * Only static effect builders live here, and no state is kept between calls beyond what each
 * modifier captures, so effects started by separate calls run independently and may overlap.
 */
public class ParticleUtil implements IConstants {

    /**
     * Emits particles along a circle of given radius.
     *
     * @param centerX           Center of the circle on X axis.
     * @param centerY           Center of the circle on Y axis.
     * @param circleRadius      Radius of the circle.
     * @param singleDuration    Duration of a single particle emission.
     * @param numberOfParticles Number of particles spawned at single position of circle.
     * @param particleRadius    Radius of the explosion of particles.
     */
    public static void makeParticleCircle(float duration,
                                          final float centerX,
                                          final float centerY,
                                          final int circleRadius,
                                          final float singleDuration,
                                          final int numberOfParticles,
                                          final int particleRadius,
                                          final ITextureRegion textureRegion) {
        // Delegates with frequencyModification 1, so an emitter starts on every update, using the
        // engine and the test layer fetched from MainBoardScreen when the call is made.
        makeParticleCircle(duration,
                centerX,
                centerY,
                circleRadius,
                singleDuration,
                numberOfParticles,
                particleRadius,
                1,
                textureRegion,
                MainBoardScreen.getInstanceEngine(),
                MainBoardScreen.getScm().getTestLayer());
    }

    /**
     * Emits particles along a circle of given radius.
     *
     * @param centerX              Center of the circle on X axis.
     * @param centerY              Center of the circle on Y axis.
     * @param circleRadius         Radius of the circle.
     * @param singleDuration       Duration of a single particle emission.
     * @param numberOfParticles    Number of particles spawned at single position of circle.
     * @param particleRadius       Radius of the explosion of particles.
     * @param frequencyModification Update skip option to achieve less frequent entities instantiation.
     */
    public static void makeParticleCircle(float duration,
                                          final float centerX,
                                          final float centerY,
                                          final int circleRadius,
                                          final float singleDuration,
                                          final int numberOfParticles,
                                          final int particleRadius,
                                          final int frequencyModification,
                                          final ITextureRegion textureRegion,
                                          final Engine engine,
                                          final Entity layerToAttach) {
        // An invisible 1x1 rectangle carries the timed modifier below. Its position follows the
        // current point on the circle, and it is removed when the delay ends.
        Rectangle point = new Rectangle(centerX, centerY, 1, 1, engine.getVertexBufferObjectManager());
        layerToAttach.attachChild(point);
        point.setVisible(false);
        point.setAlpha(0);
        // The DelayModifier changes nothing visible by itself. It serves as a clock whose elapsed
        // time drives the sweep in onManagedUpdate, and its finish listener ends the effect after
        // duration seconds.
        point.registerEntityModifier(new DelayModifier(duration,
                new IEntityModifier.IEntityModifierListener() {
                    @Override
                    public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
                    }

                    @Override
                    public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                        // Detaching is deferred to the update thread so the point is not removed
                        // from its layer while the engine is still updating that layer's children
                        // and their modifiers.
                        engine.runOnUpdateThread(new Runnable() {
                            @Override
                            public void run() {
                                point.detachSelf();
                            }
                        });
                    }
                }
        ) {

            // Counts the updates since the last emission. It lives in this anonymous modifier, so
            // each circle effect keeps its own counter.
            int framesSkipped = 0;

            @Override
            protected void onManagedUpdate(final float pSecondsElapsed, IEntity pEntity) {
                // The percentage runs from 0 toward 1 as the delay's elapsed time approaches
                // duration.
                final float percentage = getSecondsElapsed() / duration;
                // Multiplying by 3π makes the point sweep one and a half turns. At percentage 0.5
                // the angle is 1.5π; at 1 it is 3π, which places the point at (centerX -
                // circleRadius, centerY).
                final float angle = (float) (3 * Math.PI * percentage);

                // Example: with circleRadius 40 and percentage 0.25 the angle is 0.75π, so the
                // point sits at about (centerX - 28.3, centerY + 28.3).
                final float pointX = (float) (circleRadius * Math.cos(angle) + centerX);
                final float pointY = (float) (circleRadius * Math.sin(angle) + centerY);

                point.setPosition(pointX, pointY);
                if (percentage > 0.5) {
                    float fadeAlpha = 1 - (percentage - 0.5f) * 2;
                }

                // With frequencyModification 3 the counter goes 0 to 1, then 1 to 2, then resets
                // and emits, so one emitter starts every third update. With 1 or less the
                // condition is never true and every update emits.
                if (framesSkipped < frequencyModification - 1) {
                    framesSkipped++;
                }
                else {
                    framesSkipped = 0;
                    // Each emitter starts at the current point on the circle. The value 1 -
                    // percentage passed to it falls from 1 toward 0 as the sweep advances.
                    new ParticleEmitter(numberOfParticles,
                            particleRadius,
                            singleDuration,
                            pointX,
                            pointY,
                            1 - percentage,
                            textureRegion,
                            engine,
                            layerToAttach).start();
                }

                super.onManagedUpdate(pSecondsElapsed, pEntity);
            }
        });
    }

    public static void makeParticleCircleForTileMatch(float centerX,
                                                      float centerY) {
        // Fixed tuning for a tile match: a 0.5 second sweep of radius 40, with emissions of 2
        // particles, duration 0.2 and radius 40 each. It uses the shared particle region and
        // reaches the test layer through the shorter overload.
        ParticleUtil.makeParticleCircle(0.5f,
                centerX,
                centerY,
                40,
                0.2f,
                2,
                40,
                ResourceManager.getInstance().getParticleRegion());
    }

    public static void makeCrystalPath(final float duration,
                                       final float fromX, final float fromY,
                                       final float toX, final float toY) {
        // Same as the scaled overload, with the crystal left at scale 1.
        makeCrystalPath(duration, 1.0f, fromX, fromY, toX, toY);
    }

    public static void makeCrystalPath(final float duration, float scale,
                                       final float fromX, final float fromY,
                                       final float toX, final float toY) {
        // nextInt(20) * 0.01 gives a start delay of 0 to 0.19 seconds in 0.01 steps, so crystals
        // launched in the same frame start at different times.
        final float randomDelay = new Random().nextInt(20) * 0.01f;
        // The crystal is attached to a wrapper entity and the path modifier moves the wrapper. The
        // scale is set on the crystal itself.
        final Entity moveEntity = new Entity();

        // Crystals fly on the bonus layer obtained from ScreenContentManager, not on a layer
        // chosen by the caller.
        ScreenContentManager.getScreenContentManager().getBonusLayer().attachChild(moveEntity);

        // The crystal sprite is borrowed from TilesPool and given back with pushEntityToStack once
        // the flight ends.
        final Sprite crystal = TilesPool.getEntityForTexture(ResourceManager.getInstance().getMagicTileTextureRegion());
        crystal.setScale(scale);
        moveEntity.attachChild(crystal);

        // The Bézier control point sits halfway between 100 and the start coordinate, with x
        // shifted by a random -200 to 199. For fromX 300 and fromY 500 it lies at x 0 to 399 and y
        // 300, so each crystal bends differently.
        moveEntity.registerEntityModifier(new SequenceEntityModifier(
                new DelayModifier(randomDelay),
                new QuadraticBezierCurveMoveModifier(duration,
                        fromX,
                        fromY,
                        (100 + fromX) / 2 + new Random().nextInt(400) - 200,
                        (100 + fromY) / 2,
                        toX,
                        toY,
                        new IEntityModifier.IEntityModifierListener() {
                            @Override
                            public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
                            }

                            @Override
                            public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                                // Cleanup runs on the update thread. The crystal is detached
                                // before it goes back to the pool, and then the now empty wrapper
                                // leaves the bonus layer.
                                MainBoardScreen.getInstanceEngine().runOnUpdateThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        crystal.detachSelf();
                                        TilesPool.pushEntityToStack(crystal);
                                        moveEntity.detachSelf();
                                    }
                                });
                            }
                        }
                ) {
                })
        );
    }

    /**
     * Moves an invisible carrier along a one-second curved path and starts small ParticleEmitter
     * bursts from its current position, with the burst radius shrinking as the path progresses.
     */
    public static void makeParticlePath(final float fromX, final float fromY,
                                        final float toX, final float toY,
                                        final ITextureRegion particleRegion) {
        // Uses the same random start delay of 0 to 0.19 seconds as the crystal path.
        final float randomDelay = new Random().nextInt(20) * 0.01f;
        // The carrier has no children; each emitter below only reads its position.
        final Entity moveEntity = new Entity();

        ScreenContentManager.getScreenContentManager().getBonusLayer().attachChild(moveEntity);

        // The control point is derived as in makeCrystalPath, but the flight time here is fixed at
        // 1 second.
        moveEntity.registerEntityModifier(new SequenceEntityModifier(

                new DelayModifier(randomDelay),
                new QuadraticBezierCurveMoveModifier(1,
                        fromX,
                        fromY,
                        (100 + fromX) / 2 + new Random().nextInt(400) - 200,
                        (100 + fromY) / 2,
                        toX,
                        toY,
                        new IEntityModifier.IEntityModifierListener() {
                            @Override
                            public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
                            }

                            @Override
                            public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                                MainBoardScreen.getInstanceEngine().runOnUpdateThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Only the carrier is removed here; the bursts it started
                                        // are not tracked by this method.
                                        moveEntity.detachSelf();
                                    }
                                });
                            }
                        }
                ) {

                    // Holds the elapsed milliseconds at the last burst. It starts at 0, so the
                    // first burst comes only once more than 100 ms have elapsed.
                    private int lastMillisEmitted;

                    @Override
                    protected void onManagedUpdate(final float pSecondsElapsed, IEntity pEntity) {
                        // Unlike the circle effect, percentage here is on a 0 to 100 scale.
                        final float percentage = getSecondsElapsed() / getDuration() * 100;
                        int millis = (int) (getSecondsElapsed() * 1000);

                        // Bursts are throttled to at most one per update and only after more than
                        // 100 ms since the previous one, whatever the frame rate.
                        if (millis > lastMillisEmitted + 100) {
                            // The emitter radius drops from 105 at the start to 5 at the end. For
                            // example, at 0.4 seconds percentage is 40 and the radius is 65.
                            final int sizeRadius = (int) (105 - percentage);
                            // Each burst uses 3 particles and 0.5 as its duration at the carrier's
                            // current position, through the shorter constructor without the extra
                            // fade value, engine or layer.
                            new ParticleEmitter(3,
                                    sizeRadius,
                                    0.5f,
                                    moveEntity.getX(),
                                    moveEntity.getY(),
                                    particleRegion).start();

                            // Recording the time of this burst restarts the 100 ms wait.
                            lastMillisEmitted = millis;
                        }

                        super.onManagedUpdate(pSecondsElapsed, pEntity);
                    }
                })
        );
    }

    /**
     * Flies numberOfCoins pooled gold coin sprites from the start to the target along random arcs,
     * each spinning and fading in. A zero or negative count does nothing.
     */
    public static void makeCoinPath(final float fromX, final float fromY,
                                    final float toX, final float toY,
                                    int numberOfCoins, final Entity layer) {

        for (int i = 0; i < numberOfCoins; i++) {
            Sprite goldCoin = TilesPool.getEntityForTexture(ResourceManager.getInstance().getGoldCoinParticleRegion());
            // Detaching first keeps attachChild below from failing on a sprite that still has a
            // parent, since AndEngine rejects attaching an entity that already has one.
            goldCoin.detachSelf();
            // Alpha starts at 0 so the coin stays hidden during its random delay.
            goldCoin.setAlpha(0);

            layer.attachChild(goldCoin);

            final float randomDelay = new Random().nextInt(20) * 0.01f;
            // Flight time is 1 to 1.45 seconds in 0.05 steps, so coins arrive at staggered times.
            final float randomDuration = 1 + new Random().nextInt(10) * 0.05f;

            // After the delay, the fade-in, the endless spin and the flight start together. The
            // flight's control point is up to 200 to either side of the start in x and 900 to 1100
            // beyond it in y, which gives a tall arc.
            goldCoin.registerEntityModifier(new SequenceEntityModifier(

                            new DelayModifier(randomDelay),
                            new ParallelEntityModifier(
                                    new AlphaModifier(0.2f, 0f, 1f),
                                    getCoinSpinningModifier(),
                                    new QuadraticBezierCurveMoveModifier(randomDuration,
                                            fromX,
                                            fromY,
                                            fromX - 200 + new Random().nextInt(400),
                                            (fromY + MathUtils.random(900, 1100)),
                                            toX,
                                            toY,
                                            new IEntityModifier.IEntityModifierListener() {
                                                @Override
                                                public void onModifierStarted(IModifier<IEntity> pModifier,
                                                                              IEntity pItem) {
                                                    goldCoin.setAlpha(1);
                                                }

                                                @Override
                                                public void onModifierFinished(IModifier<IEntity> pModifier,
                                                                               IEntity pItem) {
                                                    MainBoardScreen.getInstanceEngine().runOnUpdateThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // The looping spin never finishes on its own, so
                                                            // every modifier is cleared before the coin is
                                                            // detached and pushed back to the pool.
                                                            goldCoin.clearEntityModifiers();
                                                            goldCoin.detachSelf();
                                                            TilesPool.pushEntityToStack(goldCoin);
                                                        }
                                                    });
                                                }
                                            }

                                    )

                            )

                    )

            );
        }
    }

    /**
     * Makes a coin look like it turns edge-on: x scale goes 0 to 1 to 0 over 0.2 seconds around
     * the sprite's center while y scale stays 1. The loop has no count, so it repeats until it is
     * cleared.
     */
    private static IEntityModifier getCoinSpinningModifier() {
        return new LoopEntityModifier(new SequenceEntityModifier(
                new ScaleAtModifier(0.1f, 0f, 1f, 1f, 1f, 0.5f, 0.5f),
                new ScaleAtModifier(0.1f, 1f, 0f, 1f, 1f, 0.5f, 0.5f)));
    }

    /**
     * Releases 5 pooled note sprites from (startX, startY). Each one drifts toward a point offset
     * by 100 plus at most 60 in x and 80 plus at most 80 in y while fading in and out over 1
     * second.
     */
    public static void performConcertNotes(float startX, float startY) {
        int number = 5;
        for (int i = 0; i < number; i++) {
            // For i = 0 to 4 the delays are 1.0, 1.25, 1.5, 1.75 and 2.0 seconds.
            float delay = 1.f + i * 0.25f;
            float newX = 100 + startX + MathUtils.random(60);
            float newY = 80 + startY + MathUtils.random(80);
            // The tile index comes from MathUtils.random(1), so only the lowest tile indices of
            // the concert region are used.
            final Sprite randomNote = TilesPool.getEntityForTexture(ResourceManager.getInstance().getParticlesConcert().getTextureRegion(MathUtils.random(1)));

            randomNote.setPosition(startX, startY);
            MainBoardScreen.getScm().getBonusLayer().attachChild(randomNote);
            // The note stays hidden until its delay passes. The two 0.5 second alpha steps then
            // add up to the 1 second move.
            randomNote.setAlpha(0);

            randomNote.registerEntityModifier(new SequenceEntityModifier(
                    new DelayModifier(delay),
                    new ParallelEntityModifier(
                            new SequenceEntityModifier(
                                    new AlphaModifier(0.5f, 0.f, 1f),
                                    new AlphaModifier(0.5f, 1f, 0.f)
                            ),
                            new MoveModifier(1,
                                    startX,
                                    startY,
                                    newX,
                                    newY,
                                    new IEntityModifier.IEntityModifierListener() {
                                        @Override
                                        public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
                                        }

                                        @Override
                                        public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                                            MainBoardScreen.getInstanceEngine().runOnUpdateThread(new Runnable() {
                                                @Override
                                                public void run() {

                                                    // The note is detached on the update thread before
                                                    // it returns to the pool.
                                                    randomNote.detachSelf();
                                                    TilesPool.pushEntityToStack(randomNote);
                                                }
                                            });
                                        }
                                    }
                            )

                    )
            ));
        }
    }

    /**
     * Same smoke effect, with each puff given a random scale.
     */
    public static void effectDisappearWithRandomSmoke(float startX, float startY) {
        effectDisappearWithSmoke(startX, startY, true);
    }

    public static void effectDisappearWithSmoke(float startX, float startY) {
        effectDisappearWithSmoke(startX, startY, false);
    }

    /**
     * Spreads 3 pooled smoke puffs outward from the start at 120 degree intervals, 0.1 seconds
     * apart, each growing and fading over 0.5 seconds.
     */
    public static void effectDisappearWithSmoke(float startX, float startY, boolean inDifferentSize) {
        int number = 3;
        int size = 60;
        for (int i = 0; i < number; i++) {
            float delay = i * 0.1f;
            // For i = 0, 1 and 2 the angles are 0, 2π/3 and 4π/3. With size 60 the second puff
            // heads to about (startX - 30, startY + 52).
            float radians = (float) (2 * Math.PI * i / number);
            float newX = (float) (size * Math.cos(radians) + startX);
            float newY = (float) (size * Math.sin(radians) + startY);

            // Puff i always uses tile i of the smoke region, so the region needs at least number
            // tiles.
            final Sprite smokePuff = TilesPool
                    .getEntityForTexture(ResourceManager.getInstance().getParticlesSmoke()
                            .getTextureRegion(i));

            smokePuff.setPosition(startX, startY);
            MainBoardScreen.getScm().getBonusLayer().attachChild(smokePuff);
            smokePuff.setAlpha(0);

            float scale = 1;
            if (inDifferentSize) {
                // The random scale ranges from 0.5 to 2.5 in steps of 0.2. The ScaleAtModifier
                // below grows the puff from 1.5 to 2 times it.
                scale = 0.5f + 0.2f * MathUtils.random(0, 10);
                smokePuff.setScale(scale);
            }

            // Scale, alpha (0.1 in plus 0.4 out) and move all last 0.5 seconds, so the puff is
            // fully faded when the move listener returns it to the pool.
            smokePuff.registerEntityModifier(new SequenceEntityModifier(
                    new DelayModifier(delay),
                    new ParallelEntityModifier(
                            new ScaleAtModifier(0.5f, 1.5f * scale, 2.f * scale, 0.5f, 0.5f),
                            new SequenceEntityModifier(
                                    new AlphaModifier(0.1f, 0.f, 1),
                                    new AlphaModifier(0.4f, 1, 0.f)
                            ),
                            new MoveModifier(0.5f,
                                    startX,
                                    startY,
                                    newX,
                                    newY,
                                    new IEntityModifier.IEntityModifierListener() {
                                        @Override
                                        public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
                                        }

                                        @Override
                                        public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                                            MainBoardScreen.getInstanceEngine().runOnUpdateThread(new Runnable() {
                                                @Override
                                                public void run() {

                                                    smokePuff.detachSelf();
                                                    TilesPool.pushEntityToStack(smokePuff);
                                                }
                                            });
                                        }
                                    }
                            )

                    )
            ));
        }

    }

    // rotation degree = 360,  radius = 80,  scale = 1
    public static void effectFlames(float duration, float startX, float startY) {
        // Flame particles use random tiles from the flame region and each makes a full turn one
        // way or the other.
        effectExplode(360, 80, 1, duration, startX, startY, ResourceManager.getInstance().getParticlesFlame());
    }

    // rotation degree = 90,  radius = 40,  scale = 2
    public static void effectSparks(float duration, float startX, float startY) {
        // Spark particles are drawn at double size and turn a quarter turn either way over a
        // shorter spread than flames.
        effectExplode(90, 40, 2, duration, startX, startY, ResourceManager.getInstance().getParticlesSpark());
    }

    /**
     * Bursts 10 pooled particles from the start toward random points on a circle of the given
     * radius. Each particle gets a random tile, a short random delay and a spin of degree in a
     * random direction over duration.
     */
    public static void effectExplode(float degree,
                                     float radius,
                                     float scale,
                                     float duration,
                                     float startX,
                                     float startY,
                                     ITiledTextureRegion region) {

        int number = 10;

        for (int i = 0; i < number; i++) {
            // MathUtils.random(number) times 0.02 gives a start delay of at most 0.2 seconds.
            float delay = MathUtils.random(number) * 0.02f;
            // The direction is a random hundredth of a full turn, so targets land on 100 possible
            // points of the circle.
            float radians = (float) (2 * Math.PI * MathUtils.random(100) / 100);
            float newX = (float) (radius * Math.cos(radians) + startX);
            float newY = (float) (radius * Math.sin(radians) + startY);

            final Sprite particle = TilesPool
                    .getEntityForTexture(region.getTextureRegion(MathUtils.random(region.getTileCount() - 1)));

            particle.setPosition(startX, startY);

            // Scale is fixed for the whole burst; only position, alpha and rotation are animated.
            particle.setScale(scale);
            MainBoardScreen.getScm().getBonusLayer().attachChild(particle);
            particle.setAlpha(0);

            // Alpha phases take 20%, 60% and 20% of duration, matching the move and the rotation;
            // for duration 0.5 that is 0.1 in, 0.3 held and 0.1 out. The end angle is -degree when
            // MathUtils.random(1) gives 0 and +degree when it gives 1, and the rotation carries
            // the cleanup listener.
            particle.registerEntityModifier(new SequenceEntityModifier(
                    new DelayModifier(delay),
                    new ParallelEntityModifier(
                            new SequenceEntityModifier(
                                    new AlphaModifier(0.2f * duration, 0.f, 1),
                                    new DelayModifier(0.6f * duration),
                                    new AlphaModifier(0.2f * duration, 1, 0.f)
                            ),
                            new MoveModifier(duration,
                                    startX,
                                    startY,
                                    newX,
                                    newY),
                            new RotationModifier(duration,
                                    0,
                                    2 * degree * (MathUtils.random(1) - 0.5f),
                                    new IEntityModifier.IEntityModifierListener() {
                                        @Override
                                        public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
                                        }

                                        @Override
                                        public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                                            MainBoardScreen.getInstanceEngine().runOnUpdateThread(new Runnable() {
                                                @Override
                                                public void run() {

                                                    particle.detachSelf();
                                                    TilesPool.pushEntityToStack(particle);
                                                }
                                            });
                                        }
                                    }
                            )

                    )

            ));
        }

    }

    /**
     * Sends 3 pooled smoke puffs from random x positions near the start along y, 0.1 seconds
     * apart, each growing from 1.5 to 2 times its size and fading over 1 second.
     */
    public static void effectExtinguishFire(float startX, float startY) {
        int number = 3;

        for (int i = 0; i < number; i++) {
            float delay = i * 0.1f;
            // x shifts by -50 plus at most 100, and the puff travels 50 plus at most 50 along y.
            float newX = startX - 50 + MathUtils.random(100);
            float newY = 50 + startY + MathUtils.random(50);
            final Sprite smokePuff = TilesPool
                    .getEntityForTexture(ResourceManager.getInstance().getParticlesSmoke()
                            .getTextureRegion(i));

            // The move starts from (newX, startY), so this position only holds during the delay,
            // while alpha 0 keeps the puff hidden.
            smokePuff.setPosition(startX, startY);
            MainBoardScreen.getScm().getBonusLayer().attachChild(smokePuff);
            smokePuff.setAlpha(0);

            // Scale, alpha (0.2 in plus 0.8 out) and move all take 1 second, so the move's
            // listener returns the puff once it is fully faded.
            smokePuff.registerEntityModifier(new SequenceEntityModifier(
                    new DelayModifier(delay),
                    new ParallelEntityModifier(
                            new ScaleAtModifier(1.f, 1.5f, 2.f, 0.5f, 0.5f),
                            new SequenceEntityModifier(
                                    new AlphaModifier(0.2f, 0.f, 1),
                                    new AlphaModifier(0.8f, 1, 0.f)
                            ),
                            new MoveModifier(1.f,
                                    newX,
                                    startY,
                                    newX,
                                    newY,
                                    new IEntityModifier.IEntityModifierListener() {
                                        @Override
                                        public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
                                        }

                                        @Override
                                        public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                                            MainBoardScreen.getInstanceEngine().runOnUpdateThread(new Runnable() {
                                                @Override
                                                public void run() {

                                                    smokePuff.detachSelf();
                                                    TilesPool.pushEntityToStack(smokePuff);
                                                }
                                            });
                                        }
                                    }
                            )

                    )
            ));
        }

    }


    public static void showStarRotationEffect(final float durationModifier, float x,
                                              float y, Entity layerToAttach) {
        // Delegates at scale 1.
        showStarRotationEffect(durationModifier, 1.f, x, y, layerToAttach);
    }

    /**
     * Shows a pooled skill sprite at (x, y) on the given layer and lets the star rotation modifier
     * return it to the pool when the effect ends.
     */
    public static void showStarRotationEffect(final float durationModifier, float scale,
                                              float x, float y, Entity layerToAttach) {

        final Sprite effectSkill = TilesPool
                .getEntityForTexture(ResourceManager.getInstance().getEffectSkill());
        effectSkill.setPosition(x, y);
        // Alpha starts at 0 because the modifier fades the sprite in from 0.
        effectSkill.setAlpha(0);

        // The modifier's first scale step starts at half this value, so this initial scale is
        // replaced as soon as the modifier runs.
        effectSkill.setScale(scale);

        layerToAttach.attachChild(effectSkill);

        // detachAfter is true, so the sprite is detached and pooled when the effect ends.
        effectSkill.registerEntityModifier(getEffectStarRotationModifier(effectSkill, durationModifier, scale, true));
    }

    public static IEntityModifier getEffectStarRotationModifier(final Sprite effectSkill,
                                                                final float durationModifier,
                                                                final float scale,
                                                                final boolean detachAfter) {
        // Every branch ends after 0.8 * durationModifier seconds. For durationModifier 1 the
        // sprite rotates from 0 to -180 degrees over 0.8 s, fades in over 0.2 s and out over 0.6
        // s, and scales from 0.5x to 2x over 0.4 s and back over 0.4 s. The cleanup listener sits
        // on the last scale step.
        return new ParallelEntityModifier(
                new RotationModifier(0.8f * durationModifier, 0, -180),
                new SequenceEntityModifier(
                        new AlphaModifier(0.8f * durationModifier / 4, 0, 1f),
                        new AlphaModifier(0.8f * durationModifier * 3 / 4, 1f, 0f)
                ),
                new SequenceEntityModifier(
                        new ScaleAtModifier(0.8f * durationModifier / 2, 0.5f * scale, 2 * scale, 0.5f, 0.5f),
                        new ScaleAtModifier(0.8f * durationModifier / 2, 2 * scale, 0.5f * scale, 0.5f, 0.5f,
                                new IEntityModifier.IEntityModifierListener() {
                                    @Override
                                    public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
                                    }

                                    @Override
                                    public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                                        // With detachAfter false the listener does nothing, and
                                        // the sprite stays attached to its layer at alpha 0.
                                        if (detachAfter) {
                                            MainBoardScreen.getInstanceEngine().runOnUpdateThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    effectSkill.detachSelf();
                                                    TilesPool.pushEntityToStack(effectSkill);
                                                }
                                            });
                                        }
                                    }
                                }
                        )

                )
        );
    }

}
