/*
 * Runs one level on a portrait board. It fixes a 960x1600 world, loads every texture and sound,
 * then builds the scene: layers, the touch controller, the hero, mana and points, the level, and
 * finally the game cycle. Other classes reach the board through static state: screenInstance, set
 * in the constructor, and scm, rebuilt each time a scene is created. Popups install a Back
 * runnable while they are open; with none installed, Back goes to the level map. Resuming keeps
 * the screen on and restarts the main sound loop, and pausing releases the sound and pauses ads.
 */
package org.lorlaza.jewelroad.screens;

import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.vungle.publisher.VunglePub;

import org.andengine.engine.Engine;
import org.andengine.engine.camera.Camera;
import org.andengine.engine.options.EngineOptions;
import org.andengine.engine.options.ScreenOrientation;
import org.andengine.engine.options.resolutionpolicy.RatioResolutionPolicy;
import org.andengine.entity.scene.Scene;
import org.andengine.opengl.texture.Texture;
import org.lorlaza.jewelroad.constants.IConstants;
import org.lorlaza.jewelroad.entity.LoggedScene;
import org.lorlaza.jewelroad.entity.pool.TilesPool;
import org.lorlaza.jewelroad.logic.TilesGameCycle;
import org.lorlaza.jewelroad.logic.controller.board.TouchAndMoveController;
import org.lorlaza.jewelroad.logic.controller.entity.HeroAnimationController;
import org.lorlaza.jewelroad.logic.controller.level.LevelController;
import org.lorlaza.jewelroad.logic.controller.player.ManaAndPointsController;
import org.lorlaza.jewelroad.logic.layout.ScreenContentManager;
import org.lorlaza.jewelroad.profile.GameProfile;
import org.lorlaza.jewelroad.resources.ResourceManager;
import org.lorlaza.jewelroad.sound.GameSound;
import org.lorlaza.jewelroad.util.DbParam;
import org.lorlaza.jewelroad.util.Logger;
import org.lorlaza.jewelroad.util.SQLiteHelper;
import org.lorlaza.jewelroad.util.TestUtil;

import java.io.IOException;

/**
 * Board activity: creates the level's resources, layers and controllers, and plays the selected
 * level of GameProfile.
 */
public class MainBoardScreen extends ScreenWithInterstitialBanner implements IConstants {

    private static final Logger LOG = new Logger(MainBoardScreen.class);
    /**
     * Holds the most recently constructed board; a new board replaces it while the previous one
     * may still be finishing.
     */
    public static MainBoardScreen screenInstance;
    /**
     * Replaced by a fresh manager each time onMyCreateScene runs.
     */
    private static ScreenContentManager scm;
    /**
     * onMyCreateScene replaces this helper with a new one that also becomes SQLiteHelper's current
     * instance; getSqLiteHelper returns whichever one is set.
     */
    private SQLiteHelper mSQLiteHelper = new SQLiteHelper(this);
    /**
     * Null means no popup or tutorial is open, so Back falls through to the level map.
     */
    private Runnable backButtonAction = null;

    public MainBoardScreen() {
        // Set first: ScreenContentManager, ResourceManager and GameTutorial use the instance
        // while resources and the scene are created.
        screenInstance = this;
    }

    public static MainBoardScreen getInstance() {
        return screenInstance;
    }

    public static Engine getInstanceEngine() {
        return screenInstance.getEngine();
    }

    public static ScreenContentManager getScm() {
        return scm;
    }

    @Override
    public EngineOptions onMyCreateEngineOptions() {
        // All positions on the board, such as the settings button at (860, 1500), are in this
        // 960x1600 space; RatioResolutionPolicy scales it to the screen while keeping the aspect
        // ratio.
        Camera camera = new Camera(0, 0, 960f, 1600f);
        EngineOptions opts = new EngineOptions(true, ScreenOrientation.PORTRAIT_FIXED, new RatioResolutionPolicy(960f, 1600f), camera);
        opts.getAudioOptions().setNeedsSound(true);
        opts.getAudioOptions().setNeedsMusic(true);
        opts.getRenderOptions().setDithering(true);
        return opts;
    }

    @Override
    protected void onMyCreateResources() throws IOException {
        // ResourceManager first builds the texture list, and this loop then loads each texture
        // into the texture manager.
        ResourceManager.getInstance().loadResources(getTextureManager(), getFontManager(), getEngine().getSoundManager(), getVertexBufferObjectManager(), this);
        for (Texture texture : ResourceManager.getInstance().getmAllTextures()) {
            getTextureManager().loadTexture(texture);
        }
        new TestUtil();
        // Registered as the current instance, which is how myOnResume and the buttons reach the
        // sound.
        GameSound sound = new GameSound(this, getEngine().getSoundManager(), getEngine().getMusicManager());
        sound.initSoundForMainScreen();
        GameSound.setCurrentInstance(sound);
    }

    @Override
    protected Scene onMyCreateScene() {
        mSQLiteHelper = new SQLiteHelper(this);
        // Made current before any controller is built, so the code that runs during scene creation
        // already finds this helper.
        SQLiteHelper.setCurrentInstance(mSQLiteHelper);
        Scene scene = new LoggedScene(this);
        vunglePub = VunglePub.getInstance();
        vunglePub.init(this, "YOUR_VUNGLE_APP_ID");
        // The volume keys adjust the music stream while the board is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Pooled tiles are cleared before the new layers are made, so a restarted board starts
        // with an empty pool.
        TilesPool.clearPool();
        scm = new ScreenContentManager();
        // The scene and the buffer manager are handed to scm before initLayers builds the layers.
        scm.setMainScene(scene);
        scm.setVertexBufferObjectManager(getVertexBufferObjectManager());
        scm.initLayers();
        scene.setOnSceneTouchListener(new TouchAndMoveController());

        new HeroAnimationController();
        ManaAndPointsController manaAndPoints = new ManaAndPointsController();
        manaAndPoints.setVertexBufferObjectManager(getVertexBufferObjectManager());
        manaAndPoints.setBonusLayer(scm.getBonusLayer());
        manaAndPoints.initEmptyManaAndSkills();

        new LevelController().initLevel();
        // After initLevel, which stops the game cycle until the hero has walked in. On the base
        // layer, so the cycle pauses with the board while a popup or the tutorial freezes it.
        scm.getBaseLayer().registerUpdateHandler(TilesGameCycle.getInstance());
        return scene;
    }

    @Override
    protected void myOnResume() {
        // Added on every resume, so the display stays on while the board is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (GameSound.getCurrentInstance() != null) {
            // A sound instance is not always registered, so the loop restarts only when one
            // exists.
            GameSound.getCurrentInstance().playMainLoopSound();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs on every pause: the sound is released and the ad SDK is paused together with the
        // activity.
        GameSound.cleanUp();
        VunglePub.getInstance().onPause();
    }

    @Override
    protected SQLiteHelper getSqLiteHelper() {
        return mSQLiteHelper;
    }

    public void setBackButtonAction(Runnable action) {
        backButtonAction = action;
    }

    public Runnable getBackButtonAction() {
        return backButtonAction;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A popup or the tutorial closes on the update thread; with none open, Back returns
            // to the map, one screen up.
            if (backButtonAction != null) {
                runOnUpdateThread(backButtonAction);
            } else {
                gotoLevelMapScreen();
            }
            // Back is always consumed here, so the default handling never finishes the board
            // directly.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void gotoStartMenuScreen() {
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), StartMenuScreen.class);
        // The board finishes after starting the menu, so it does not stay behind the menu on the
        // back stack.
        startActivity(intent);
        finish();
    }

    public void gotoLevelMapScreen() {
        LevelController.getInstance().goToLevelMapScreen(GameProfile.selectedLevelAreaIndex, null);
    }

    public void rateAppButtonAction() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
    }

    @Override
    public void onSignInFailed() {
    }

    @Override
    public void onSignInSucceeded() {
        // Records that the last login action was a sign-in.
        SQLiteHelper.getCurrentInstance().insertOrUpdateValue(DbParam.DB_PARAM_LAST_LOGIN_ACTION, "signIn");
    }
}
