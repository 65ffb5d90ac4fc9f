/*
 * Runs one play of a board level from setup to its result screen. The class holds the current
 * level, its state and a timeline in statics that other code reads, and the constructor registers
 * the shared instance. initLevel resets board, match and touch state, picks the level from
 * GameProfile's selected area and level indices, and builds the tiles. onLevelStarted then starts
 * the game cycle. onLevelCompleted or onLevelFailed each log an analytics event, schedule the
 * sound changes and lay an overlay with buttons on the tutorial layer. The buttons leave the
 * activity, after an interstitial unless the no-ads purchase flag allows skipping it.
 */
package org.lorlaza.jewelroad.logic.controller.level;

import android.content.Intent;
import android.util.Log;

import com.gameanalytics.sdk.GAProgressionStatus;
import com.gameanalytics.sdk.GameAnalytics;
import com.google.android.gms.games.Games;

import java.util.Map;
import java.util.Random;

import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.RotationAtModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;
import org.andengine.util.modifier.IModifier;
import org.lorlaza.jewelroad.R;
import org.lorlaza.jewelroad.constants.IConstants;
import org.lorlaza.jewelroad.entity.effect.ParticleUtil;
import org.lorlaza.jewelroad.entity.pool.TilesPool;
import org.lorlaza.jewelroad.entity.sprite.ScaledAnimatedSprite;
import org.lorlaza.jewelroad.entity.sprite.ScaledSprite;
import org.lorlaza.jewelroad.logic.TilesGameCycle;
import org.lorlaza.jewelroad.logic.controller.board.AfterMatchProcessor;
import org.lorlaza.jewelroad.logic.controller.board.TouchAndMoveController;
import org.lorlaza.jewelroad.logic.controller.entity.TileBoard;
import org.lorlaza.jewelroad.logic.controller.env.CloudController;
import org.lorlaza.jewelroad.logic.controller.player.ManaAndPointsController;
import org.lorlaza.jewelroad.profile.GameProfile;
import org.lorlaza.jewelroad.profile.LevelProfile;
import org.lorlaza.jewelroad.resources.ResourceManager;
import org.lorlaza.jewelroad.screens.LevelMapScreen;
import org.lorlaza.jewelroad.screens.MainBoardScreen;
import org.lorlaza.jewelroad.sound.GameSound;
import org.lorlaza.jewelroad.util.AchievementUtil;
import org.lorlaza.jewelroad.util.CustomButtonSprite;
import org.lorlaza.jewelroad.util.DbParam;
import org.lorlaza.jewelroad.util.Logger;
import org.lorlaza.jewelroad.util.SQLiteHelper;
import org.lorlaza.jewelroad.util.TestUtil;

/**
 * textureScales, used unqualified by the button builders below, is not declared here and so comes
 * in through IConstants.
 */
public class LevelController implements IConstants {

    /**
     * Holds the most recently constructed controller. getInstance returns null before any
     * construction, and getTimeLine dereferences it, so calling getTimeLine first throws a
     * NullPointerException.
     */
    private static LevelController instance;
    /**
     * Stays null until initLevel runs. Because it is static, it keeps pointing at the last played
     * level after this screen is left.
     */
    private static LevelDef currentLevel = null;
    private static Text levelText = null;
    /**
     * Static, so the state outlives a single controller or activity. Each initLevel puts it back
     * to PREPARE.
     */
    private static LevelState currentLevelState = LevelState.PREPARE;
    private static Logger LOG = new Logger(LevelController.class);

    /**
     * Timeline of the current level
     */
    TimeLine timeLine = new TimeLine();

    /**
     * Each new controller replaces the shared instance. Statics other than instance are not reset
     * here; only initLevel does that.
     */
    public LevelController() {
        instance = this;
    }

    public static LevelController getInstance() {
        return instance;
    }

    public static TimeLine getTimeLine() {
        return instance.timeLine;
    }

    /**
     * Board, match and touch state are reset and a fresh LevelProfile is installed before the
     * level is resolved. This way nothing from a previous play leaks into the new tiles or scores.
     * The level is handed to the timeline and GameProfile before the tiles are built and the
     * tutorial is chosen for it.
     */
    public void initLevel() {
        GameProfile.setCurrentLevelProfile(new LevelProfile());
        AfterMatchProcessor.resetState();
        TileBoard.resetState();
        TouchAndMoveController.resetLocks();

        setCurrentLevelState(LevelState.PREPARE);
        // The area index selects an array entry and the level index an entry of that area's list;
        // either out of range throws. Example: area index 1 and level index 2 select the third
        // level of the second area.
        currentLevel = LevelDefinition.getLevels()[GameProfile.selectedLevelAreaIndex]
                .getAreaLevels().get(GameProfile.selectedLevelIndex);
        timeLine.initLevel(currentLevel);
        GameProfile.setCurrentLevel(currentLevel);

        TileBoard.initTiles(true);
        GameProfile.getTutorial(SQLiteHelper.getCurrentInstance()).showTutorialForLevel(currentLevel);
    }

    /**
     * Sends the zero-based indices as progression labels, so area 0 level 4 is logged as "0" and
     * "4". The state becomes PROGRESS only after the game cycle is switched on and reset.
     */
    public void onLevelStarted() {
        // log level started event to GA
        GameAnalytics.addProgressionEventWithProgressionStatus(GAProgressionStatus.Start,
                GameProfile.selectedLevelAreaIndex + "",
                GameProfile.selectedLevelIndex + ""
        );
        CloudController cloudController = new CloudController(null);
        TilesGameCycle.getInstance().setGameRunning(true);
        TilesGameCycle.getInstance().resetToWaitingSwap(3.0f);
        setCurrentLevelState(LevelState.PROGRESS);
    }

    public static LevelDef getCurrentLevel() {
        return currentLevel;
    }

    public static LevelState getCurrentLevelState() {
        return currentLevelState;
    }

    /**
     * An instance method that writes the shared static state; the new name is pushed to TestUtil's
     * display before the field changes.
     */
    public void setCurrentLevelState(LevelState aCurrentLevelState) {
        TestUtil.getInstance().updateText("level state", aCurrentLevelState.name());
        currentLevelState = aCurrentLevelState;
    }

    /**
     * Logs completion, schedules sounds, adds the score to the stored leaderboard and points
     * totals, saves the level's best fame, and then opens the results overlay. The analytics
     * labels are built as index + 1 + "", which evaluates left to right, so the integer addition
     * happens first. Area index 0 and level index 4 become "1" and "5", with the achieved points
     * as the score.
     */
    public void onLevelCompleted() {
        // log level completed event to GA
        GameAnalytics.addProgressionEventWithProgressionStatus(GAProgressionStatus.Complete,
                GameProfile.selectedLevelAreaIndex + 1 + "",
                GameProfile.selectedLevelIndex + 1 + "",
                GameProfile.getCurrentLevelProfile().getPointsAchieved());

        // AndEngine TimerHandlers built this way fire once. The loop music stops 0.1 s after
        // registration and the completion sound starts at 0.3 s, so the two do not overlap.
        MainBoardScreen.getScm().getMainScene().registerUpdateHandler(new TimerHandler(0.1f, new ITimerCallback() {
            @Override
            public void onTimePassed(TimerHandler pTimerHandler) {
                GameSound.getCurrentInstance().stopMainLoopSound();
                ManaAndPointsController.getInstance().stopBlinking();
            }
        }));

        MainBoardScreen.getScm().getMainScene().registerUpdateHandler(new TimerHandler(0.3f, new ITimerCallback() {
            @Override
            public void onTimePassed(TimerHandler pTimerHandler) {
                GameSound.getCurrentInstance().playLevelCompletedSound();
            }
        }));
        boolean isNewBestScore = false;
        // levelResults is null when this level has no saved result yet; otherwise its index 1
        // holds the stored fame read below.
        Map<Integer, Integer[]> finishedLevels = GameProfile.getAllFinishedLevels(SQLiteHelper.getCurrentInstance());
        Integer levelKey = LevelDefinition.getLevelKey(GameProfile.selectedLevelAreaIndex, GameProfile.selectedLevelIndex);
        Integer[] levelResults = finishedLevels.get(levelKey);

        // The score saved for the level is this run's points, not a maximum against an earlier
        // result.
        int levelScoreToSave = GameProfile.getCurrentLevelProfile().getPointsAchieved();

        // update leaderboard
        int totalMoney = SQLiteHelper.getCurrentInstance().getNotNullIntegerValue(
                DbParam.TOTAL_MONEY_LEADERBOARD, 0) + levelScoreToSave;
        // The leaderboard total grows on every completion, replays included. Example: a stored
        // 1200 plus a 300-point run stores "1300" and submits 1300. A missing value counts as 0.
        SQLiteHelper.getCurrentInstance().insertOrUpdateValue(
                DbParam.TOTAL_MONEY_LEADERBOARD, String.valueOf(totalMoney));
        // Any exception from the submit is only logged, so completion continues to persist results
        // and show the overlay.
        try {
            Games.Leaderboards.submitScore(
                    MainBoardScreen.getInstance().getGameHelper().getApiClient(),
                    MainBoardScreen.getInstance().getResources().getString(R.string.leaderboard_high_score),
                    totalMoney);
        } catch (Exception e) {
            LOG.e("Something went wrong when trying to submit score to leaderboard on level complete", e);
        }

        // update saved points
        int lastTotalPoints = GameProfile.getTotalAchievedPoints(SQLiteHelper.getCurrentInstance());
        // The same accumulation as the leaderboard total, but kept under GameProfile's own points
        // value.
        int newTotalPoints = lastTotalPoints + levelScoreToSave;

        LOG.i("Score to save1: " + levelScoreToSave + ", old total: " + lastTotalPoints + ", new total: " + newTotalPoints);
        GameProfile.setTotalAchievedPoints(newTotalPoints, SQLiteHelper.getCurrentInstance());

        // Fame saved is the larger of the stored fame and this run's performed concerts. Example:
        // stored 2 and run 3 gives 3; stored 4 and run 3 keeps 4; no stored result gives the run's
        // 3.
        int levelFameToSave;
        if (levelResults != null) {
            levelFameToSave = levelResults[1];
            if (GameProfile.getCurrentLevelProfile().getPerformedConcerts() > levelResults[1]) {
                levelFameToSave = GameProfile.getCurrentLevelProfile().getPerformedConcerts();
            }
        } else {
            levelFameToSave = GameProfile.getCurrentLevelProfile().getPerformedConcerts();
        }
        GameProfile.saveFinishedLevel(levelKey, levelScoreToSave, levelFameToSave, SQLiteHelper.getCurrentInstance());
        // Runs after saving the finished level so the refreshed total includes this result.
        GameProfile.refreshTotalFame(SQLiteHelper.getCurrentInstance());

        int lastUnlockedAreaIndex = GameProfile.getLastUnlockedAreaIndex(SQLiteHelper.getCurrentInstance());
        int finishedLevelsInLastArea = GameProfile.getAllFinishedLevelsForArea(lastUnlockedAreaIndex,
                SQLiteHelper.getCurrentInstance()).size();
        int totalLevelsInLastArea = LevelDefinition.getLevels()[lastUnlockedAreaIndex].getAreaLevels().size();
        Log.i("lorlaza", "last unlocked area: " + lastUnlockedAreaIndex + " fin lev " + finishedLevelsInLastArea + " total lev " + totalLevelsInLastArea);
        // Compares finished against defined levels of the last unlocked area; for example, 12 of
        // 12 takes the first branch. Both branches pass the selected area and a null level to
        // showLevelResults and differ only in the log line.
        if (totalLevelsInLastArea == finishedLevelsInLastArea) {
            Log.i("lorlaza", "showing next locked area!!");
            showLevelResults(
                    isNewBestScore,
                    GameProfile.selectedLevelAreaIndex,
                    null);
        } else {
            Log.i("lorlaza", "showing last unlocked area!!");
            showLevelResults(
                    isNewBestScore,
                    GameProfile.selectedLevelAreaIndex,
                    null);
        }

    }

    /**
     * The highlight targets are stored in LevelMapScreen's statics before the activity starts, so
     * the new screen can read them. The current MainBoardScreen is finished, so back navigation
     * does not return to the board.
     */
    public void goToLevelMapScreen(Integer areaToHighlight, Integer levelToHighlight) {
        Intent intent = new Intent();
        LevelMapScreen.areaToHighlightAtStart = areaToHighlight;
        LevelMapScreen.levelToHighlightAtStart = levelToHighlight;
        intent.setClass(MainBoardScreen.screenInstance.getApplicationContext(), LevelMapScreen.class);
        MainBoardScreen.screenInstance.startActivity(intent);
        MainBoardScreen.screenInstance.finish();
    }

    /**
     * Starts a fresh MainBoardScreen and finishes this one. GameProfile's selected indices are
     * left unchanged, so whatever reads them next sees the same level.
     */
    public void restartLevel() {
        Intent intent = new Intent();
        intent.setClass(MainBoardScreen.screenInstance.getApplicationContext(), MainBoardScreen.class);
        MainBoardScreen.screenInstance.startActivity(intent);
        MainBoardScreen.screenInstance.finish();
    }

    /**
     * Logs the failure with zero-based labels, schedules the music stop and failure sound the same
     * way as completion, and builds the failed overlay with Try Again and Exit buttons.
     */
    public void onLevelFailed() {
        // log level failed event to GA
        GameAnalytics.addProgressionEventWithProgressionStatus(GAProgressionStatus.Fail,
                GameProfile.selectedLevelAreaIndex + "",
                GameProfile.selectedLevelIndex + ""
        );

        MainBoardScreen.getScm().setBgTouchAreas(false, true);

        MainBoardScreen.getScm().getMainScene().registerUpdateHandler(new TimerHandler(0.1f, new ITimerCallback() {
            @Override
            public void onTimePassed(TimerHandler pTimerHandler) {
                GameSound.getCurrentInstance().stopMainLoopSound();
                ManaAndPointsController.getInstance().stopBlinking();
            }
        }));

        MainBoardScreen.getScm().getMainScene().registerUpdateHandler(new TimerHandler(0.3f, new ITimerCallback() {
            @Override
            public void onTimePassed(TimerHandler pTimerHandler) {
                GameSound.getCurrentInstance().playLevelFailedSound();
            }
        }));
        // This background claims every touch that reaches it by returning true from onAreaTouched.
        // It only receives touches once registered as a touch area further down.
        Sprite levelFailedBg = new ScaledSprite(0, 0, ResourceManager.getInstance().getLevelFailedBgTextureRegion(),
                MainBoardScreen.getScm().getVertexBufferObjectManager()) {
            @Override
            public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
                return true;
            }
        };
        levelFailedBg.setAnchorCenter(0, 0);
        // Plays frames 8 down to 0 at 50 ms each and loops, so one cycle lasts 9 × 50 = 450 ms,
        // drawn at double scale.
        AnimatedSprite fireInHand = new ScaledAnimatedSprite(710, 800,
                ResourceManager.getInstance().getFireOnTileRegion(),
                MainBoardScreen.getScm().getVertexBufferObjectManager());
        fireInHand.animate(
                new long[]{50, 50, 50, 50, 50, 50, 50, 50, 50},
                new int[]{8, 7, 6, 5, 4, 3, 2, 1, 0},
                true);
        fireInHand.setAnchorCenter(0, 0);
        fireInHand.setScale(2.0f);

        Sprite impFinger = TilesPool.getEntityForTexture(ResourceManager.getInstance().getImpFinger());
        impFinger.setAnchorCenter(0, 0);
        impFinger.setPosition(700, 760);
        // Children draw in attach order, so the background goes first and the fire and finger sit
        // above it.
        MainBoardScreen.getScm().getTutorialLayer().attachChild(levelFailedBg);
        MainBoardScreen.getScm().getTutorialLayer().attachChild(fireInHand);
        MainBoardScreen.getScm().getTutorialLayer().attachChild(impFinger);

        // adding a Try Again button
        CustomButtonSprite buttonYesTryAgain = new CustomButtonSprite(
                380, 250,
                textureScales.get(MainBoardScreen.getScm().getButtonYesTextureRegion()),
                MainBoardScreen.getScm().getButtonYesTextureRegion().getTextureRegion(0),
                MainBoardScreen.getScm().getButtonYesTextureRegion().getTextureRegion(1),
                MainBoardScreen.getScm().getButtonYesTextureRegion().getTextureRegion(1),
                MainBoardScreen.getScm().getVertexBufferObjectManager(),
                new CustomButtonSprite.OnClickListener() {
                    @Override
                    public void onClick(CustomButtonSprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {
                        // Only the exact stored string "false" triggers the ad. A null or any
                        // other value skips it, and "false".equals(null) is simply false, so no
                        // exception is thrown.
                        String removeAdsPurchaseState = SQLiteHelper.getCurrentInstance().getRawValue(DbParam.IAP_PURCHASE_NO_ADS_OWNED);
                        LOG.i("Level finished, we have following value of removeAds purchase in DB: " + removeAdsPurchaseState);
                        if ("false".equals(removeAdsPurchaseState)) {
                            LOG.i("User has not purchased the removeAds IAP, sorry -> showing Ad!");
                            // The restart is wrapped in a Runnable so displayInterstitial decides
                            // when it runs, rather than restarting before the ad.
                            MainBoardScreen.getInstance().displayInterstitial(new Runnable() {
                                @Override
                                public void run() {
                                    restartLevel();
                                }
                            });
                        } else {
                            LOG.i("User has purchased the removeAds IAP -> skipping Ad!");
                            restartLevel();
                        }
                    }
                });
        MainBoardScreen.getScm().getTutorialLayer().attachChild(buttonYesTryAgain);
        // Attaching alone does not make the button clickable; it must also be registered as a
        // touch area of the main scene.
        MainBoardScreen.getScm().getMainScene().registerTouchArea(buttonYesTryAgain);

        // adding a Exit button
        CustomButtonSprite buttonNoTryAgain = new CustomButtonSprite(
                580, 250,
                textureScales.get(MainBoardScreen.getScm().getButtonNoTextureRegion()),
                MainBoardScreen.getScm().getButtonNoTextureRegion().getTextureRegion(0),
                MainBoardScreen.getScm().getButtonNoTextureRegion().getTextureRegion(1),
                MainBoardScreen.getScm().getButtonNoTextureRegion().getTextureRegion(1),
                MainBoardScreen.getScm().getVertexBufferObjectManager(),
                new CustomButtonSprite.OnClickListener() {
                    @Override
                    public void onClick(CustomButtonSprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {
                        String removeAdsPurchaseState = SQLiteHelper.getCurrentInstance().getRawValue(DbParam.IAP_PURCHASE_NO_ADS_OWNED);
                        LOG.i("Level finished, we have following value of removeAds purchase in DB: " + removeAdsPurchaseState);
                        if ("false".equals(removeAdsPurchaseState)) {
                            LOG.i("User has not purchased the removeAds IAP, sorry -> showing Ad!");
                            MainBoardScreen.getInstance().displayInterstitial(new Runnable() {
                                @Override
                                public void run() {
                                    goToLevelMapScreen(GameProfile.selectedLevelAreaIndex, null);
                                }
                            });
                        } else {
                            LOG.i("User has purchased the removeAds IAP -> skipping Ad!");
                            goToLevelMapScreen(GameProfile.selectedLevelAreaIndex, null);
                        }
                    }
                });
        MainBoardScreen.getScm().getTutorialLayer().attachChild(buttonNoTryAgain);
        MainBoardScreen.getScm().getMainScene().registerTouchArea(buttonNoTryAgain);

        MainBoardScreen.getScm().getMainScene().registerTouchArea(levelFailedBg);

        // Only the background fades in; the fire, finger and buttons appear at full opacity at
        // once.
        reveal(0.5f, levelFailedBg);
    }

    /**
     * AlphaModifier starts at alpha 0, so the overlay turns transparent on its first update and
     * reaches full opacity after duration seconds.
     */
    private void reveal(float duration, Entity overlay) {
        overlay.registerEntityModifier(new AlphaModifier(duration, 0, 1));
    }

    /**
     * Builds the completion overlay: a background that is not registered as a touch area, Continue
     * and Rate App buttons, and then the per-level achievement display drawn above them.
     */
    public void showLevelResults(boolean isNewBestScore,
                                 final Integer areaToHighlightOnContinue, final Integer levelToHighlightOnContinue) {

        MainBoardScreen.getScm().setBgTouchAreas(false, true);

        Sprite levelResultsBg = new ScaledSprite(0, 0, ResourceManager.getInstance().getLevelCompletedBgTextureRegion(),
                MainBoardScreen.getScm().getVertexBufferObjectManager());
        levelResultsBg.setAnchorCenter(0, 0);
        MainBoardScreen.getScm().getTutorialLayer().attachChild(levelResultsBg);

        // adding a Continue button
        CustomButtonSprite buttonContinue = new CustomButtonSprite(
                620, 250,
                textureScales.get(ResourceManager.getInstance().getButtonContinuePressedTextureRegion()),
                ResourceManager.getInstance().getButtonContinuePressedTextureRegion().getTextureRegion(0),
                ResourceManager.getInstance().getButtonContinuePressedTextureRegion().getTextureRegion(1),
                ResourceManager.getInstance().getButtonContinuePressedTextureRegion().getTextureRegion(1),
                MainBoardScreen.getScm().getVertexBufferObjectManager(),
                new CustomButtonSprite.OnClickListener() {
                    @Override
                    public void onClick(CustomButtonSprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {
                        String removeAdsPurchaseState = SQLiteHelper.getCurrentInstance().getRawValue(DbParam.IAP_PURCHASE_NO_ADS_OWNED);
                        LOG.i("Level finished, we have following value of removeAds purchase in DB: " + removeAdsPurchaseState);
                        if ("false".equals(removeAdsPurchaseState)) {
                            LOG.i("User has not purchased the removeAds IAP, sorry -> showing Ad!");
                            MainBoardScreen.getInstance().displayInterstitial(new Runnable() {
                                @Override
                                public void run() {
                                    goToLevelMapScreen(areaToHighlightOnContinue, levelToHighlightOnContinue);
                                }
                            });
                        } else {
                            LOG.i("User has purchased the removeAds IAP -> skipping Ad!");
                            goToLevelMapScreen(areaToHighlightOnContinue, levelToHighlightOnContinue);
                        }
                    }
                });
        MainBoardScreen.getScm().getTutorialLayer().attachChild(buttonContinue);
        MainBoardScreen.getScm().getMainScene().registerTouchArea(buttonContinue);

        // adding a Rate App button
        CustomButtonSprite buttonLeftAction = new CustomButtonSprite(
                340, 250,
                textureScales.get(ResourceManager.getInstance().getButtonRateApp()),
                ResourceManager.getInstance().getButtonRateApp().getTextureRegion(0),
                ResourceManager.getInstance().getButtonRateApp().getTextureRegion(1),
                ResourceManager.getInstance().getButtonRateApp().getTextureRegion(1),
                MainBoardScreen.getScm().getVertexBufferObjectManager(),
                new CustomButtonSprite.OnClickListener() {
                    @Override
                    public void onClick(CustomButtonSprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {
                        MainBoardScreen.getInstance().rateAppButtonAction();
                    }
                });
        MainBoardScreen.getScm().getTutorialLayer().attachChild(buttonLeftAction);
        MainBoardScreen.getScm().getMainScene().registerTouchArea(buttonLeftAction);

        showLevelAchievements();
    }

    /**
     * Shows the points and collected-jewel count as text, one rotating flare and swaying jewel per
     * collected jewel, and an endless coin effect.
     */
    private void showLevelAchievements() {
        AchievementUtil.checkAndUnlockJewelCollector();

        String totalMoneyText = "" + GameProfile.getCurrentLevelProfile().getPointsAchieved();
        Text totalMoney = new Text(650, 392, ResourceManager.getInstance().getFontTrebuchetBoldGold(), totalMoneyText,
                MainBoardScreen.getScm().getVertexBufferObjectManager());
        MainBoardScreen.getScm().getTutorialLayer().attachChild(totalMoney);

        int collectedJewels = GameProfile.getCurrentLevelProfile().getPerformedConcerts();
        // Zero jewels shows "-" instead of "0", and the loop below then adds no jewel sprites.
        String collectedJewelsText = "" + (collectedJewels == 0 ? "-" : collectedJewels);
        Text collectedJewelsSprite = new Text(310, 392, ResourceManager.getInstance().getFontTrebuchetBoldGold(), collectedJewelsText,
                MainBoardScreen.getScm().getVertexBufferObjectManager());
        MainBoardScreen.getScm().getTutorialLayer().attachChild(collectedJewelsSprite);

        // Counts 1, 3 and 5 use a table centred on the first jewel, and counts 2 and 4 use a
        // pair-based table. For example, 3 jewels sit at (480,1450,×2.0), (290,1400,×1.8) and
        // (670,1400,×1.8). Any other count keeps the default row, x = (100 + 70·i)·2 at y 1200 and
        // scale 1. With 6 jewels that runs from x 200 to x 900.
        for (int i = 0; i < collectedJewels; i++) {
            float x = (100 + 70 * i) * 2;
            float y = 1200;
            float scale = 1.0f;
            if (collectedJewels == 1 || collectedJewels == 3 || collectedJewels == 5) {
                if (i == 0) {
                    x = 480;
                    y = 1450;
                    scale = 2.0f;
                } else if (i == 1) {
                    x = 290;
                    y = 1400;
                    scale = 1.8f;
                } else if (i == 2) {
                    x = 670;
                    y = 1400;
                    scale = 1.8f;
                } else if (i == 3) {
                    x = 140;
                    y = 1300;
                    scale = 1.5f;
                } else if (i == 4) {
                    x = 820;
                    y = 1300;
                    scale = 1.5f;
                }
            } else if (collectedJewels == 2 || collectedJewels == 4) {
                if (i == 0) {
                    x = 380;
                    y = 1440;
                    scale = 2.0f;
                } else if (i == 1) {
                    x = 580;
                    y = 1440;
                    scale = 2.0f;
                } else if (i == 2) {
                    x = 220;
                    y = 1380;
                    scale = 1.8f;
                } else if (i == 3) {
                    x = 740;
                    y = 1380;
                    scale = 1.8f;
                }
            }

            // adding flare behind bonus
            Sprite effectStar = TilesPool.getEntityForTexture(ResourceManager.getInstance().getEffectSkill());
            MainBoardScreen.getScm().getTutorialLayer().attachChild(effectStar);
            effectStar.setPosition(x, y);
            // The flare is scaled relative to its jewel: 0.4 × 2.0 gives 0.8 behind a large jewel.
            effectStar.setScale(0.4f * scale);
            // Loops a full 0–360° turn every 5 s, pivoting on the sprite centre, for as long as
            // the sprite stays attached.
            effectStar.registerEntityModifier(new LoopEntityModifier(
                    new RotationAtModifier(5f, 0, 360, 0.5f, 0.5f)));

            Sprite jewelParticle = TilesPool.getEntityForTexture(ResourceManager.getInstance().getJewelParticle());
            jewelParticle.setPosition(x, y);
            jewelParticle.setScale(scale);
            MainBoardScreen.getScm().getTutorialLayer().attachChild(jewelParticle);
            // Swings from -20° to 20° and back, a 3 s cycle repeated without end.
            jewelParticle.registerEntityModifier(new LoopEntityModifier(new SequenceEntityModifier(
                    new RotationAtModifier(1.5f, -20, 20, 0.5f, 0.5f),
                    new RotationAtModifier(1.5f, 20, -20, 0.5f, 0.5f))));
        }

        // An empty entity used as the owner of the looping coin modifier. It is passed to
        // makeCoinPath on each pass.
        final Entity coinsEntity = new Entity();
        MainBoardScreen.getScm().getTutorialLayer().attachChild(coinsEntity);
        // Each pass of the looped 0.4 s delay fires onModifierStarted. The loop has no count, so
        // coins keep spawning until the layer is discarded.
        coinsEntity.registerEntityModifier(new LoopEntityModifier(new DelayModifier(0.4f, new IEntityModifier.IEntityModifierListener() {
            @Override
            public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
                // The third argument is a random whole multiple of 96 from 0 to 864, because
                // nextInt(10) yields 0–9.
                ParticleUtil.makeCoinPath(550, 1250, new Random().nextInt(10) * 96, -200, 3, coinsEntity);
            }

            @Override
            public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
            }
        })));

    }

    /**
     * Current level state
     */
    public enum LevelState {
        /**
         * Set by initLevel while the board is built and before the game cycle starts.
         */
        PREPARE,
        /**
         * Set by onLevelStarted once the game cycle is running.
         */
        PROGRESS,
        FINISHED,
        FAILED,
        NONE
    }
}
