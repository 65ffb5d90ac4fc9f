/*
 * Drives the game's start menu under Robolectric through Driver, then checks what it shows, what
 * it stores and which activities it starts. Each test seeds the SQLite store or process-wide
 * static state before building a Driver, because the screen reads them when it opens. reset()
 * clears that static state before each test, and restoreHandler() puts the default exception
 * handler back afterwards. Tests tap at fixed positions and advance time with wait. They then
 * inspect visible sprites by texture-region text, the stored values from
 * SQLiteHelper.getCurrentInstance(), recorded GameAnalytics events, dialogs and started intents.
 */
package org.lorlaza.jewelroad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.android.vending.billing.PlayStoreBilling;
import com.gameanalytics.sdk.GAErrorSeverity;
import com.gameanalytics.sdk.GameAnalytics;
import com.google.android.gms.games.Games;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.andengine.entity.IEntity;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.ui.activity.SimpleBaseGameActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lorlaza.jewelroad.profile.GameProfile;
import org.lorlaza.jewelroad.screens.LevelMapScreen;
import org.lorlaza.jewelroad.screens.LoggedSimpleBaseGameActivity;
import org.lorlaza.jewelroad.screens.StartMenuScreen;
import org.lorlaza.jewelroad.util.DbParam;
import org.lorlaza.jewelroad.util.SQLiteHelper;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StartMenuTest {

    /**
     * Tap positions as {x, y} pairs for Driver.tap. YES, SETTINGS_OK, SETTINGS_X and the two
     * checkboxes lie inside popups. Menu positions tapped while a popup is open check that the
     * buttons underneath ignore the touch.
     */
    private static final float[] NEW_GAME = {278, 490};
    private static final float[] CONTINUE = {682, 490};
    private static final float[] SIGN_IN_OUT = {684, 320};
    private static final float[] SETTINGS = {276, 320};
    private static final float[] ACHIEVEMENTS = {276, 180};
    private static final float[] LEADERBOARDS = {684, 180};
    private static final float[] REMOVE_ADS = {830, 1470};
    private static final float[] YES = {480, 586};
    private static final float[] SETTINGS_OK = {480, 584};
    private static final float[] SETTINGS_X = {784, 1176};
    private static final float[] MUSIC_BOX = {366, 904};
    private static final float[] SOUND_BOX = {366, 770};

    /**
     * Kept so that a default handler the game installs during a test, which the crash test relies
     * on to record worker-thread exceptions, does not leak into later tests.
     */
    private Thread.UncaughtExceptionHandler originalHandler;

    @Before
    public void reset() throws Exception {
        // Read before anything else in the test runs, so this is the handler that was in place
        // before the game started.
        originalHandler = Thread.getDefaultUncaughtExceptionHandler();
        GameAnalytics.resetForTest();
        PlayStoreBilling.resetForTest();
        Games.resetForTest();
        GameProfile.selectedLevelAreaIndex = null;
        GameProfile.selectedLevelIndex = null;
        GameProfile.isDebugMode = false;
        StartMenuScreen.showErrorReport = false;
        // These static GameProfile fields would otherwise keep values read in an earlier test.
        // getDeclaredField throws NoSuchFieldException if one is renamed, which fails every test
        // here during setup.
        for (String cache : new String[] {"totalAchievedPoints", "totalFame", "settingsPlaySounds", "settingsPlayMusic"}) {
            Field f = GameProfile.class.getDeclaredField(cache);
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    @After
    public void restoreHandler() {
        Thread.setDefaultUncaughtExceptionHandler(originalHandler);
        // Reset here as well as in reset(), because one test turns debug mode on and the flag is
        // static.
        GameProfile.isDebugMode = false;
    }

    // ---- activity-wide scenarios ----

    @Test
    public void errorInLevelMapSceneIsReportedAndReturnsToStartMenu() {
        SQLiteHelper db = new SQLiteHelper(RuntimeEnvironment.getApplication());
        // A total that cannot be parsed makes the map screen throw NumberFormatException while it
        // loads, which the assertions below expect to see reported.
        db.insertOrUpdateValue(DbParam.DB_TOTAL_POINTS_KEY, "not a number");
        GameProfile.selectedLevelAreaIndex = 0;
        GameProfile.selectedLevelIndex = 4;

        Driver d = new Driver(LevelMapScreen.class);
        // Two seconds gives the error time to be reported and the game time to fall back to the
        // start menu.
        d.wait(2f);

        List<GameAnalytics.Event> errors = errorEvents();
        assertEquals(1, errors.size());
        assertEquals(GAErrorSeverity.Error, errors.get(0).severity);
        // The report header pairs area index 0 with "A: 1" and level index 4 with "L:5".
        assertTrue(errors.get(0).message, errors.get(0).message.startsWith("V: 1.0 A: 1 L:5\n"));
        assertTrue(errors.get(0).message, errors.get(0).message.contains("NumberFormatException"));
        assertTrue(d.activity() instanceof StartMenuScreen);
        assertTrue(shows(d, "btn_new_newgame"));
    }

    @Test
    public void uncaughtCrashIsStoredAndShownInDebugMode() throws Exception {
        GameProfile.isDebugMode = true;
        Driver d = new Driver();
        d.wait(1f);
        // The exception is thrown on a thread of its own, so it reaches the default uncaught
        // handler rather than the test.
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("boom on a worker");
        });
        crashing.start();
        // The default handler runs on the dying thread before it terminates, so after join the
        // crash has already been handled.
        crashing.join();
        // The extra second lets the menu notice the stored report and open its dialog.
        d.wait(1f);

        assertTrue(SQLiteHelper.getCurrentInstance().queryAndLogExceptions().contains("IllegalStateException:boom on a worker"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals("Error report", shadowOf(dialog).getTitle().toString());
        assertTrue(shadowOf(dialog).getMessage().toString().contains("boom on a worker"));
        // The flag is cleared once the report has been shown, so it is not shown twice.
        assertFalse(StartMenuScreen.showErrorReport);
    }

    @Test
    public void autoSignInFollowsLastLoginAction() {
        // Written with a fresh helper before the Driver exists, so the menu finds the stored
        // action when it starts and skips the automatic sign-in.
        new SQLiteHelper(RuntimeEnvironment.getApplication()).insertOrUpdateValue(DbParam.DB_PARAM_LAST_LOGIN_ACTION, "signOut");
        Driver d = new Driver();
        d.wait(1f);
        assertFalse(gameActivity(d).getGameHelper().isSignedIn());
        assertTrue(shows(d, "btn_mm_signin"));
        assertEquals("signOut", db().get(DbParam.DB_PARAM_LAST_LOGIN_ACTION));

        // Uses the helper the running game opened, so the second Driver starts with "signIn"
        // stored.
        SQLiteHelper.getCurrentInstance().insertOrUpdateValue(DbParam.DB_PARAM_LAST_LOGIN_ACTION, "signIn");
        Driver again = new Driver();
        again.wait(1f);
        assertTrue(gameActivity(again).getGameHelper().isSignedIn());
        assertTrue(shows(again, "btn_mm_signout"));
    }

    @Test
    public void inventoryStoresWhetherNoAdsIsOwned() {
        Driver d = new Driver();
        d.wait(1f);
        assertEquals("false", db().get(DbParam.IAP_PURCHASE_NO_ADS_OWNED));
        assertTrue(shows(d, "btn_remove_ads"));

        // PlayStoreBilling is process-wide and reset before each test, so only this call makes the
        // second Driver see the sku as owned.
        PlayStoreBilling.ownForTest("jewel_road_no_ads");
        Driver owner = new Driver();
        owner.wait(1f);
        assertEquals("true", db().get(DbParam.IAP_PURCHASE_NO_ADS_OWNED));
        assertFalse(shows(owner, "btn_remove_ads"));
    }

    // ---- start menu scenarios ----

    @Test
    public void startMenuOpensWithItsMenuAndAnalyticsBuild() {
        Driver d = new Driver();
        d.wait(1f);
        assertNotNull(scene(d));
        for (String button : new String[] {"btn_new_newgame", "btn_new_continue", "btn_mm_settings",
                "btn_mm_signout", "btn_mm_achievements", "btn_mm_leaderboards", "go_anim_2", "jewel_road_logo"}) {
            assertTrue(button, shows(d, button));
        }
        // The menu configures the analytics build as "1.0" while starting up.
        assertEquals("1.0", GameAnalytics.getBuild());
    }

    @Test
    public void newGameAfterConfirmationErasesTheSaveAndOpensTheMap() {
        SQLiteHelper db = new SQLiteHelper(RuntimeEnvironment.getApplication());
        db.insertOrUpdateValue(DbParam.GAME_IN_PROGRESS, "true");
        db.insertOrUpdateValue(DbParam.DB_TOTAL_POINTS_KEY, "5000");
        // Level 4 saved with 300 points; the first array element read back from queryLevelData is
        // that score.
        db.saveLevelData(4, 300, 2);
        Driver d = new Driver();
        d.wait(1f);

        tap(d, NEW_GAME);
        d.wait(0.5f);
        assertTrue(d.activity() instanceof StartMenuScreen);
        assertTrue(shows(d, "popup_newgame_bg"));
        // Opening the confirmation popup alone leaves the save untouched.
        assertEquals("5000", db().get(DbParam.DB_TOTAL_POINTS_KEY));
        tap(d, new float[]{784, 1178});
        d.wait(0.1f);
        // Back is pressed shortly after the tap, while the popup may still be fading.
        d.back();
        d.wait(0.5f);
        assertFalse(shows(d, "popup_newgame_bg"));
        tap(d, NEW_GAME);
        d.wait(0.5f);
        tap(d, SETTINGS);
        d.wait(0.5f);
        assertFalse("No then back during its fade left Settings active under the popup", shows(d, "settings_bg"));

        tap(d, YES);
        d.wait(0.5f);
        assertTrue(d.activity() instanceof LevelMapScreen);
        assertEquals("normal", d.activity().getIntent().getStringExtra("mode"));
        assertEquals("true", db().get(DbParam.GAME_IN_PROGRESS));
        assertNull(db().get(DbParam.DB_TOTAL_POINTS_KEY));
        // Confirming erases the points and every level row, then marks a new game as in progress
        // again.
        assertTrue(SQLiteHelper.getCurrentInstance().queryLevelData().isEmpty());
    }

    @Test
    public void continueOpensTheMapKeepingTheSave() {
        SQLiteHelper db = new SQLiteHelper(RuntimeEnvironment.getApplication());
        db.insertOrUpdateValue(DbParam.GAME_IN_PROGRESS, "true");
        db.insertOrUpdateValue(DbParam.DB_TOTAL_POINTS_KEY, "5000");
        db.saveLevelData(4, 300, 2);
        Driver d = new Driver();
        d.wait(1f);

        tap(d, CONTINUE);
        d.wait(0.5f);
        assertTrue(d.activity() instanceof LevelMapScreen);
        assertEquals("normal", d.activity().getIntent().getStringExtra("mode"));
        assertEquals("5000", db().get(DbParam.DB_TOTAL_POINTS_KEY));
        assertEquals(300, (int) SQLiteHelper.getCurrentInstance().queryLevelData().get(4)[0]);
    }

    @Test
    public void settingsAreSavedOnOk() {
        Driver d = new Driver();
        d.wait(1f);
        tap(d, SETTINGS);
        d.wait(0.5f);
        assertTrue(shows(d, "settings_bg"));
        // Both checkboxes start ticked when no setting is stored.
        assertEquals(2, count(d, "checkbox_on"));

        tap(d, MUSIC_BOX);
        assertEquals(1, count(d, "checkbox_on"));
        // Ticking a box changes only the popup; nothing is written until OK.
        assertNull(db().get(DbParam.DB_SETTING_MUSIC));
        // These three menu buttons lie under the open popup. The asserts below show none of them
        // signed out or started an intent.
        tap(d, SIGN_IN_OUT);
        tap(d, ACHIEVEMENTS);
        tap(d, LEADERBOARDS);
        d.wait(0.5f);
        assertTrue(gameActivity(d).getGameHelper().isSignedIn());
        assertTrue(d.otherIntents().isEmpty());
        assertTrue(shows(d, "settings_bg"));
        tap(d, SETTINGS_OK);
        d.wait(0.1f);
        // The second OK comes 0.1 s after the first, during the closing fade.
        tap(d, SETTINGS_OK);
        d.wait(0.5f);

        assertFalse(shows(d, "settings_bg"));
        assertEquals("false", db().get(DbParam.DB_SETTING_MUSIC));
        assertEquals("true", db().get(DbParam.DB_SETTING_SOUNDS));
        assertFalse(GameProfile.getSettingsPlayMusic(SQLiteHelper.getCurrentInstance()));
        tap(d, SETTINGS);
        d.wait(0.5f);
        tap(d, SETTINGS);
        d.wait(0.5f);
        assertEquals("a second OK during the fade left Settings active under the popup", 1, count(d, "settings_bg"));
    }

    @Test
    public void signOutAndSignInSwitchTheButtonsAndStoreTheAction() {
        Driver d = new Driver();
        d.wait(1f);
        assertTrue(gameActivity(d).getGameHelper().isSignedIn());

        tap(d, SIGN_IN_OUT);
        // The action is stored at once, before any wait, together with the sign-out.
        assertEquals("signOut", db().get(DbParam.DB_PARAM_LAST_LOGIN_ACTION));
        assertFalse(gameActivity(d).getGameHelper().isSignedIn());
        // 2.5 s lets the menu swap the sign-in and sign-out buttons.
        d.wait(2.5f);
        assertTrue(shows(d, "btn_mm_signin"));
        assertFalse(shows(d, "btn_mm_signout"));
        // Texture-region text ending "#1" is the signed-out look of the achievements button; "#0"
        // below is the signed-in one.
        assertTrue(shows(d, "btn_mm_achievements.png#1"));
        // While signed out, these taps must start nothing.
        tap(d, ACHIEVEMENTS);
        tap(d, LEADERBOARDS);
        d.wait(0.5f);
        assertTrue(d.otherIntents().isEmpty());

        tap(d, SIGN_IN_OUT);
        d.wait(0.5f);
        assertEquals("signIn", db().get(DbParam.DB_PARAM_LAST_LOGIN_ACTION));
        assertTrue(gameActivity(d).getGameHelper().isSignedIn());
        assertTrue(shows(d, "btn_mm_signout"));
        assertTrue(shows(d, "btn_mm_achievements.png#0"));
    }

    @Test
    public void achievementsButtonOpensThePlayGamesAchievements() {
        Driver d = new Driver();
        d.wait(1f);
        tap(d, ACHIEVEMENTS);
        d.wait(0.2f);
        assertEquals(1, d.otherIntents().size());
        assertEquals("com.google.android.gms.games.SHOW_ACHIEVEMENTS", d.otherIntents().get(0).getAction());
        assertEquals(1999, shadowOf(d.activity()).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void leaderboardsButtonOpensThePlayGamesLeaderboards() {
        Driver d = new Driver();
        d.wait(1f);
        tap(d, LEADERBOARDS);
        d.wait(0.2f);
        assertEquals(1, d.otherIntents().size());
        assertEquals("com.google.android.gms.games.SHOW_LEADERBOARDS", d.otherIntents().get(0).getAction());
    }

    @Test
    public void noAdsPurchaseDeclinedShowsTheReasonAndPaidRemovesTheButton() {
        Driver d = new Driver();
        d.wait(1f);
        tap(d, REMOVE_ADS);
        d.wait(0.5f);

        assertEquals(List.of("jewel_road_no_ads"), PlayStoreBilling.getPurchaseRequests());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        // The store declines with RESULT_ITEM_UNAVAILABLE (4) when the sku is not owned and
        // purchases are not accepted, and the dialog reports that code.
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Purchase cannot be performed. Reason: 4 "));
        assertEquals("false", db().get(DbParam.IAP_PURCHASE_NO_ADS_OWNED));
        assertTrue(shows(d, "btn_remove_ads"));

        dialog.dismiss();
        // From here the store accepts the request and records the sku as owned.
        PlayStoreBilling.acceptPurchasesForTest();
        tap(d, REMOVE_ADS);
        d.wait(0.5f);
        assertFalse(shows(d, "btn_remove_ads"));
        // Only the earlier decline dialog was ever shown, so a successful purchase opens none.
        assertEquals(1, ShadowAlertDialog.getShownDialogs().size());
        // A fresh Driver rereads the inventory at startup, which stores ownership as "true".
        Driver next = new Driver();
        next.wait(1f);
        assertEquals("true", db().get(DbParam.IAP_PURCHASE_NO_ADS_OWNED));
        assertFalse(shows(next, "btn_remove_ads"));
    }

    @Test
    public void backClosesTheOpenPopupElseGoesHome() {
        Driver d = new Driver();
        d.wait(1f);
        tap(d, SETTINGS);
        d.wait(0.5f);
        d.back();
        assertFalse(shows(d, "settings_bg"));
        assertTrue(d.otherIntents().isEmpty());

        // With no popup open, back starts the home screen instead of finishing the activity.
        d.back();
        assertEquals(1, d.otherIntents().size());
        Intent home = d.otherIntents().get(0);
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertFalse(d.activity().isFinishing());
        assertTrue(d.activity() instanceof StartMenuScreen);
    }

    // ---- rules ----

    @Test
    public void continueIsDisabledWithoutSavedGame() {
        Driver d = new Driver();
        d.wait(1f);
        // orElseThrow fails the test if no visible sprite has the continue button's region.
        Sprite shown = visibleSprites(d).stream().filter(s -> s.getTextureRegion().toString().contains("btn_new_continue"))
                .findFirst().orElseThrow();
        // Region text ending "#1" marks the disabled look shown when no game is saved.
        assertTrue(shown.getTextureRegion().toString().endsWith("#1"));
        Object before = d.activity();

        tap(d, CONTINUE);
        d.wait(0.5f);
        // The same activity object shows that the tap navigated nowhere.
        assertSame(before, d.activity());
        assertFalse(d.activity().isFinishing());
    }

    @Test
    public void settingsCloseAndBackDiscardChanges() {
        Driver d = new Driver();
        d.wait(1f);
        tap(d, SETTINGS);
        d.wait(0.5f);
        tap(d, MUSIC_BOX);
        // The X closes the popup without saving the unticked music box.
        tap(d, SETTINGS_X);
        d.wait(0.5f);
        assertFalse(shows(d, "settings_bg"));

        tap(d, SETTINGS);
        d.wait(0.5f);
        assertEquals(2, count(d, "checkbox_on"));
        tap(d, SOUND_BOX);
        // Back also closes the popup and drops the sound change.
        d.back();
        assertFalse(shows(d, "settings_bg"));

        assertNull(db().get(DbParam.DB_SETTING_MUSIC));
        assertNull(db().get(DbParam.DB_SETTING_SOUNDS));
        // With no setting stored, both getters report true.
        assertTrue(GameProfile.getSettingsPlayMusic(SQLiteHelper.getCurrentInstance()));
        assertTrue(GameProfile.getSettingsPlaySounds(SQLiteHelper.getCurrentInstance()));
    }

    @Test
    public void eraseSavedGameClearsLevelsAndEveryKey() {
        SQLiteHelper db = new SQLiteHelper(RuntimeEnvironment.getApplication());
        // Storing "1" under every key makes the total-points key parse to 1 below.
        for (DbParam key : DbParam.values()) {
            db.insertOrUpdateValue(key, "1");
        }
        db.saveLevelData(12, 300, 2);
        assertEquals(1, (int) GameProfile.getTotalAchievedPoints(db));

        GameProfile.eraseSavedGame(db);

        assertTrue(db.queryData().isEmpty());
        assertTrue(db.queryLevelData().isEmpty());
        // Zero after erasing shows the total read before is not kept past eraseSavedGame.
        assertEquals(0, (int) GameProfile.getTotalAchievedPoints(db));
    }

    // ---- helpers ----

    private static void tap(Driver d, float[] at) {
        d.tap(at[0], at[1]);
    }

    private static Map<DbParam, String> db() {
        // Reads from the helper the running game opened, so values written by the game appear
        // here. Keys never stored come back as null from get.
        return SQLiteHelper.getCurrentInstance().queryData();
    }

    private static LoggedSimpleBaseGameActivity gameActivity(Driver d) {
        // Throws ClassCastException if the current activity is not a LoggedSimpleBaseGameActivity.
        return (LoggedSimpleBaseGameActivity) d.activity();
    }

    private static Scene scene(Driver d) {
        // The scene the engine is drawing now, which changes as popups open and close.
        return ((SimpleBaseGameActivity) d.activity()).getEngine().getScene();
    }

    /**
     * Keeps only error events, in recorded order, dropping progression events.
     */
    private static List<GameAnalytics.Event> errorEvents() {
        List<GameAnalytics.Event> errors = new ArrayList<>();
        for (GameAnalytics.Event e : GameAnalytics.getEvents()) {
            if (e.isError()) {
                errors.add(e);
            }
        }
        return errors;
    }

    private static List<Sprite> visibleSprites(Driver d) {
        List<Sprite> found = new ArrayList<>();
        collect(scene(d), found);
        return found;
    }

    /**
     * Depth-first walk that stops at any invisible entity, so sprites under a hidden parent are
     * not collected even when they are visible themselves.
     */
    private static void collect(IEntity entity, List<Sprite> found) {
        if (!entity.isVisible()) {
            return;
        }
        if (entity instanceof Sprite) {
            found.add((Sprite) entity);
        }
        for (int i = 0; i < entity.getChildCount(); i++) {
            collect(entity.getChildByIndex(i), found);
        }
    }

    private static boolean shows(Driver d, String region) {
        return count(d, region) > 0;
    }

    /**
     * Matches by substring of the region text, so "checkbox_on" counts every visible ticked box
     * and "settings_bg" counts each open settings popup.
     */
    private static int count(Driver d, String region) {
        int n = 0;
        for (Sprite s : visibleSprites(d)) {
            if (s.getTextureRegion().toString().contains(region)) {
                n++;
            }
        }
        return n;
    }
}
