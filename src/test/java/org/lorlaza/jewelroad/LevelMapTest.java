package org.lorlaza.jewelroad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.gms.games.Games;
import com.vungle.publisher.AdConfig;
import com.vungle.publisher.VunglePub;

import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lorlaza.jewelroad.entity.LandscapeArea;
import org.lorlaza.jewelroad.logic.controller.level.LevelAreaDef;
import org.lorlaza.jewelroad.logic.controller.level.LevelDef;
import org.lorlaza.jewelroad.logic.controller.level.LevelDefinition;
import org.lorlaza.jewelroad.profile.GameProfile;
import org.lorlaza.jewelroad.screens.LevelMapScreen;
import org.lorlaza.jewelroad.screens.MainBoardScreen;
import org.lorlaza.jewelroad.screens.StartMenuScreen;
import org.lorlaza.jewelroad.util.DbParam;
import org.lorlaza.jewelroad.util.SQLiteHelper;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Robolectric tests of the level map screen. Each test seeds the saved profile in the database,
 * opens the screen through Driver and taps in scene coordinates. It then checks sprite region
 * names, texts and stored values. Screens and profile keep static fields, so setUp clears them and
 * erases the saved game before every test.
 */
@RunWith(RobolectricTestRunner.class)
public class LevelMapTest {

    /**
     * Opened on the Robolectric application before each test and shared with the screens through
     * the same database.
     */
    private SQLiteHelper db;
    private Driver driver;

    @Before
    public void setUp() {
        // Clears the played ads and the games' achievements and scores so counts asserted below
        // start from zero.
        VunglePub.getInstance().resetForTest();
        Games.resetForTest();
        // Static selections and highlight requests would otherwise carry from one test into the
        // next and change which popup opens.
        MainBoardScreen.screenInstance = null;
        LevelMapScreen.areaToHighlightAtStart = null;
        LevelMapScreen.levelToHighlightAtStart = null;
        GameProfile.selectedLevelAreaIndex = null;
        GameProfile.selectedLevelIndex = null;
        db = new SQLiteHelper(RuntimeEnvironment.getApplication());
        GameProfile.eraseSavedGame(db);
    }

    // ---- scenarios ----

    @Test
    public void opensLoadingSceneThenMapWithAreasTotalsAndPileOfGold() {
        // 120000 points, areas up to 1 unlocked, levels 0 and 1 finished with fame 3 and 2.
        // Together with 1 video fame this gives the total fame 6 asserted below.
        profile(120000, 1, 0, 3, 1, 2);
        db.insertOrUpdateValue(DbParam.FAME_EARNED_FOR_VIDEOS, "1");
        driver = new Driver(LevelMapScreen.class);

        // Only 20 ms pass, before Driver.wait, so the loading child scene is still attached.
        idle(20);
        Scene loading = scene().getChildScene();
        assertNotNull("loading scene shown", loading);
        assertTrue(names(loading, false).contains("gfx/common/loading_screen_bg.png"));

        // A second later the loading scene has been removed and the map is built.
        driver.wait(1f);
        assertFalse("loading scene dropped", scene().hasChildScene());
        List<String> map = names(scene(), true);
        assertTrue(map.contains("gfx/levelmap/seticons/set_01.png"));
        assertTrue(map.contains("gfx/levelmap/seticons/set_02.png"));
        assertTrue(map.contains("gfx/levelmap/seticons/set_03_locked.png"));
        assertEquals(2, count(map, "gfx/levelmap/lvl_complete.png"));
        assertTrue(map.contains("\"120000\""));
        assertTrue(map.contains("\"6\""));
        assertEquals("6", db.getRawValue(DbParam.DB_TOTAL_FAME_KEY));
        assertEquals("YOUR_VUNGLE_APP_ID", VunglePub.getInstance().getAppId());
        // Opening the map with 120000 points is expected to unlock this achievement.
        assertTrue(Games.Achievements.getUnlocked().contains("achievement_the_pile_of_gold"));
    }

    @Test
    public void dragScrollsMapVerticallyWithinBounds() {
        driver = openMap(0, 0);
        IEntity map = mapImage();

        // A 1000-unit upward drag moves the map image below -900 and never sideways.
        driver.drag(480, 1400, 480, 400);
        driver.wait(1f);
        assertEquals(0f, map.getX(), 0f);
        assertTrue("scrolled up the map: " + map.getY(), map.getY() < -900f);

        // Four drags of 1400 units each overshoot the top, so the clamped position must land
        // between -2540 and -2000.
        for (int i = 0; i < 4; i++) {
            driver.drag(480, 1500, 480, 100);
            driver.wait(1f);
        }
        assertTrue("stops at the top bound: " + map.getY(), map.getY() >= -2540f && map.getY() < -2000f);

        for (int i = 0; i < 4; i++) {
            driver.drag(480, 100, 480, 1500);
            driver.wait(1f);
        }
        assertTrue("stops at the bottom bound: " + map.getY(), map.getY() <= 0f && map.getY() > -500f);
    }

    @Test
    public void pickAreaAndLevelThenPlayStartsBoard() {
        // Levels 0 to 3 of area 0 are stored with fame 2, 1, 0 and 3; level 4 is the first one not
        // saved.
        driver = openMap(0, 0, 0, 2, 1, 1, 2, 0, 3, 1);

        driver.tap(374, 256);
        driver.wait(0.5f);
        assertEquals(Integer.valueOf(0), GameProfile.selectedLevelAreaIndex);
        assertEquals("next unfinished level preselected", Integer.valueOf(4), GameProfile.selectedLevelIndex);

        // Selecting level 2, stored with fame 0, shows a finished level can be reselected.
        driver.tap(700, 900);
        driver.wait(0.5f);
        assertEquals(Integer.valueOf(2), GameProfile.selectedLevelIndex);
        LevelMapScreen map = (LevelMapScreen) driver.activity();

        driver.tap(480, 500);
        driver.wait(0.5f);
        // Play finishes the map; Driver.follow has already built the board activity from the
        // started intent.
        assertTrue(map.isFinishing());
        assertTrue(driver.activity() instanceof MainBoardScreen);
        assertEquals(Integer.valueOf(0), GameProfile.selectedLevelAreaIndex);
        assertEquals(Integer.valueOf(2), GameProfile.selectedLevelIndex);
    }

    @Test
    public void unlockNextAreaSpendsMoneyKeepsFame() {
        // 1500 money and six levels at fame 3 give 18 fame; area 1 costs 1000 money and 15 fame,
        // so unlocking leaves 500 money and fame stays 18.
        driver = openMap(1500, 0, 0, 3, 1, 3, 2, 3, 3, 3, 4, 3, 5, 3);

        driver.tap(642, 692);
        driver.wait(0.5f);
        assertTrue(names(scene(), true).contains("gfx/levelmap/btn_unlock.png#0"));
        // The wait gives the unlock time to run before the stored values are read.
        driver.tap(480, 760);
        driver.wait(3f);

        assertEquals("1", db.getRawValue(DbParam.DB_LAST_UNLOCKED_AREA_INDEX_KEY));
        assertEquals("500", db.getRawValue(DbParam.DB_TOTAL_POINTS_KEY));
        assertEquals("18", db.getRawValue(DbParam.DB_TOTAL_FAME_KEY));
        List<String> map = names(scene(), true);
        assertTrue(map.contains("gfx/levelmap/seticons/set_02.png"));
        assertFalse(map.contains("gfx/levelmap/seticons/set_02_locked.png"));
        assertTrue(map.contains("\"500\""));
        assertTrue(map.contains("\"18\""));

        driver.tap(642, 692);
        driver.wait(0.5f);
        assertEquals("the unlocked area opens its level popup", Integer.valueOf(1), GameProfile.selectedLevelAreaIndex);
    }

    @Test
    public void afterUnlockNextAreaOpensOnePopupBackLeavesAndLastUnlockScrolls() {
        // 160 video fame refreshed into the total meets area 7's fame cost of 160.
        db.insertOrUpdateValue(DbParam.FAME_EARNED_FOR_VIDEOS, "160");
        GameProfile.refreshTotalFame(db);
        LevelMapScreen.areaToHighlightAtStart = 6;
        // 150000 money with area 5 last unlocked: unlocking area 6 (50000) leaves exactly 100000,
        // area 7's cost, so both unlocks succeed.
        driver = openMap(150000, 5);

        driver.tap(558, 800);
        driver.wait(0.5f);
        driver.tap(480, 760);
        driver.wait(3f);
        // After the first unlock, the next area's locked icon appears once, not duplicated by a
        // redraw.
        assertEquals(1, count(names(scene(), false), "gfx/levelmap/seticons/set_08_locked.png"));
        driver.tap(604, 1288);
        driver.wait(0.5f);
        // Tapping the next area must open a single unlock popup, not stack another.
        assertEquals(1, count(names(scene(), true), "gfx/levelmap/popup_unlock_bg.png"));

        driver.tap(480, 760);
        driver.wait(3f);
        assertEquals("7", db.getRawValue(DbParam.DB_LAST_UNLOCKED_AREA_INDEX_KEY));
        float mapY = mapImage().getY();
        driver.drag(480, 400, 480, 1400);
        driver.wait(1f);
        // The map still scrolls after the last area is unlocked.
        assertTrue("scrolled: " + mapImage().getY(), mapImage().getY() > mapY + 500f);

        LevelMapScreen map = (LevelMapScreen) driver.activity();
        driver.back();
        driver.wait(0.5f);
        assertTrue(map.isFinishing());
        assertTrue(driver.activity() instanceof StartMenuScreen);
    }

    @Test
    public void rewardedVideosGiveJewelAndMoney() {
        // 900 money and fame 3+3+3+3+2 = 14 leave area 1's costs of 1000 money and 15 fame short
        // by 100 and 1.
        driver = openMap(900, 0, 0, 3, 1, 3, 2, 3, 3, 3, 4, 2);

        driver.tap(642, 692);
        driver.wait(0.5f);
        // The money video adds 100, bringing 900 to exactly 1000, and posts 100 to the money
        // leaderboard.
        driver.tap(620, 450);
        driver.wait(2f);
        assertEquals(1, VunglePub.getInstance().getPlayedAdCount());
        assertEquals("1000", db.getRawValue(DbParam.DB_TOTAL_POINTS_KEY));
        assertEquals("100", db.getRawValue(DbParam.TOTAL_MONEY_LEADERBOARD));
        assertEquals(Long.valueOf(100), Games.Leaderboards.getScores().get("leaderboard_high_score"));
        assertTrue(names(scene(), true).contains("\"1000\""));

        // The jewel video raises video fame to 1, so total fame becomes 15 and both costs are now
        // met, hence the unlock button.
        driver.tap(340, 450);
        driver.wait(2f);
        assertEquals(2, VunglePub.getInstance().getPlayedAdCount());
        AdConfig ad = VunglePub.getInstance().getPlayedAds().get(1);
        assertTrue(ad.isIncentivized());
        assertEquals("If you close the video you will not get the Jewel.", ad.getIncentivizedCancelDialogBodyText());
        assertEquals("1", db.getRawValue(DbParam.FAME_EARNED_FOR_VIDEOS));
        assertEquals("15", db.getRawValue(DbParam.DB_TOTAL_FAME_KEY));
        List<String> screen = names(scene(), true);
        assertTrue(screen.contains("\"15\""));
        assertTrue("popup reopened with the unlock button", screen.contains("gfx/levelmap/btn_unlock.png#0"));

        ((LevelMapScreen) driver.activity()).displayInterstitial(() -> { });
        driver.wait(2f);
        assertEquals(3, VunglePub.getInstance().getPlayedAdCount());
        assertEquals("a plain ad after it gives no jewel", "1", db.getRawValue(DbParam.FAME_EARNED_FOR_VIDEOS));
    }

    @Test
    public void backClosesPopupThenReturnsToStartMenu() {
        driver = openMap(0, 0);
        driver.tap(374, 256);
        driver.wait(0.5f);
        assertTrue(names(scene(), true).contains("gfx/levelmap/popup_level_select_bg.png"));

        driver.back();
        driver.wait(0.2f);
        assertFalse(names(scene(), true).contains("gfx/levelmap/popup_level_select_bg.png"));
        // Closing the popup with back also clears the selected area.
        assertNull(GameProfile.selectedLevelAreaIndex);
        driver.tap(374, 256);
        driver.wait(0.5f);
        // X then back while the popup fades out: both paths re-register the map as a touch area,
        // and only one registration may result.
        driver.tap(784, 1090);
        driver.wait(0.1f);
        driver.back();
        driver.wait(0.5f);
        // unregisterTouchArea returns true only if the area was registered, so true then false
        // proves exactly one registration.
        assertTrue(scene().unregisterTouchArea((Entity) mapImage()));
        assertFalse("X then back during its fade registers the map once", scene().unregisterTouchArea((Entity) mapImage()));
        LevelMapScreen map = (LevelMapScreen) driver.activity();

        driver.back();
        driver.wait(0.5f);
        assertTrue(map.isFinishing());
        assertTrue(driver.activity() instanceof StartMenuScreen);
    }

    // ---- rules ----

    @Test
    public void levelPopup_lockedLevelsIgnoreTapsAndPlayNeedsSelection() {
        // Area 1 is unlocked and area 0 levels 0 to 5 are all finished with fame 1.
        driver = openMap(0, 1, 0, 1, 1, 1, 2, 1, 3, 1, 4, 1, 5, 1);
        LevelMapScreen map = (LevelMapScreen) driver.activity();

        driver.tap(374, 256);
        driver.wait(0.5f);
        // With every level of area 0 finished there is no next level to preselect, so Play stays
        // hidden.
        assertNull("finished area: nothing preselected", GameProfile.selectedLevelIndex);
        assertFalse(names(scene(), true).contains("gfx/levelmap/btn_play.png#0"));
        driver.tap(480, 500);
        driver.wait(0.5f);
        assertFalse("disabled Play does nothing", map.isFinishing());
        driver.tap(480, 680);
        driver.wait(0.5f);
        assertEquals(Integer.valueOf(4), GameProfile.selectedLevelIndex);
        assertTrue(names(scene(), true).contains("gfx/levelmap/btn_play.png#0"));
        driver.back();
        driver.wait(0.2f);

        // In area 1 only the first level is open; it is preselected and tapping a later one leaves
        // it.
        driver.tap(642, 692);
        driver.wait(0.5f);
        assertEquals(Integer.valueOf(1), GameProfile.selectedLevelAreaIndex);
        assertEquals(Integer.valueOf(0), GameProfile.selectedLevelIndex);
        driver.tap(700, 680);
        driver.wait(0.5f);
        assertEquals("locked level ignored", Integer.valueOf(0), GameProfile.selectedLevelIndex);
        assertEquals(5, count(names(scene(), true), "gfx/levelmap/level_btn.png#0"));
    }

    @Test
    public void areaLock_farAreasHideDotsAndAskToUnlockPreviousLand() {
        // Level keys 10 and 30 are area 1 level 0 and area 3 level 0, while only area 0 is
        // unlocked.
        profile(100000, 0, 10, 1, 30, 1);
        // 200 video fame together with 100000 money meets any cost, so the refusal below comes
        // from area order alone.
        db.insertOrUpdateValue(DbParam.FAME_EARNED_FOR_VIDEOS, "200");
        driver = new Driver(LevelMapScreen.class);
        driver.wait(1f);
        IEntity mapImage = mapImage();
        // Finished-level dots are drawn on the next locked area but not on areas past it.
        assertTrue("dot of 1_0 on the locked next area", hasSpriteAt(mapImage, "gfx/levelmap/lvl_complete.png", 510, 688));
        assertFalse("no dot of 3_0 beyond the next area", hasSpriteAt(mapImage, "gfx/levelmap/lvl_complete.png", 456, 1504));
        assertTrue(hasSpriteAt(mapImage, "gfx/levelmap/seticons/set_04_locked.png", 560, 1346));

        driver.tap(250, 926);
        driver.wait(0.5f);
        List<String> popup = names(scene(), true);
        assertTrue(popup.contains("\"Unlock previous land first!\""));
        assertTrue(popup.contains("gfx/levelmap/requirements.png#3"));
        assertFalse(popup.contains("gfx/levelmap/btn_unlock.png#0"));
        assertFalse(popup.contains("gfx/levelmap/btn_get_jewell.png#0"));
    }

    @Test
    public void unlock_refusedWhenMoneyOrFameShort() {
        // Five levels at fame 3 give 15 fame, matching area 1's cost, while 999 money is one
        // short.
        driver = openMap(999, 0, 0, 3, 1, 3, 2, 3, 3, 3, 4, 3);

        driver.tap(642, 692);
        driver.wait(0.5f);
        List<String> popup = names(scene(), true);
        assertFalse(popup.contains("gfx/levelmap/btn_unlock.png#0"));
        assertTrue(popup.contains("gfx/levelmap/requirements.png#2"));
        assertTrue(popup.contains("\"Not enough Money.\nReplay levels or\n\nWatch Video to get more.\""));
        driver.back();
        driver.wait(0.2f);

        // Now money is exactly 1000 but fame is one short at 14; the tap where the unlock button
        // would be must change nothing.
        GameProfile.setTotalAchievedPoints(1000, db);
        GameProfile.setTotalFame(14, db);
        driver.tap(642, 692);
        driver.wait(0.5f);
        popup = names(scene(), true);
        assertFalse(popup.contains("gfx/levelmap/btn_unlock.png#0"));
        assertTrue(popup.contains("gfx/levelmap/requirements.png#1"));
        driver.tap(480, 760);
        driver.wait(0.5f);
        // Nothing was ever unlocked, so the key stays absent rather than holding 0.
        assertNull(db.getRawValue(DbParam.DB_LAST_UNLOCKED_AREA_INDEX_KEY));
        assertEquals("1000", db.getRawValue(DbParam.DB_TOTAL_POINTS_KEY));
    }

    @Test
    public void areaDefinitions_unlockCostsAndBaseMoney() {
        LevelAreaDef[] areas = LevelDefinition.getLevels();
        // Expected unlock costs by area index; area 0 is free.
        int[] money = {0, 1000, 2500, 5000, 10000, 25000, 50000, 100000};
        int[] fame = {0, 15, 30, 65, 90, 115, 140, 160};
        assertEquals(8, areas.length);
        for (int i = 0; i < areas.length; i++) {
            assertEquals(money[i], areas[i].getCostMoneyToUnlock());
            assertEquals(fame[i], areas[i].getCostFameToUnlock());
        }
        // Base money is the next area's money cost spread over the area's total level length,
        // times 0.8: area 0 uses area 1's 1000 and area 5 uses area 6's 50000.
        assertEquals((int) (1000f / length(areas[0]) * 0.8f), areas[0].getBaseMoneyAmountToGrant());
        assertEquals((int) (50000f / length(areas[5]) * 0.8f), areas[5].getBaseMoneyAmountToGrant());
        // The last area has no next area, so it uses twice its own 100000.
        assertEquals("last area: twice its own cost", (int) (200000f / length(areas[7]) * 0.8f), areas[7].getBaseMoneyAmountToGrant());
        assertTrue(areas[0].getBaseMoneyAmountToGrant() > 0);
        for (LevelAreaDef area : areas) {
            for (LevelDef level : area.getAreaLevels()) {
                for (LandscapeArea landscape : level.getLandscapeAreas()) {
                    assertTrue("every landscape area of a level has a length", landscape.getAreaLength() > 0);
                }
            }
        }
    }

    @Test
    public void profile_saveFinishedLevelReplacesRowAndFameSumsLevelsAndVideos() {
        // Saving level 12 twice keeps one row holding the later values, 300 points and fame 3.
        GameProfile.saveFinishedLevel(12, 500, 1, db);
        GameProfile.saveFinishedLevel(12, 300, 3, db);
        GameProfile.saveFinishedLevel(4, 100, 2, db);
        GameProfile.saveFinishedLevel(9, 100, 7, db);
        db.insertOrUpdateValue(DbParam.FAME_EARNED_FOR_VIDEOS, "4");

        Map<Integer, Integer[]> levels = db.queryLevelData();
        assertEquals(3, levels.size());
        assertEquals(300, (int) levels.get(12)[0]);
        assertEquals(3, (int) levels.get(12)[1]);
        // Level key 12 is area 1 level 2, so the per-area map finds it under index 2.
        assertEquals(3, (int) GameProfile.getAllFinishedLevelsForArea(1, db).get(2)[1]);

        GameProfile.refreshTotalFame(db);
        // Fame sums 3 for level 12, 2 for level 4 and 4 from videos; level 9's fame 7 is not
        // counted.
        assertEquals("3 + 2 + 4 videos; level 0_9 is not defined", Integer.valueOf(9), GameProfile.getTotalFame(db));
        assertEquals("9", db.getRawValue(DbParam.DB_TOTAL_FAME_KEY));
    }

    // ---- helpers ----

    /** Stores points, last unlocked area and finished levels given as (areaIndex*10+level, fame) pairs. */
    private void profile(int points, int lastUnlockedArea, int... levelFamePairs) {
        // Every finished level is saved with 100 points; only the fame values matter to the tests.
        GameProfile.setTotalAchievedPoints(points, db);
        // Area 0 is open from the start, so 0 stores nothing and the key stays absent.
        if (lastUnlockedArea > 0) {
            GameProfile.setLastUnlockedAreaIndex(lastUnlockedArea, db);
        }
        for (int i = 0; i < levelFamePairs.length; i += 2) {
            GameProfile.saveFinishedLevel(levelFamePairs[i], 100, levelFamePairs[i + 1], db);
        }
    }

    private Driver openMap(int points, int lastUnlockedArea, int... levelFamePairs) {
        profile(points, lastUnlockedArea, levelFamePairs);
        Driver d = new Driver(LevelMapScreen.class);
        // One second lets the loading scene finish so the map is touchable.
        d.wait(1f);
        return d;
    }

    /**
     * Advances the looper without following new activities, unlike Driver.wait.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private Scene scene() {
        return ((LevelMapScreen) driver.activity()).getEngine().getScene();
    }

    private IEntity mapImage() {
        // The map image is the first child of the scene's first layer; drag tests read its
        // position.
        return scene().getChildByIndex(0).getChildByIndex(0);
    }

    /**
     * Sums level lengths, the divisor in the base-money check.
     */
    private static int length(LevelAreaDef area) {
        int sum = 0;
        for (LevelDef level : area.getAreaLevels()) {
            sum += level.getLength();
        }
        return sum;
    }

    private static int count(List<String> names, String name) {
        int n = 0;
        for (String s : names) {
            if (s.equals(name)) {
                n++;
            }
        }
        return n;
    }

    /**
     * Checks direct children only and compares positions exactly, so coordinates must match the
     * layout to the unit.
     */
    private static boolean hasSpriteAt(IEntity parent, String region, float x, float y) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            IEntity child = parent.getChildByIndex(i);
            if (child instanceof Sprite && region.equals(String.valueOf(((Sprite) child).getTextureRegion()))
                    && child.getX() == x && child.getY() == y) {
                return true;
            }
        }
        return false;
    }

    /** Region names of sprites and quoted texts in the tree, only visible ones if asked. */
    private static List<String> names(IEntity root, boolean visibleOnly) {
        List<String> out = new ArrayList<>();
        collect(root, visibleOnly, out);
        return out;
    }

    /**
     * Depth-first, parents before children; with visibleOnly an invisible entity hides its whole
     * subtree. Texts are quoted so they cannot match a region name.
     */
    private static void collect(IEntity e, boolean visibleOnly, List<String> out) {
        if (visibleOnly && !e.isVisible()) {
            return;
        }
        if (e instanceof Sprite) {
            out.add(String.valueOf(((Sprite) e).getTextureRegion()));
        }
        if (e instanceof Text) {
            out.add("\"" + ((Text) e).getText() + "\"");
        }
        for (int i = 0; i < e.getChildCount(); i++) {
            collect(e.getChildByIndex(i), visibleOnly, out);
        }
    }
}
