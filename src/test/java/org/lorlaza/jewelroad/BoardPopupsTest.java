/*
 * Launches the board activity through a Driver that taps, drags, presses Back, advances game time
 * and records activities and intents. The tests read the AndEngine scene tree by texture region,
 * exact position and effective visibility. Before each test, resetProcessState clears the static
 * state of the fake SDKs and of GameProfile, because statics live on between tests in one process.
 * The scenarios cover the no-moves rebuild, the idle hint's timing, the cascade bonus, saving a
 * win, tutorial paging, the fail popup, settings, leave confirmation and the Back key, each found
 * through helpers such as find, visible and waitUntil.
 */
package org.lorlaza.jewelroad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.android.vending.billing.PlayStoreBilling;
import com.gameanalytics.sdk.GAProgressionStatus;
import com.gameanalytics.sdk.GameAnalytics;
import com.google.android.gms.games.Games;
import com.vungle.publisher.VunglePub;

import org.andengine.entity.IEntity;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.ui.activity.SimpleBaseGameActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lorlaza.jewelroad.constants.GameCycleState;
import org.lorlaza.jewelroad.constants.LandscapeType;
import org.lorlaza.jewelroad.entity.TileSprite;
import org.lorlaza.jewelroad.logic.TilesGameCycle;
import org.lorlaza.jewelroad.logic.controller.board.AfterMatchProcessor;
import org.lorlaza.jewelroad.logic.controller.board.AvailableMovesCounter;
import org.lorlaza.jewelroad.logic.controller.entity.TileBoard;
import org.lorlaza.jewelroad.logic.controller.level.LevelController;
import org.lorlaza.jewelroad.logic.controller.player.ManaAndPointsController;
import org.lorlaza.jewelroad.profile.GameProfile;
import org.lorlaza.jewelroad.resources.ResourceManager;
import org.lorlaza.jewelroad.screens.LevelMapScreen;
import org.lorlaza.jewelroad.screens.MainBoardScreen;
import org.lorlaza.jewelroad.screens.StartMenuScreen;
import org.lorlaza.jewelroad.util.CustomButtonSprite;
import org.lorlaza.jewelroad.util.DbParam;
import org.lorlaza.jewelroad.util.SQLiteHelper;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/** The board's end states, hints, bonuses and popups, driven through the board screen. */
@RunWith(RobolectricTestRunner.class)
public class BoardPopupsTest {

    /**
     * Replaced by every openBoard, so a test that opens a second board drives the new one from
     * then on.
     */
    private Driver driver;

    @Before
    public void resetProcessState() throws Exception {
        VunglePub.getInstance().resetForTest();
        Games.resetForTest();
        GameAnalytics.resetForTest();
        PlayStoreBilling.resetForTest();
        // These GameProfile statics are cleared by reflection so that no value from an earlier
        // test carries over.
        for (String cache : new String[]{"totalAchievedPoints", "totalFame", "settingsPlaySounds", "settingsPlayMusic", "tutorial"}) {
            Field field = GameProfile.class.getDeclaredField(cache);
            field.setAccessible(true);
            field.set(null, null);
        }
        // A map opened in one test must not start by highlighting an earlier test's level.
        LevelMapScreen.areaToHighlightAtStart = null;
        LevelMapScreen.levelToHighlightAtStart = null;
    }

    // ---- scenarios ----

    @Test
    public void noMovesLeftShowsMessageAndRebuildsBoard() {
        openBoard(0, 4, 0.1f);
        makeBoardHopeless();
        // The tile objects are saved so a rebuilt board can be told apart from the old tiles by
        // identity.
        Set<TileSprite> hopelessTiles = new HashSet<>(TileBoard.getTileMap().values());

        assertTrue("no-moves message shown",
                waitUntil(() -> !visible(sprites(ResourceManager.getInstance().getNoMovesLeftMessage())).isEmpty(), 30));
        assertTrue("board rebuilt and playable again", waitUntil(() -> levelIdle()
                && TileBoard.getTileMap().values().stream().noneMatch(hopelessTiles::contains), 6));
        driver.wait(3f);
        // After the rebuild, each valid cell holds exactly one tile container.
        assertEquals(validCellCount(), attachedTileCount());
        assertTrue(AvailableMovesCounter.checkAvailableMoves() > 0);

        LinkedList<TileSprite> inAction = new LinkedList<>();
        int[] runs = {0};
        // The callback counts its own runs, and the list collects the tiles still in action.
        TileBoard.setAllTilesToDestroyedState(() -> runs[0]++, inAction);
        assertEquals("every tile counts as in action from the start", validCellCount(), inAction.size());
        driver.wait(1.5f);
        assertEquals("so the callback runs once, after the last tile", 1, runs[0]);
    }

    @Test
    public void idleHintAppearsAfterFiveSecondsAndTouchHidesIt() {
        openBoard(0, 4, 0.1f);
        // The arrow is already attached and visible here, but its alpha stays 0 until the delay
        // ends.
        assertTrue("hint prepared", waitUntil(() -> !visible(sprites(ResourceManager.getInstance().getTipArrow())).isEmpty(), 30));
        Sprite arrow = visible(sprites(ResourceManager.getInstance().getTipArrow())).get(0);
        // The two waits bracket the delay: the alpha is 0 at 4.8 s and 1 at 5.6 s after the hint
        // was prepared.
        driver.wait(4.8f);
        assertEquals("not shown before 5 s", 0f, arrow.getAlpha(), 0.01f);
        driver.wait(0.8f);
        assertEquals("shown after 5 s", 1f, arrow.getAlpha(), 0.01f);

        driver.tap(480, 60);
        assertTrue("a touch hides it", visible(sprites(ResourceManager.getInstance().getTipArrow())).isEmpty());
    }

    @Test
    public void earthquakeAtFifthCascadeStepRewardsCoinsAndCrystals() {
        openBoard(0, 4, 0.1f);
        // The two shadows mark the two tiles of one valid swap; dragging from the first to the
        // second makes that move.
        assertTrue("hint shows a move", waitUntil(() -> visible(sprites(ResourceManager.getInstance().getTipShadow())).size() == 2, 30));
        List<Sprite> move = visible(sprites(ResourceManager.getInstance().getTipShadow()));
        // Set before the swap, so the cascade counter starts from 4 when the drag's match is
        // processed.
        AfterMatchProcessor.matchSequence = 4;

        driver.drag(move.get(0).getX(), move.get(0).getY(), move.get(1).getX(), move.get(1).getY());
        assertTrue("earthquake label", waitUntil(() -> !visible(sprites(ResourceManager.getInstance().getSymbolEarthquake())).isEmpty(), 5));
        // Points and mana are read when the label appears, so the reward is measured as a rise
        // during the next 3 s.
        int points = GameProfile.getCurrentLevelProfile().getPointsAchieved();
        float mana = ManaAndPointsController.getInstance().getCurrentManaAmount();

        driver.wait(3f);
        assertTrue("coins or crystals rewarded", GameProfile.getCurrentLevelProfile().getPointsAchieved() > points
                || ManaAndPointsController.getInstance().getCurrentManaAmount() > mana);
        assertTrue("cascade goes on to the next move", waitUntil(this::levelIdle, 30));
        assertTrue(visible(sprites(ResourceManager.getInstance().getSymbolEarthquake())).isEmpty());
    }

    @Test
    public void winningSavesTheLevelAndShowsTheFinishedPopup() {
        openBoard(2, 4, 0.1f);
        assertTrue(waitUntil(this::levelIdle, 30));
        SQLiteHelper db = SQLiteHelper.getCurrentInstance();
        // Known starting totals of 1000 points and 200 money let the saved sums be checked
        // exactly.
        GameProfile.setTotalAchievedPoints(1000, db);
        db.insertOrUpdateValue(DbParam.TOTAL_MONEY_LEADERBOARD, "200");
        GameProfile.getCurrentLevelProfile().addAchievedPoints(40, 1, 480, 400);
        int levelPoints = GameProfile.getCurrentLevelProfile().getPointsAchieved();
        assertTrue(levelPoints > 0);

        // Advances the timeline by its whole item count, which ends the level as a win.
        LevelController.getTimeLine().proceedLevelSteps(LevelController.getTimeLine().getLevelItems().size());
        assertTrue("level-finished popup", waitUntil(() -> !visible(sprites(ResourceManager.getInstance().getLevelCompletedBgTextureRegion())).isEmpty(), 20));

        GameAnalytics.Event complete = GameAnalytics.getEvents().get(GameAnalytics.getEvents().size() - 1);
        assertEquals(GAProgressionStatus.Complete, complete.progressionStatus);
        // Area index 2 and level index 4 are reported as 3 and 5, counting from one.
        assertEquals("3 5 " + levelPoints, complete.progression01 + " " + complete.progression02 + " " + complete.score);
        Integer[] levelRow = GameProfile.getAllFinishedLevels(db).get(24);
        assertNotNull("levels row saved", levelRow);
        assertEquals(levelPoints, (int) levelRow[0]);
        assertEquals(0, (int) levelRow[1]);
        // For example, with levelPoints 40, this checks that the total is "1040" and that money
        // and the leaderboard both hold 240.
        assertEquals(String.valueOf(1000 + levelPoints), db.getRawValue(DbParam.DB_TOTAL_POINTS_KEY));
        assertEquals(200 + levelPoints, db.getNotNullIntegerValue(DbParam.TOTAL_MONEY_LEADERBOARD, 0));
        assertEquals(Long.valueOf(200 + levelPoints), Games.Leaderboards.getScores().get("leaderboard_high_score"));
        // The finished popup has two buttons at y 250: the one at x 340 opens the store page, and
        // the one at x 620 plays an ad and goes to the map.
        assertNotNull(button(620, 250));
        assertNotNull(button(340, 250));

        driver.tap(340, 250);
        driver.wait(0.2f);
        Intent store = driver.otherIntents().get(driver.otherIntents().size() - 1);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=org.lorlaza.jewelroad", store.getDataString());

        // The ad plays only when this flag is exactly "false"; see
        // adOnlyWhenTheNoAdsFlagIsExactlyFalse.
        assertEquals("false", db.getRawValue(DbParam.IAP_PURCHASE_NO_ADS_OWNED));
        driver.tap(620, 250);
        driver.wait(3f);
        assertEquals(1, VunglePub.getInstance().getPlayedAdCount());
        assertTrue(driver.activity() instanceof LevelMapScreen);
        IEntity map = find(((SimpleBaseGameActivity) driver.activity()).getEngine().getScene(),
                e -> e.getWidth() == 960f && e.getHeight() == 4140f).get(0);
        // The map entity is 960 wide and 4140 high; the expected y of 800 - 926 = -126 puts the
        // level's area in view.
        assertEquals("map scrolled to the level's area", 800f - 926f, map.getY(), 0.5f);
    }

    @Test
    public void tutorialFreezesTheBoardAndPagesUntilClosed() {
        openBoard(0, 2, 1f);
        // Area 0, level 2 opens with a three-page tutorial. (400, 160) pages back, (560, 160)
        // pages forward, and (780, 1480) closes it.
        assertEquals("level tutorial opens on its newest page", "3/3", tutorialPage());
        driver.wait(10f);
        assertEquals("board frozen", LevelController.LevelState.PREPARE, LevelController.getCurrentLevelState());

        driver.tap(400, 160);
        driver.wait(0.5f);
        assertEquals("2/3", tutorialPage());
        driver.tap(560, 160);
        driver.wait(0.5f);
        assertEquals("3/3", tutorialPage());

        driver.tap(780, 1480);
        driver.wait(1f);
        assertEquals(0, MainBoardScreen.getScm().getTutorialLayer().getChildCount());
        assertTrue("board runs again", waitUntil(this::levelIdle, 30));

        // The help button at (100, 1500) opens the full tutorial, starting from section 1.
        driver.tap(100, 1500);
        driver.wait(0.5f);
        assertEquals("help shows every section from the first", "1/5", tutorialPage());
        assertEquals(5, find(MainBoardScreen.getScm().getTutorialLayer(), e -> e instanceof Text).size());
        driver.back();
        driver.wait(1f);
        assertEquals(0, MainBoardScreen.getScm().getTutorialLayer().getChildCount());
        // Closing the tutorial with Back also clears the Back action, so the next Back goes to the
        // map.
        assertNull(MainBoardScreen.getInstance().getBackButtonAction());
        assertTrue(driver.activity() instanceof MainBoardScreen);
    }

    @Test
    public void afterFailingYesRestartsAndNoGoesToTheMapEachAfterAnAd() {
        openBoard(0, 4, 0.1f);
        assertTrue(waitUntil(this::levelIdle, 30));
        MainBoardScreen firstBoard = MainBoardScreen.getInstance();
        failLevel();
        assertEquals("false", SQLiteHelper.getCurrentInstance().getRawValue(DbParam.IAP_PURCHASE_NO_ADS_OWNED));

        // (380, 250) answers Yes and restarts the same level on a new board; (580, 250) answers No
        // and goes to the map. Each answer plays one ad, so the count goes 1, then 2.
        driver.tap(380, 250);
        driver.wait(1f);
        assertEquals(1, VunglePub.getInstance().getPlayedAdCount());
        assertTrue(driver.activity() instanceof MainBoardScreen);
        assertTrue("a new board", driver.activity() != firstBoard && firstBoard.isFinishing());
        assertEquals(Integer.valueOf(4), GameProfile.selectedLevelIndex);

        assertTrue(waitUntil(this::levelIdle, 30));
        failLevel();
        driver.tap(580, 250);
        driver.wait(1f);
        assertEquals(2, VunglePub.getInstance().getPlayedAdCount());
        assertTrue(driver.activity() instanceof LevelMapScreen);
    }

    @Test
    public void settingsPopupSavesMusicAtOnceAndSoundOnlyOnContinue() {
        openBoard(0, 4, 0.1f);
        assertTrue(waitUntil(this::levelIdle, 30));
        SQLiteHelper db = SQLiteHelper.getCurrentInstance();

        // The settings button is at (860, 1500). In the popup, Continue is at (480, 586) and the
        // music and sound boxes are at (264, 748) and (522, 748). shownAt gives 2 for a ticked box
        // (frame and tick) and 1 for an empty one.
        driver.tap(860, 1500);
        driver.wait(0.5f);
        assertNotNull("settings popup", button(480, 586));
        assertEquals("music ticked", 2, shownAt(264, 748));
        assertEquals("sound ticked", 2, shownAt(522, 748));
        driver.tap(264, 748);
        driver.tap(522, 748);
        assertEquals("music saved at once", "false", db.getRawValue(DbParam.DB_SETTING_MUSIC));
        // The sound setting has no row until Continue saves it.
        assertNull("sound not yet", db.getRawValue(DbParam.DB_SETTING_SOUNDS));
        assertEquals(1, shownAt(522, 748));

        driver.tap(480, 586);
        driver.wait(0.5f);
        assertEquals("false", db.getRawValue(DbParam.DB_SETTING_SOUNDS));
        assertNull("popup closed", button(480, 586));
        assertNull(MainBoardScreen.getInstance().getBackButtonAction());

        driver.tap(860, 1500);
        driver.wait(0.5f);
        assertEquals("shows the saved sound setting", 1, shownAt(522, 748));
        driver.tap(522, 748);
        // Back closes the popup without saving the untick just made.
        driver.back();
        assertNull("back closes", button(480, 586));
        assertEquals("and discards the sound change", "false", db.getRawValue(DbParam.DB_SETTING_SOUNDS));
        assertFalse(GameProfile.getSettingsPlaySounds(db));
        assertTrue("board touch back", waitUntil(this::levelIdle, 5));

        // Each pass closes the popup twice within its fade: first with a second Continue tap, then
        // with Back.
        for (Runnable again : new Runnable[]{() -> driver.tap(480, 586), driver::back}) {
            driver.tap(860, 1500);
            driver.wait(0.5f);
            driver.tap(480, 586);
            driver.wait(0.1f);
            again.run();
            driver.wait(0.5f);
        }
        driver.tap(860, 1500);
        driver.wait(0.5f);
        driver.tap(860, 1500);
        driver.wait(0.5f);
        assertEquals("a second close during the fade left the menu button active under the popup", 1,
                find(scene(), e -> e instanceof CustomButtonSprite && e.getX() == 480 && e.getY() == 586).size());
    }

    @Test
    public void leavingAsksForConfirmation() {
        openBoard(0, 4, 0.1f);
        assertTrue(waitUntil(this::levelIdle, 30));
        driver.tap(860, 1500);
        driver.wait(0.5f);

        // (480, 1040) and (480, 890) both open the leave confirmation, whose Yes is at (380, 690)
        // and No at (580, 690). Confirming from (480, 890) goes to the map, and confirming from
        // (480, 1040) goes to the start menu.
        driver.tap(480, 1040);
        assertFalse("leave popup", visible(sprites(MainBoardScreen.getScm().getConfirmationBgTextureRegion())).isEmpty());
        assertNull("settings popup swapped out", button(480, 586));
        driver.tap(580, 690);
        driver.wait(0.2f);
        assertTrue(visible(sprites(MainBoardScreen.getScm().getConfirmationBgTextureRegion())).isEmpty());
        assertNotNull("No returns to the settings popup", button(480, 586));

        driver.tap(480, 890);
        driver.tap(380, 690);
        driver.wait(1f);
        assertTrue(driver.activity() instanceof LevelMapScreen);

        openBoard(0, 4, 0.1f);
        assertTrue(waitUntil(this::levelIdle, 30));
        driver.tap(860, 1500);
        driver.wait(0.5f);
        driver.tap(480, 1040);
        driver.tap(380, 690);
        driver.wait(1f);
        assertTrue(driver.activity() instanceof StartMenuScreen);
    }

    // ---- rules ----

    @Test
    public void abilityTileCountsAsAMove() {
        openBoard(0, 4, 0.1f);
        assertTrue(waitUntil(() -> levelIdle() && !visible(sprites(ResourceManager.getInstance().getTipArrow())).isEmpty(), 30));
        // Once no swap matches, the magic tile added next is the board's only move.
        makeBoardHopeless();
        TileBoard.getCrystalTileKeys().add("44_true");
        TileBoard.attachMagicTile();

        assertEquals(1, AvailableMovesCounter.checkAvailableMoves());
        assertEquals("one arrow over the ability tile", 1, visible(sprites(ResourceManager.getInstance().getTipArrow())).size());
    }

    @Test
    public void adOnlyWhenTheNoAdsFlagIsExactlyFalse() {
        openBoard(0, 4, 0.1f);
        assertTrue(waitUntil(this::levelIdle, 30));
        MainBoardScreen firstBoard = MainBoardScreen.getInstance();
        // With the flag "true" and then with no row at all, neither answer plays an ad, so the
        // count stays 0.
        SQLiteHelper.getCurrentInstance().insertOrUpdateValue(DbParam.IAP_PURCHASE_NO_ADS_OWNED, "true");
        failLevel();
        driver.tap(380, 250);
        driver.wait(0.1f);
        assertTrue(driver.activity() instanceof MainBoardScreen && driver.activity() != firstBoard);

        assertTrue(waitUntil(this::levelIdle, 30));
        SQLiteHelper.getCurrentInstance().deleteValue(DbParam.IAP_PURCHASE_NO_ADS_OWNED);
        failLevel();
        driver.tap(580, 250);
        driver.wait(0.1f);
        assertTrue(driver.activity() instanceof LevelMapScreen);
        assertEquals(0, VunglePub.getInstance().getPlayedAdCount());
    }

    @Test
    public void backKeyWithNoPopupGoesToTheMap() {
        openBoard(0, 4, 0.1f);
        assertTrue(waitUntil(this::levelIdle, 30));
        assertNull(MainBoardScreen.getInstance().getBackButtonAction());
        driver.back();
        driver.wait(0.5f);
        assertTrue(driver.activity() instanceof LevelMapScreen);
    }

    @Test
    public void tutorialArrowsStopAtTheEnds() {
        // Area 0, level 0 has a one-page tutorial. button(..., true) finds the arrows even while
        // they are hidden.
        openBoard(0, 0, 1f);
        assertEquals("1/1", tutorialPage());
        assertFalse("single page: no arrows", isShown(button(560, 160, true)) || isShown(button(400, 160, true)));
        driver.tap(780, 1480);
        assertTrue(waitUntil(this::levelIdle, 30));

        driver.tap(100, 1500);
        driver.wait(0.5f);
        assertTrue("Prev disabled on the first page", isDisabled(button(400, 160)));
        driver.tap(400, 160);
        driver.wait(0.5f);
        assertEquals("1/5", tutorialPage());
        // Four taps reach page 5; the fifth lands on a disabled Next and leaves the page at 5/5.
        for (int i = 0; i < 5; i++) {
            driver.tap(560, 160);
            driver.wait(0.5f);
        }
        assertEquals("5/5", tutorialPage());
        assertTrue("Next disabled on the last page", isDisabled(button(560, 160)));
        assertFalse(isDisabled(button(400, 160)));
    }

    // ---- helpers ----

    private void openBoard(int area, int level, float seconds) {
        GameProfile.selectedLevelAreaIndex = area;
        GameProfile.selectedLevelIndex = level;
        // A new Driver launches a new board, which then runs for the given seconds of game time.
        driver = new Driver(MainBoardScreen.class);
        driver.wait(seconds);
    }

    private CustomButtonSprite button(float x, float y) {
        return button(x, y, false);
    }

    private CustomButtonSprite button(float x, float y, boolean evenHidden) {
        // Positions must match exactly. Hidden buttons are skipped unless evenHidden is set, and
        // the first one found is returned.
        for (IEntity e : find(scene(), e -> e instanceof CustomButtonSprite && e.getX() == x && e.getY() == y)) {
            if (evenHidden || isShown(e)) {
                return (CustomButtonSprite) e;
            }
        }
        return null;
    }

    /** A CustomButtonSprite shows its third image (index 2) only while disabled. */
    private static boolean isDisabled(CustomButtonSprite button) {
        // Index 2 follows CustomButtonSprite's attach order: normal, pressed, disabled.
        return button.getChildByIndex(2).isVisible();
    }

    private int shownAt(float x, float y) {
        // Counts the shown sprites at exactly this position; for example, a ticked checkbox gives
        // 2, its frame and its tick.
        return find(scene(), e -> e instanceof Sprite && e.getX() == x && e.getY() == y && isShown(e)).size();
    }

    private String tutorialPage() {
        for (IEntity e : find(MainBoardScreen.getScm().getTutorialLayer(), e -> e instanceof Text)) {
            // The page label is the fully opaque Text shaped like "2/3"; copies that are still
            // fading are ignored.
            if (e.getAlpha() > 0.99f && ((Text) e).getText().toString().matches("\\d+/\\d+")) {
                return ((Text) e).getText().toString();
            }
        }
        return null;
    }

    private void failLevel() {
        // Forcing FAILED and resetting the cycle to waiting lets the level-failed overlay appear
        // within 2 s.
        LevelController.getInstance().setCurrentLevelState(LevelController.LevelState.FAILED);
        TilesGameCycle.getInstance().resetToWaitingSwap();
        assertTrue("level-failed overlay", waitUntil(() -> !visible(sprites(ResourceManager.getInstance().getLevelFailedBgTextureRegion())).isEmpty(), 2));
    }

    /**
     * Playable means the level is in progress and the cycle is waiting for a swap.
     */
    private boolean levelIdle() {
        return LevelController.getCurrentLevelState() == LevelController.LevelState.PROGRESS
                && TilesGameCycle.getInstance().getState() == GameCycleState.WAITING_SWAP;
    }

    /**
     * Runs the game in 0.1 s steps until the condition holds. The board's idle checks measure wall-clock time
     * (TilesGameCycle: 100 ms after a state change), so each step also lets 2 ms of real time pass.
     */
    private boolean waitUntil(BooleanSupplier condition, float maxSeconds) {
        // The loop runs in 0.1 s steps, so 30 s allows about 300 steps; the condition is checked
        // once more after the last step.
        for (float t = 0; t < maxSeconds; t += 0.1f) {
            if (condition.getAsBoolean()) {
                return true;
            }
            driver.wait(0.1f);
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        return condition.getAsBoolean();
    }

    /** Gives every cell one of three board types along its diagonal: no swap can make a line of three. */
    private void makeBoardHopeless() {
        LandscapeType[] types = LevelController.getCurrentLevel().lsTypesBoard;
        for (Map.Entry<String, TileSprite> e : TileBoard.getTileMap().entrySet()) {
            // Tile keys begin with a column digit and then a row digit; for example, "37" gives
            // column 3 and row 7.
            int col = e.getKey().charAt(0) - '0';
            int row = e.getKey().charAt(1) - '0';
            // Along any row or column, the types cycle through three values, so no three
            // neighbours in a line match. For example, column 3, row 7 gives 10 % 3 = 1 and so
            // types[1].
            e.getValue().setStyle(types[(col + row) % 3]);
        }
        assertEquals(0, AvailableMovesCounter.checkAvailableMoves());
    }

    private int validCellCount() {
        int n = 0;
        // The grid is 10 by 10, matching MAP_FILLING.
        for (int col = 0; col < 10; col++) {
            for (int row = 0; row < 10; row++) {
                n += TileBoard.isCellValid(col, row) ? 1 : 0;
            }
        }
        return n;
    }

    private int attachedTileCount() {
        int n = 0;
        for (org.andengine.entity.Entity[][] column : MainBoardScreen.getScm().getJwLayer()) {
            for (org.andengine.entity.Entity[] cell : column) {
                // Counts the tile containers under each cell's first entity, matched by the start
                // of their toString.
                n += find(cell[0], e -> e.toString().startsWith("entity:TileGroundContainer")).size();
            }
        }
        return n;
    }

    private IEntity scene() {
        return MainBoardScreen.getScm().getMainScene();
    }

    private List<Sprite> sprites(ITextureRegion region) {
        List<Sprite> result = new ArrayList<>();
        // Regions are compared by identity, so only sprites drawn from this exact region are
        // returned.
        for (IEntity e : find(scene(), e -> e instanceof Sprite && ((Sprite) e).getTextureRegion() == region)) {
            result.add((Sprite) e);
        }
        return result;
    }

    private static <T extends IEntity> List<T> visible(List<T> entities) {
        List<T> result = new ArrayList<>();
        for (T e : entities) {
            if (isShown(e)) {
                result.add(e);
            }
        }
        return result;
    }

    private static boolean isShown(IEntity e) {
        // Shown means the entity and every ancestor are visible.
        for (IEntity p = e; p != null; p = p.getParent()) {
            if (!p.isVisible()) {
                return false;
            }
        }
        // A detached entity never counts as shown, even when it is visible.
        return e.hasParent();
    }

    /**
     * Depth-first, parent before children, and the root itself is included when it matches.
     */
    private static List<IEntity> find(IEntity root, Predicate<IEntity> match) {
        List<IEntity> result = new ArrayList<>();
        if (match.test(root)) {
            result.add(root);
        }
        for (int i = 0; i < root.getChildCount(); i++) {
            result.addAll(find(root.getChildByIndex(i), match));
        }
        return result;
    }
}
