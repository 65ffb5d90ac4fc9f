/*
 * Drives the hero's on-screen figure through walking, idle, shooting and concert animations and
 * moves it along the level's landscape track. initHero builds seven sprites once: a walking sprite
 * that holds the hero's x, plus shooting, concert and four idle sprites. Each of the other six is
 * placed at the walking sprite's x when shown, and every switch first calls detachAllSprites so
 * one hero sprite sits in the layer at a time. Level flow calls moveHeroToLevelStart, which ends
 * in LevelController.onLevelStarted, and moveHeroIntoCastle, which triggers onLevelCompleted. In
 * between, animateWalkStep and decreaseStepsPending share the stepsPending count, while the
 * isWalking and isShooting flags gate the idle loop that keeps rescheduling itself.
 */
package org.lorlaza.jewelroad.logic.controller.entity;

import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.MoveXModifier;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.util.math.MathUtils;
import org.andengine.util.modifier.IModifier;
import org.lorlaza.jewelroad.constants.IConstants;
import org.lorlaza.jewelroad.entity.HeroSprite;
import org.lorlaza.jewelroad.entity.effect.ParticleUtil;
import org.lorlaza.jewelroad.entity.sprite.ScaledAnimatedSprite;
import org.lorlaza.jewelroad.logic.TilesGameCycle;
import org.lorlaza.jewelroad.logic.controller.board.TouchAndMoveController;
import org.lorlaza.jewelroad.logic.controller.level.LevelController;
import org.lorlaza.jewelroad.logic.controller.level.TimeLine;
import org.lorlaza.jewelroad.resources.ResourceManager;
import org.lorlaza.jewelroad.screens.MainBoardScreen;
import org.lorlaza.jewelroad.util.Logger;

public class HeroAnimationController implements IConstants {

    private static final Logger LOG = new Logger(HeroAnimationController.class);

    /**
     * Each construction overwrites this, so getInstance returns the most recently built
     * controller, or null before any has been built.
     */
    private static HeroAnimationController instance;

    /**
     * Held for other code to read and replace through the getter and setter; nothing in this class
     * runs it.
     */
    private Runnable abilityActionRequested;

    /**
     * animations
     */
    private AnimatedSprite heroMovingSprite = null;
    /**
     * Four idle variants, played in the order that currentIdleIndex and idleSequence produce in
     * animateIdleHero.
     */
    private AnimatedSprite[] heroIdleSprite = null;
    private AnimatedSprite heroShootingSprite;
    /**
     * True from the start of animateShootingEnemy until its one-shot animation ends; while true,
     * the idle callbacks do not replay an idle sprite.
     */
    private boolean isShooting;
    private AnimatedSprite heroConcertSprite;
    /**
     * Set and cleared around the concert animation and exposed through isHeroPlayingConcert.
     */
    private boolean isPlayingConcert;

    /*
    the number of steps hero is going to move forward
     */
    private int stepsPending = 0;

    /**
     * Index into heroIdleSprite of the variant animateIdleHero plays next; set back to 0 when a
     * shot or concert ends.
     */
    private int currentIdleIndex = 0;
    /**
     * Counts the 1-to-0 idle rounds since the last 2-3 pair; cleared when walking starts and after
     * index 3 plays.
     */
    private int idleSequence = 0;

    /**
     * are we walking?
     */
    private boolean isWalking = false;

    public HeroAnimationController() {
        instance = this;
    }

    public static HeroAnimationController getInstance() {
        return instance;
    }

    public boolean isHeroShooting() {
        return isShooting;
    }

    public boolean isHeroPlayingConcert() {
        return isPlayingConcert;
    }

    /**
     * Builds the sprites only on the first call, then puts the walking sprite back at x -100, y
     * 1214 and clears isWalking; later calls reuse the same sprite objects.
     */
    public void initHero() {
        if (heroMovingSprite == null)
            createHeroMovingSprite();

        heroMovingSprite.setPosition(-100f, 1214f);
        isWalking = false;
    }

    /**
     * Only the walking sprite is attached here, and it stays fully transparent until
     * moveHeroToLevelStart sets alpha to 1; the others stay detached until their animation is
     * requested. An anchor y of 0 keeps each sprite's bottom edge on the shared y of 1214.
     */
    private void createHeroMovingSprite() {
        heroMovingSprite = new HeroSprite(-100f,
                1214f, ResourceManager.getInstance().getHeroMovingRegion(),
                MainBoardScreen.getScm().getVertexBufferObjectManager());
        heroMovingSprite.setAnchorCenter(0.5f, 0);
        // Loops the walk frames at 40 ms per frame.
        heroMovingSprite.animate(40);
        heroMovingSprite.setAlpha(0);

        MainBoardScreen.getScm().getHeroLayer().attachChild(heroMovingSprite);

        //attached; now create the other animation sprites
        heroShootingSprite =
                new ScaledAnimatedSprite(0, 1214f,
                        ResourceManager.getInstance().getHeroShootingAnimation(),
                        MainBoardScreen.getScm().getVertexBufferObjectManager());
        // Each animation has its own x anchor, so the same setX value places each drawing with a
        // different offset.
        heroShootingSprite.setAnchorCenter(0.37f, 0);
        heroConcertSprite =
                new ScaledAnimatedSprite(0, 1214f,
                        ResourceManager.getInstance().getHeroConcertAnimation(),
                        MainBoardScreen.getScm().getVertexBufferObjectManager());
        heroConcertSprite.setAnchorCenter(0.4f, 0);
        heroIdleSprite = new ScaledAnimatedSprite[4];
        heroIdleSprite[0] = new ScaledAnimatedSprite(0, 1214f,
                ResourceManager.getInstance().getHeroIdleAnimations()[0],
                MainBoardScreen.getScm().getVertexBufferObjectManager());
        heroIdleSprite[1] = new ScaledAnimatedSprite(0, 1214f,
                ResourceManager.getInstance().getHeroIdleAnimations()[1],
                MainBoardScreen.getScm().getVertexBufferObjectManager());
        heroIdleSprite[2] = new ScaledAnimatedSprite(0, 1214f,
                ResourceManager.getInstance().getHeroIdleAnimations()[2],
                MainBoardScreen.getScm().getVertexBufferObjectManager());
        heroIdleSprite[3] = new ScaledAnimatedSprite(0, 1214f,
                ResourceManager.getInstance().getHeroIdleAnimations()[3],
                MainBoardScreen.getScm().getVertexBufferObjectManager());

        heroIdleSprite[0].setAnchorCenter(0.4f, 0);
        heroIdleSprite[1].setAnchorCenter(0.4f, 0);
        heroIdleSprite[2].setAnchorCenter(0.4f, 0);
        heroIdleSprite[3].setAnchorCenter(0.4f, 0);
    }

    /**
     * moves walking hero to a correct position near the first landscape
     */
    public void moveHeroToLevelStart() {
        TilesGameCycle.getInstance().setGameRunning(false); //stop the game cycle during hero movement

        LOG.i("loony", "123test called moveHeroToLevelStart()");

        // Touch is locked here and not unlocked in this method.
        TouchAndMoveController.lockTouchActions();

        // Reveals the sprite that createHeroMovingSprite left transparent.
        heroMovingSprite.setAlpha(1);

        // Slides from two landscape widths left of zero to the level start. Only when the slide
        // finishes does the idle loop begin and onLevelStarted run, so the level never starts
        // before the hero arrives.
        heroMovingSprite.registerEntityModifier(new MoveXModifier(
                getHeroMovingToStartDuration(), TimeLine.LANDSCAPE_ITEM_WIDTH * -1 * 2, getHeroLevelStartX(),
                new IEntityModifier.IEntityModifierListener() {
                    @Override
                    public void onModifierStarted(final IModifier<IEntity> pModifier,
                            final IEntity pItem) {
                        LOG.i("123test started hero animation!!!");
                    }

                    @Override
                    public void onModifierFinished(final IModifier<IEntity> pModifier,
                            final IEntity pItem) {
                        startHeroIdleAnimation();
                        LOG.i("123test hero moved to start, calling LevelController.getInstance().onLevelStarted();");
                        LevelController.getInstance().onLevelStarted();
                    }
                }) {

            @Override
            protected void onManagedUpdate(final float pSecondsElapsed, final IEntity pItem) {
                super.onManagedUpdate(pSecondsElapsed, pItem);
            }
        });
    }

    /**
     * Allows 0.4 seconds per landscape width of the start x, measured from zero; a start x of
     * three widths gives 1.2 seconds.
     */
    public float getHeroMovingToStartDuration() {
        return ((getHeroLevelStartX()) / TimeLine.LANDSCAPE_ITEM_WIDTH) * 0.4f;
    }

    /**
     * moves walking hero into the castle when level is over
     */
    public void moveHeroIntoCastle() {
        float heroX = heroMovingSprite.getX();

        //movement duration calculation
        float duration = ((640 + 320 - heroX) / TimeLine.LANDSCAPE_ITEM_WIDTH - 1) * 0.4f;

        // onLevelCompleted fires halfway through the walk (0.4 s in the example above), while the
        // hero is still moving.
        MainBoardScreen.getInstanceEngine().registerUpdateHandler(
                new TimerHandler(duration * 0.5f, new ITimerCallback() {
                    @Override
                    public void onTimePassed(final TimerHandler pTimerHandler) {
                        LevelController.getInstance().onLevelCompleted();
                    }
                }));

        // Walks to one landscape width past x 960. The walking animation is switched on when the
        // move starts; when it finishes, the idle loop starts and every arrow is detached.
        heroMovingSprite.registerEntityModifier(new MoveXModifier(
                duration, heroX, TimeLine.LANDSCAPE_ITEM_WIDTH + 960,
                new IEntityModifier.IEntityModifierListener() {
                    @Override
                    public void onModifierStarted(final IModifier<IEntity> pModifier,
                            final IEntity pItem) {
                        startHeroWalkingAnimation();
                    }

                    @Override
                    public void onModifierFinished(final IModifier<IEntity> pModifier,
                            final IEntity pItem) {
                        startHeroIdleAnimation();
                        getInstance().detachAllArrows();
                    }
                }));
    }

    /**
     * Clearing idleSequence makes the next idle cycle begin again with the short 0-1 rounds.
     */
    public void startHeroWalkingAnimation() {
        detachAllSprites();
        MainBoardScreen.getScm().getHeroLayer().attachChild(heroMovingSprite);
        heroMovingSprite.animate(40);
        idleSequence = 0;
    }

    /**
     * Shows the first idle sprite frozen on frame 0, then after 5 seconds starts the looping idle
     * cycle. The flags are checked only when the delay ends, so a walk or shot begun during the
     * wait stops the cycle from starting.
     */
    public void startHeroIdleAnimation() {
        detachAllSprites();
        heroIdleSprite[0].setX(heroMovingSprite.getX());
        MainBoardScreen.getScm().getHeroLayer().attachChild(heroIdleSprite[0]);
        heroIdleSprite[0].stopAnimation(0);
        heroIdleSprite[0]
                .registerEntityModifier(new DelayModifier(5, new IEntityModifier.IEntityModifierListener() {
                    @Override
                    public void onModifierStarted(final IModifier<IEntity> pModifier,
                            final IEntity pItem) {
                    }

                    @Override
                    public void onModifierFinished(final IModifier<IEntity> pModifier,
                            final IEntity pItem) {
                        if (!isWalking && !isShooting)
                            animateIdleHero(heroMovingSprite.getX());
                    }
                }));
    }

    /**
     * Plays the shooting animation once on the engine's update thread. Touch is locked when it
     * starts and unlocked when it ends, and then the idle cycle restarts from index 0.
     */
    public void animateShootingEnemy() {
        detachAllSprites();
        isShooting = true;
        MainBoardScreen.getScm().getHeroLayer().attachChild(heroShootingSprite);
        heroShootingSprite.setX(heroMovingSprite.getX());
        MainBoardScreen.getInstanceEngine().runOnUpdateThread(new Runnable() {
            @Override
            public void run() {
                heroShootingSprite
                        .animate(40, false, new AnimatedSprite.IAnimationListener() {
                            @Override
                            public void onAnimationStarted(final AnimatedSprite pAnimatedSprite,
                                    final int pInitialLoopCount) {
                                TouchAndMoveController.lockTouchActions();
                            }

                            @Override
                            public void onAnimationFrameChanged(
                                    final AnimatedSprite pAnimatedSprite, final int pOldFrameIndex,
                                    final int pNewFrameIndex) {

                            }

                            @Override
                            public void onAnimationLoopFinished(
                                    final AnimatedSprite pAnimatedSprite,
                                    final int pRemainingLoopCount, final int pInitialLoopCount) {

                            }

                            @Override
                            public void onAnimationFinished(
                                    final AnimatedSprite pAnimatedSprite) {
                                TouchAndMoveController.unlockTouchActions();
                                isShooting = false;
                                currentIdleIndex = 0;
                                startHeroIdleAnimation();
                            }
                        });
            }
        });
    }

    /**
     * Follows the same sequence as animateShootingEnemy, and also emits note particles offset +60
     * in x and +140 in y from the walking sprite's position.
     */
    public void animatePlayingConcert() {
        detachAllSprites();
        isPlayingConcert = true;
        MainBoardScreen.getScm().getHeroLayer().attachChild(heroConcertSprite);
        heroConcertSprite.setX(heroMovingSprite.getX());
        ParticleUtil.performConcertNotes(heroMovingSprite.getX() + 60,
                heroMovingSprite.getY() + 140);
        MainBoardScreen.getInstanceEngine().runOnUpdateThread(new Runnable() {
            @Override
            public void run() {
                heroConcertSprite
                        .animate(40, false, new AnimatedSprite.IAnimationListener() {

                            @Override
                            public void onAnimationStarted(final AnimatedSprite pAnimatedSprite,
                                    final int pInitialLoopCount) {
                                TouchAndMoveController.lockTouchActions();
                            }

                            @Override
                            public void onAnimationFrameChanged(
                                    final AnimatedSprite pAnimatedSprite, final int pOldFrameIndex,
                                    final int pNewFrameIndex) {
                            }

                            @Override
                            public void onAnimationLoopFinished(
                                    final AnimatedSprite pAnimatedSprite,
                                    final int pRemainingLoopCount, final int pInitialLoopCount) {
                            }

                            @Override
                            public void onAnimationFinished(
                                    final AnimatedSprite pAnimatedSprite) {
                                TouchAndMoveController.unlockTouchActions();
                                isPlayingConcert = false;
                                currentIdleIndex = 0;
                                startHeroIdleAnimation();
                            }
                        });
            }
        });
    }

    /**
     * Needs initHero to have built the sprites, because heroIdleSprite is null before that. Called
     * before every attach so that only one hero sprite is in the layer.
     */
    private void detachAllSprites() {
        heroIdleSprite[0].detachSelf();
        heroIdleSprite[1].detachSelf();
        heroIdleSprite[2].detachSelf();
        heroIdleSprite[3].detachSelf();
        heroMovingSprite.detachSelf();
        heroShootingSprite.detachSelf();
        heroConcertSprite.detachSelf();
    }

    /**
     * Plays the current idle variant once at x. When it ends, picks the next index, waits, and
     * calls itself again, so the loop continues until walking or shooting interrupts it.
     */
    private void animateIdleHero(final float x) {
        detachAllSprites();
        heroIdleSprite[currentIdleIndex].setX(x);
        MainBoardScreen.getScm().getHeroLayer().attachChild(heroIdleSprite[currentIdleIndex]);
        heroIdleSprite[currentIdleIndex]
                .animate(40, false, new AnimatedSprite.IAnimationListener() {
                    @Override
                    public void onAnimationStarted(final AnimatedSprite pAnimatedSprite,
                            final int pInitialLoopCount) {
                    }

                    @Override
                    public void onAnimationFrameChanged(final AnimatedSprite pAnimatedSprite,
                            final int pOldFrameIndex,
                            final int pNewFrameIndex) {
                    }

                    @Override
                    public void onAnimationLoopFinished(final AnimatedSprite pAnimatedSprite,
                            final int pRemainingLoopCount,
                            final int pInitialLoopCount) {
                    }

                    @Override
                    public void onAnimationFinished(final AnimatedSprite pAnimatedSprite) {
                        MainBoardScreen.getInstanceEngine().runOnUpdateThread(new Runnable() {
                            @Override
                            public void run() {
                                // Transitions: 0→1, 2→3, and 3→0 with idleSequence cleared. From 1
                                // it goes to 2 only after two earlier 1→0 rounds and when no
                                // target enemy is within 120; otherwise it goes to 0 and
                                // idleSequence grows. Starting from 0, the order is
                                // 0,1,0,1,0,1,2,3, then it repeats.
                                int oldIdleIndex = currentIdleIndex;
                                // IDLE INDEX
                                if (currentIdleIndex == 0)
                                    currentIdleIndex = 1;
                                else if (currentIdleIndex == 2)
                                    currentIdleIndex = 3;
                                else if (currentIdleIndex == 3) {
                                    currentIdleIndex = 0;
                                    idleSequence = 0;
                                } else if (currentIdleIndex == 1) {
                                    int targetEnemyIndex = LevelController.getTimeLine().getTargetEnemyIndex();
                                    AnimatedSprite targetEnemyImp = LevelController.getTimeLine().getEnemyMap().get(targetEnemyIndex);

                                    // A missing target enemy counts as not too close. The distance
                                    // is enemy x minus hero x, so an enemy at or behind the hero
                                    // also counts as too close.
                                    boolean impTooClose = false;
                                    if (targetEnemyImp != null) {
                                        float tooCloseDistance = targetEnemyImp.getX() - heroMovingSprite.getX();
                                        if (tooCloseDistance < 120f) {
                                            impTooClose = true;
                                        }
                                    }

                                    if (idleSequence >= 2 && !impTooClose) {
                                        currentIdleIndex = 2;
                                    } else {
                                        currentIdleIndex = 0;
                                        idleSequence++;
                                    }

                                }

                                // The pause, a random whole number of seconds from 3 to 7, is hung
                                // on the sprite that just finished, which is still attached. After
                                // it, the new index plays at the hero's current x unless walking
                                // or shooting has started.
                                heroIdleSprite[oldIdleIndex]
                                        .registerEntityModifier(new DelayModifier(MathUtils.random(3, 7),
                                                new IEntityModifier.IEntityModifierListener() {
                                                    @Override
                                                    public void onModifierStarted(
                                                            final IModifier<IEntity> pModifier,
                                                            final IEntity pItem) {
                                                    }

                                                    @Override
                                                    public void onModifierFinished(
                                                            final IModifier<IEntity> pModifier,
                                                            final IEntity pItem) {
                                                        if (!isWalking && !isShooting)
                                                            animateIdleHero(heroMovingSprite.getX());
                                                    }
                                                }));
                            }
                        });
                    }
                });
    }

    /**
     * Moves two landscape widths right over 0.8 seconds and leaves the animation as it is.
     */
    public void moveHeroStepRight() {
        LOG.i("Hero move step right!");
        heroMovingSprite.registerEntityModifier(new MoveXModifier(0.8f,
                heroMovingSprite.getX(), heroMovingSprite.getX() + TimeLine.LANDSCAPE_ITEM_WIDTH * 2));
    }

    public float getHeroCurrentX() {
        return heroMovingSprite.getX();
    }

    /**
     * Synchronized with decreaseStepsPending so the two updates to stepsPending do not interleave.
     */
    public synchronized void animateWalkStep(int moves) {
        LOG.i("Requested steps forward: " + moves);
        int arrowsToReveal;
        if (!isWalking) {
            LOG.i("walking false, set to true");
            isWalking = true;
            // The walk itself begins after a 0.8-second delay on the hero layer, handled by
            // AttachingWalkAnimationModifierListener.
            MainBoardScreen.getScm().getHeroLayer()
                    .registerEntityModifier(
                            new DelayModifier(0.8f, new AttachingWalkAnimationModifierListener()));
            // When a walk starts, one fewer step than requested is counted as pending and
            // revealed. Example: idle with moves 3 gives stepsPending 2 and two arrows; a later
            // call with 2 while walking adds all 2, making 4. From idle, moves 1 leaves nothing
            // pending and shows no arrows.
            stepsPending = stepsPending + moves - 1;
            arrowsToReveal = moves - 1;

            LOG.i("Pending steps: " + stepsPending);
        } else {
            stepsPending = stepsPending + moves;
            arrowsToReveal = moves;
            LOG.i("walking true, adding stepsPending+" + moves + "= " + stepsPending);
        }

        // Only when steps remain is the current landscape marked as not reached and arrows
        // revealed.
        if (stepsPending > 0) {
            LevelController.getTimeLine().setCurrentLandscapeReached(false);
            animateNewArrows(arrowsToReveal);
        }
    }

    /**
     * Reveals the arrows for the last moves indices ending at the timeline's current item; current
     * index 7 and moves 3 give 5, 6 and 7. The loop stops at the first index at or past the
     * level's item count.
     */
    private void animateNewArrows(final int moves) {
        for (int i = 0; i < moves; i++) {
            final int lsIndex = (LevelController.getTimeLine().getCurrentItemIndex()) - moves + i + 1;
            if (lsIndex >= LevelController.getTimeLine().getLevelItems().size()) {
                break;
            }

            final AnimatedSprite arrow = LevelController.getTimeLine().getArrows().get(lsIndex);
            // Each arrow is made visible at once but gets alpha 1 only after i × 0.3 s (0, 0.3,
            // 0.6 s), then plays eight 50 ms frames once.
            arrow.setVisible(true);

            arrow.registerEntityModifier(new DelayModifier(i * 0.3f, new IEntityModifier.IEntityModifierListener() {
                @Override
                public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
                }

                @Override
                public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                    LOG.i("arrows", "revealing and animating arrow for index" + lsIndex);
                    arrow.setAlpha(1);
                    arrow.animate(new long[]{50, 50, 50, 50, 50, 50, 50, 50}, false);
                }
            }));
        }
    }

    public boolean isWalking() {
        return isWalking;
    }

    public int getStepsPending() {
        return stepsPending;
    }

    /**
     * Subtracts steps exactly as given, under the same lock as animateWalkStep.
     */
    public synchronized void decreaseStepsPending(int steps) {
        stepsPending -= steps;
    }

    public void setWalking(final boolean walking) {
        isWalking = walking;
    }

    /**
     * Visits indices 0 to the current level's length minus one and skips entries that are null.
     */
    public void detachAllArrows() {
        for (int i = 0; i < LevelController.getCurrentLevel().getLength(); i++) {
            AnimatedSprite arrow = LevelController.getTimeLine().getArrows().get(i);
            if (arrow != null) {
                arrow.detachSelf();
            }
        }
    }

    /**
     * W / 2 × 2 equals one landscape width, so the start is one width past the timeline's start x;
     * a start of 100 and a width of 160 give 260.
     */
    public float getHeroLevelStartX() {
        return LevelController.getTimeLine().getStartLsX() + TimeLine.LANDSCAPE_ITEM_WIDTH / 2.0f * 2.0f;
    }

    public Runnable getAbilityActionRequested() {
        return abilityActionRequested;
    }

    public void setAbilityActionRequested(Runnable abilityActionRequested) {
        this.abilityActionRequested = abilityActionRequested;
    }
}
