/*
 * Runs the level-map activity: a tall map the player drags vertically, with an icon for each area,
 * a dot for each finished level and popups to pick a level or unlock an area. Start-up goes in a
 * fixed order. Engine options come first. Then the loading-screen images are loaded at once and
 * every other image is queued. Scene creation builds the whole entity tree and shows a loading
 * screen, which feeds the queue to the texture manager a batch per frame. Open popups, the back
 * key and map dragging are coordinated through shared fields (isPopupShown, backButtonAction,
 * popupLayer, areaList). Progress, money and fame are read from and written to the database
 * through GameProfile and SQLiteHelper.
 */
package org.lorlaza.jewelroad.screens;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.opengl.GLES20;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.google.android.gms.games.Games;
import com.vungle.publisher.VunglePub;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.andengine.engine.camera.Camera;
import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.engine.options.EngineOptions;
import org.andengine.engine.options.ScreenOrientation;
import org.andengine.engine.options.resolutionpolicy.RatioResolutionPolicy;
import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier.IEntityModifierListener;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.ScaleAtModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.CameraScene;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.font.FontFactory;
import org.andengine.opengl.texture.Texture;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.util.adt.align.HorizontalAlign;
import org.andengine.util.modifier.IModifier;
import org.lorlaza.jewelroad.R;
import org.lorlaza.jewelroad.constants.IConstants;
import org.lorlaza.jewelroad.entity.LoggedScene;
import org.lorlaza.jewelroad.entity.effect.ParticleEmitter;
import org.lorlaza.jewelroad.entity.effect.ParticleUtil;
import org.lorlaza.jewelroad.entity.sprite.ScaledSprite;
import org.lorlaza.jewelroad.logic.controller.level.LevelAreaDef;
import org.lorlaza.jewelroad.logic.controller.level.LevelDef;
import org.lorlaza.jewelroad.logic.controller.level.LevelDefinition;
import org.lorlaza.jewelroad.profile.GameProfile;
import org.lorlaza.jewelroad.sound.GameSound;
import org.lorlaza.jewelroad.util.AchievementUtil;
import org.lorlaza.jewelroad.util.CustomButtonSprite;
import org.lorlaza.jewelroad.util.DbParam;
import org.lorlaza.jewelroad.util.ExceptionUtil;
import org.lorlaza.jewelroad.util.Logger;
import org.lorlaza.jewelroad.util.SQLiteHelper;
import org.lorlaza.jewelroad.util.SpriteUtil;

/**
 * Touches are handled by the touch areas registered on the scene, not by onSceneTouchEvent, which
 * always returns false.
 */
public class LevelMapScreen extends ScreenWithInterstitialBanner implements IOnSceneTouchListener, IConstants {

    private static final Logger LOG = new Logger(LevelMapScreen.class);
    // Loading screens
    protected Scene scene;
    /**
     * Set as a child scene of the main scene while textures load. It covers the map, which is
     * built but not yet textured.
     */
    protected CameraScene mLoadScreen;
    /**
     * Scaled on X from 0 to the loaded fraction of textures. Its left-centre anchor keeps the left
     * edge fixed as it grows.
     */
    private Sprite progressBar;
    protected Camera mCamera;
    // Textures loaded step by step while the loading screen is shown
    protected List<Texture> mAllTextures = new LinkedList<Texture>();
    /**
     * Parallel to mAllTextures: entry i names texture i. It is read only for log lines, so both
     * lists must always be appended together.
     */
    private List<String> mAllTextureNames = new LinkedList<String>();
    /**
     * Draw order inside bgLayer is set by init: map, then popupLayer, then the map frame, then the
     * two counters. Popups therefore sit above the map but below the frame.
     */
    private Entity bgLayer, roadLayer, popupLayer;
    /**
     * A 960 by 4140 container anchored at its bottom-left corner. It holds both background halves,
     * the area icons and the finished-level dots, so moving it scrolls all of them together.
     */
    private Entity levelMapImage;
    private Sprite levelMapBgTop, levelMapBgBottom;
    private ITextureRegion bgTopTextureRegion, bgBottomTextureRegion, loadingScreenBgTextureRegion, loadingScreenBarFrameTextureRegion, loadingScreenBarProgressTextureRegion,
            levelCompleteDot, frameTextureRegion, effectStar;
    private ITiledTextureRegion levelIconJewels, levelNumbers;
    private ITiledTextureRegion buttonUnlockTextureRegion, buttonClosedPressedTextureRegion, buttonPlayTextureRegion, buttonGetJewel;
    private Text totalPointsTopText, totalFameTopText;
    private Font fontTrebuchetBoldGold, fontTrebuchetBoldGoldSmall;
    /**
     * All three maps are keyed by area index. setIconsLocked has entries only for areas 1 to 7.
     */
    private Map<Integer, ITextureRegion> setIconsAvailable, setIconsLocked, setPopupIllos;
    private Entity unlockPopupContent;
    private ITiledTextureRegion buttonGetMoney;
    private ITextureRegion unlockPopupTextureRegion, selectLevelPopupTextureRegion, requirementsPopupTextureRegion;
    private ITextureRegion[] levelNumberIcon;
    private ITiledTextureRegion areaRequirementsRegion;
    private ITextureRegion levelIconReady, levelIconLocked, levelIconDone, levelIconDoneV, levelSelectedFrame;
    private List<Entity> currentLevelIcons;
    private ITextureRegion goldParticleRegion, blueParticleRegion;
    /**
     * Area index to the icon currently on the map for it. attachSetIcon overwrites the entry, so
     * doUnlockArea must read the old icon before building the new one.
     */
    final Map<Integer, Entity> areaList = new HashMap<Integer, Entity>();
    /**
     * True from myOnResume until onPause. The delayed music start checks it, so music does not
     * begin if the activity paused within the two-second delay.
     */
    private boolean lastActionWasResume = false;
    /**
     * Set by a touch-down on the map and cleared by the touch-up. Move events only pan the map
     * while it is set.
     */
    private boolean dragInAction = false;
    /**
     * While true, the map and the area icons ignore every touch, so only the open popup's buttons
     * respond.
     */
    private boolean isPopupShown = false;
    /**
     * Finished-level dot positions in levelMapImage's local space, keyed "area_level". Y grows
     * with the area index, so area 0 sits near the bottom of the map. For example, level 2 of area
     * 1 uses key "1_2" and is drawn at (428, 716).
     */
    private static final Map<String, float[]> finishedLevelDots;
    /**
     * Holds the close action of the popup that is open, or null when none is open. onKeyDown runs
     * it instead of leaving the screen.
     */
    private Runnable backButtonAction = null;
    static {
        finishedLevelDots = new HashMap<String, float[]>();
        finishedLevelDots.put("0_0", new float[] { 490.0f, 368.0f });
        finishedLevelDots.put("0_1", new float[] { 514.0f, 404.0f });
        finishedLevelDots.put("0_2", new float[] { 530.0f, 446.0f });
        finishedLevelDots.put("0_3", new float[] { 544.0f, 490.0f });
        finishedLevelDots.put("0_4", new float[] { 560.0f, 532.0f });
        finishedLevelDots.put("0_5", new float[] { 578.0f, 572.0f });

        finishedLevelDots.put("1_0", new float[] { 510.0f, 688.0f });
        finishedLevelDots.put("1_1", new float[] { 468.0f, 700.0f });
        finishedLevelDots.put("1_2", new float[] { 428.0f, 716.0f });
        finishedLevelDots.put("1_3", new float[] { 390.0f, 738.0f });
        finishedLevelDots.put("1_4", new float[] { 358.0f, 770.0f });
        finishedLevelDots.put("1_5", new float[] { 332.0f, 800.0f });

        finishedLevelDots.put("2_0", new float[] { 376.0f, 1028.0f });
        finishedLevelDots.put("2_1", new float[] { 412.0f, 1060.0f });
        finishedLevelDots.put("2_2", new float[] { 444.0f, 1094.0f });
        finishedLevelDots.put("2_3", new float[] { 470.0f, 1128.0f });
        finishedLevelDots.put("2_4", new float[] { 492.0f, 1166.0f });
        finishedLevelDots.put("2_5", new float[] { 512.0f, 1206.0f });

        finishedLevelDots.put("3_0", new float[] { 456.0f, 1504.0f });
        finishedLevelDots.put("3_1", new float[] { 434.0f, 1548.0f });
        finishedLevelDots.put("3_2", new float[] { 416.0f, 1592.0f });
        finishedLevelDots.put("3_3", new float[] { 400.0f, 1638.0f });
        finishedLevelDots.put("3_4", new float[] { 388.0f, 1686.0f });
        finishedLevelDots.put("3_5", new float[] { 376.0f, 1734.0f });

        finishedLevelDots.put("4_0", new float[] { 440.0f, 1962.0f });
        finishedLevelDots.put("4_1", new float[] { 480.0f, 1992.0f });
        finishedLevelDots.put("4_2", new float[] { 516.0f, 2022.0f });
        finishedLevelDots.put("4_3", new float[] { 552.0f, 2056.0f });
        finishedLevelDots.put("4_4", new float[] { 584.0f, 2092.0f });
        finishedLevelDots.put("4_5", new float[] { 612.0f, 2132.0f });

        finishedLevelDots.put("5_0", new float[] { 700.0f, 2432.0f });
        finishedLevelDots.put("5_1", new float[] { 696.0f, 2484.0f });
        finishedLevelDots.put("5_2", new float[] { 688.0f, 2534.0f });
        finishedLevelDots.put("5_3", new float[] { 678.0f, 2586.0f });
        finishedLevelDots.put("5_4", new float[] { 664.0f, 2636.0f });
        finishedLevelDots.put("5_5", new float[] { 642.0f, 2686.0f });

        finishedLevelDots.put("6_0", new float[] { 496.0f, 2958.0f });
        finishedLevelDots.put("6_1", new float[] { 474.0f, 3004.0f });
        finishedLevelDots.put("6_2", new float[] { 460.0f, 3050.0f });
        finishedLevelDots.put("6_3", new float[] { 466.0f, 3096.0f });
        finishedLevelDots.put("6_4", new float[] { 494.0f, 3136.0f });
        finishedLevelDots.put("6_5", new float[] { 528.0f, 3170.0f });

        finishedLevelDots.put("7_0", new float[] { 490.0f, 3422.0f });
        finishedLevelDots.put("7_1", new float[] { 448.0f, 3434.0f });
        finishedLevelDots.put("7_2", new float[] { 406.0f, 3454.0f });
        finishedLevelDots.put("7_3", new float[] { 368.0f, 3486.0f });
        finishedLevelDots.put("7_4", new float[] { 350.0f, 3532.0f });
        finishedLevelDots.put("7_5", new float[] { 350.0f, 3580.0f });

    }
    /**
     * onMyCreateScene replaces this instance and publishes the new one as SQLiteHelper's current
     * instance.
     */
    private SQLiteHelper mSQLiteHelper = new SQLiteHelper(this);
    private CustomButtonSprite buttonStartGame;
    private CustomButtonSprite buttonUnlockArea;
    private Entity closeButton;
    /**
     * Local offset of the finger on the map at touch-down. During a drag the map is placed at the
     * scene touch minus this offset, so the same map point stays under the finger.
     */
    float touchX, touchY;
    /**
     * Millisecond timestamps used only for the load-time log lines. prevLoaded measures the gap
     * between consecutive update frames.
     */
    protected long loadStart, loadFinish, prevLoaded;
    // Keeps track of progress when loading texture
    protected int TextureCount;
    private CustomButtonSprite buttonGetJewelForAd;
    private CustomButtonSprite buttonGetMoneyForAd;
    /**
     * The highlight frame currently shown in the choose-level popup. A tap on another available
     * level fades this one out and the new one in.
     */
    private Entity levelHighlight;
    /**
     * One highlight frame per level of the open area, matched by index. Each is parked at (-400,
     * -400) until it is selected.
     */
    private List<Entity> levelHighlights;
    /**
     * Set before this screen is built. attachSetIcon scrolls the map to the matching area and then
     * clears both fields, so the scroll happens only once.
     */
    public static Integer areaToHighlightAtStart, levelToHighlightAtStart;

    /**
     * Activity States
     **/

    protected void createLoadScreen() {
        // Built on the shared camera, so its sprites use the 960 by 1600 camera space; (480, 800)
        // is the centre.
        mLoadScreen = new CameraScene(mCamera);
        mLoadScreen.setBackgroundEnabled(true);

        // Create Loading Screen Scene
        Sprite bg = new ScaledSprite(480f, 800f, loadingScreenBgTextureRegion, getVertexBufferObjectManager(), 1f);
        // The frame is placed at the same height as the bar so the bar fills it from inside.
        Sprite barFrame = new ScaledSprite(480f, 766f, loadingScreenBarFrameTextureRegion, getVertexBufferObjectManager(), 2f);
        // The x value is half of twice the region width to the left of the centre, matching the 2f
        // passed to the sprite. So the left end of the full bar lines up under the frame. If the
        // region were 270 wide, the left edge would sit at 210.
        progressBar = new ScaledSprite(480f - loadingScreenBarProgressTextureRegion.getWidth() * 2 / 2, 766f, loadingScreenBarProgressTextureRegion,
                getVertexBufferObjectManager(), 2f);

        // Left-centre anchor: scaling X grows the bar to the right from a fixed left edge rather
        // than outward from its middle.
        progressBar.setAnchorCenter(0, .5f);
        // Starts empty; loadTextures animates it up.
        progressBar.setScaleX(0);

        // The bar is attached before the frame, so the frame is drawn over the bar's ends.
        mLoadScreen.attachChild(bg);
        mLoadScreen.attachChild(progressBar);
        mLoadScreen.attachChild(barFrame);

        // In AndEngine the three flags are modal draw, modal update and modal touch. The map is
        // still drawn below, but it gets no updates or touches until the child scene is removed.
        // The following line also stops the main scene's children from updating.
        scene.setChildScene(mLoadScreen, false, true, true);
        scene.setChildrenIgnoreUpdate(true);

    }

    /**
     * Registers a per-frame handler on the loading screen. Each frame loads up to eight queued
     * textures and moves the bar. Once the queue is done, it starts music if resuming and then
     * removes the loading screen. The caller must have run createLoadScreen first, since
     * mLoadScreen and progressBar come from there.
     */
    public void loadTextures(final boolean pResume) {

        TextureCount = -1;
        LOG.i("Echo", "Begin Load - T: " + TextureCount + " - pResume: " + pResume);
        loadStart = new Date().getTime();
        mLoadScreen.registerUpdateHandler(new IUpdateHandler() {

            @Override
            public void reset() {

            }

            @Override
            public void onUpdate(float pSecondsElapsed) {

                // Loading one batch per frame spreads the upload over frames, so the loading
                // screen keeps drawing between batches.
                TextureCount++;

                if (prevLoaded != 0) {
                    LOG.i("Echo", "Prev load: " + (new Date().getTime() - prevLoaded) + " ms.");
                }
                prevLoaded = new Date().getTime();
                // Worked case with 20 textures. Frame 1 loads 0 to 7, frame 2 loads 8 to 15 and
                // frame 3 loads 16 to 19. The inner loop keeps counting past the end, so frame 3
                // ends at 23. Frame 4 then reaches 24, which is not below 20, and takes the
                // finishing branch.
                if (TextureCount < mAllTextures.size()) {
                    mEngine.getTextureManager().loadTexture(mAllTextures.get(TextureCount));
                    LOG.i("Echo", "Loaded texture: " + (TextureCount + 1) + " of " + mAllTextures.size() + ". filename: " + mAllTextureNames.get(TextureCount));
                    // Seven more loads per frame, each bounds-checked because the count can pass
                    // the list size partway through a batch.
                    for (int i = 0; i < 7; i++) {
                        TextureCount++;
                        if (TextureCount < mAllTextures.size()) {
                            mEngine.getTextureManager().loadTexture(mAllTextures.get(TextureCount));
                            LOG.i("Echo", "Loaded texture: " + (TextureCount + 1) + " of " + mAllTextures.size() + ". filename: " + mAllTextureNames.get(TextureCount));
                        }
                    }
                    // A new bar animation starts only when the previous one has ended, so some
                    // frames skip the bar. The next animation still starts from the bar's current
                    // scale. The fraction is capped at 1 because TextureCount can run past the
                    // list size, for example 23 of 20.
                    if (progressBar.getEntityModifierCount() == 0) {
                        progressBar.registerEntityModifier(new ScaleModifier(0.3f, progressBar.getScaleX(), Math.min(((float) TextureCount / (float) mAllTextures.size()), 1f), 1f, 1f));
                    }
                } else {

                    // Level Map textures loaded, proceed with other steps

                    mLoadScreen.unregisterUpdateHandler(this);
                    // All atlases, including the two queued font atlases, are loaded at this
                    // point, so the font manager reloads its fonts now.
                    mEngine.getFontManager().onReload();

                    loadFinish = new Date().getTime();
                    LOG.i("Echo Loaded textures in " + (loadFinish - loadStart) + " ms.");

                    try {
                        // Music starts here only when the activity was resumed and a sound
                        // instance already exists. That instance is created two seconds after
                        // scene creation, so on a first start it can still be null.
                        if (GameSound.getCurrentInstance() != null && lastActionWasResume) {
                            LOG.i("levelmapsound play after textures loaded");
                            GameSound.getCurrentInstance().playLevelMapLoopSound();
                        }
                    } catch (Exception e) {
                        // A failure while starting music is logged and does not stop the loading
                        // screen from being removed.
                        ExceptionUtil.logThrowable(e, LevelMapScreen.this, SQLiteHelper.getCurrentInstance());
                    }

                    // Both branches remove the loading child scene and let the main scene's
                    // children update again. This file only calls loadTextures with false.
                    if (pResume) {
                        Log.d("Echo", "Textures Loaded, Resuming...");
                        scene.setChildrenIgnoreUpdate(false);
                        scene.back();
                    } else {
                        Log.d("Echo", "Textures Loaded, proceeding to MainMenu");
                        scene.clearChildScene();
                        scene.setChildrenIgnoreUpdate(false);
                    }
                }

            }

        });

    }

    /**
     * Game Loading
     **/

    @Override
    public Scene onMyCreateScene() {
        LOG.i("11111111111 Loading scene onMyCreateScene() start");

        if (mSQLiteHelper != null) {
        }
        // Published through the static accessor, so code that calls
        // SQLiteHelper.getCurrentInstance uses the same helper as this screen.
        mSQLiteHelper = new SQLiteHelper(this);
        SQLiteHelper.setCurrentInstance(mSQLiteHelper);

        scene = new LoggedScene(this);

        // Reuses the ad SDK instance if it was already fetched, then initialises it with this
        // activity.
        if (vunglePub == null) {
            vunglePub = VunglePub.getInstance();
        }

        LOG.i("Vungle call init!");
        vunglePub.init(this, "YOUR_VUNGLE_APP_ID");

        // The entity tree is built now, before the queued atlases reach the GPU. Sprites only hold
        // texture regions at this point, and the loading screen hides the map until the uploads
        // finish.
        init();

        Log.i("levelmapscreen", "values at start: " + areaToHighlightAtStart + "  " + levelToHighlightAtStart);
        /**
         * Make System Media/Ringer only adjust media volume
         */
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // The loading screen can only be shown once its own background atlas is on the hardware.
        // This handler checks every frame and unregisters itself on the first success, so the load
        // screen and loader start exactly once.
        scene.registerUpdateHandler(new IUpdateHandler() {

            @Override
            public void reset() {

            }

            @Override
            public void onUpdate(float pSecondsElapsed) {
                if (loadingScreenBgTextureRegion.getTexture().isLoadedToHardware()) {
                    // Unregister
                    scene.unregisterUpdateHandler(this);
                    createLoadScreen();
                    loadTextures(false);
                }
            }

        });
        LOG.i("11111111111111111  Loading scene onMyCreateScene() finish");

        // The sound object is built two seconds after the scene and stored as the current
        // instance. myOnResume and loadTextures read it from there.
        getEngine().registerUpdateHandler(new TimerHandler(2f, new ITimerCallback() {
            @Override
            public void onTimePassed(TimerHandler pTimerHandler) {
                GameSound sound = new GameSound(LevelMapScreen.this, getEngine().getSoundManager(), getEngine().getMusicManager());
                sound.initSoundForLevelMapScreen();
                GameSound.setCurrentInstance(sound);
            }
        }));

        return scene;
    }

    @Override
    protected void myOnResume() {
        // Marks the activity as resumed, so the delayed music start below and the one in
        // loadTextures are allowed to play.
        lastActionWasResume = true;
        try {
            LOG.i("levelmapsound play onResume");
            // Music starts two seconds later, and only if the activity has not paused in between.
            // onPause clears the flag.
            getEngine().registerUpdateHandler(new TimerHandler(2f, new ITimerCallback() {
                @Override
                public void onTimePassed(TimerHandler pTimerHandler) {
                    if (GameSound.getCurrentInstance() != null && lastActionWasResume) {
                        GameSound.getCurrentInstance().playLevelMapLoopSound();
                    }
                }
            }));
        } catch (Exception e) {
            LOG.e("Cannot start playing music on activity resume", e);
        }

        // Clears keep-screen-on while the map is shown, so the display may sleep here.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    }

    @Override
    protected void onMyCreateResources() throws IOException {
        // With an empty base path, every asset name in this file is a full path under the assets
        // folder, for example "gfx/levelmap/map_top.jpg".
        BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("");
        // The window background is changed on the UI thread, since the window belongs to it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getWindow().getDecorView().setBackgroundColor(Color.BLACK);
            }
        });
        LOG.i("22222222222 Loading splash screen resources");
        // The three loading-screen atlases are loaded at once with load(), not queued, because the
        // loading screen must draw before the queue is processed.
        BitmapTextureAtlas sceneBgTextureAtlas = new BitmapTextureAtlas(getTextureManager(), 960, 1600, TextureOptions.DEFAULT);
        loadingScreenBgTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(sceneBgTextureAtlas, this, "gfx/common/loading_screen_bg.png", 0, 0);
        sceneBgTextureAtlas.load();

        BitmapTextureAtlas sceneBarFrameTextureAtlas = new BitmapTextureAtlas(getTextureManager(), 280, 27, TextureOptions.DEFAULT);
        loadingScreenBarFrameTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(sceneBarFrameTextureAtlas, this, "gfx/common/loadingbar_frame.png", 0, 0);
        sceneBarFrameTextureAtlas.load();

        BitmapTextureAtlas sceneBarProgressTextureAtlas = new BitmapTextureAtlas(getTextureManager(), 270, 21, TextureOptions.DEFAULT);
        loadingScreenBarProgressTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(sceneBarProgressTextureAtlas, this, "gfx/common/loadingbar_progress.png", 0, 0);
        sceneBarProgressTextureAtlas.load();
        LOG.i("222222222222 Finished loading splash screen resources");

        // Everything else is queued here and uploaded later by loadTextures.
        loadResources();
    }

    /**
     * Most images go through load(), which only creates the region and queues its atlas, with a
     * default scale of 2. loadTiled uploads at once and is not counted by the progress bar. The
     * two font atlases are queued by hand at the end, with matching names.
     */
    protected void loadResources() throws IOException {

        LOG.i("33333333333333 Loading level map resources loadResources() start");

        // Unlocked area icons for areas 0 to 7; attachSetIcon picks one by area index.
        setIconsAvailable = new HashMap<Integer, ITextureRegion>();
        setIconsAvailable.put(0, load("gfx/levelmap/seticons/set_01.png", 166, 223, this));
        setIconsAvailable.put(1, load("gfx/levelmap/seticons/set_02.png", 166, 223, this));
        setIconsAvailable.put(2, load("gfx/levelmap/seticons/set_03.png", 166, 223, this));
        setIconsAvailable.put(3, load("gfx/levelmap/seticons/set_04.png", 166, 223, this));
        setIconsAvailable.put(4, load("gfx/levelmap/seticons/set_05.png", 166, 223, this));
        setIconsAvailable.put(5, load("gfx/levelmap/seticons/set_06.png", 166, 223, this));
        setIconsAvailable.put(6, load("gfx/levelmap/seticons/set_07.png", 166, 223, this));
        setIconsAvailable.put(7, load("gfx/levelmap/seticons/set_08.png", 166, 223, this));

        setIconsLocked = new HashMap<Integer, ITextureRegion>();
        setIconsLocked.put(1, load("gfx/levelmap/seticons/set_02_locked.png", 166, 223, this));
        setIconsLocked.put(2, load("gfx/levelmap/seticons/set_03_locked.png", 166, 223, this));
        setIconsLocked.put(3, load("gfx/levelmap/seticons/set_04_locked.png", 166, 223, this));
        setIconsLocked.put(4, load("gfx/levelmap/seticons/set_05_locked.png", 166, 223, this));
        setIconsLocked.put(5, load("gfx/levelmap/seticons/set_06_locked.png", 166, 223, this));
        setIconsLocked.put(6, load("gfx/levelmap/seticons/set_07_locked.png", 166, 223, this));
        setIconsLocked.put(7, load("gfx/levelmap/seticons/set_08_locked.png", 166, 223, this));

        // Area pictures shown at the top of both popups, keyed by area index.
        setPopupIllos = new HashMap<Integer, ITextureRegion>();
        setPopupIllos.put(0, load("gfx/levelmap/seticons/illo_set01.png", 176, 218, this));
        setPopupIllos.put(1, load("gfx/levelmap/seticons/illo_set02.png", 176, 218, this));
        setPopupIllos.put(2, load("gfx/levelmap/seticons/illo_set03.png", 176, 218, this));
        setPopupIllos.put(3, load("gfx/levelmap/seticons/illo_set04.png", 176, 218, this));
        setPopupIllos.put(4, load("gfx/levelmap/seticons/illo_set05.png", 176, 218, this));
        setPopupIllos.put(5, load("gfx/levelmap/seticons/illo_set06.png", 176, 218, this));
        setPopupIllos.put(6, load("gfx/levelmap/seticons/illo_set07.png", 176, 218, this));
        setPopupIllos.put(7, load("gfx/levelmap/seticons/illo_set08.png", 176, 218, this));

        // The two halves of the 4140-unit-tall map, each 2070 tall; init stacks the top one at y
        // 2070.
        bgTopTextureRegion = load("gfx/levelmap/map_top.jpg", 960, 2070, this);
        bgBottomTextureRegion = load("gfx/levelmap/map_bottom.jpg", 960, 2070, this);
        goldParticleRegion = load("gfx/particle_gold.png", 25, 25, this);
        blueParticleRegion = load("gfx/particle.png", 25, 25, this);
        unlockPopupTextureRegion = load("gfx/levelmap/popup_unlock_bg.png", 960, 1600, this, 1f);
        requirementsPopupTextureRegion = load("gfx/levelmap/popup_requirements_bg.png", 480, 800, this);
        // Four tiles, one per row: 0 when neither cost is met, 1 when only money is met, 2 when
        // only fame is met, 3 when both are met. constructUnlockPopupContent picks by that rule.
        areaRequirementsRegion = loadTiled("gfx/levelmap/requirements.png", 620, 664, 1, 4, this, 1f);
        // Two-tile buttons: tile 0 is drawn normally, and tile 1 is passed for both the pressed
        // and the disabled state.
        buttonClosedPressedTextureRegion = loadTiled("gfx/common/btn_x.png", 220, 110, 2, 1, this, 1f);
        buttonUnlockTextureRegion = loadTiled("gfx/levelmap/btn_unlock.png", 620, 130, 2, 1, this, 1f);

        levelNumberIcon = new ITextureRegion[6];
        for (int i = 0; i < 6; i++) {
            levelNumberIcon[i] = load("gfx/levelmap/level_" + (i + 1) + ".png", 100, 106, this);
        }

        levelIconDone = load("gfx/levelmap/level_done.png", 100, 106, this);
        levelIconDoneV = load("gfx/levelmap/level_done_v.png", 100, 106, this);
        levelIconLocked = load("gfx/levelmap/level_locked.png", 100, 106, this);
        levelIconReady = load("gfx/levelmap/level_ready.png", 100, 106, this);
        levelSelectedFrame = load("gfx/levelmap/level_selected.png", 232, 232, this, 1f);
        selectLevelPopupTextureRegion = load("gfx/levelmap/popup_level_select_bg.png", 960, 1600, this, 1f);
        buttonPlayTextureRegion = loadTiled("gfx/levelmap/btn_play.png", 620, 130, 2, 1, this, 1f);
        levelCompleteDot = load("gfx/levelmap/lvl_complete.png", 20, 20, this);
        frameTextureRegion = load("gfx/levelmap/map_frame.png", 960, 1600, this, 1f);
        // Ten tiles: 0 locked, 1 ready, 4 finished without jewels, 9 ready without jewels. The
        // rest show a finished level by jewels earned, through getLevelFinishedIcon.
        levelIconJewels = loadTiled("gfx/levelmap/level_btn.png", 1160, 464, 5, 2, this, 1f);

        // Twelve tiles in two rows. Row one (0 to 5) gives the level numbers on the icons, and row
        // two (6 to 11) gives the numbers inside the highlight frame.
        levelNumbers = loadTiled("gfx/levelmap/numbers.png", 1392, 464, 6, 2, this, 1f);
        effectStar = load("gfx/effects/skill_effect.png", 194, 194, this);
        buttonGetJewel = loadTiled("gfx/levelmap/btn_get_jewell.png", 548, 224, 2, 1, this, 1f);
        // Fourteen tiles, two per area for areas 1 to 7. The money-for-video button uses tile
        // (areaIndex - 1) * 2 and the next one, so area 3 uses tiles 4 and 5.
        buttonGetMoney = loadTiled("gfx/levelmap/btn_get_money.png", 548, 1568, 2, 7, this, 1f);

        // Separate atlases so each font size has its own glyph space. Both are queued below, so
        // they are uploaded with the map images.
        BitmapTextureAtlas fontTrebuchetTexture = new BitmapTextureAtlas(getTextureManager(), 256, 256, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        BitmapTextureAtlas fontTrebuchetTexture2 = new BitmapTextureAtlas(getTextureManager(), 256, 256, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        fontTrebuchetBoldGold = FontFactory.createFromAsset(getFontManager(), fontTrebuchetTexture, getAssets(), "fonts/Trebuchet_MS_bold.ttf", 50f, true, Color.rgb(243, 180, 58));
        fontTrebuchetBoldGoldSmall = FontFactory.createFromAsset(getFontManager(), fontTrebuchetTexture2, getAssets(), "fonts/Trebuchet_MS_bold.ttf", 42f, true, Color.rgb(255, 204, 82));

        // Added after all load() calls, so the fonts are the last textures loadTextures uploads.
        mAllTextures.add(fontTrebuchetTexture);
        mAllTextures.add(fontTrebuchetTexture2);

        // TEXTURE NAMES NOT FILE NAMES
        mAllTextureNames.add("font1");
        mAllTextureNames.add("font2");

        // Fonts are registered with the manager now; loadTextures later calls onReload once their
        // atlases are on the GPU.
        getFontManager().loadFont(this.fontTrebuchetBoldGold);
        getFontManager().loadFont(this.fontTrebuchetBoldGoldSmall);
        LOG.i("33333333333333333 Loading level map resources loadResources() finish");
    }

    /**
     * Places a star sprite at the given point on the given layer. It starts fully transparent at
     * the given scale, and ParticleUtil's modifier animates it.
     */
    public void showStarRotationEffect(float duration, float scale, float x, float y, IEntity layer) {
        final Sprite effectSkill = new ScaledSprite(0, 0, effectStar, getVertexBufferObjectManager());
        effectSkill.setPosition(x, y);
        effectSkill.setAlpha(0f);
        effectSkill.setScale(scale);
        layer.attachChild(effectSkill);

        effectSkill.registerEntityModifier(ParticleUtil.getEffectStarRotationModifier(effectSkill, duration, scale, false));
    }

    /**
     * Builds the map screen's entity tree in draw order. It also registers the map as a touch area
     * last, after the area icons added by renderLevelAreas.
     */
    private void init() {
        bgLayer = new Entity();
        scene.attachChild(bgLayer);

        levelMapImage = new Entity(0, 0, 960f, 4140f) {
            // A short history of local touch positions, shifted on every event. The glide after
            // touch-up uses the newest two.
            float lastX1, lastY1, lastX2, lastY2, lastX3, lastY3;

            @Override
            public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
                // A popup blocks map dragging. Touches above or below the 1600-unit camera height
                // are also ignored.
                if (isPopupShown) {
                    return false;
                }

                if (pSceneTouchEvent.getY() < 0) {
                    return false;
                }
                if (pSceneTouchEvent.getY() > 1600f) {
                    return false;
                }

                lastX3 = lastX2;
                lastX2 = lastX1;
                lastX1 = pTouchAreaLocalX;

                lastY3 = lastY2;
                lastY2 = lastY1;
                lastY1 = pTouchAreaLocalY;

                // Down starts a drag and stores the finger's offset into the map.
                if (pSceneTouchEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    dragInAction = true;
                    touchX = pTouchAreaLocalX;
                    touchY = pTouchAreaLocalY;
                } else if (pSceneTouchEvent.getAction() == MotionEvent.ACTION_UP) {
                    // The glide speed comes from the difference between the last two local touch
                    // positions seen before the touch-up.
                    final float lastDeltaX = lastX1 - lastX2;
                    final float lastDeltaY = lastY1 - lastY2;
                    final Entity mapImage = this;
                    // Let the map glide on after the finger is lifted
                    registerEntityModifier(new DelayModifier(0.5f) {
                        @Override
                        protected void onManagedUpdate(float pSecondsElapsed, IEntity pEntity) {
                            float percentage = getSecondsElapsed() / getDuration();
                            final float newX = mapImage.getX() - lastDeltaX * (1f - percentage) / 2f;
                            final float newY = mapImage.getY() - lastDeltaY * (1f - percentage) / 2f;

                            // The empty branches are the out-of-bounds cases. Since the map is
                            // exactly as wide as the camera, x must stay 0. y must stay between
                            // 1600 - 4140 = -2540 and 0. Any step that would leave those bounds
                            // ends the glide.
                            if (newX > 0) {
                            } else if (newX + 960f < 960f) {
                            } else if (newY > 0) {
                            } else if (newY + 4140f < 1600f) {
                            } else {
                                mapImage.setX(newX);
                                mapImage.setY(newY);
                                return;
                            }

                            // The clear is posted to the update thread, so it runs outside this
                            // modifier's own update pass.
                            getEngine().runOnUpdateThread(new Runnable() {

                                @Override
                                public void run() {
                                    mapImage.clearEntityModifiers();

                                }
                            });
                        }
                    });
                    dragInAction = false;
                } else if (pSceneTouchEvent.getAction() == MotionEvent.ACTION_MOVE) {
                    // Only a drag that began with a down on the map moves it.
                    if (dragInAction) {
                        // A position that breaks a bound leaves that axis where it was rather than
                        // snapping to the edge. The other axis can still move, and x can only ever
                        // hold 0.
                        float newX = pSceneTouchEvent.getX() - touchX;
                        if (newX > 0) {
                        } else if (newX + 960f < 960f) {
                        } else {
                            setX(newX);
                        }

                        float newY = pSceneTouchEvent.getY() - touchY;
                        if (newY > 0) {
                        } else if (newY + 4140f < 1600f) {
                        } else {
                            setY(newY);
                        }
                    }
                }
                // The event is never consumed here, so other touch areas under the finger still
                // receive it.
                return false;
            }
        };
        // With a bottom-left anchor, y 0 shows the bottom of the map and y -2540 shows its top.
        levelMapImage.setAnchorCenter(0f, 0f);
        bgLayer.attachChild(levelMapImage);

        // The top half is placed 2070 up, directly on top of the bottom half, which starts at 0.
        levelMapBgTop = new ScaledSprite(0, 2070f, bgTopTextureRegion, getVertexBufferObjectManager(), textureScales.get(bgTopTextureRegion));
        levelMapBgBottom = new ScaledSprite(0, 0, bgBottomTextureRegion, getVertexBufferObjectManager());
        levelMapBgTop.setAnchorCenter(0f, 0f);
        levelMapBgBottom.setAnchorCenter(0f, 0f);

        levelMapImage.attachChild(levelMapBgTop);
        levelMapImage.attachChild(levelMapBgBottom);

        roadLayer = new Entity();

        // Area icons and dots are attached to the map before the popup layer is created, so popups
        // always draw above them.
        renderLevelAreas();
        // With binding on, the area that got the touch-down keeps getting move and up events even
        // after the finger leaves it. The map drag and the tap checks on icons rely on this.
        scene.setTouchAreaBindingOnActionDownEnabled(true);
        scene.setTouchAreaBindingOnActionMoveEnabled(true);
        popupLayer = new Entity();
        bgLayer.attachChild(popupLayer);

        // Attached after popupLayer, so this frame image draws over popups too.
        Sprite mapFrame = new ScaledSprite(0, 0, frameTextureRegion, getVertexBufferObjectManager(), textureScales.get(frameTextureRegion));
        mapFrame.setAnchorCenter(0, 0);
        bgLayer.attachChild(mapFrame);

        attachFameAndMoneyValues();

        // The same SpriteUtil call is used with 0 then 1 to show content, and with 1 then 0 plus a
        // follow-up action when closing popups. Here it shows the whole background layer over 0.3
        // s.
        SpriteUtil.revealEntityAndChildren(0.3f, 0f, 1f, bgLayer, null);
        scene.registerTouchArea(levelMapImage);

    }

    private void attachFameAndMoneyValues() {
        // Fame is refreshed before getTotalFame is read for the counter below.
        GameProfile.refreshTotalFame(mSQLiteHelper);

        // The 10 is the text's character capacity. Later setText calls on this counter must fit in
        // 10 characters, and the fame counter beside it holds at most 5.
        totalPointsTopText = new Text(660f, 1500f, fontTrebuchetBoldGold, "" + GameProfile.getTotalAchievedPoints(mSQLiteHelper), 10, this
                .getVertexBufferObjectManager());
        // Plain alpha blending is set on both counters.
        totalPointsTopText.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        bgLayer.attachChild(totalPointsTopText);

        totalFameTopText = new Text(300f, 1500f, fontTrebuchetBoldGold, "" + GameProfile.getTotalFame(mSQLiteHelper), 5, this.getVertexBufferObjectManager());
        totalFameTopText.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        bgLayer.attachChild(totalFameTopText);
        // Checked each time the map is built, so a player already past 100000 points gets the
        // achievement on the next visit.
        if (GameProfile.getTotalAchievedPoints(mSQLiteHelper) >= 100000) {
            AchievementUtil.unlockAchievement(this, R.string.achievement_the_pile_of_gold, getGameHelper().getApiClient());
        }
    }

    /**
     * Chooses locked or unlocked icons, and whether dots are drawn, for every area in definition
     * order. Worked case with last unlocked area 2: area 3 fails the last test (2 + 1 < 3 is
     * false) and gets a locked icon with dots. Area 5, whose unfinished previous area is 4, passes
     * every test (3 < 5) and gets a locked icon without dots.
     */
    private void renderLevelAreas() {
        int areaIndex = 0;
        for (final LevelAreaDef levelArea : LevelDefinition.getLevels()) {
            final int areaIndexFinal = areaIndex;
            Integer lastUnlockedArea = GameProfile.getLastUnlockedAreaIndex(mSQLiteHelper);
            // An area with no previous area skips this branch, so the first area always gets dots
            // and an icon decided by the last-unlocked index.
            if (!isAreaCompleted(areaIndexFinal) && levelArea.getPreviousLevelAreaIndex() != null && !isAreaCompleted(levelArea.getPreviousLevelAreaIndex())
                    && lastUnlockedArea + 1 < areaIndexFinal) {
                attachSetIcon(areaIndexFinal, false);
            } else {
                // Areas up to and including the last unlocked index get the unlocked icon.
                if (lastUnlockedArea < areaIndexFinal) {
                    attachSetIcon(areaIndexFinal, false);
                } else {
                    attachSetIcon(areaIndexFinal, true);

                }
                attachFinishedLevelDots(areaIndexFinal);
            }
            areaIndex++;
        }

    }

    private void attachFinishedLevelDots(int areaIndex) {
        // The keys of this map are the indexes of finished levels; the values are not used here.
        Map<Integer, Integer[]> finishedLevelsForArea = GameProfile.getAllFinishedLevelsForArea(areaIndex, mSQLiteHelper);
        int levelIndex = 0;
        // One dot per finished level. For example, with levels 0 and 1 of area 2 finished, dots go
        // to (376, 1028) and (412, 1060).
        for (LevelDef level : LevelDefinition.getLevels()[areaIndex].getAreaLevels()) {
            boolean levelFinished = finishedLevelsForArea.keySet().contains(levelIndex);

            if (levelFinished) {
                Sprite levelFinishedDot = new ScaledSprite(0, 0, levelCompleteDot, getVertexBufferObjectManager());
                float[] xy = finishedLevelDots.get(areaIndex + "_" + levelIndex);
                levelFinishedDot.setPosition(xy[0], xy[1]);
                levelMapImage.attachChild(levelFinishedDot);
            }
            levelIndex++;
        }

    }

    /**
     * Builds an area icon at the area's map coordinates. A short tap makes it pulse and then opens
     * the level popup (unlocked) or the unlock popup (locked). Affordable locked areas get
     * sparkles. The icon is recorded in areaList and registered for touches, and the map may be
     * scrolled to it at start.
     */
    private void attachSetIcon(final int areaIndex, final boolean isUnlocked) {
        final LevelAreaDef levelArea = LevelDefinition.getLevels()[areaIndex];
        ITextureRegion areaIconRegion;
        if (isUnlocked) {
            // Picks the unlocked or locked image by area index from the maps filled in
            // loadResources.
            areaIconRegion = setIconsAvailable.get(areaIndex);
        } else {
            areaIconRegion = setIconsLocked.get(areaIndex);
        }
        final Entity levelAreaIcon = new ScaledSprite(levelArea.getLevelMapCoords()[0], levelArea.getLevelMapCoords()[1], areaIconRegion, getVertexBufferObjectManager()) {
            // -100 marks that no touch-down has been recorded yet.
            float lastTouchDownX = -100;
            float lastTouchDownY = -100;

            @Override
            public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
                // Taps are handled only for areas 0 to 7, the range the image maps and dot table
                // cover.
                if (areaIndex <= 7) {
                    if (isPopupShown) {
                        return false;
                    }
                    if (pSceneTouchEvent.getY() < 0) {

                        return false;
                    }
                    if (pSceneTouchEvent.getY() > 1600f) {
                        return false;

                    }
                    if (pSceneTouchEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        lastTouchDownX = pSceneTouchEvent.getX();
                        lastTouchDownY = pSceneTouchEvent.getY();
                    } else if (pSceneTouchEvent.getAction() == MotionEvent.ACTION_UP) {
                        float upX = pSceneTouchEvent.getX();
                        float upY = pSceneTouchEvent.getY();

                        // Ignore the release when the finger was dragging the map
                        if (Math.abs(upX - lastTouchDownX) > 20) {
                            return false;
                        }
                        if (Math.abs(upY - lastTouchDownY) > 20) {
                            return false;
                        }

                        // The start point is reset after each tap, so an up without a new down is
                        // measured from -100 and ignored.
                        lastTouchDownX = -100;
                        lastTouchDownY = -100;
                        // Uses the icon stored in areaList rather than this sprite, so the pulse
                        // plays on whichever icon is current for the area.
                        Entity thisEntity = areaList.get(areaIndex);

                        // Grows to 1.2 over 0.1 s and shrinks back over 0.1 s, both around the
                        // icon's centre. The popup opens only when the shrink ends.
                        thisEntity.registerEntityModifier(new SequenceEntityModifier(new ScaleAtModifier(0.1f, 1, 1.2f, 0.5f, 0.5f), new ScaleAtModifier(0.1f, 1.2f, 1, 0.5f,
                                0.5f, new IEntityModifierListener() {

                                    @Override
                                    public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {

                                    }

                                    @Override
                                    public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                                        Integer lastUnlockedArea = GameProfile.getLastUnlockedAreaIndex(mSQLiteHelper);
                                        // isUnlocked is fixed when the icon is built. Unlocking an
                                        // area builds a new icon with true instead of changing
                                        // this one.
                                        if (isUnlocked) {
                                            showLevelAreaPopup(areaIndex, null);
                                        } else {
                                            showUnlockAreaPopup(areaIndex);
                                        }
                                    }
                                })));
                    }
                }
                return false;
            }

        };
        // A vertical anchor slightly below centre shifts the icon's image up a little relative to
        // the area coordinates.
        levelAreaIcon.setAnchorCenterY(0.45f);

        // Replaces any earlier icon for this area in the map.
        areaList.put(areaIndex, levelAreaIcon);
        if (!isUnlocked) {
            Integer totalMoney = GameProfile.getTotalAchievedPoints(mSQLiteHelper);
            Integer totalFame = GameProfile.getTotalFame(mSQLiteHelper);

            boolean enoughMoney = levelArea.getCostMoneyToUnlock() <= totalMoney;
            boolean enoughFame = levelArea.getCostFameToUnlock() <= totalFame;
            // A locked area the player can already afford gets gold sparkles, the same
            // money-and-fame test the unlock popup uses.
            if (enoughFame && enoughMoney) {
                final Entity emitterEntity = new Entity();
                levelAreaIcon.attachChild(emitterEntity);

                // The loop delay of 0.2 to 0.6 s is drawn once when the icon is built. The emitter
                // value of 0.6 to 1.0 is drawn again each time the delay starts, and each start
                // fires a new emitter.
                emitterEntity.registerEntityModifier(new LoopEntityModifier(new DelayModifier(0.2f + 0.1f * (new Random().nextInt(5)), new IEntityModifierListener() {

                    @Override
                    public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
                        LOG.i("emittermod!");
                        new ParticleEmitter(1, 30, 0.6f + 0.1F * (new Random().nextInt(5)), levelAreaIcon.getWidth() / 2, 60, 0.7f, goldParticleRegion, getEngine(), emitterEntity)
                                .start();
                    }

                    @Override
                    public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                    }
                })));
            }
        }

        levelMapImage.attachChild(levelAreaIcon);

        // Every icon is a touch area; the tap checks inside the icon decide whether a touch does
        // anything.
        scene.registerTouchArea(levelAreaIcon);

        // Centres the camera on the requested area by moving the map. Since the map is
        // camera-wide, x always ends at 0. y is kept between -2540 and 0. An area at y 3500 gives
        // 800 - 3500 = -2700, which is pushed to -2540; an area at y 300 gives 500, which is
        // pushed to 0.
        if (areaToHighlightAtStart != null) {
            if (areaIndex == areaToHighlightAtStart) {
                float newX = 480f - levelArea.getLevelMapCoords()[0];
                if (newX > 0) {
                    newX = 0;
                } else if (newX + 960f < 960f) {
                    newX = 0;
                }

                float newY = 800f - levelArea.getLevelMapCoords()[1];
                if (newY > 0) {
                    newY = 0;
                } else if (newY + 4140f < 1600f) {
                    newY = -4140f + 1600f;
                }

                levelMapImage.setPosition(newX, newY);
                areaToHighlightAtStart = null;
                levelToHighlightAtStart = null;
            }
        }

    }

    /**
     * Opens the unlock popup for an area. It blocks map touches, picks a background by
     * affordability and position, sets the back-key action and adds the content from
     * constructUnlockPopupContent.
     */
    private void showUnlockAreaPopup(final int areaIndex) {
        // If the last login action stored in the database is "signIn" (written by
        // onSignInSucceeded), the games client is reconnected before the popup.
        if ("signIn".equals(SQLiteHelper.getCurrentInstance().queryData().get(DbParam.DB_PARAM_LAST_LOGIN_ACTION))) {
            getGameHelper().reconnectClient();
        }

        // The map stops taking touches and the popup flag goes up; the close paths undo both.
        scene.unregisterTouchArea(levelMapImage);
        isPopupShown = true;

        LevelAreaDef area = LevelDefinition.getLevels()[areaIndex];

        Integer totalMoney = GameProfile.getTotalAchievedPoints(mSQLiteHelper);
        Integer totalFame = GameProfile.getTotalFame(mSQLiteHelper);

        boolean enoughMoney = area.getCostMoneyToUnlock() <= totalMoney;
        boolean enoughFame = area.getCostFameToUnlock() <= totalFame;

        Sprite popupBg;
        // Affordable areas get the unlock background. Otherwise, an area more than one past the
        // last unlocked gets the choose-level background, and the next area in line gets the
        // requirements background.
        if (enoughFame && enoughMoney) {
            popupBg = getUnlockAreaBgSprite();
        } else {
            if (areaIndex > GameProfile.getLastUnlockedAreaIndex(mSQLiteHelper) + 1) {
                popupBg = getChooseLevelBgSprite();
            } else {
                popupBg = getRequirementsAreaBgSprite();
            }
        }
        popupBg.setAnchorCenter(0, 0);
        popupLayer.attachChild(popupBg);
        // ---- Background

        Sprite popupIllo = new ScaledSprite(480f, 1160, setPopupIllos.get(areaIndex), getVertexBufferObjectManager());
        popupLayer.attachChild(popupIllo);

        // The isPopupShown guard makes this close run at most once, whether it comes from the back
        // key or from the end of the X button's fade.
        final Runnable closeButtonAction = new Runnable() {

            @Override
            public void run() {
                if (!isPopupShown) return;
                if (buttonUnlockArea != null) {
                    scene.unregisterTouchArea(buttonUnlockArea);
                }
                scene.unregisterTouchArea(closeButton);
                scene.registerTouchArea(levelMapImage);
                closeUnlockAreaPopup();
                backButtonAction = null;

            }

        };
        backButtonAction = closeButtonAction;

        // Disabled state reuses the pressed tile. The position set just after the constructor
        // replaces the one given here.
        closeButton = new CustomButtonSprite(720f, 1020, textureScales.get(buttonClosedPressedTextureRegion), buttonClosedPressedTextureRegion.getTextureRegion(0),
                buttonClosedPressedTextureRegion.getTextureRegion(1), buttonClosedPressedTextureRegion.getTextureRegion(1), this.getVertexBufferObjectManager(),
                new CustomButtonSprite.OnClickListener() {
                    @Override
                    public void onClick(final CustomButtonSprite pButtonSprite, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
                        // The popup fades out first; the close action runs when the fade ends.
                        SpriteUtil.revealEntityAndChildren(0.3f, 1f, 0f, popupLayer, closeButtonAction);
                    }
                });
        closeButton.setPosition(782, 1094);
        popupLayer.attachChild(closeButton);

        scene.registerTouchArea(closeButton);

        // The content is kept in a field, so reloadAreaPopupContent can rebuild it after a reward.
        unlockPopupContent = constructUnlockPopupContent(areaIndex);

        popupLayer.attachChild(unlockPopupContent);

        SpriteUtil.revealEntityAndChildren(0.3f, 0f, 1f, popupLayer, null);
    }

    /**
     * Builds the unlock popup's body in one of three forms. An area beyond the next in line gets
     * only a warning. An affordable area gets an unlock button. Otherwise two reward-video buttons
     * appear with a text on what is missing. In every form the money and fame costs are shown.
     */
    private Entity constructUnlockPopupContent(final int areaIndex) {
        Entity contentContainer = new Entity();

        LevelAreaDef area = LevelDefinition.getLevels()[areaIndex];

        Integer totalMoney = GameProfile.getTotalAchievedPoints(mSQLiteHelper);
        Integer totalFame = GameProfile.getTotalFame(mSQLiteHelper);

        boolean enoughMoney = area.getCostMoneyToUnlock() <= totalMoney;
        boolean enoughFame = area.getCostFameToUnlock() <= totalFame;
        // scale requirements block

        if (areaIndex > GameProfile.getLastUnlockedAreaIndex(mSQLiteHelper) + 1) {
            Text warningText = new Text(480f, 770, fontTrebuchetBoldGoldSmall, "Unlock previous land first!", new TextOptions(HorizontalAlign.CENTER),
                    this.getVertexBufferObjectManager());
            contentContainer.attachChild(warningText);

            Entity requirements;
            LOG.i("scale requirements");
            // The requirements tile follows the popup's four-tile rule: 3 both, 2 fame only, 1
            // money only, 0 neither.
            if (enoughMoney && enoughFame) {
                requirements = new ScaledSprite(480f, 940, areaRequirementsRegion.getTextureRegion(3), getVertexBufferObjectManager(), textureScales.get(areaRequirementsRegion));
            } else if (enoughFame) {
                requirements = new ScaledSprite(480f, 940, areaRequirementsRegion.getTextureRegion(2), getVertexBufferObjectManager(), textureScales.get(areaRequirementsRegion));
            } else if (enoughMoney) {
                requirements = new ScaledSprite(480f, 940, areaRequirementsRegion.getTextureRegion(1), getVertexBufferObjectManager(), textureScales.get(areaRequirementsRegion));
            } else {
                requirements = new ScaledSprite(480f, 940, areaRequirementsRegion.getTextureRegion(0), getVertexBufferObjectManager(), textureScales.get(areaRequirementsRegion));
            }
            contentContainer.attachChild(requirements);

        } else {
            if (enoughMoney && enoughFame) {
                Entity requirements = new ScaledSprite(480f, 940, areaRequirementsRegion.getTextureRegion(3), getVertexBufferObjectManager(),
                        textureScales.get(areaRequirementsRegion));
                contentContainer.attachChild(requirements);

                // Registered as a touch area here; the close action and closeUnlockAreaPopup
                // unregister it.
                buttonUnlockArea = new CustomButtonSprite(480f, 760, textureScales.get(buttonUnlockTextureRegion), buttonUnlockTextureRegion.getTextureRegion(0),
                        buttonUnlockTextureRegion.getTextureRegion(1), buttonUnlockTextureRegion.getTextureRegion(1), this.getVertexBufferObjectManager(),
                        new CustomButtonSprite.OnClickListener() {
                            @Override
                            public void onClick(final CustomButtonSprite pButtonSprite, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
                                // The popup closes before unlocking. Map touches come back only
                                // after the unlock animations finish, through the runnable passed
                                // to doUnlockArea.
                                closeUnlockAreaPopup();
                                backButtonAction = null;

                                doUnlockArea(areaIndex, new Runnable() {
                                    @Override
                                    public void run() {
                                        scene.registerTouchArea(levelMapImage);
                                    }
                                });

                            }
                        });
                buttonUnlockArea.setEnabled(true);
                contentContainer.attachChild(buttonUnlockArea);
                scene.registerTouchArea(buttonUnlockArea);

            } else {
                // Reward button for jewels. One callback reopens the popup with fresh numbers; the
                // other adds one to the stored count of fame earned from videos and animates the
                // fame counter. When each runs is decided by displayInterstitial.
                buttonGetJewelForAd = new CustomButtonSprite(340, 450, textureScales.get(buttonGetJewel), buttonGetJewel.getTextureRegion(0),
                        buttonGetJewel.getTextureRegion(1), buttonGetJewel.getTextureRegion(1), this.getVertexBufferObjectManager(), new CustomButtonSprite.OnClickListener() {
                    @Override
                    public void onClick(final CustomButtonSprite pButtonSprite, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
                        displayInterstitial(new Runnable() {
                            @Override
                            public void run() {
                                reloadAreaPopupContent(areaIndex);

                            }
                        }, new Runnable() {
                            @Override
                            public void run() {
                                int totalVideoFame = SQLiteHelper.getCurrentInstance().getNotNullIntegerValue(DbParam.FAME_EARNED_FOR_VIDEOS, 0);

                                // The stored count is read with a default of 0 and written back as
                                // text.
                                totalVideoFame++;
                                SQLiteHelper.getCurrentInstance().insertOrUpdateValue(DbParam.FAME_EARNED_FOR_VIDEOS, String.valueOf(totalVideoFame));
                                refreshMoneyAndFame(false, true, 0);

                            }
                        }, null, null, "Jewel");

                    }
                });
                // The money reward is a tenth of the area's cost, fixed when the popup is built.
                // With a cost of 5000 and 12000 points, the stored total becomes 12500 when the
                // reward is granted. The leaderboard total grows by the same 500.
                final int newTotalMoney = GameProfile.getTotalAchievedPoints(SQLiteHelper.getCurrentInstance()) + LevelDefinition.getLevels()[areaIndex].getCostMoneyToUnlock() / 10;
                final int leaderboardTotalMoneyNew = SQLiteHelper.getCurrentInstance().getNotNullIntegerValue(DbParam.TOTAL_MONEY_LEADERBOARD,0) + LevelDefinition.getLevels()[areaIndex].getCostMoneyToUnlock() / 10;
                // Picks the two tiles of this area's money button, (areaIndex - 1) * 2 and the
                // next one. Area 1 uses tiles 0 and 1.
                buttonGetMoneyForAd = new CustomButtonSprite(620, 450, textureScales.get(buttonGetMoney), buttonGetMoney.getTextureRegion((areaIndex - 1) * 2),
                        buttonGetMoney.getTextureRegion((areaIndex - 1) * 2 + 1), buttonGetMoney.getTextureRegion((areaIndex - 1) * 2 + 1), this.getVertexBufferObjectManager(),
                        new CustomButtonSprite.OnClickListener() {
                            @Override
                            public void onClick(final CustomButtonSprite pButtonSprite, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
                                displayInterstitial(new Runnable() {
                                    @Override
                                    public void run() {
                                        reloadAreaPopupContent(areaIndex);

                                    }
                                }, new Runnable() {
                                    @Override
                                    public void run() {
                                        // The new total is saved before the counter animation,
                                        // which reads the stored value at its peak.
                                        GameProfile.setTotalAchievedPoints(newTotalMoney, SQLiteHelper.getCurrentInstance());
                                        refreshMoneyAndFame(true, false, newTotalMoney);
                                        SQLiteHelper.getCurrentInstance().insertOrUpdateValue(DbParam.TOTAL_MONEY_LEADERBOARD, String.valueOf(leaderboardTotalMoneyNew));
                                        // A leaderboard submit failure is logged and does not undo
                                        // the points already saved.
                                        try {
                                            Games.Leaderboards.submitScore(
                                                    getGameHelper().getApiClient(),
                                                    getResources().getString(R.string.leaderboard_high_score),
                                                    leaderboardTotalMoneyNew);

                                        } catch (Exception e) {
                                            LOG.e("Something went wrong when trying to submit to leaderboard", e);
                                        }
                                    }
                                }, null, null, "Money");

                            }
                        });
                // Both reward buttons start disabled when no ad is ready. The ad listener below
                // can enable them later.
                if (!vunglePub.isAdPlayable()) {
                    buttonGetJewelForAd.setEnabled(false);
                    buttonGetMoneyForAd.setEnabled(false);

                }
                // Replaces the ad SDK's listeners each time this popup is built. The first
                // runnable reloads the popup, the second enables both buttons and the third
                // disables them. createVungleEventListener decides when each runs.
                vunglePub.setEventListeners(createVungleEventListener(new Runnable() {
                    @Override
                    public void run() {
                        reloadAreaPopupContent(areaIndex);
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        buttonGetMoneyForAd.setEnabled(true);
                        buttonGetJewelForAd.setEnabled(true);
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        buttonGetMoneyForAd.setEnabled(false);
                        buttonGetJewelForAd.setEnabled(false);
                    }
                }));
                contentContainer.attachChild(buttonGetJewelForAd);
                contentContainer.attachChild(buttonGetMoneyForAd);
                // Both buttons are unregistered by closeUnlockAreaPopup.
                scene.registerTouchArea(buttonGetJewelForAd);
                scene.registerTouchArea(buttonGetMoneyForAd);

                // Only money is missing here, since both met was handled above; the tile and the
                // text match that.
                if (enoughFame) {
                    Entity requirements = new ScaledSprite(480f, 940, areaRequirementsRegion.getTextureRegion(2), getVertexBufferObjectManager(), textureScales.get(areaRequirementsRegion));
                    contentContainer.attachChild(requirements);
                    Text warningText = new Text(480f, 700, fontTrebuchetBoldGoldSmall, "Not enough Money.\nReplay levels or\n\nWatch Video to get more.", new TextOptions(HorizontalAlign.CENTER),
                            this.getVertexBufferObjectManager());
                    contentContainer.attachChild(warningText);

                } else if (enoughMoney) {
                    Entity requirements = new ScaledSprite(480f, 940, areaRequirementsRegion.getTextureRegion(1), getVertexBufferObjectManager(), textureScales.get(areaRequirementsRegion));
                    contentContainer.attachChild(requirements);
                    Text warningText = new Text(480f, 700, fontTrebuchetBoldGoldSmall, "Not enough Jewels.\nReplay levels or\n\n\nWatch Video to get more.", new TextOptions(HorizontalAlign.CENTER),
                            this.getVertexBufferObjectManager());

                    contentContainer.attachChild(warningText);

                } else {
                    Entity requirements = new ScaledSprite(480f, 940, areaRequirementsRegion.getTextureRegion(0), getVertexBufferObjectManager(), textureScales.get(areaRequirementsRegion));
                    contentContainer.attachChild(requirements);

                    Text warningText = new Text(480f, 700, fontTrebuchetBoldGoldSmall, "Not enough Jewels and Money.\nReplay levels or\n\nWatch Video to get more.", new TextOptions(HorizontalAlign.CENTER),
                            this.getVertexBufferObjectManager());
                    contentContainer.attachChild(warningText);

                }

            }

        }

        // Costs are drawn in line with the top counters: money near x 600, under the points at
        // 660, and fame at 360, under the fame at 300. The money figure is narrowed to 80 percent
        // width.
        Text totalMoneyText = new Text(600, 920, fontTrebuchetBoldGold, "" + area.getCostMoneyToUnlock(), this.getVertexBufferObjectManager());
        totalMoneyText.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        totalMoneyText.setScale(0.8f, 1f);
        contentContainer.attachChild(totalMoneyText);

        Text totalFameText = new Text(360, 920, fontTrebuchetBoldGold, "" + area.getCostFameToUnlock(), this.getVertexBufferObjectManager());
        totalFameText.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        contentContainer.attachChild(totalFameText);

        return contentContainer;
    }

    /**
     * Closes the popup now and opens it again half a second later. The new one recomputes
     * affordability and buttons from the stored totals.
     */
    private void reloadAreaPopupContent(final int areaIndex) {
        closeUnlockAreaPopup();

        getEngine().registerUpdateHandler(new TimerHandler(0.5f, new ITimerCallback() {
            @Override
            public void onTimePassed(final TimerHandler pTimerHandler) {
                showUnlockAreaPopup(areaIndex);

            }
        }));
    }

    /**
     * Animates the points or fame counter, or both. Each waits 1 s, grows to 3 times size over 0.4
     * s with a star effect at the start, swaps in the stored value at full size and shrinks back
     * over 0.4 s. The shown number is always re-read from the database, not taken from the
     * arguments.
     */
    private void refreshMoneyAndFame(boolean refreshMoney, boolean refreshFame, int newTotalMoney) {
        // Fame is refreshed first, so the value read at the peak of the animation is current.
        GameProfile.refreshTotalFame(mSQLiteHelper);

        if (refreshMoney) {
            totalPointsTopText.registerEntityModifier(new SequenceEntityModifier(new DelayModifier(1f), new ScaleAtModifier(0.4f, 1, 3f, 0.5f, 0.5f, new IEntityModifierListener() {
                @Override
                public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
                    showStarRotationEffect(1f, 1f, totalPointsTopText.getX(), totalPointsTopText.getY(), totalPointsTopText.getParent());
                }

                @Override
                public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                    String newPointsText = String.valueOf(GameProfile.getTotalAchievedPoints(SQLiteHelper.getCurrentInstance()));
                    LOG.i("Refreshing value of points on screen to " + newPointsText);
                    totalPointsTopText.setText(newPointsText);
                }
            }), new ScaleAtModifier(0.4f, 3f, 1, 0.5f, 0.5f)));
        }

        if (refreshFame) {
            totalFameTopText.registerEntityModifier(new SequenceEntityModifier(new DelayModifier(1f), new ScaleAtModifier(0.4f, 1, 3f, 0.5f, 0.5f, new IEntityModifierListener() {
                @Override
                public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
                    showStarRotationEffect(1f, 1f, totalFameTopText.getX(), totalFameTopText.getY(), totalFameTopText.getParent());
                }

                @Override
                public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                    String newJewelsText = String.valueOf(GameProfile.getTotalFame(SQLiteHelper.getCurrentInstance()));
                    LOG.i("Refreshing value of jewels on screen to " + newJewelsText);
                    totalFameTopText.setText(newJewelsText);
                }
            }), new ScaleAtModifier(0.4f, 3f, 1, 0.5f, 0.5f)));

        }

    }

    /**
     * Unlocks an area. It saves it as the last unlocked area and subtracts only its money cost, so
     * 12000 points minus a 5000 cost leaves 7000. Then it cross-fades the locked icon into a new
     * unlocked one over 1 s and fades in the next area's icon. The given action runs after that.
     */
    private void doUnlockArea(final Integer areaIndex, final Runnable runAfterAreaUnlockedAction) {
        GameProfile.setLastUnlockedAreaIndex(areaIndex, mSQLiteHelper);
        GameProfile.setTotalAchievedPoints(GameProfile.getTotalAchievedPoints(mSQLiteHelper) - LevelDefinition.getLevels()[areaIndex].getCostMoneyToUnlock(), mSQLiteHelper);
        refreshMoneyAndFame(true, true, GameProfile.getTotalAchievedPoints(mSQLiteHelper));

        // Taken before attachSetIcon, which replaces this area's entry in areaList with the new
        // icon.
        final Entity areaIconLocked = areaList.get(areaIndex);

        attachSetIcon(areaIndex, true);
        final Entity areaIconUnlocked = areaList.get(areaIndex);
        final float duration = 1f;
        // The old icon is detached and unregistered on the update thread once it has faded out.
        fadeOutEntity(duration, areaIconLocked, new Runnable() {
            @Override
            public void run() {
                runOnUpdateThread(new Runnable() {
                    @Override
                    public void run() {
                        areaIconLocked.detachSelf();
                        scene.unregisterTouchArea(areaIconLocked);

                    }
                });
            }
        });

        // The next area's reveal starts only after the new icon has fully appeared, so the two
        // animations run one after the other.
        revealEntity(duration, areaIconUnlocked, new Runnable() {
            @Override
            public void run() {
                runOnUpdateThread(new Runnable() {
                    @Override
                    public void run() {
                        showNextDiscoveredLockedArea(areaIndex + 1, runAfterAreaUnlockedAction);
                    }
                });
            }
        });

        // The gold particle burst is drawn on the map just below and left of the new icon's
        // position.
        ParticleUtil.makeParticleCircle(1.5f, areaIconUnlocked.getX() - 20, areaIconUnlocked.getY() - 40, 120, 0.2f, 1, 20, 2, goldParticleRegion, getEngine(), levelMapImage);

        if (GameSound.getCurrentInstance() != null) {
            GameSound.getCurrentInstance().playLevelCompletedSound();
        }
        // The explorer achievement is granted when the area unlocked is the last one defined.
        if (areaIndex == LevelDefinition.getLevels().length - 1) {
            AchievementUtil.unlockAchievement(this, R.string.achievement_the_explorer, getGameHelper().getApiClient());
        }

    }

    private void showNextDiscoveredLockedArea(final int areaIndex, final Runnable afterShownAction) {
        // Past the last area nothing is added, and the map takes touches again at once.
        if (areaIndex >= LevelDefinition.getLevels().length) {
            LOG.i("Last area unlocked, no new areas can be shown on the map");
            afterShownAction.run();
            return;
        }
        // renderLevelAreas already attached and registered this area's locked icon.
        Entity areaIcon = areaList.get(areaIndex);
        revealEntity(1f, areaIcon, afterShownAction);
    }

    /**
     * Fades the entity's own alpha from 0 to 1; afterAction may be null.
     */
    private void revealEntity(float duration, Entity entity, Runnable afterAction) {
        changeEntityAlpha(duration, 0f, 1f, entity, afterAction);
    }

    private void fadeOutEntity(float duration, Entity entity, Runnable afterAction) {
        changeEntityAlpha(duration, 1f, 0f, entity, afterAction);
    }

    /**
     * Only the given entity's alpha is animated, through one AlphaModifier. afterAction, if not
     * null, runs when the modifier finishes.
     */
    private void changeEntityAlpha(float duration, float fromAlpha, float toAlpha, Entity entity, final Runnable afterAction) {
        entity.registerEntityModifier(new AlphaModifier(duration, fromAlpha, toAlpha, new IEntityModifierListener() {

            @Override
            public void onModifierStarted(final IModifier<IEntity> pModifier, final IEntity pItem) {
            }

            @Override
            public void onModifierFinished(final IModifier<IEntity> pModifier, final IEntity pItem) {
                if (afterAction != null) {
                    afterAction.run();
                }
            }
        }));
    }

    /**
     * Opens the choose-level popup for an unlocked area. It lays out one icon per level in a
     * three-by-two grid and may preselect a level. Play stays disabled until a level is selected.
     */
    private void showLevelAreaPopup(final Integer areaIndex, Integer levelToHighlight) {
        scene.unregisterTouchArea(levelMapImage);
        isPopupShown = true;

        Sprite popupBg = getChooseLevelBgSprite();
        popupBg.setAnchorCenter(0, 0);
        popupLayer.attachChild(popupBg);
        // ---- Background

        Sprite popupIllo = new ScaledSprite(480f, 1160, setPopupIllos.get(areaIndex), getVertexBufferObjectManager());
        popupLayer.attachChild(popupIllo);

        buttonStartGame = new CustomButtonSprite(480f, 500, textureScales.get(buttonPlayTextureRegion), buttonPlayTextureRegion.getTextureRegion(0),
                buttonPlayTextureRegion.getTextureRegion(1), buttonPlayTextureRegion.getTextureRegion(1), this.getVertexBufferObjectManager(),
                new CustomButtonSprite.OnClickListener() {
                    @Override
                    public void onClick(final CustomButtonSprite pButtonSprite, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
                        startLevel();
                    }
                });
        // Play starts disabled and is enabled only once a level is selected, so startLevel always
        // runs with a selection stored.
        buttonStartGame.setEnabled(false);
        popupLayer.attachChild(buttonStartGame);

        scene.registerTouchArea(buttonStartGame);

        int startX = 100;
        Log.i("lorlaza", "arealevels: " + areaIndex + " " + LevelDefinition.getLevels()[areaIndex].getAreaLevels().size());
        // Keys are finished level indexes; element 1 of each value is the fame earned, shown on
        // the icon.
        Map<Integer, Integer[]> finishedLevelsForArea = GameProfile.getAllFinishedLevelsForArea(areaIndex, mSQLiteHelper);
        int levelIndex = 0;
        currentLevelIcons = new LinkedList<Entity>();
        levelHighlights = new LinkedList<Entity>();
        List<Entity> iconVList = new LinkedList<Entity>();
        for (LevelDef level : LevelDefinition.getLevels()[areaIndex].getAreaLevels()) {
            int[] levelPos = getLevelIconPosition(levelIndex);
            boolean levelFinished = finishedLevelsForArea.keySet().contains(levelIndex);

            // A level is playable if it is finished, if the level before it is finished, or if it
            // is the first. With levels 0 and 1 finished, levels 0 to 2 are available and 3 to 5
            // are locked.
            boolean levelAvailable = levelFinished || finishedLevelsForArea.keySet().contains(levelIndex - 1) || levelIndex == 0;
            int earnedFame = 0;
            if (levelFinished) {
                earnedFame = finishedLevelsForArea.get(levelIndex)[1];
            }
            Entity levelIcon = getLevelIcon(areaIndex, levelIndex, levelFinished, levelAvailable, earnedFame, level.getMaxFame());

            levelIcon.setPosition(levelPos[0], levelPos[1]);
            currentLevelIcons.add(levelIcon);
            popupLayer.attachChild(levelIcon);
            // Highlights are added in level order, so levelHighlights.get(levelIndex) is this
            // level's frame. Each is parked off-screen until selected.
            levelHighlights.add(getLevelHighlightFrame(levelIndex));
            levelHighlights.get(levelIndex).setPosition(-400, -400);
            popupLayer.attachChild(levelHighlights.get(levelIndex));

            scene.registerTouchArea(levelIcon);
            startX += 120;
            levelIndex++;
        }
        for (Entity e : iconVList) {
            popupLayer.attachChild(e);
        }

        // Preselects the requested level or, when some levels are unfinished, the level whose
        // index equals the number finished. With 2 finished that is level 2, the first unfinished
        // one if levels were finished in order. With every level finished and no request, nothing
        // is preselected.
        if (levelToHighlight != null || finishedLevelsForArea.size() < LevelDefinition.getLevels()[areaIndex].getAreaLevels().size()) {

            // The selection is stored in GameProfile's static fields, which closeChooseLevelPopup
            // clears.
            GameProfile.selectedLevelIndex = (levelToHighlight != null) ? levelToHighlight : finishedLevelsForArea.size();
            GameProfile.selectedLevelAreaIndex = areaIndex;
            Log.i("lorlaza", "highlight predefined level " + GameProfile.selectedLevelAreaIndex + " " + GameProfile.selectedLevelIndex + " "
                    + "fin levels size" + finishedLevelsForArea.size());
            levelHighlight = levelHighlights.get(GameProfile.selectedLevelIndex);
            levelHighlight.setPosition(getLevelIconPosition(GameProfile.selectedLevelIndex)[0], getLevelIconPosition(GameProfile.selectedLevelIndex)[1]);
            SpriteUtil.revealEntityAndChildren(0.2f, 0f, 1f, levelHighlight, null);

            buttonStartGame.setEnabled(true);

        }
        // Back during the X button's fade closes the popup at once; the fade's own run then finds
        // it closed.
        final Runnable closeButtonAction = new Runnable() {

            @Override
            public void run() {
                if (!isPopupShown) return;
                closeChooseLevelPopup();

            }

        };
        backButtonAction = closeButtonAction;

        // This close button keeps the position given to its constructor.
        closeButton = new CustomButtonSprite(784, 1090, textureScales.get(buttonClosedPressedTextureRegion), buttonClosedPressedTextureRegion.getTextureRegion(0),
                buttonClosedPressedTextureRegion.getTextureRegion(1), buttonClosedPressedTextureRegion.getTextureRegion(1), this.getVertexBufferObjectManager(),
                new CustomButtonSprite.OnClickListener() {
                    @Override
                    public void onClick(final CustomButtonSprite pButtonSprite, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
                        SpriteUtil.revealEntityAndChildren(0.3f, 1f, 0f, popupLayer, closeButtonAction);
                    }
                });

        popupLayer.attachChild(closeButton);

        scene.registerTouchArea(closeButton);

        SpriteUtil.revealEntityAndChildren(0.3f, 0f, 1f, popupLayer, null);

    }

    /**
     * Grid of level slots: indexes 0 to 2 on the upper row at y 900, 3 to 5 on the lower row at y
     * 680, with x 260, 480 or 700. Index 4 gives (480, 680); any index above 5 gives null.
     */
    private int[] getLevelIconPosition(int levelIndex) {
        int levelIconX1 = 260;
        int levelIconX2 = 480;
        int levelIconX3 = 700;
        int levelIconY1 = 900;
        int levelIconY2 = 680;

        return levelIndex == 0 ? new int[] { levelIconX1, levelIconY1 } : levelIndex == 1 ? new int[] { levelIconX2, levelIconY1 } : levelIndex == 2 ? new int[] { levelIconX3,
                levelIconY1 } : levelIndex == 3 ? new int[] { levelIconX1, levelIconY2 } : levelIndex == 4 ? new int[] { levelIconX2, levelIconY2 } : levelIndex == 5 ? new int[] {
                levelIconX3, levelIconY2 } : null;
    }

    /**
     * Reverses showLevelAreaPopup: clears the flag, the popup entities and the stored selection.
     * It unregisters the popup's touch areas, gives touches back to the map and clears the
     * back-key action.
     */
    private void closeChooseLevelPopup() {
        isPopupShown = false;
        popupLayer.detachChildren();
        GameProfile.selectedLevelAreaIndex = null;
        GameProfile.selectedLevelIndex = null;
        buttonStartGame.setEnabled(false);
        scene.unregisterTouchArea(buttonStartGame);
        scene.unregisterTouchArea(closeButton);
        for (Entity e : getCurrentLevelIcons()) {
            scene.unregisterTouchArea(e);
        }

        scene.registerTouchArea(levelMapImage);
        backButtonAction = null;

    }

    /**
     * Removes the unlock popup's touch areas and entities and lowers the flag. Giving touches back
     * to the map and clearing backButtonAction are left to the callers.
     */
    private void closeUnlockAreaPopup() {
        // Each button field is only set once its popup branch has run, so the null checks cover
        // popups that never created it.
        if (buttonUnlockArea != null) {
            buttonUnlockArea.setEnabled(false);
            scene.unregisterTouchArea(buttonUnlockArea);
        }
        if (buttonGetMoneyForAd != null) {
            buttonGetMoneyForAd.setEnabled(false);
            scene.unregisterTouchArea(buttonGetMoneyForAd);
        }
        if (buttonGetJewelForAd != null) {
            buttonGetJewelForAd.setEnabled(false);
            scene.unregisterTouchArea(buttonGetJewelForAd);
        }
        scene.unregisterTouchArea(closeButton);

        isPopupShown = false;

        popupLayer.detachChildren();
    }

    /**
     * An area counts as completed when the number of finished levels equals the number of levels
     * it defines.
     */
    private boolean isAreaCompleted(int areaIndex) {
        LevelAreaDef areaDef = LevelDefinition.getLevels()[areaIndex];
        Map<Integer, Integer[]> finishedLevelsInArea = GameProfile.getAllFinishedLevelsForArea(areaIndex, mSQLiteHelper);
        return areaDef.getAreaLevels().size() == finishedLevelsInArea.size();
    }

    @Override
    public EngineOptions onMyCreateEngineOptions() {

        // Every coordinate in this file is in this 960 by 1600 portrait space. The ratio policy
        // keeps that aspect on any display.
        mCamera = new Camera(0, 0, 960f, 1600f);
        EngineOptions opts = new EngineOptions(true, ScreenOrientation.PORTRAIT_FIXED, new RatioResolutionPolicy(960f, 1600f), mCamera);
        opts.getAudioOptions().setNeedsSound(true);
        opts.getAudioOptions().setNeedsMusic(true);

        opts.getRenderOptions().setDithering(true);

        return opts;

    }

    @Override
    protected SQLiteHelper getSqLiteHelper() {
        return mSQLiteHelper;
    }

    @Override
    public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) {
        return false;
    }

    /**
     * Opens the game board and closes this activity. The chosen level is passed only through the
     * GameProfile static fields.
     */
    private void startLevel() {
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), MainBoardScreen.class);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LOG.i("keydown backbuttonaction = " + backButtonAction);
        boolean handled;
        // With a popup open, back runs its close action on the update thread, where the scene
        // graph is changed. With no popup open, back returns to the start menu and closes this
        // screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (backButtonAction != null) {
                runOnUpdateThread(backButtonAction);
                LOG.i("keydown running action, now action = " + backButtonAction);
            } else {
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), StartMenuScreen.class);
                startActivity(intent);
                finish();
            }
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    private Sprite getChooseLevelBgSprite() {
        return new ScaledSprite(0, 0, selectLevelPopupTextureRegion, this.getVertexBufferObjectManager());
    }

    private Sprite getUnlockAreaBgSprite() {
        return new ScaledSprite(0, 0, unlockPopupTextureRegion, this.getVertexBufferObjectManager());
    }

    private Sprite getRequirementsAreaBgSprite() {
        return new ScaledSprite(0, 0, requirementsPopupTextureRegion, this.getVertexBufferObjectManager());
    }

    /**
     * Builds a 150 by 130 touch rectangle for one level slot, with a status image and, for
     * available levels, the number centred on it. A touch-down on an available level moves the
     * highlight there, enables Play and stores the selection.
     */
    private Entity getLevelIcon(final int areaIndex, final int levelIndex, boolean levelFinished, final boolean levelAvailable, int earnedFame, final int maxFame) {
        Entity levelIcon = new Rectangle(0, 0, 150, 130, this.getVertexBufferObjectManager()) {

            @Override
            public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
                Log.i("leveltouch", "touched!!! " + areaIndex + " " + levelIndex);
                if (pSceneTouchEvent.isActionDown()) {
                    Log.i("leveltouch", "touched!!! " + areaIndex + " " + levelIndex);
                    if (levelAvailable) {
                        Log.i("leveltouch", "available!!! " + areaIndex + " " + levelIndex);
                        Entity newLevelHighlight = levelHighlights.get(levelIndex);
                        // A different level fades the old highlight out and the new one in. With
                        // none shown yet, the new one just fades in. Tapping the already selected
                        // level only repositions it.
                        if (levelHighlight != null && !newLevelHighlight.equals(levelHighlight)) {
                            SpriteUtil.revealEntityAndChildren(0.2f, 1f, 0f, levelHighlight, null);
                            levelHighlight = newLevelHighlight;
                            SpriteUtil.revealEntityAndChildren(0.2f, 0f, 1f, levelHighlight, null);

                        } else if (levelHighlight == null) {
                            levelHighlight = newLevelHighlight;
                            SpriteUtil.revealEntityAndChildren(0.2f, 0f, 1f, levelHighlight, null);
                        }

                        levelHighlight.setPosition(getLevelIconPosition(levelIndex)[0], getLevelIconPosition(levelIndex)[1]);

                        buttonStartGame.setEnabled(true);

                        GameProfile.selectedLevelAreaIndex = areaIndex;
                        GameProfile.selectedLevelIndex = levelIndex;
                    }
                }
                // Every touch on a level slot is consumed, including those on locked levels.
                return true;
            }
        };
        LOG.i("level " + levelIndex + " maxFame: " + maxFame);

        if (levelFinished) {
            Entity levelFinishedIcon;
            // Levels whose maximum fame is 0 use the finished-without-jewels image instead of a
            // jewel count.
            if (maxFame > 0) {
                levelFinishedIcon = getLevelFinishedIcon(earnedFame);
            } else {
                levelFinishedIcon = getLevelFinishedIconNoJewels();
            }
            levelIcon.attachChild(levelFinishedIcon);
            levelFinishedIcon.setPosition(levelIcon.getWidth() / 2, levelIcon.getHeight() / 2);
        } else {
            if (!levelAvailable) {
                Entity levelLockedIcon = getLevelLockedIcon();
                levelIcon.attachChild(levelLockedIcon);
                levelLockedIcon.setPosition(levelIcon.getWidth() / 2, levelIcon.getHeight() / 2);
            } else {
                Entity levelReadyIcon;
                if (maxFame > 0) {
                    levelReadyIcon = getLevelReadyIcon();

                } else {
                    levelReadyIcon = getLevelReadyIconNoJewels();
                }
                levelIcon.attachChild(levelReadyIcon);
                levelReadyIcon.setPosition(levelIcon.getWidth() / 2, levelIcon.getHeight() / 2);

            }

        }

        // Locked levels show only the lock image, with no number.
        if (levelAvailable) {
            Entity levelNumber = new ScaledSprite(0, 0, levelNumbers.getTextureRegion(levelIndex), this.getVertexBufferObjectManager(), 1f);
            levelIcon.attachChild(levelNumber);

            levelNumber.setPosition(levelIcon.getWidth() / 2, levelIcon.getHeight() / 2);
        }

        return levelIcon;
    }

    /**
     * Builds a selection frame plus the second-row number tile for the level, so level 0 uses
     * number tile 6.
     */
    private Entity getLevelHighlightFrame(int levelIndex) {
        Entity levelHighlight = new Entity();
        levelHighlight.attachChild(new ScaledSprite(0, 0, levelSelectedFrame, this.getVertexBufferObjectManager()));
        levelHighlight.attachChild(new ScaledSprite(0, 0, levelNumbers.getTextureRegion(levelIndex + 6), this.getVertexBufferObjectManager(), 1f));

        return levelHighlight;
    }

    private Entity getLevelFinishedIcon(int jewels) {
        // Jewel count to tile: 0 gives 2, 1 gives 3, 2 gives 5, 3 gives 6. Tile 4 is skipped
        // because it is the finished-without-jewels image.
        return new ScaledSprite(0, 0, levelIconJewels.getTextureRegion(jewels <= 1 ? jewels + 2 : jewels + 3), this.getVertexBufferObjectManager(), 1f);
    }

    private Entity getLevelFinishedIconNoJewels() {
        return new ScaledSprite(0, 0, levelIconJewels.getTextureRegion(4), this.getVertexBufferObjectManager(), 1f);
    }

    private Entity getLevelLockedIcon() {
        return new ScaledSprite(0, 0, levelIconJewels.getTextureRegion(0), this.getVertexBufferObjectManager(), 1f);
    }

    private Entity getLevelReadyIconNoJewels() {
        return new ScaledSprite(0, 0, levelIconJewels.getTextureRegion(9), this.getVertexBufferObjectManager(), 1f);

    }

    private Entity getLevelReadyIcon() {
        return new ScaledSprite(0, 0, levelIconJewels.getTextureRegion(1), this.getVertexBufferObjectManager(), 1f);
    }

    public List<Entity> getCurrentLevelIcons() {
        return currentLevelIcons;
    }

    /**
     * Unlike load(), this uploads the atlas at once and does not add it to the queue, so tiled
     * images are not counted by the loading bar. The scale is recorded for the sprites built from
     * the region.
     */
    private ITiledTextureRegion loadTiled(final String filename, int w, int h, int col, int row, final Context context, float scale) {
        ITiledTextureRegion region;
        BitmapTextureAtlas texture;
        texture = new BitmapTextureAtlas(this.getTextureManager(), w, h, TextureOptions.BILINEAR);
        region = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(texture, context, filename, 0, 0, col, row);

        texture.load();

        textureScales.put(region, scale);

        return region;
    }

    /**
     * Creates the region now but only queues the atlas. loadTextures uploads it later, and the
     * atlas name is added at the same index for logging. The scale is stored against the region
     * for later sprite creation.
     */
    private ITextureRegion load(final String filename, int w, int h, final Context context, boolean toLoad, float scale) {
        BitmapTextureAtlas texture;
        texture = new BitmapTextureAtlas(this.getTextureManager(), w, h, TextureOptions.BILINEAR);

        ITextureRegion region = BitmapTextureAtlasTextureRegionFactory.createFromAsset(texture, context, filename, 0, 0);
        if (toLoad) {
            mAllTextures.add(texture);
            mAllTextureNames.add(filename);
        }
        textureScales.put(region, scale);
        return region;
    }

    /**
     * Queued, with a default scale of 2.
     */
    private ITextureRegion load(final String filename, int w, int h, final Context context) {
        return load(filename, w, h, context, true, 2f);
    }

    private ITextureRegion load(final String filename, int w, int h, final Context context, float scale) {
        return load(filename, w, h, context, true, scale);
    }

    @Override
    protected void onPause() {
        // Cleared first, so any pending delayed music start sees the activity as paused and does
        // nothing.
        lastActionWasResume = false;
        super.onPause();
        LOG.i("levelmapsound cleanup onpause");
        // Sound is released on pause. On resume, music needs a sound instance again before
        // myOnResume's delayed call can play it.
        GameSound.cleanUp();
        VunglePub.getInstance().onPause();

    }

    @Override
    public void onSignInFailed() {

    }

    @Override
    public void onSignInSucceeded() {
        // Records the sign-in so that showUnlockAreaPopup reconnects the games client the next
        // time it opens.
        SQLiteHelper.getCurrentInstance().insertOrUpdateValue(DbParam.DB_PARAM_LAST_LOGIN_ACTION, "signIn");

    }

}
