/*
 * A board tile that carries one special skill, drawn as a skill icon placed over a big crystal, or
 * over its own texture for concert tiles. The static factories build a tile for a skill chosen at
 * random from the current level's list, or for the concert skill, and replaceAbility can later
 * swap the skill. performAbility moves the tile to the bonus layer, plays the shared start
 * effects, then calls the one private perform method that matches abilityType. Each perform method
 * registers getSkillActivationEffectModifier on the tile. That modifier hands an
 * AfterMatchEntityModifierListener, with an optional Runnable, to the board-wide work: clearing a
 * row and a column, collecting crystals, advancing the timeline, shooting an enemy or awarding
 * concert jewels. This work reads and changes static state in TileBoard,
 * AfterMatchProcessor.killedKeys, GameProfile's level profile and LevelController's timeline.
 */
package org.lorlaza.jewelroad.entity;

import com.google.android.gms.games.Games;

import java.util.Arrays;
import java.util.Random;

import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.MoveXModifier;
import org.andengine.entity.modifier.ParallelEntityModifier;
import org.andengine.entity.modifier.RotationModifier;
import org.andengine.entity.modifier.ScaleAtModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.modifier.IModifier;
import org.lorlaza.jewelroad.R;
import org.lorlaza.jewelroad.constants.LandscapeType;
import org.lorlaza.jewelroad.effects.MoveSmoothModifier;
import org.lorlaza.jewelroad.effects.SymbolAnimationUtil;
import org.lorlaza.jewelroad.entity.behaviour.AfterMatchEntityModifierListener;
import org.lorlaza.jewelroad.entity.effect.ParticleEmitter;
import org.lorlaza.jewelroad.entity.effect.ParticleUtil;
import org.lorlaza.jewelroad.entity.pool.TilesPool;
import org.lorlaza.jewelroad.entity.sprite.ScaledSprite;
import org.lorlaza.jewelroad.logic.controller.board.AfterMatchProcessor;
import org.lorlaza.jewelroad.logic.controller.board.TouchAndMoveController;
import org.lorlaza.jewelroad.logic.controller.entity.HeroAnimationController;
import org.lorlaza.jewelroad.logic.controller.entity.TileBoard;
import org.lorlaza.jewelroad.logic.controller.level.LevelController;
import org.lorlaza.jewelroad.logic.controller.player.ManaAndPointsController;
import org.lorlaza.jewelroad.logic.layout.ScreenContentManager;
import org.lorlaza.jewelroad.profile.GameProfile;
import org.lorlaza.jewelroad.resources.ResourceManager;
import org.lorlaza.jewelroad.screens.MainBoardScreen;
import org.lorlaza.jewelroad.sound.GameSound;
import org.lorlaza.jewelroad.util.DbParam;
import org.lorlaza.jewelroad.util.Logger;
import org.lorlaza.jewelroad.util.SQLiteHelper;
import org.lorlaza.jewelroad.util.SpriteUtil;

public class AbilityTileSprite extends ManaIncreasingTile {

    private static final Logger LOG = new Logger(AbilityTileSprite.class);

    /**
     * Activation timing in seconds: 0.5 s of scale-up, then 0.3 s of fade-out; the star rotation
     * value below is their sum, 0.8 s.
     */
    private static float DURATION_SCALE_UP_CRYSTAL_ON_ACTIVATE = 0.5f;
    private static float DURATION_FADE_OUT_CRYSTAL_ON_ACTIVATE = 0.3f;
    private static float DURATION_ROTATE_STAR_ON_ACTIVATE = DURATION_FADE_OUT_CRYSTAL_ON_ACTIVATE + DURATION_SCALE_UP_CRYSTAL_ON_ACTIVATE;

    /**
     * The skill that performAbility dispatches on. The factories set it after construction, so the
     * constructor cannot read it.
     */
    private AbilityType abilityType;
    /**
     * The skill held just before the latest replaceAbility call; it stays null until the first
     * replacement.
     */
    private AbilityType originalAbility;
    /**
     * Icon sprite drawn on top of the crystal; replaceAbility detaches it and points this field at
     * the new icon.
     */
    private Sprite abilityAbove;

    /**
     * Picks a skill from the current level's list and builds an ordinary, non-concert tile for it.
     */
    public static AbilityTileSprite getRandomAbilityTileSprite(int col, int row) {
        AbilityType abilityType = getRandomAbilityTypeNotConcert();

        LOG.i("got random ability " + abilityType.name());

        return getAbilityTileSprite(col, row, abilityType);
    }

    public static AbilityTileSprite getPlayConcertTileSprite(int col, int row) {
        return getAbilityTileSprite(col, row, AbilityType.PLAY_CONCERT);
    }

    /**
     * Passes isConcert=false, so the base sprite becomes the big crystal and the skill texture
     * only appears in the icon drawn above it.
     */
    public static AbilityTileSprite getAbilityTileSprite(int col, int row, AbilityType abilityType) {
        ITextureRegion textureRegion = ResourceManager.getInstance().getAbilityTileTextureRegion(abilityType);
        AbilityTileSprite res = new AbilityTileSprite(col, row, textureRegion, MainBoardScreen.getScm().getVertexBufferObjectManager(), false);
        res.abilityType = abilityType;

        return res;
    }

    /**
     * When isConcert is true, the skill texture serves both as the base and as the icon; otherwise
     * the big crystal is the base. Both the icon and the landscape sprite are centred at (100,
     * 120) in tile space so that they overlap exactly.
     */
    protected AbilityTileSprite(final int col, final int row, ITextureRegion mTileTextureRegion, VertexBufferObjectManager pVertexBufferObjectManager, boolean isConcert) {
        super(col, row, isConcert ? mTileTextureRegion : ResourceManager.getInstance().getCristalBigRegion(), pVertexBufferObjectManager);
        // The icon comes from TilesPool rather than being newly created, so its pooled state is
        // reset here by setting anchor and position.
        abilityAbove = TilesPool.getEntityForTexture(mTileTextureRegion);
        abilityAbove.setAnchorCenter(0.5f, 0.5f);
        abilityAbove.setPosition(100f, 120f);

        getLsSprite().setAnchorCenter(0.5f, 0.5f);
        getLsSprite().setPosition(100f, 120f);

        getTile().attachChild(abilityAbove);
    }

    /**
     * With exactly one entry the index is fixed at 0. Otherwise Random.nextInt(length) returns a
     * value from 0 to length-1; for example, a length of 3 gives 0, 1 or 2. An empty list reaches
     * nextInt(0), which throws IllegalArgumentException.
     */
    public static AbilityType getRandomAbilityTypeNotConcert() {
        LOG.i("AbilityTypes for current level: " + Arrays.toString(GameProfile.getCurrentLevel().getAbilityTypes()));

        int abilityIndex;
        if (GameProfile.getCurrentLevel().getAbilityTypes().length == 1) {
            abilityIndex = 0;
        } else {
            abilityIndex = new Random().nextInt(GameProfile.getCurrentLevel().getAbilityTypes().length);
        }

        LOG.i("Chosen random ability index: " + abilityIndex);

        return GameProfile.getCurrentLevel().getAbilityTypes()[abilityIndex];
    }

    /**
     * Ability tiles can always be dragged, whatever their skill.
     */
    @Override
    public boolean isDragDropAllowed() {
        return true;
    }

    /**
     * Saves the current skill as the original before switching. A second call overwrites that
     * saved value with the skill in between: for example, MISSILE then EXPLODE_9 then MOVE_HERO
     * leaves originalAbility at EXPLODE_9.
     */
    public void replaceAbility(final AbilityType newAbility) {
        setOriginalAbility(abilityType);
        setAbilityType(newAbility);
        //Prepare new ability sprite
        abilityAbove.detachSelf();

        // The new icon is a fresh ScaledSprite and not a pooled entity. It is attached to the
        // ground container, not to getTile(), so it will not inherit modifiers registered on the
        // tile.
        final Sprite newAbilitySprite = new ScaledSprite(0, 0, ResourceManager.getInstance().getAbilityTileTextureRegion(newAbility), MainBoardScreen.getScm().getVertexBufferObjectManager());
        newAbilitySprite.setAnchorCenter(0.5f, 0.5f);
        newAbilitySprite.setPosition(100f, 120f);
        newAbilitySprite.setAlpha(1.0f);

        getTileGroundContainer().attachChild(newAbilitySprite);

        abilityAbove = newAbilitySprite;

        // Pulse: the icon scales 1→2 over 0.2 s, and the finish callback then scales it 2→1 over
        // another 0.2 s, for 0.4 s in total.
        newAbilitySprite.registerEntityModifier(new ScaleModifier(0.2f, 1f, 2f, new IEntityModifier.IEntityModifierListener() {
            @Override
            public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
            }

            @Override
            public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                newAbilitySprite.registerEntityModifier(new ScaleModifier(0.2f, 2f, 1f));
            }
        }));
    }

    /**
     * Reparents the tile onto the bonus layer first, so its activation animation draws above the
     * board. The gold particles and the star are centred on the tile, with the star 10 units
     * higher.
     */
    public void performAbility(int col, int row) {
        detachFromLayer();
        attachToEffectLayer(MainBoardScreen.getScm().getBonusLayer());

        GameSound.getCurrentInstance().playStartSkillSound();

        new ParticleEmitter(10, 100, 0.5f, TileSpriteUtil.getTileCenterX(getTile().getX()), TileSpriteUtil.getTileCenterY(getTile().getY()), ResourceManager.getInstance().getGoldParticleRegion()).start();
        ParticleUtil.showStarRotationEffect(1f, TileSpriteUtil.getTileCenterX(getTile().getX()), TileSpriteUtil.getTileCenterY(getTile().getY()) + 10, effectContainer);

        // The achievement bookkeeping runs once for each activation, before the skill itself
        // starts.
        GameProfile.performAndCheckAllAbilitiesAchievement(abilityType);

        // Exactly one branch runs for the tile's current skill; each branch registers its own
        // activation modifier on the tile.
        if (abilityType == AbilityType.MOVE_HERO) {
            performMoveHeroAbility(col, row);
        } else if (abilityType == AbilityType.EXPLODE_9) {
            performExplode9Ability(col, row);
        } else if (abilityType == AbilityType.COLLECT_CRYSTALS) {
            performCollectCrystalsAbility(col, row);
        } else if (abilityType == AbilityType.MISSILE) {
            performHitEnemyAbility(col, row);
        } else if (abilityType == AbilityType.PLAY_CONCERT) {
            performPlayConcertAbility(col, row);
        }
    }

    /**
     * An ability tile adds 9 mana when matched.
     */
    @Override
    public int getManaAmountForMatch() {
        return 9;
    }

    /**
     * Schedules three timed sound steps: the loop volume is lowered at once, the concert sound
     * plays at 1 s, the clap at 2.5 s, and the default volume returns at 5 s. Each timer
     * unregisters itself, so it fires only once.
     */
    private void performPlayConcertAbility(int col, int row) {
        GameSound.getCurrentInstance().setLowMainLoopVolume();

        MainBoardScreen.getScm().getMainScene().registerUpdateHandler(new TimerHandler(1, new ITimerCallback() {
            @Override
            public void onTimePassed(TimerHandler pTimerHandler) {
                GameSound.getCurrentInstance().playConcertSkillSound();
                MainBoardScreen.getScm().getMainScene().unregisterUpdateHandler(pTimerHandler);
            }
        }));

        MainBoardScreen.getScm().getMainScene().registerUpdateHandler(new TimerHandler(2.5f, new ITimerCallback() {
            @Override
            public void onTimePassed(TimerHandler pTimerHandler) {
                GameSound.getCurrentInstance().playConcertClapSound();
                MainBoardScreen.getScm().getMainScene().unregisterUpdateHandler(pTimerHandler);
            }
        }));

        MainBoardScreen.getScm().getMainScene().registerUpdateHandler(new TimerHandler(5, new ITimerCallback() {
            @Override
            public void onTimePassed(TimerHandler pTimerHandler) {
                GameSound.getCurrentInstance().setDefaultMainLoopVolume();
                MainBoardScreen.getScm().getMainScene().unregisterUpdateHandler(pTimerHandler);
            }
        }));

        HeroAnimationController.getInstance().animatePlayingConcert();

        LOG.i("perform play concert 2", "");
        // TileBoard.getKey takes row first, then col.
        final String currentKey = TileBoard.getKey(row, col);
        // The jewel work sits in the Runnable, so it starts only when the activation modifier
        // reaches its listener.
        getTile().registerEntityModifier(getSkillActivationEffectModifier(
                        new AfterMatchEntityModifierListener(currentKey, this, new Runnable() {
                            @Override
                            public void run() {
                                //perform concert magic at last
                                int townIndex = GameProfile.getCurrentLevelProfile().getReachedTownIndex();
                                // Concerts left for the town the player has reached; at zero this
                                // Runnable does nothing further.
                                int remainingConcerts = GameProfile.getCurrentLevelProfile().getRemainingConcertsByTown().get(townIndex);
                                if (remainingConcerts > 0) {

                                    //put jewel into frame
                                    final Entity townJewels = GameProfile.getCurrentLevelProfile().getConcertsByTown().get(townIndex);
                                    final Sprite jewelParticle = TilesPool.getEntityForTexture(ResourceManager.getInstance().getJewelParticle());
                                    MainBoardScreen.getScm().getTestLayer().attachChild(jewelParticle);

                                    final float jewelStartX = townJewels.getX();
                                    // The target is read now, before addPerformedConcert below, so
                                    // it uses the count of concerts before this one: the first
                                    // concert flies to slot 0, at (200, 1500).
                                    final float[] jewelTargetXY = getJewelTargetXY();
                                    final float flyDuration = 1f;

                                    jewelParticle.setPosition(jewelStartX, 1490f);

                                    jewelParticle.setAlpha(0f);

                                    // A final copy of the decremented count for the inner
                                    // callbacks; for example, 3 remaining gives 2.
                                    final int finalRemainingConcerts = remainingConcerts - 1;

                                    // Timeline for a flyDuration of 1 s: wait 1 s; then 0.5 s of
                                    // fade-in, scale 1→2 and a turn to -180°; a 0.25 s pause; then
                                    // 1 s of fade-out, scale 2→1 and a turn to -180°. The total is
                                    // 2.75 s.
                                    jewelParticle.registerEntityModifier(new SequenceEntityModifier(
                                            new DelayModifier(flyDuration),
                                            new ParallelEntityModifier(
                                                    new AlphaModifier(flyDuration / 2, 0f, 1f, new IEntityModifier.IEntityModifierListener() {
                                                        @Override
                                                        public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
                                                            // Fades the town display out over 0.5 s. Its
                                                            // callback then clears the display and, if concerts
                                                            // remain, shows the jewel image for the new count
                                                            // and fades it back in.
                                                            SpriteUtil.revealEntityAndChildren(0.5f, 1f, 0f, townJewels, new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    townJewels.detachChildren();
                                                                    if (finalRemainingConcerts > 0) {
                                                                        // The town jewel array is indexed by remaining count
                                                                        // minus one; for example, 2 remaining uses index 1.
                                                                        // At zero nothing is attached, and the display stays
                                                                        // empty.
                                                                        Entity newJewel = TilesPool.getEntityForTexture(ResourceManager.getInstance().getTownJewels()[finalRemainingConcerts - 1]);
                                                                        townJewels.attachChild(newJewel);
                                                                        SpriteUtil.revealEntityAndChildren(0.5f, 0f, 1f, townJewels, null);
                                                                    }
                                                                }
                                                            }, false);

                                                            ParticleUtil.showStarRotationEffect(1, jewelStartX, 1490f, MainBoardScreen.getScm().getResourcePoolsLayer());
                                                        }

                                                        @Override
                                                        public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                                                            // At the end of the first phase the particle jumps,
                                                            // hidden, to its frame slot, ready for the second
                                                            // phase.
                                                            jewelParticle.setPosition(jewelTargetXY[0], jewelTargetXY[1]);
                                                            jewelParticle.setVisible(false);
                                                        }
                                                    }),
                                                    new ScaleAtModifier(flyDuration / 2, 1f, 2f, 0.5f, 0.5f),
                                                    new RotationModifier(flyDuration / 2, 0f, -180f)),
                                            new DelayModifier(flyDuration / 4),
                                            new ParallelEntityModifier(
                                                    new AlphaModifier(flyDuration, 1f, 0f, new IEntityModifier.IEntityModifierListener() {
                                                        @Override
                                                        public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
                                                            jewelParticle.setVisible(true);
                                                            //put jewel on frame
                                                            Sprite jewelOnFrame = TilesPool.getEntityForTexture(ResourceManager.getInstance().getFrameJewels()[GameProfile.getCurrentLevelProfile().getPerformedConcerts() - 1]);
                                                            jewelOnFrame.setAnchorCenter(0, 1);
                                                            jewelOnFrame.setPosition(0, 1600f);
                                                            ParticleUtil.showStarRotationEffect(2, jewelTargetXY[0], jewelTargetXY[1], MainBoardScreen.getScm().getResourcePoolsLayer());
                                                            MainBoardScreen.getScm().getResourcePoolsLayer().attachChild(jewelOnFrame);
                                                            SpriteUtil.revealEntityAndChildren(0.5f, 0f, 1f, jewelOnFrame, null);
                                                        }

                                                        @Override
                                                        public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                                                            // Detaching and returning the particle to the pool
                                                            // are deferred to the update thread, so the scene
                                                            // graph is not changed while this modifier is still
                                                            // being updated.
                                                            MainBoardScreen.getInstanceEngine().runOnUpdateThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    jewelParticle.detachSelf();
                                                                    TilesPool.pushEntityToStack(jewelParticle);
                                                                }
                                                            });
                                                        }
                                                    }),
                                                    new ScaleAtModifier(flyDuration, 2f, 1f, 0.5f, 0.5f),
                                                    new RotationModifier(flyDuration, 0f, -180f))
                                    ));

                                    // The profile counters change at once, while the jewel
                                    // animation above is still only scheduled.
                                    remainingConcerts--;
                                    GameProfile.getCurrentLevelProfile().getRemainingConcertsByTown().put(townIndex, remainingConcerts);
                                    GameProfile.getCurrentLevelProfile().addPerformedConcert();

                                    // The achievement is attempted exactly when the performed
                                    // count reaches 5, which matches the five slots in
                                    // getJewelTargetXY.
                                    if (GameProfile.getCurrentLevelProfile().getPerformedConcerts() == 5) {

                                        // A failed unlock is only logged and does not stop the
                                        // rest of this Runnable.
                                        try {
                                            Games.Achievements.unlock(MainBoardScreen.getInstance().getGameHelper().getApiClient(), MainBoardScreen.getInstance().getResources().getString(R.string.achievement_flute_master));
                                        } catch (Exception e) {
                                            LOG.e("Something went wrong when trying to unlock achievement", e);
                                        }

                                    }

                                    // Once this town has no concerts left, the board's ability
                                    // tiles are replaced through TileBoard.
                                    if (remainingConcerts == 0) {
                                        TileBoard.replaceAllAbilitiesForLandscape(false);
                                    }
                                }
                            }
                        })));
    }

    /**
     * Maps the number of concerts already performed, 0 to 4, onto five frame slots forming an arc:
     * x runs 200, 330, 480, 630, 760 and y peaks at 1580 in the middle. Any other count returns
     * (0, 0), Java's default for a new float array.
     */
    private float[] getJewelTargetXY() {
        int performedConcertsBefore = GameProfile.getCurrentLevelProfile().getPerformedConcerts();
        float[] res = new float[2];
        if (performedConcertsBefore == 0) {
            res[0] = 200f;
            res[1] = 1500f;
        } else if (performedConcertsBefore == 1) {
            res[0] = 330f;
            res[1] = 1560f;
        } else if (performedConcertsBefore == 2) {
            res[0] = 480f;
            res[1] = 1580f;
        } else if (performedConcertsBefore == 3) {
            res[0] = 630f;
            res[1] = 1560f;
        } else if (performedConcertsBefore == 4) {
            res[0] = 760f;
            res[1] = 1500f;
        }
        return res;
    }

    /**
     * The missile sound is delayed by 1 s so that it plays with the hero's shooting animation.
     */
    private void performHitEnemyAbility(int col, final int row) {
        HeroAnimationController.getInstance().animateShootingEnemy();

        MainBoardScreen.getScm().getMainScene().registerUpdateHandler(new TimerHandler(1f, new ITimerCallback() {
            @Override
            public void onTimePassed(TimerHandler pTimerHandler) {
                GameSound.getCurrentInstance().playMissileSkillSound();
            }
        }));

        // No Runnable is passed here; the missile flight below runs alongside the activation
        // instead of after it.
        getTile().registerEntityModifier(getSkillActivationEffectModifier(new AfterMatchEntityModifierListener(TileBoard.getKey(row, col), this)));

        // The missile starts 40 units right of the hero at y 1284, invisible until its move
        // begins.
        float missileX = HeroAnimationController.getInstance().getHeroCurrentX() + 40f;
        final Sprite missile = TilesPool.getEntityForTexture(ResourceManager.getInstance().getMissileRegion());
        missile.setPosition(missileX, 1284);
        missile.setAlpha(0f);
        ScreenContentManager.getScreenContentManager().getHeroLayer().attachChild(missile);

        final int targetEnemyIndex = LevelController.getTimeLine().getTargetEnemyIndex();

        final AnimatedSprite targetEnemyImp = LevelController.getTimeLine().getEnemyMap().get(targetEnemyIndex);

        float missileTargetX = 960f;
        // An enemy counts as a target only if it exists and is left of x 960. Otherwise the
        // missile flies to 960 and hits nothing.
        final boolean targetEnemyVisible = targetEnemyImp != null && targetEnemyImp.getX() < 960f;
        if (targetEnemyVisible) {
            missileTargetX = targetEnemyImp.getX();
        }

        final float finalMissileTargetX = missileTargetX;
        // The duration is the distance divided by 300, so the speed is 300 units per second; for
        // example, from x 360 to 960 takes 2 s.
        float shootDuration = (finalMissileTargetX - missile.getX()) / 300;

        // After a 1.25 s delay the missile becomes visible and touch input is locked for the whole
        // flight, then unlocked when it lands.
        missile.registerEntityModifier(new SequenceEntityModifier(
                new DelayModifier(1.25f), new MoveXModifier(shootDuration,
                missile.getX(),
                finalMissileTargetX, new IEntityModifier.IEntityModifierListener() {
            @Override
            public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
                missile.setAlpha(1f);
                TouchAndMoveController.lockTouchActions();
            }

            @Override
            public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                TouchAndMoveController.unlockTouchActions();
                MainBoardScreen.getInstanceEngine().runOnUpdateThread(new Runnable() {
                    @Override
                    public void run() {
                        TilesPool.pushEntityToStack(missile);
                        missile.detachSelf();
                    }
                });
                // On a hit, the enemy fades over 1 s, smoke is spawned, and the enemy is removed
                // from the timeline's map at once, so later code no longer sees it.
                if (targetEnemyVisible) {
                    new ParticleEmitter(5, 50, 0.3f, finalMissileTargetX, 1284, ResourceManager.getInstance().getGoldParticleRegion(),
                            MainBoardScreen.getInstanceEngine(), MainBoardScreen.getScm().getBonusLayer()).start();

                    targetEnemyImp.registerEntityModifier(new AlphaModifier(1f, 1f, 0f));
                    ParticleUtil.effectDisappearWithSmoke(targetEnemyImp.getX() + 40f, targetEnemyImp.getY() + 60f);
                    LevelController.getTimeLine().getEnemyMap().remove(targetEnemyIndex);

                    GameSound.getCurrentInstance().playMobDeathSound();

                    // The achievement fires when the map holds exactly three fewer entries than
                    // the level's enemy list; for example, 10 indexes and 7 entries left.
                    if (LevelController.getTimeLine().getEnemyMap().size() == GameProfile.getCurrentLevel().getEnemyIndexes().size() - 3) {

                        try {
                            Games.Achievements.unlock(MainBoardScreen.getInstance().getGameHelper().getApiClient(), MainBoardScreen.getInstance().getResources().getString(R.string.achievement_keen_archer_award));
                        } catch (Exception e) {
                            LOG.e("Something went wrong when trying to unlock achievement", e);
                        }

                    }

                    // A persistent kill counter stored in SQLite, with 0 when absent. Each hit
                    // adds one, and the unlock is attempted at 10 and on every later kill.
                    int totalImpsKilled = SQLiteHelper.getCurrentInstance().getNotNullIntegerValue(DbParam.TOTAL_KILLED_IMPS, 0);
                    totalImpsKilled++;
                    SQLiteHelper.getCurrentInstance().insertOrUpdateValue(DbParam.TOTAL_KILLED_IMPS, String.valueOf(totalImpsKilled));

                    if (totalImpsKilled >= 10) {

                        try {
                            Games.Achievements.unlock(MainBoardScreen.getInstance().getGameHelper().getApiClient(), MainBoardScreen.getInstance().getResources().getString(R.string.achievement_experienced_archer_award));
                        } catch (Exception e) {
                            LOG.e("Something went wrong when trying to unlock achievement", e);
                        }

                    }
                }
            }
        })));
    }

    /**
     * Clears an enemy or, only if there is none, fire from the given tile. The tile's reference is
     * cleared at once, and the detached copy is animated away afterwards. It then triggers that
     * tile's own match action and mana, except for this tile itself, keys already in action, or
     * tiles whose action has already run.
     */
    private void performMatchWithEnemyAndFireRemoval(TileSprite tile, int i, int j, String currentKey) {
        if (tile.getEnemyImp() != null) {
            final Entity enemyImpCopy = tile.getEnemyImp();
            tile.setEnemyImp(null);

            GameSound.getCurrentInstance().playMobDeathSound();

            // Enemy: scales 1→2 over 0.2 s, then 2→0 over 0.3 s, then is detached on the update
            // thread.
            enemyImpCopy.registerEntityModifier(new ScaleModifier(0.2f, 1f, 2f, new IEntityModifier.IEntityModifierListener() {
                @Override
                public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
                }

                @Override
                public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                    enemyImpCopy.registerEntityModifier(new ScaleModifier(0.3f, 2f, 0f, new IEntityModifier.IEntityModifierListener() {
                        @Override
                        public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
                        }

                        @Override
                        public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                            MainBoardScreen.getInstanceEngine().runOnUpdateThread(new Runnable() {
                                @Override
                                public void run() {
                                    enemyImpCopy.detachSelf();
                                }
                            });
                        }
                    })
                    );
                }
            }));
        } else if (tile.getFireOnTile() != null) {
            final Entity fireOnTileCopy = tile.getFireOnTile();
            tile.setFireOnTile(null);

            // Fire: scales 1→3 over 0.2 s, then 3→0 over 0.2 s, then is detached on the update
            // thread.
            fireOnTileCopy.registerEntityModifier(new ScaleModifier(0.2f, 1f, 3f, new IEntityModifier.IEntityModifierListener() {
                @Override
                public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
                }

                @Override
                public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                    fireOnTileCopy.registerEntityModifier(new ScaleModifier(0.2f, 3f, 0f, new IEntityModifier.IEntityModifierListener() {
                        @Override
                        public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
                        }

                        @Override
                        public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                            MainBoardScreen.getInstanceEngine().runOnUpdateThread(new Runnable() {
                                @Override
                                public void run() {
                                    fireOnTileCopy.detachSelf();
                                }
                            });
                        }
                    })
                    );
                }
            }));
        }

        if (this != tile && !TileBoard.tilesInAction.contains(currentKey) && !tile.isMatchActionPerformed()) {
            tile.performMatchAction(i, j);

            // Mana is added only for tiles that both report producing mana and are
            // ManaIncreasingTile, because getManaAmountForMatch lives in that type.
            if (tile.producesMana() && tile instanceof ManaIncreasingTile) {
                ManaAndPointsController.getInstance().addMana(((ManaIncreasingTile) tile).getManaAmountForMatch());
            }
        }
    }

    /**
     * Clears every valid cell in this tile's column and row once the activation reaches its
     * listener.
     */
    private void performExplode9Ability(final int col, final int row) {
        MainBoardScreen.getScm().getMainScene().registerUpdateHandler(new TimerHandler(0.1f, new ITimerCallback() {
            @Override
            public void onTimePassed(TimerHandler pTimerHandler) {
                GameSound.getCurrentInstance().playExplodeSkillSound();
            }
        }));

        // Marks this tile's own match action as done before the sweep runs.
        setMatchActionPerformed(true);
        getTile().registerEntityModifier(getSkillActivationEffectModifier(new AfterMatchEntityModifierListener(TileBoard.getKey(row, col), this, new Runnable() {
            @Override
            public void run() {
                // i is the column and j is the row. A cell is kept when it shares the column or
                // the row; for example, col 3 and row 5 give the 10 cells of column 3 plus the 9
                // other cells of row 5, minus any invalid ones. This tile's own cell is included
                // but is skipped inside performMatchWithEnemyAndFireRemoval.
                for (int i = 0; i < 10; i++) {
                    for (int j = 0; j < 10; j++) {
                        if (!TileBoard.isCellValid(i, j) || (!(i == col || j == row))) {
                            continue;
                        }
                        final String currentKey = TileBoard.getKey(j, i);
                        // AfterMatchProcessor later removes the tiles whose keys are collected
                        // here.
                        AfterMatchProcessor.killedKeys.add(currentKey);

                        // Assumes that every valid cell has a tile in the map.
                        final TileSprite tile = TileBoard.getTileMap().get(currentKey);

                        // Effect shown when the tile dissolves: sparks, then an explosion that
                        // fades in and out over 0.2 s each, before being pooled with smoke on the
                        // update thread.
                        tile.setTemporaryMatchEffect(new Runnable() {
                            @Override
                            public void run() {
                                ParticleUtil.effectSparks(0.5f, TileSpriteUtil.getTileCenterX(tile.getTile().getX()), TileSpriteUtil.getTileCenterY(tile.getTile().getY()));

                                final Sprite explosion = TilesPool.getEntityForTexture(ResourceManager.getInstance().getEffectExplosion());
                                explosion.setPosition(TileSpriteUtil.getTileCenterX(tile.getTile().getX()), TileSpriteUtil.getTileCenterY(tile.getTile().getY()));
                                MainBoardScreen.getScm().getBonusLayer().attachChild(explosion);
                                explosion.registerEntityModifier(new SequenceEntityModifier(
                                        new AlphaModifier(0.2f, 0f, 1f),
                                        new AlphaModifier(0.2f, 1f, 0f, new IEntityModifier.IEntityModifierListener() {
                                            @Override
                                            public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
                                            }

                                            @Override
                                            public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                                                MainBoardScreen.getInstanceEngine().runOnUpdateThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        explosion.detachSelf();
                                                        TilesPool.pushEntityToStack(explosion);
                                                        ParticleUtil.effectDisappearWithSmoke(TileSpriteUtil.getTileCenterX(tile.getTile().getX()), TileSpriteUtil.getTileCenterY(tile.getTile().getY()));
                                                    }
                                                });
                                            }
                                        })
                                )
                                );
                            }
                        });
                        tile.setTemporaryMatchDissappearDelay(0.3f);
                        tile.setUseDefaultDissolveAction(true);

                        performMatchWithEnemyAndFireRemoval(tile, i, j, currentKey);
                    }
                }
                // Called once after the sweep, with 0.
                ManaAndPointsController.getInstance().fireCollectedManaSymbol(0);
            }
        })));
    }

    /**
     * Like the sweep above, but it collects every valid cell on the board whose style is CRYSTAL
     * or BIGCRYSTAL, in no fixed pattern.
     */
    private void performCollectCrystalsAbility(int col, final int row) {
        MainBoardScreen.getScm().getMainScene().registerUpdateHandler(new TimerHandler(0.1f, new ITimerCallback() {
            @Override
            public void onTimePassed(TimerHandler pTimerHandler) {
                GameSound.getCurrentInstance().playMagnetSkillSound();
            }
        }));

        // Marks this tile's own match action as done before the collection runs.
        setMatchActionPerformed(true);
        getTile().registerEntityModifier(getSkillActivationEffectModifier(new AfterMatchEntityModifierListener(TileBoard.getKey(row, col), this, new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < 10; i++) {
                    for (int j = 0; j < 10; j++) {
                        if (!TileBoard.isCellValid(i, j)) {
                            continue;
                        }
                        final String currentKey = TileBoard.getKey(j, i);
                        final TileSprite tile = TileBoard.getTileMap().get(currentKey);
                        if (tile.getStyle() == LandscapeType.CRYSTAL || tile.getStyle() == LandscapeType.BIGCRYSTAL) {
                            AfterMatchProcessor.killedKeys.add(currentKey);
                            tile.setTemporaryMatchEffect(new Runnable() {
                                @Override
                                public void run() {
                                    float tileX = tile.getTile().getX() + 60f;
                                    float tileY = tile.getTile().getY() - 140f;

                                }
                            });

                            performMatchWithEnemyAndFireRemoval(tile, i, j, currentKey);
                        }
                    }
                }
                ManaAndPointsController.getInstance().fireCollectedManaSymbol(0);
            }
        })));
    }

    /**
     * Plays the haste sound after 0.5 s and floats the move symbol up from the tile centre. After
     * activation the level timeline advances 3 steps.
     */
    private void performMoveHeroAbility(int col, int row) {
        MainBoardScreen.getScm().getMainScene().registerUpdateHandler(new TimerHandler(0.5f, new ITimerCallback() {
            @Override
            public void onTimePassed(TimerHandler pTimerHandler) {
                GameSound.getCurrentInstance().playHasteSkillSound();
            }
        }));

        final String currentKey = TileBoard.getKey(row, col);
        SymbolAnimationUtil.moveSymbolUp(TileSpriteUtil.getTileCenterX(getTile().getX()), TileSpriteUtil.getTileCenterY(getTile().getY()), SpriteUtil.getMoveHeroSymbolSprite());
        getTile().registerEntityModifier(getSkillActivationEffectModifier(new AfterMatchEntityModifierListener(currentKey, this, new Runnable() {
            @Override
            public void run() {
                LevelController.getTimeLine().proceedLevelSteps(3);
            }
        })));
    }

    public AbilityType getOriginalAbility() {
        return originalAbility;
    }

    /**
     * Set by replaceAbility to the skill being replaced.
     */
    public void setOriginalAbility(AbilityType originalAbility) {
        this.originalAbility = originalAbility;
    }

    public AbilityType getAbilityType() {
        return abilityType;
    }

    public void setAbilityType(AbilityType abilityType) {
        this.abilityType = abilityType;
    }

    /**
     * Phase one, 0.5 s: the tile and, through revealEntityAndChildren, its children go from alpha
     * 1 to 0.5 while scaling 1→1.5 about the centre. Phase two, 0.3 s: alpha goes 0.5→0 and scale
     * 1.5→0.5. The listener is attached to the 0.1 s delay in phase two, so it fires 0.5 s or 0.6
     * s after the start, while the tile is still fading.
     */
    private IEntityModifier getSkillActivationEffectModifier(final AfterMatchEntityModifierListener listener) {
        return new SequenceEntityModifier(
                new ParallelEntityModifier(
                        new AlphaModifier(DURATION_SCALE_UP_CRYSTAL_ON_ACTIVATE, 1f, 0.5f, new IEntityModifier.IEntityModifierListener() {
                            @Override
                            public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
                                SpriteUtil.revealEntityAndChildren(pModifier.getDuration(), 1, 0.5f, pItem, null, false);
                            }

                            @Override
                            public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                            }
                        }),
                        new ScaleAtModifier(DURATION_SCALE_UP_CRYSTAL_ON_ACTIVATE, 1f, 1.5f, 0.5f, 0.5f)
                ),
                new ParallelEntityModifier(
                        new AlphaModifier(DURATION_FADE_OUT_CRYSTAL_ON_ACTIVATE, 0.5f, 0f, new IEntityModifier.IEntityModifierListener() {
                            @Override
                            public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
                                SpriteUtil.revealEntityAndChildren(pModifier.getDuration(), 0.5f, 0f, pItem, null, false);
                            }

                            @Override
                            public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                            }
                        }),
                        new DelayModifier(0.1f, listener),
                        new ScaleAtModifier(DURATION_FADE_OUT_CRYSTAL_ON_ACTIVATE, 1.5f, 0.5f, 0.5f, 0.5f)
                )
        );
    }

    /**
     * Sends three crystals from 60 units right of and 140 below the tile origin. jumpX is offset
     * by -50, 0 and +50, and jumpY is raised by 60, 120 and 60, making an arch. Each crystal
     * starts 0.1 s after the previous one, moves for 0.5 s and waits 0.2 s. It then draws crystal
     * and particle paths to the mana target and goes back to the pool.
     */
    @Override
    public void performMatchAdditionalActions(int col, int row) {
        float fromX = getTile().getX() + 60f;
        float fromY = getTile().getY() - 140f;
        ParticleUtil.showStarRotationEffect(0.5f, TileSpriteUtil.getTileCenterX(getTile().getX()), TileSpriteUtil.getTileCenterY(getTile().getY()) + 10, effectContainer);
        int qtyCrystals = 3;
        for (int i = 0; i < qtyCrystals; i++) {
            final Sprite crystal = TilesPool.getEntityForTexture(ResourceManager.getInstance().getMagicTileTextureRegion());

            final float jumpY = fromY + (i == 1 ? 120 : 60);
            final float jumpX = fromX - 50f + i * 25 * 2;
            final float DURATION_JUMP_CRYSTAL = 0.5f;
            MainBoardScreen.getScm().getBonusLayer().attachChild(crystal);

            crystal.registerEntityModifier(new SequenceEntityModifier(
                    new DelayModifier(0.1f * i),
                    new MoveSmoothModifier(DURATION_JUMP_CRYSTAL, fromX, fromY, jumpX, jumpY),
                    new DelayModifier(0.2f, new IEntityModifier.IEntityModifierListener() {
                        @Override
                        public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
                            final float DURATION_MOVE_CRYSTAL_TO_MANA = 0.6f;
                            ParticleUtil.showStarRotationEffect(DURATION_MOVE_CRYSTAL_TO_MANA, 0.5f, jumpX, jumpY, MainBoardScreen.getScm().getBonusLayer());
                        }

                        @Override
                        public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                            ParticleUtil.makeCrystalPath(0.75f, jumpX, jumpY, ManaAndPointsController.MANA_TARGET_X, ManaAndPointsController.MANA_TARGET_Y);
                            ParticleUtil.makeParticlePath(jumpX, jumpY, ManaAndPointsController.MANA_TARGET_X, ManaAndPointsController.MANA_TARGET_Y, ResourceManager.getInstance().getParticleRegion());
                            MainBoardScreen.getInstanceEngine().runOnUpdateThread(new Runnable() {
                                @Override
                                public void run() {
                                    TilesPool.pushEntityToStack(crystal);
                                    crystal.detachSelf();
                                }
                            });
                        }
                    })
            ));
        }
    }

    /**
     * Skill kinds. MISSILE and PLAY_CONCERT report requiresHeroActions as true; the other kinds
     * keep the default false.
     */
    public enum AbilityType {
        MOVE_HERO,
        MISSILE(true),
        EXPLODE_9,
        COLLECT_CRYSTALS,
        PLAY_CONCERT(true);


        private boolean requiresHeroActions = false;

        AbilityType() {
        }

        AbilityType(boolean requiresHeroActions) {
            this.requiresHeroActions = requiresHeroActions;
        }

        public boolean requiresHeroActions() {
            return requiresHeroActions;
        }
    }
}
