/*
 * Runs the game's start menu: it loads the menu textures, fonts and landscape art, then builds a
 * layered scene with a looping landscape strip, drifting clouds, an animated hero and sparkling
 * stars. The menu buttons lead to a new or continued game, a settings popup, sign-in and sign-out,
 * achievements, leaderboards and an optional remove-ads button. Only one popup is open at a time:
 * while it is shown, the menu buttons' touch areas are unregistered, and backButtonAction holds
 * the teardown that restores them. The landscape strip is built once by generateRandomLevel, and
 * moveLeft then keeps each of its sprites scrolling, wrapping them back to the right end of the
 * strip.
 */
package org.lorlaza.jewelroad.screens;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.TextView;

import com.gameanalytics.sdk.GAErrorSeverity;
import com.gameanalytics.sdk.GameAnalytics;
import com.google.android.gms.games.Games;
import com.vungle.publisher.VunglePub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.andengine.engine.camera.Camera;
import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.engine.options.EngineOptions;
import org.andengine.engine.options.ScreenOrientation;
import org.andengine.engine.options.resolutionpolicy.RatioResolutionPolicy;
import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.MoveXModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.font.FontFactory;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.math.MathUtils;
import org.andengine.util.modifier.IModifier;
import org.lorlaza.jewelroad.constants.IConstants;
import org.lorlaza.jewelroad.constants.LandscapeType;
import org.lorlaza.jewelroad.entity.HeroSprite;
import org.lorlaza.jewelroad.entity.LandscapeArea;
import org.lorlaza.jewelroad.entity.LandscapeItem;
import org.lorlaza.jewelroad.entity.LandscapeSprite;
import org.lorlaza.jewelroad.entity.LoggedScene;
import org.lorlaza.jewelroad.entity.LsTextureDef;
import org.lorlaza.jewelroad.entity.sprite.ScaledSprite;
import org.lorlaza.jewelroad.logic.controller.level.LevelDefinition;
import org.lorlaza.jewelroad.profile.GameProfile;
import org.lorlaza.jewelroad.resources.ResourceManager;
import org.lorlaza.jewelroad.sound.GameSound;
import org.lorlaza.jewelroad.util.CustomButtonSprite;
import org.lorlaza.jewelroad.util.DbParam;
import org.lorlaza.jewelroad.util.ExceptionUtil;
import org.lorlaza.jewelroad.util.Logger;
import org.lorlaza.jewelroad.util.SQLiteHelper;
import org.lorlaza.jewelroad.util.SpriteUtil;

/**
 * Only the AndEngine lifecycle hooks declared by the superclass are overridden here (resources,
 * scene, resume, pause, sign-in callbacks, remove-ads hooks). Layout values are written as a
 * number times 2, so 139*2 places a button at x 278 in the 960 by 1600 camera space.
 */
public class StartMenuScreen extends LoggedSimpleBaseGameActivity implements IOnSceneTouchListener, IConstants {

    private static Logger LOG = new Logger(StartMenuScreen.class);
    protected ITextureRegion logoTextureRegion;
    private ITiledTextureRegion heroMovingRegion;
    /**
     * Width of one landscape step before doubling. On screen, one step is LANDSCAPE_ITEM_WIDTH*2 =
     * 50 units, and moveLeft shifts each strip sprite by that amount per pass.
     */
    public static int LANDSCAPE_ITEM_WIDTH = 25;
    private ITextureRegion bgFrameRegion;
    private ITiledTextureRegion buttonOkTextureRegion;
    private CustomButtonSprite buttonOkSettings;
    private CustomButtonSprite buttonCloseSettings;
    private ITiledTextureRegion buttonCloseTextureRegion;
    private ITiledTextureRegion buttonNewGameRegion;
    private CustomButtonSprite buttonNewGame;
    private IEntity baseLayer;
    private Entity heroLayer;
    private Entity landscapeLayer;
    private Entity popupLayer;
    private Entity landscapeBaseLayer;
    private Entity logoLayer;
    private CustomButtonSprite settingsButton;
    private ITiledTextureRegion buttonSettingsRegion;
    private HeroSprite heroMovingSprite;
    private Font fontTrebuchetBoldGoldSmall;
    private Font mFont;
    private Font bigFont;
    private CustomButtonSprite buttonContinueGame;
    private ITiledTextureRegion buttonContinueRegion;
    private CustomButtonSprite buttonYesNewGame;
    private ITiledTextureRegion buttonYesTextureRegion;
    private CustomButtonSprite buttonNoNewGame;
    private ITextureRegion starRegion;
    private Entity windowConfirmNewGame;
    private Runnable closeConfirmAction;
    private BitmapTextureAtlas mFontTexture;
    private BitmapTextureAtlas bigFontTexture;
    /**
     * Total step count of the generated strip. generateRandomLevel sets it, and moveLeft reads it
     * to know how far to jump a sprite that has scrolled off the left edge.
     */
    private int NUMBER_ITEMS = 0;
    protected ITextureRegion bgTextureRegion;

    protected ITextureRegion confirmNewGameBgTextureRegion;

    /**
     * Landscape definitions per style, kept in the order ResourceManager lists them.
     * getLandScapeForStyleByIndex indexes straight into these lists, so that order decides which
     * picture an index means.
     */
    protected Map<LandscapeType, List<LsTextureDef>> landScapeTextureRegions;
    private List<List<BitmapTextureAtlas>> landScapeTextures;

    protected Camera mCamera;
    protected Scene scene;

    /**
     * Working copies of the two checkboxes while the settings popup is open; they are written to
     * the profile only when OK is pressed.
     */
    private boolean settingSoundState;
    private boolean settingMusicState;
    private boolean isPopupShown;
    private Entity bgLayer;
    private ITextureRegion checkBoxN;
    private BitmapTextureAtlas heroMovingTexture;
    private Entity frameLayer;
    private BitmapTextureAtlas cloudTexture;
    private TextureRegion cloudTextureRegion;
    /**
     * Set in myOnResume and cleared in onPause. Delayed music starts check it, so a timer that
     * fires after the activity has been paused does not start the loop.
     */
    private boolean lastActionWasResume = false;
    private ITextureRegion settingsPopupBgTextureRegion;
    /**
     * Teardown for whichever popup is open, or null when none is. onKeyDown runs it on the update
     * thread; when it is null, Back sends the user to the home screen.
     */
    private Runnable backButtonAction = null;
    /**
     * Replaced in onMyCreateScene by a fresh helper that is also made the shared current instance.
     * Until then, getSqLiteHelper returns this first instance.
     */
    private SQLiteHelper mSQLiteHelper = new SQLiteHelper(this);
    private ITextureRegion lorlaZaCopyright;
    private ITextureRegion checkBoxV;
    /**
     * Definitions per landscape style, read from ResourceManager when the activity object is
     * constructed. onMyCreateResources loads a texture for every entry in it.
     */
    Map<LandscapeType, LsTextureDef[]> lsTexturesArr = ResourceManager
            .getLsTexturesArr();
    /**
     * Areas of the scrolling strip, laid out left to right in this order by generateRandomLevel,
     * which reads each entry's type, length and optional index list.
     */
    private LandscapeArea[] landscapeAreas = {
            LevelDefinition.l(LandscapeType.BLOSSOM_HILLS, 3),
            LevelDefinition.l(LandscapeType.GRAIN, 2),
            LevelDefinition.l(LandscapeType.TOWN, 4),
            LevelDefinition.l(LandscapeType.OAKS, 3, 0, 1, 2),
            LevelDefinition.l(LandscapeType.DARK_ROCKS, 3),
            LevelDefinition.l(LandscapeType.CASTLE, 6),
            LevelDefinition.l(LandscapeType.DARK_FOREST, 2),
            LevelDefinition.l(LandscapeType.HILLS, 4),
            LevelDefinition.l(LandscapeType.APPLE_TREES, 3),
            LevelDefinition.l(LandscapeType.VILLAGE_GREY, 3),
            LevelDefinition.l(LandscapeType.GRAIN, 3),
            LevelDefinition.l(LandscapeType.DEAD_FOREST, 1),
            LevelDefinition.l(LandscapeType.TOWN_BLUE, 3, 1),
            LevelDefinition.l(LandscapeType.DARK_FOREST, 2),
            LevelDefinition.l(LandscapeType.DEAD_FOREST_LAVA, 3),
            LevelDefinition.l(LandscapeType.TOWN, 3),
            LevelDefinition.l(LandscapeType.ROCK, 3),
            LevelDefinition.l(LandscapeType.HILLS, 3)};
    private CustomButtonSprite buttonSignIn;
    private CustomButtonSprite buttonSignOut;
    private ITiledTextureRegion buttonSignInRegion;
    private ITiledTextureRegion buttonSignOutRegion;
    private CustomButtonSprite buttonAchievements;
    private CustomButtonSprite buttonLeaderboards;
    private ITiledTextureRegion buttonAchievemetsRegion;
    private ITiledTextureRegion buttonLeaderboardsRegion;
    private CustomButtonSprite buttonRemoveAds;
    private ITiledTextureRegion buttonRemoveAdsRegion;
    /**
     * Set when an early attempt to add the remove-ads button throws. initMainMenu then builds the
     * button once the menu exists, and removeRemoveAdsButtonFromScreen clears the flag again.
     */
    private boolean toCreateButtonRemoveAds = false;

    /**
     * Static, so any screen can request it. When it is set in debug mode, the next menu build
     * shows the logged exceptions once and then clears it.
     */
    public static boolean showErrorReport = false;

    /**
     * Loads with a scale factor of 2, which createScaledSprite later passes to every sprite built
     * from this region.
     */
    private ITextureRegion load(String filename, int w, int h, Context context) {
        return load(filename, w, h, context, 2f);
    }

    /**
     * Gives each image its own w by h atlas, with the region at the atlas origin, so w and h must
     * be at least the image size. The atlas is loaded at once, and the region's scale is recorded
     * in textureScales for the sprite and button constructors.
     */
    private ITextureRegion load(String filename, int w, int h, Context context, float scale) {
        BitmapTextureAtlas texture = new BitmapTextureAtlas(getTextureManager(), w, h, TextureOptions.BILINEAR);
        ITextureRegion region = BitmapTextureAtlasTextureRegionFactory.createFromAsset(texture, context,
                filename, 0, 0);
        texture.load();
        textureScales.put(region,scale);
        return region;
    }

    /**
     * Like load, but cuts the image into col by row tiles, which callers fetch with
     * getTextureRegion(0), (1) and so on. A 3 by 1 strip gives tiles 0 to 2.
     */
    private ITiledTextureRegion loadTiled(String filename, int w, int h, int col, int row, Context context, float scale) {
        BitmapTextureAtlas texture = new BitmapTextureAtlas(getTextureManager(), w, h, TextureOptions.BILINEAR);
        ITiledTextureRegion region = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(texture, context,
                filename, 0, 0, col, row);
        texture.load();
        textureScales.put(region,scale);
        return region;
    }


    @Override
    public EngineOptions onMyCreateEngineOptions() {
        // Fixed 960 by 1600 portrait camera. RatioResolutionPolicy keeps that aspect ratio on any
        // screen, so every coordinate in this class is in that space.
        mCamera = new Camera(0, 0, 960, 1600);
        EngineOptions opts = new EngineOptions(true, ScreenOrientation.PORTRAIT_FIXED,
                new RatioResolutionPolicy(960, 1600), mCamera);
        // Sound and music support must be enabled here, or the engine's sound and music managers
        // that GameSound is given in onMyCreateScene are not available.
        opts.getAudioOptions().setNeedsSound(true);
        opts.getAudioOptions().setNeedsMusic(true);
        opts.getRenderOptions().setDithering(true);
        return opts;
    }

    @Override
    protected SQLiteHelper getSqLiteHelper() {
        return mSQLiteHelper;
    }

    /**
     * Loads all textures and fonts before onMyCreateScene builds anything from them. The asset
     * base path is global to the factory, so the order of the two setAssetBasePath calls matters.
     */
    @Override
    protected void onMyCreateResources() {
        BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("");
        // Window views may only be changed on the UI thread, so the black decor background is
        // posted there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getWindow().getDecorView().setBackgroundColor(0xff000000);
            }
        });
        bgTextureRegion = load("gfx/startscreen/main_screen_bg.png", 960, 1600, this, 1);
        logoTextureRegion = load("gfx/startscreen/jewel_road_logo.png", 960, 788, this, 1);
        confirmNewGameBgTextureRegion = load("gfx/startscreen/popup_newgame_bg.png", 960, 1600, this, 1);

        // The hero walk cycle is 25 frames in one row of a 1500 by 62 atlas. Like the cloud below,
        // it is loaded directly, so no scale is recorded for it in textureScales.
        heroMovingTexture = new BitmapTextureAtlas(getTextureManager(), 1500, 62, TextureOptions.BILINEAR);
        heroMovingRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(heroMovingTexture, this,
                "gfx/go_anim_2.png", 0, 0, 25, 1);
        heroMovingTexture.load();

        cloudTexture = new BitmapTextureAtlas(getTextureManager(), 146, 79, TextureOptions.BILINEAR);
        cloudTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(cloudTexture, this, "gfx/cloud/cloud.png", 0, 0);
        cloudTexture.load();

        settingsPopupBgTextureRegion = load("gfx/startscreen/settings_bg.png", 960, 1600, this, 1);

        bgFrameRegion = load("gfx/startscreen/main_screen_frame.png", 960, 1600, this, 1);
        buttonOkTextureRegion = loadTiled("gfx/startscreen/btn_ok.png", 620, 130, 2, 1, this, 1);

        checkBoxV = load("gfx/startscreen/checkbox_on.png", 51, 49, this);
        checkBoxN = load("gfx/startscreen/checkbox_off.png", 51, 49, this);
        buttonCloseTextureRegion = loadTiled("gfx/common/btn_x.png", 220, 110, 2, 1, this, 1);
        buttonContinueRegion = loadTiled("gfx/startscreen/btn_new_continue.png", 1212, 190, 3, 1, this, 1);
        buttonNewGameRegion = loadTiled("gfx/startscreen/btn_new_newgame.png", 1212, 190, 3, 1, this, 1);
        buttonSettingsRegion = loadTiled("gfx/startscreen/btn_mm_settings.png", 1212, 138, 3, 1, this, 1);
        buttonRemoveAdsRegion = loadTiled("gfx/startscreen/btn_remove_ads.png", 470, 235, 2, 1, this, 1);
        lorlaZaCopyright = load("gfx/startscreen/2014_c_loony_rocket.png", 256, 58, this);

        buttonYesTextureRegion = loadTiled("gfx/startscreen/btn_yes.png", 620, 130, 2, 1, this, 1);
        starRegion = load("gfx/common/star.png", 8, 8, this);
        buttonSignInRegion = loadTiled("gfx/startscreen/btn_mm_signin.png", 1212, 138, 3, 1, this, 1);
        buttonSignOutRegion = loadTiled("gfx/startscreen/btn_mm_signout.png", 1212, 138, 3, 1, this, 1);
        buttonAchievemetsRegion = loadTiled("gfx/startscreen/btn_mm_achievements.png", 1212, 138, 3, 1, this, 1);
        buttonLeaderboardsRegion = loadTiled("gfx/startscreen/btn_mm_leaderboards.png", 1212, 138, 3, 1, this, 1);


        landScapeTextures = new ArrayList<List<BitmapTextureAtlas>>();
        landScapeTextureRegions = new HashMap<LandscapeType, List<LsTextureDef>>();
        // From here on, asset names are resolved under "gfx/", so the landscape files below are
        // read from gfx/timeline/. Every load above this line uses a full "gfx/..." path with an
        // empty base path.
        BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
        for (LandscapeType lsType : lsTexturesArr.keySet()) {
            LsTextureDef textureArr[] = lsTexturesArr.get(lsType);
            List<LsTextureDef> lsRegions = new ArrayList<LsTextureDef>();
            for (LsTextureDef textureDef : textureArr) {
                // A definition without a main texture file gets only a base texture.
                // generateRandomLevel then draws its base region in the main sprite's place.
                if (textureDef.getTextureFilename() != null) {
                BitmapTextureAtlas texture = new BitmapTextureAtlas(getTextureManager(), textureDef.getWidth(), textureDef.getHeight(), TextureOptions.BILINEAR);
                    textureDef.setTextureAtlas(texture);
                    LOG.i("texture: " + textureDef.getTextureFilename());
                ITextureRegion tr = BitmapTextureAtlasTextureRegionFactory.createFromAsset(texture,
                        this, "timeline/" + textureDef.getTextureFilename(), 0, 0);
                textureDef.setTextureRegion(tr);
                getTextureManager().loadTexture(texture);
                }
                // Every definition gets a base texture, even one without a main file; the strip's
                // lower row is built from these regions.
                BitmapTextureAtlas texture = new BitmapTextureAtlas(getTextureManager(), textureDef.getBaseWidth(), textureDef.getBaseHeight(), TextureOptions.BILINEAR);
                ITextureRegion trBase = BitmapTextureAtlasTextureRegionFactory.createFromAsset(texture,
                        this, "timeline/" + textureDef.getBaseTextureFilename(), 0, 0);
                textureDef.setBaseTextureRegion(trBase);
                getTextureManager().loadTexture(texture);
                lsRegions.add(textureDef);
            }
            landScapeTextureRegions.put(lsType, lsRegions);
        }


        // Each font gets its own 256 by 256 premultiplied-alpha atlas. The colours are ARGB: white
        // at 28, black at 50 and bold yellow at 50, all drawn from the Trebuchet MS font files.
        mFontTexture = new BitmapTextureAtlas(getTextureManager(), 256, 256, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        bigFontTexture = new BitmapTextureAtlas(getTextureManager(), 256, 256, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        BitmapTextureAtlas fontTrebuchetTexture2 = new BitmapTextureAtlas(getTextureManager(), 256, 256, TextureOptions.BILINEAR_PREMULTIPLYALPHA);

        mFont = FontFactory.createFromAsset(getFontManager(), mFontTexture, getAssets(), "fonts/Trebuchet_MS.ttf",
                28, true, 0xffffffff);
        bigFont = FontFactory.createFromAsset(getFontManager(), bigFontTexture, getAssets(), "fonts/Trebuchet_MS.ttf",
                50, true, 0xff000000);
        fontTrebuchetBoldGoldSmall = FontFactory.createFromAsset(getFontManager(), fontTrebuchetTexture2, getAssets(), "fonts/Trebuchet_MS_bold.ttf",
                50, true, 0xffffff00);
        getTextureManager().loadTexture(mFontTexture);
        getTextureManager().loadTexture(bigFontTexture);
        getTextureManager().loadTexture(fontTrebuchetTexture2);
        getFontManager().loadFont(mFont);
        getFontManager().loadFont(bigFont);
        getFontManager().loadFont(fontTrebuchetBoldGoldSmall);


    }

    /**
     * Builds the scene graph after resources are loaded. The layers are attached in drawing order,
     * the widgets are created by init, and sound is set up afterwards on the update thread.
     */
    @Override
    protected Scene onMyCreateScene() {
        // The app's version name is reported as the analytics build, with "-" as the fallback if
        // the package lookup fails.
        String version;
        try {
            PackageInfo pInfo;
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pInfo.versionName;
        } catch (Exception e) {
            version = "-";
        }
        GameAnalytics.configureBuild(version);

        if (mSQLiteHelper != null) {
        }
        // After this line, mSQLiteHelper and SQLiteHelper.getCurrentInstance() are the same
        // object. Code below uses both forms interchangeably, and other screens reach the database
        // through the static instance.
        mSQLiteHelper = new SQLiteHelper(this);
        SQLiteHelper.setCurrentInstance(mSQLiteHelper);

        scene = new LoggedScene(this);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        baseLayer = new Entity();
        bgLayer = new Entity();
        heroLayer = new Entity();
        landscapeLayer = new Entity();
        landscapeBaseLayer = new Entity();
        logoLayer = new Entity();
        popupLayer = new Entity();
        frameLayer = new Entity();

        // Children are drawn in attach order, so the back layer comes first, then landscape and
        // clouds, the hero, the base strip over the hero's feet, the frame, the logo with the menu
        // buttons, and the popups on top.
        scene.attachChild(baseLayer);
        baseLayer.attachChild(bgLayer);
        baseLayer.attachChild(landscapeLayer);
        baseLayer.attachChild(heroLayer);
        baseLayer.attachChild(landscapeBaseLayer);
        baseLayer.attachChild(frameLayer);
        baseLayer.attachChild(logoLayer);
        baseLayer.attachChild(popupLayer);


        // init needs the layers above to exist, because every widget it creates is attached to one
        // of them.
        init();
        // Sound setup is queued on the update thread. The start-screen loop only starts here if
        // myOnResume has already run; otherwise myOnResume's three-second timer starts it.
        runOnUpdateThread(new Runnable() {
            @Override
            public void run() {
                GameSound sound = new GameSound(StartMenuScreen.this, getEngine().getSoundManager(), mEngine.getMusicManager());
                sound.initSoundForStartScreen();
                GameSound.setCurrentInstance(sound);
                if (lastActionWasResume) {
                    GameSound.getCurrentInstance().playStartScreenLoopSound();
                }
            }
        });
        return scene;
    }

    /**
     * Returns false so the scene itself handles no touches; all input reaches the buttons through
     * their registered touch areas.
     */
    @Override
    public boolean onSceneTouchEvent(final Scene pScene, final TouchEvent pSceneTouchEvent) {
        return false;
    }

    /**
     * Order matters here: initMainMenu must create the buttons before initAreaTouch registers
     * them, and updateSignInOutButtonState then hides whichever sign-in button does not apply and
     * removes its touch area again.
     */
    private void init() {
        initBG();
        initHero();
        initClouds();
        initLandscape();
        initMainMenu();
        initAreaTouch();
        updateSignInOutButtonState();
        // The exception log is read on the calling thread, but the dialog must be built on the UI
        // thread. Clearing the static flag after it is shown means each request produces the
        // report only once.
        if (showErrorReport && GameProfile.isDebugMode) {
            final String exception = mSQLiteHelper.queryAndLogExceptions();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder alert = new AlertDialog.Builder(StartMenuScreen.this);
                    alert.setTitle("Error report");
                    alert.setMessage(exception);
                    alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    });
                    TextView textView = (TextView) alert.show().findViewById(android.R.id.message);
                    textView.setTextSize(10);
                    showErrorReport = false;
                }
            });
        }
    }

    private void initLandscape() {
        generateRandomLevel();
    }

    /**
     * Starts three clouds. Each cloud spawns its replacement when it finishes, so three stay in
     * flight for the life of the scene.
     */
    private void initClouds() {
        for (int i = 0; i < 3; i++) {
            startNewCloud();
        }
    }

    /**
     * Picks a random height and start point, then moves the cloud to x -300 and replaces it when
     * it gets there.
     */
    private void startNewCloud() {
        float startYMin = 500;
        float startYMax = startYMin + 500 - 30;
        // nextInt(470) returns 0 to 469, so startY falls in 500 to 969, or 1000 to 1938 once
        // doubled.
        final float startY = startYMin + new Random().nextInt((int) (startYMax - startYMin));
        // startX is 960 to 1759, so the cloud starts at x 1920 to 3518 after doubling.
        int startX = 960 + new Random().nextInt(800);
        final Sprite cloud = createScaledSprite(startX *2, startY *2, cloudTextureRegion, getVertexBufferObjectManager());
        landscapeLayer.attachChild(cloud);
        // The duration is 30 to 39 seconds, so each cloud drifts at its own pace over the same
        // distance.
        int speed = 30 + new Random().nextInt(10);
        cloud.registerEntityModifier(new MoveXModifier(
                speed, startX *2, -300, new IEntityModifier.IEntityModifierListener() {
            public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {

            }

            // The detach is queued on the update thread because it changes the scene graph from
            // inside a modifier callback. The new cloud is started right away, so the count stays
            // at three.
            public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                getEngine().runOnUpdateThread(new Runnable() {
                    public void run() {
                        cloud.detachSelf();
                    }
                });
                startNewCloud();
            }
        }));
    }

    /**
     * The hero stays at x 480 and walks in place, anchored bottom-centre at y 700; the landscape
     * scrolling beneath it gives the effect of movement.
     */
    private void initHero() {
        heroMovingSprite = new HeroSprite(240*2, 350*2, heroMovingRegion,
                getVertexBufferObjectManager());
        heroMovingSprite.setAnchorCenter(0.5f, 0);
        // 40 ms per frame over 25 frames gives one walk cycle per second.
        heroMovingSprite.animate(40);
        heroLayer.attachChild(heroMovingSprite);
    }

    /**
     * Continue stays visible but is disabled when the profile says no game has been started.
     */
    private void initAreaTouch() {
        setBgTouchAreas(true);
        boolean savedGameExists = GameProfile.isGameStarted(SQLiteHelper.getCurrentInstance());
        if (!savedGameExists) {
            buttonContinueGame.setEnabled(false);
        }
    }

    /**
     * With anchor (0,0), the background and frame cover the 960 by 1600 camera from its
     * bottom-left corner. The logo is anchored at its top-left and placed at y 1600, so it hangs
     * from the top edge.
     */
    private void initBG() {
        Sprite bg = createScaledSprite(0,0, bgTextureRegion,getVertexBufferObjectManager());
        bg.setAnchorCenter(0,0);
        bgLayer.attachChild(bg);
        Sprite logo = createScaledSprite(0,800*2, logoTextureRegion,getVertexBufferObjectManager());
        logo.setAnchorCenter(0,1);
        logoLayer.attachChild(logo);
        Sprite frame = createScaledSprite(0,0, bgFrameRegion,getVertexBufferObjectManager());
        frame.setAnchorCenter(0,0);
        frameLayer.attachChild(frame);
    }

    /**
     * Creates the menu buttons on logoLayer and the stars on bgLayer. Touch areas are not
     * registered here; initAreaTouch and updateSignInOutButtonState do that afterwards.
     */
    private void initMainMenu() {

        // Each button gets its tile strip's scale and three regions. Most buttons pass tile 1
        // twice; only the settings button passes tile 2 as its third region.
        buttonNewGame = new CustomButtonSprite(139*2, 245*2, textureScales.get(buttonNewGameRegion),
                buttonNewGameRegion.getTextureRegion(0),
                buttonNewGameRegion.getTextureRegion(1),
                buttonNewGameRegion.getTextureRegion(1), getVertexBufferObjectManager(),
                new CustomButtonSprite.OnClickListener() {
                    @Override
                    public void onClick(
                            CustomButtonSprite pButtonSprite,
                            float pTouchAreaLocalX, float pTouchAreaLocalY) {

                        boolean savedGameExists = GameProfile
                                .isGameStarted(mSQLiteHelper);
                        // With a saved game, the player must confirm before it is erased. Without
                        // one, the new game starts at once.
                        if (savedGameExists) {
                            initConfirmWindow();
                            // initConfirmWindow builds a new window on every click. The detach is
                            // a harmless no-op on the new entity, and attaching it to popupLayer
                            // shows it.
                            windowConfirmNewGame.detachSelf();
                            popupLayer.attachChild(windowConfirmNewGame);
                            backButtonAction = closeConfirmAction;
                            SpriteUtil.revealEntityAndChildren(0.3f, 0, 1,
                                    popupLayer, null);
                            // Only Yes and No take touches while the window is open;
                            // setBgTouchAreas(false) removes the menu buttons' areas.
                            scene.registerTouchArea(buttonYesNewGame);
                            scene.registerTouchArea(buttonNoNewGame);
                            setBgTouchAreas(false);
                        } else {
                            startNewGame("normal");
                        }
                    }
                });
        logoLayer.attachChild(buttonNewGame);

        buttonContinueGame = new CustomButtonSprite(341*2, 245*2, textureScales.get(buttonContinueRegion),
				buttonContinueRegion.getTextureRegion(0),
				buttonContinueRegion.getTextureRegion(1),
				buttonContinueRegion.getTextureRegion(1), getVertexBufferObjectManager(),
				new CustomButtonSprite.OnClickListener() {
					@Override
					public void onClick(
							CustomButtonSprite pButtonSprite,
							float pTouchAreaLocalX, float pTouchAreaLocalY) {
						continueGame("normal");
					}
				});
        logoLayer.attachChild(buttonContinueGame);

        buttonSignIn = new CustomButtonSprite(342*2, 160*2, textureScales.get(buttonSignInRegion),
                buttonSignInRegion.getTextureRegion(0),
                buttonSignInRegion.getTextureRegion(1),
                buttonSignInRegion.getTextureRegion(1), getVertexBufferObjectManager(),
                new CustomButtonSprite.OnClickListener() {
                    @Override
                    public void onClick(
                            CustomButtonSprite pButtonSprite,
                            float pTouchAreaLocalX, float pTouchAreaLocalY) {
                        userClickedSignIn();
                    }
                });
        logoLayer.attachChild(buttonSignIn);

        buttonSignOut = new CustomButtonSprite(342*2, 160*2, textureScales.get(buttonSignOutRegion),
                buttonSignOutRegion.getTextureRegion(0),
                buttonSignOutRegion.getTextureRegion(1),
                buttonSignOutRegion.getTextureRegion(1), getVertexBufferObjectManager(),
                new CustomButtonSprite.OnClickListener() {
                    @Override
                    public void onClick(
                            CustomButtonSprite pButtonSprite,
                            float pTouchAreaLocalX, float pTouchAreaLocalY) {
                        userClickedSignOut();
                    }
                });
        logoLayer.attachChild(buttonSignOut);

        buttonAchievements  = new CustomButtonSprite(138*2, 90*2, textureScales.get(buttonAchievemetsRegion),
                buttonAchievemetsRegion.getTextureRegion(0),
                buttonAchievemetsRegion.getTextureRegion(1),
                buttonAchievemetsRegion.getTextureRegion(1), getVertexBufferObjectManager(),
                new CustomButtonSprite.OnClickListener() {
                    @Override
                    public void onClick(
                            CustomButtonSprite pButtonSprite,
                            float pTouchAreaLocalX, float pTouchAreaLocalY) {
                        userClickedAchievements();
                    }
                });
        logoLayer.attachChild(buttonAchievements);

        buttonLeaderboards  = new CustomButtonSprite(342*2, 90*2, textureScales.get(buttonLeaderboardsRegion),
                buttonLeaderboardsRegion.getTextureRegion(0),
                buttonLeaderboardsRegion.getTextureRegion(1),
                buttonLeaderboardsRegion.getTextureRegion(1), getVertexBufferObjectManager(),
                new CustomButtonSprite.OnClickListener() {
                    @Override
                    public void onClick(
                            CustomButtonSprite pButtonSprite,
                            float pTouchAreaLocalX, float pTouchAreaLocalY) {
                        userClickedLeaderboards();
                    }
                });
        logoLayer.attachChild(buttonLeaderboards);

        // The only button that passes tile 2 as its third region.
        settingsButton = new CustomButtonSprite(138*2, 160*2, textureScales.get(buttonSettingsRegion),
                buttonSettingsRegion.getTextureRegion(0),
                buttonSettingsRegion.getTextureRegion(1),
                buttonSettingsRegion.getTextureRegion(2),
                getVertexBufferObjectManager(), new CustomButtonSprite.OnClickListener() {
            @Override
            public void onClick(
                    CustomButtonSprite pButtonSprite,
                    float pTouchAreaLocalX, float pTouchAreaLocalY) {
                showSettingsPopup();
            }
        });
        logoLayer.attachChild(settingsButton);

        // A remove-ads request that failed earlier is retried here, now that logoLayer and the
        // scene exist. The flag is cleared so the retry happens only once.
        if (toCreateButtonRemoveAds && buttonRemoveAds == null) {
            createAndAttachButtonRemoveAds();
            toCreateButtonRemoveAds = false;
        }

        // Eight stars in two groups of four, placed at doubled coordinates on the background
        // layer.
        putSparklingStar(390*2, 740*2, bgLayer);
        putSparklingStar(430*2, 705*2, bgLayer);
        putSparklingStar(335*2, 715*2, bgLayer);
        putSparklingStar(405*2, 752*2, bgLayer);

        putSparklingStar(100*2, 750*2, bgLayer);
        putSparklingStar(150*2, 700*2, bgLayer);
        putSparklingStar(70*2, 735*2, bgLayer);
        putSparklingStar(155*2, 755*2, bgLayer);


    }

    /**
     * Shows sign-in or sign-out, and enables or disables achievements and leaderboards, to match
     * the helper's signed-in state. The null checks let it run before initMainMenu has built the
     * buttons, as resume and sign-in callbacks may call it at any time.
     */
    private void updateSignInOutButtonState() {
        if (getGameHelper().isSignedIn()) {
            if (buttonSignIn != null) {
                buttonSignIn.setEnabled(false);
                buttonSignIn.setVisible(false);
                scene.unregisterTouchArea(buttonSignIn);
            }
            if (buttonSignOut != null)
            {
                buttonSignOut.setVisible(true);
                buttonSignOut.setEnabled(true);
                // Each register is preceded by an unregister of the same area, so calling this
                // method again does not add a second registration for a button.
                scene.unregisterTouchArea(buttonSignOut);
                scene.registerTouchArea(buttonSignOut);
            }
            if (buttonAchievements != null)
            {
                buttonAchievements.setEnabled(true);
                scene.unregisterTouchArea(buttonAchievements);
                scene.registerTouchArea(buttonAchievements );
            }
            if (buttonLeaderboards != null)
            {
                buttonLeaderboards.setEnabled(true);
                scene.unregisterTouchArea(buttonLeaderboards);
                scene.registerTouchArea(buttonLeaderboards);
            }
        } else {
            if (buttonSignIn != null) {
                buttonSignIn.setEnabled(true);
                buttonSignIn.setVisible(true);
                scene.unregisterTouchArea(buttonSignIn);
                scene.registerTouchArea(buttonSignIn);
            }
            if (buttonSignOut != null)
            {
                buttonSignOut.setVisible(false);
                buttonSignOut.setEnabled(false);
                scene.unregisterTouchArea(buttonSignOut);
            }
            if (buttonAchievements != null)
            {
                buttonAchievements.setEnabled(false);
                scene.unregisterTouchArea(buttonAchievements );
            }
            if (buttonLeaderboards != null)
            {
                buttonLeaderboards.setEnabled(false);
                scene.unregisterTouchArea(buttonLeaderboards);
            }
        }
    }

    /**
     * Opens the achievements screen of the games API only while the API client is connected;
     * otherwise the click does nothing.
     */
    private void userClickedAchievements()
    {
        if (getApiClient().isConnected())
        {
            Intent i =
                    Games.Achievements.getAchievementsIntent(getGameHelper().getApiClient());
            // 1999 is the request code returned to this activity with the result.
            startActivityForResult(i,1999);
        }
    }

    private void userClickedLeaderboards()
    {
        if (getApiClient().isConnected())
        {
            Intent i =
                    Games.Leaderboards.getAllLeaderboardsIntent(getGameHelper().getApiClient());
            // 2999 is the request code for the leaderboards result.
            startActivityForResult(i,2999);
        }
    }

    /**
     * Records the sign-out in the database, signs out, and disables the button at once so it
     * cannot be pressed twice.
     */
    private void userClickedSignOut() {
        SQLiteHelper.getCurrentInstance().insertOrUpdateValue(DbParam.DB_PARAM_LAST_LOGIN_ACTION,"signOut");
        getGameHelper().signOut();
        buttonSignOut.setEnabled(false);
        // After two seconds the button state is rebuilt from the helper's state.
        scene.registerUpdateHandler(new TimerHandler(2, new ITimerCallback() {
            @Override
            public void onTimePassed(TimerHandler pTimerHandler) {
                updateSignInOutButtonState();
            }
        }));
    }

    /**
     * The button stays disabled until onSignInSucceeded or onSignInFailed refreshes the button
     * state.
     */
    private void userClickedSignIn() {
        getGameHelper().beginUserInitiatedSignIn();
        SQLiteHelper.getCurrentInstance().insertOrUpdateValue(DbParam.DB_PARAM_LAST_LOGIN_ACTION,"signIn");
        buttonSignIn.setEnabled(false);
    }

    /**
     * Registers or unregisters every main menu button's touch area together; remove-ads is
     * included only when it exists. Popups call it with false when they open and with true in
     * their teardown.
     */
    private void setBgTouchAreas(boolean enabled) {
        LOG.i("toggle bg touch areas " + enabled, 1);
        if (enabled) {
            scene.registerTouchArea(buttonNewGame);
            scene.registerTouchArea(buttonContinueGame);
            scene.registerTouchArea(settingsButton);
            scene.registerTouchArea(buttonAchievements);
            scene.registerTouchArea(buttonLeaderboards);
            scene.registerTouchArea(buttonSignIn);
            scene.registerTouchArea(buttonSignOut);
            if (buttonRemoveAds != null)
            {
                scene.registerTouchArea(buttonRemoveAds);
            }
        } else {
            scene.unregisterTouchArea(buttonNewGame);
            scene.unregisterTouchArea(buttonContinueGame);
            scene.unregisterTouchArea(settingsButton);
            scene.unregisterTouchArea(buttonAchievements);
            scene.unregisterTouchArea(buttonLeaderboards);
            scene.unregisterTouchArea(buttonSignIn);
            scene.unregisterTouchArea(buttonSignOut);
            if (buttonRemoveAds != null)
            {
                scene.unregisterTouchArea(buttonRemoveAds);
            }
        }
    }

    /**
     * Each star fades from alpha 0.3 to 1 over one second and back again, forever.
     */
    private void putSparklingStar(float x, float y, final Entity layer) {
        final Sprite star = createScaledSprite(x, y, starRegion, getVertexBufferObjectManager());
        layer.attachChild(star);
        // The random delay of 0.0 to 0.9 seconds is chosen once, when the star is built, so the
        // stars pulse out of step but each repeats with the same delay.
        star.registerEntityModifier(new LoopEntityModifier(new SequenceEntityModifier(
                new DelayModifier(0.1f * (new Random().nextInt(10))),
                new AlphaModifier(1.0f, 0.3f, 1.0f),
                new AlphaModifier(1.0f, 1.0f, 0.3f)
        )));
    }

    /**
     * Builds a new confirm window and the teardown that undoes the New Game click. The window is
     * not attached here; the click handler attaches it to popupLayer.
     */
    private void initConfirmWindow() {
        windowConfirmNewGame = new Entity();
        Sprite windowConfirmBg = createScaledSprite(0, 0, confirmNewGameBgTextureRegion, getVertexBufferObjectManager());
        windowConfirmBg.setAnchorCenter(0,0);
        windowConfirmNewGame.attachChild(windowConfirmBg);


        // Runs on the update thread. It undoes everything the New Game click set up: detaches the
        // window, drops the Yes and No areas, restores the menu areas and clears the back action.
        // Once the window is gone, a second run does nothing.
        closeConfirmAction = new Runnable() {
            public void run() {
                if (!windowConfirmNewGame.hasParent()) return;
                windowConfirmNewGame.detachSelf();
                scene.unregisterTouchArea(buttonYesNewGame);
                scene.unregisterTouchArea(buttonNoNewGame);
                setBgTouchAreas(true);
                backButtonAction = null;
            }
        };

        // Yes erases the saved game and starts a new one through startNewGame; the window does not
        // need to close first, because startGame finishes the activity.
        buttonYesNewGame = new CustomButtonSprite(240*2, 293*2,
                textureScales.get(buttonYesTextureRegion),
                buttonYesTextureRegion.getTextureRegion(0),
                buttonYesTextureRegion.getTextureRegion(1),
                buttonYesTextureRegion.getTextureRegion(1),
                getVertexBufferObjectManager(),
                new CustomButtonSprite.OnClickListener() {
                    @Override
                    public void onClick(
                            CustomButtonSprite pButtonSprite,
                            float pTouchAreaLocalX, float pTouchAreaLocalY) {
                        startNewGame("normal");
                    }
                });
        windowConfirmNewGame.attachChild(buttonYesNewGame);

        // No uses the shared close tile strip.
        buttonNoNewGame = new CustomButtonSprite(392*2, 589*2,
                textureScales.get(buttonCloseTextureRegion),
                buttonCloseTextureRegion.getTextureRegion(0),
                buttonCloseTextureRegion.getTextureRegion(1),
                buttonCloseTextureRegion.getTextureRegion(1),
                getVertexBufferObjectManager(),
                new CustomButtonSprite.OnClickListener() {
                    @Override
                    public void onClick(
                            CustomButtonSprite pButtonSprite,
                            float pTouchAreaLocalX, float pTouchAreaLocalY) {
                        // popupLayer is faded from 1 to 0 and given a callback that queues the
                        // teardown on the update thread, where the scene graph may be changed.
                        SpriteUtil.revealEntityAndChildren(0.3f, 1, 0, popupLayer, new Runnable() {
                            @Override
                            public void run() {
                                runOnUpdateThread(closeConfirmAction);
                            }
                        });
                    }
                });

        windowConfirmNewGame.attachChild(buttonNoNewGame);

    }

    private void continueGame(String mode) {
        startGame(mode);
    }

    /**
     * Initialises the profile from the database, opens LevelMapScreen with the mode as the "mode"
     * extra, and finishes this activity, so Back from the map does not return to this menu.
     */
    private void startGame(String mode) {
        GameProfile.initGameProfile(mSQLiteHelper);
        Intent intent = new Intent();
        intent.putExtra("mode", mode);
        intent.setClass(getApplicationContext(), LevelMapScreen.class);
        startActivity(intent);
        finish();
    }

    /**
     * Erases the saved game and marks a game as in progress before handing off to startGame. Both
     * menu paths pass the mode "normal".
     */
    private void startNewGame(String mode) {
        GameProfile.eraseSavedGame(mSQLiteHelper);
        SQLiteHelper.getCurrentInstance().insertOrUpdateValue(DbParam.GAME_IN_PROGRESS,"true");
        startGame(mode);
    }

    /**
     * Lays out the scrolling strip area by area. Each area is filled with landscape definitions
     * until its length in steps is covered. Each definition adds one main sprite and one base
     * sprite per step, and each step adds a LandscapeItem to the list that is returned.
     */
    private List<LandscapeItem> generateRandomLevel() {

        List<LandscapeItem> result = new LinkedList<LandscapeItem>();
        int curIndex = 0;

        for (int i  = 0; i < landscapeAreas.length; i++) {
            int lsSequenceLength = landscapeAreas[i].getAreaLength();
            LandscapeType style = landscapeAreas[i].getType();
            LsTextureDef textureDef;
            int lsIndex = 0;
            int j = 0;
            // j counts the steps covered in this area. It advances by the chosen definition's step
            // count, so a definition of 2 steps in an area of 3 leaves 1 step for the next pick.
            while(j <lsSequenceLength) {
                int remainSteps = lsSequenceLength -j;
                // Areas with an index list take their definitions in list order, one index per
                // definition, so the list must supply enough indices to cover the area. Otherwise
                // the largest size that still fits is chosen at random.
                if (landscapeAreas[i].getLsIndices() != null && landscapeAreas[i].getLsIndices().length > 0) {
                    int[] lsIndices = landscapeAreas[i].getLsIndices();
                    textureDef = getLandScapeForStyleByIndex(style, lsIndices[lsIndex++]);
                } else {
                    textureDef = getMaxLandScapeForStyle(style, remainSteps);
                }
                // One item is made for each step the definition covers, but only the first step
                // carries the wide main sprite.
                for(int k=0; k < textureDef.getSteps(); k++)
                {
                    LandscapeItem item = new LandscapeItem();
                    item.setLandscapeType(style);
                    result.add(item);
                    if (k==0) {
                        // The main sprite is centred over all of its steps, for example curIndex 3
                        // and 3 steps gives 75 + 75/2 = 75 + 37 = 112 using integer division, or x
                        // 224 after doubling, anchored bottom-centre on y 686.
                        float placeX = LANDSCAPE_ITEM_WIDTH *curIndex + 0 +
                                textureDef.getSteps() * LANDSCAPE_ITEM_WIDTH / 2;
                        final LandscapeSprite landscapeSprite = new LandscapeSprite(placeX*2, 343*2,
                                textureDef.getTextureRegion()!=null ? textureDef.getTextureRegion() :
                                        textureDef.getBaseTextureRegion(),
                                getVertexBufferObjectManager()
                        );
                        landscapeSprite.setAnchorCenter(0.5f,0);
                        item.setLandscapeSprite(landscapeSprite);
                        landscapeLayer.attachChild(landscapeSprite);
                        moveLeft(landscapeSprite);
                    }

                    // Base sprites are placed one per step by list position, for example the 4th
                    // item gives 50*3 + 25 = 175, the middle of its 50-unit slot.
                    final Sprite lsBaseSprite = createScaledSprite(LANDSCAPE_ITEM_WIDTH*2 *(result.size()-1) +
                                    LANDSCAPE_ITEM_WIDTH*2/2,
                            343*2,
                            textureDef.getBaseTextureRegion(),
                            getVertexBufferObjectManager()
                    );
                    lsBaseSprite.setAnchorCenter(0.5f,0);
                    item.setLsBasementSprite(lsBaseSprite);
                    landscapeBaseLayer.attachChild(lsBaseSprite);
                    moveLeft(lsBaseSprite);
                }
                // Both counters advance by the definition's full step count; curIndex keeps
                // counting across areas to give strip positions.
                j+=textureDef.getSteps();
                curIndex+=textureDef.getSteps();
            }

            // After the last area this holds the total steps of the strip, which moveLeft uses as
            // the wrap distance.
            NUMBER_ITEMS = curIndex;
        }

        return result;
    }

    /**
     * Returns the definition at that position in the style's list. An index beyond the list throws
     * from List.get.
     */
    public LsTextureDef getLandScapeForStyleByIndex(LandscapeType landscapeType, int lsIndex) {
        List<LsTextureDef> lsTextureDefs = landScapeTextureRegions.get(landscapeType);
        return lsTextureDefs.get(lsIndex);
    }

    /**
     * Groups the style's definitions by step count, keeping each size in the order it is first
     * seen, then chooses a random definition of a size no larger than remainSteps. At least one
     * size must fit.
     */
    public LsTextureDef getMaxLandScapeForStyle(LandscapeType landscapeType, int remainSteps) {
        List<LsTextureDef> lsTextureDefs = landScapeTextureRegions.get(landscapeType);
        Map<Integer, List<LsTextureDef>> texturesBySize = new HashMap<Integer, List<LsTextureDef>>();
        List<Integer> keyList = new LinkedList<Integer>();
        for(LsTextureDef ls:lsTextureDefs) {
            int steps = ls.getSteps();
            List<LsTextureDef> listForSteps = texturesBySize.get(steps);
            if (listForSteps == null) {
                listForSteps = new LinkedList<LsTextureDef>();
                texturesBySize.put(steps, listForSteps);
                keyList.add(steps);
            }
            listForSteps.add(ls);
        }
        // walk the step sizes backwards until one fits into the remaining steps
        int stepKeyIndex = keyList.size();
        List<LsTextureDef> listForSteps;
        // Example: sizes first seen in the order 1, 2, 3 with remainSteps 2. Size 3 is checked
        // first and fails, then size 2 passes, so a random size-2 definition is returned. The list
        // is fetched before the check, so it matches the size that ended the loop.
        do {
            listForSteps = texturesBySize.get(keyList.get(--stepKeyIndex));
        } while (keyList.get(stepKeyIndex)>remainSteps);

        // AndEngine's MathUtils.random(int, int) includes both ends, so every definition of that
        // size can be picked.
        int select = MathUtils.random(0, listForSteps.size() - 1);
        return listForSteps.get(select);
    }

    /**
     * Moves a strip sprite 50 units left in 0.5 seconds, then calls itself again, so the strip
     * scrolls at 100 units per second without end.
     */
    private void moveLeft(final Sprite sprite) {
        sprite.registerEntityModifier(new MoveXModifier(0.5f, sprite.getX(),
                sprite.getX() - LANDSCAPE_ITEM_WIDTH*2, new IEntityModifier.IEntityModifierListener() {
            public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {

            }

            public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                // A sprite past x -200 jumps right by the whole strip width, NUMBER_ITEMS*50; with
                // 54 steps, for instance, that is 2700 units. This makes the strip repeat
                // seamlessly.
                if(sprite.getX() < -200) {

                    sprite.setX(sprite.getX() + NUMBER_ITEMS * LANDSCAPE_ITEM_WIDTH*2);
                }
                moveLeft(sprite);
            }
        }));
    }

    /**
     * Builds a new settings popup on each call. The checkboxes edit working flags, OK saves them
     * and adjusts the start-screen music, and X or Back close without saving; all three paths end
     * in the same teardown.
     */
    private void showSettingsPopup() {
        isPopupShown = true;
        setBgTouchAreas(false);

        final Sprite popupBg = createScaledSprite(0, 0, settingsPopupBgTextureRegion, getVertexBufferObjectManager());
        popupBg.setAnchorCenter(0,0);
        popupLayer.attachChild(popupBg);

        // The working flags start from the stored settings each time the popup opens, so changes
        // discarded earlier do not carry over.
        settingSoundState = GameProfile.getSettingsPlaySounds(mSQLiteHelper);

        final Sprite settingsMusicV = createScaledSprite(366, 452*2, checkBoxV, getVertexBufferObjectManager());
        final Sprite settingsSoundV = createScaledSprite(366, 385*2, checkBoxV, getVertexBufferObjectManager());
        // The unchecked box is the touch target, and the tick sprite is attached or detached over
        // it to show the state. The tick is attached to popupBg after the boxes, so it is drawn on
        // top.
        final Sprite playSoundsCheckboxContainer = new ScaledSprite(366, 385 *2, checkBoxN, getVertexBufferObjectManager(),
                textureScales.get(checkBoxN)) {
            @Override
            public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
                // Only ACTION_DOWN toggles, so one tap flips the state once. Returning true
                // consumes move and up events as well.
                if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN) {
                    settingSoundState = !settingSoundState;
                    if (!settingSoundState) {
                        settingsSoundV.detachSelf();
                    } else {
                        popupBg.attachChild(settingsSoundV);
                    }
                }
                return true;
            }
        };
        settingMusicState = GameProfile.getSettingsPlayMusic(mSQLiteHelper);
        final Sprite playMusicCheckboxContainer = new ScaledSprite(366, 452*2, checkBoxN, getVertexBufferObjectManager(),
                textureScales.get(checkBoxN)) {
            @Override
            public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
                if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN) {
                    settingMusicState = !settingMusicState;
                    if (!settingMusicState) {
                        settingsMusicV.detachSelf();
                    } else {
                        popupBg.attachChild(settingsMusicV);
                    }
                }
                return true;
            }
        };

        // The popup teardown, shared by OK, X and back. The selected level and area indices are
        // cleared here as well. Once the popup is gone, a second run does nothing.
        final Runnable closeSettingsAction = new Runnable() {
            public void run() {
                if (!popupBg.hasParent()) return;
                GameProfile.selectedLevelAreaIndex = null;
                GameProfile.selectedLevelIndex = null;
                scene.unregisterTouchArea(buttonOkSettings);
                scene.unregisterTouchArea(buttonCloseSettings);
                scene.unregisterTouchArea(playMusicCheckboxContainer);
                scene.unregisterTouchArea(playSoundsCheckboxContainer);
                popupBg.detachSelf();
                setBgTouchAreas(true);
                backButtonAction = null;
            }
        };

        // Back closes the popup straight away, without the fade that OK and X use.
        backButtonAction = closeSettingsAction;

        // Each open replaces buttonOkSettings and buttonCloseSettings with new sprites; the
        // teardown unregisters whichever ones are current.
        buttonOkSettings = new CustomButtonSprite(240*2, 292*2,
                textureScales.get(buttonOkTextureRegion),
                buttonOkTextureRegion.getTextureRegion(0),
                buttonOkTextureRegion.getTextureRegion(1),
                buttonOkTextureRegion.getTextureRegion(1),
                getVertexBufferObjectManager(),
                new CustomButtonSprite.OnClickListener() {
                    @Override
                    public void onClick(
                            CustomButtonSprite pButtonSprite,
                            float pTouchAreaLocalX, float pTouchAreaLocalY) {
                        GameProfile.setSettingsPlayMusic(settingMusicState, mSQLiteHelper);
                        GameProfile.setSettingsPlaySound(settingSoundState, mSQLiteHelper);

                        // Turning music on restarts the loop only while the activity is resumed
                        // and a sound instance exists; turning it off stops the loop if there is
                        // an instance.
                        if (settingMusicState) {
                            if (GameSound.getCurrentInstance() != null && lastActionWasResume) {
                                GameSound.getCurrentInstance().playStartScreenLoopSound();
                            }
                        } else {
                            if (GameSound.getCurrentInstance() != null) {
                                GameSound.getCurrentInstance().stopStartScreenLoopSound();
                            }
                        }

                        // Fades popupLayer out and hands it the shared teardown, which returns
                        // early if Back has already removed the popup.
                        SpriteUtil.revealEntityAndChildren(0.3f, 1, 0, popupLayer, closeSettingsAction);

                    }
                });

        // X closes through the same fade and teardown as OK, but without writing the working
        // flags.
        buttonCloseSettings = new CustomButtonSprite(392*2, 588*2,
                textureScales.get(buttonCloseTextureRegion),
                buttonCloseTextureRegion.getTextureRegion(0),
                buttonCloseTextureRegion.getTextureRegion(1),
                buttonCloseTextureRegion.getTextureRegion(1),
                getVertexBufferObjectManager(),
                new CustomButtonSprite.OnClickListener() {
                    @Override
                    public void onClick(
                            CustomButtonSprite pButtonSprite,
                            float pTouchAreaLocalX, float pTouchAreaLocalY) {
                        SpriteUtil.revealEntityAndChildren(0.3f, 1, 0, popupLayer, closeSettingsAction);

                    }
                });

        // The buttons and boxes are children of popupBg, so the teardown's single detach of
        // popupBg removes all of them.
        popupBg.attachChild(buttonOkSettings);
        popupBg.attachChild(buttonCloseSettings);
        popupBg.attachChild(playMusicCheckboxContainer);
        popupBg.attachChild(playSoundsCheckboxContainer);

        // The initial ticks follow the stored settings, which match the working flags just read.
        if (GameProfile.getSettingsPlayMusic(mSQLiteHelper)) {
            popupBg.attachChild(settingsMusicV);
        } else {
            settingsMusicV.detachSelf();
        }
        if (GameProfile.getSettingsPlaySounds(mSQLiteHelper)) {
            popupBg.attachChild(settingsSoundV);
        } else {
            settingsSoundV.detachSelf();
        }
        // popupLayer is faded in from 0 to 1 over 0.3 seconds. Touch areas are registered after
        // attaching, so all four controls respond once it is shown.
        SpriteUtil.revealEntityAndChildren(0.3f, 0, 1, popupLayer, null);
        buttonOkSettings.setEnabled(true);
        scene.registerTouchArea(buttonOkSettings);
        scene.registerTouchArea(buttonCloseSettings);
        scene.registerTouchArea(playMusicCheckboxContainer);
        scene.registerTouchArea(playSoundsCheckboxContainer);

    }

    /**
     * Every sprite built here takes the scale recorded for its region by load or loadTiled.
     */
    private ScaledSprite createScaledSprite(float x, float y, ITextureRegion textureRegion, VertexBufferObjectManager vertexBufferObjectManager) {
        return new ScaledSprite(x, y, textureRegion, vertexBufferObjectManager, textureScales.get(textureRegion));
    }
    /**
     * Refreshes the sign-in buttons in case the signed-in state changed while the activity was in
     * the background, and lets the screen turn off again.
     */
    @Override
    public synchronized void    myOnResume() {
        lastActionWasResume = true;
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        updateSignInOutButtonState();
        LOG.i("levelmapsound play onResume");
        // The loop starts three seconds later, and only if no pause has happened in the meantime
        // and a sound instance exists.
        getEngine().registerUpdateHandler(new TimerHandler(3,new ITimerCallback() {
            @Override
            public void onTimePassed(TimerHandler pTimerHandler) {
                if (GameSound.getCurrentInstance() != null && lastActionWasResume) {
                    GameSound.getCurrentInstance().playStartScreenLoopSound();
                }
            }
        }));
    }

    /**
     * Back runs the open popup's teardown if there is one; otherwise it sends the user home
     * without finishing this activity. All other keys go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LOG.i("keydown backbuttonaction = " + backButtonAction);
        boolean handled;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (backButtonAction != null) {
                // The teardown is queued rather than run here because key events arrive on the UI
                // thread, while the scene graph is changed on the update thread.
                this.runOnUpdateThread(backButtonAction);
                LOG.i("keydown running action, now action = " + backButtonAction);
            } else {
                // A HOME intent moves the app to the background and leaves this activity alive.
                Intent homeIntent = new Intent(Intent.ACTION_MAIN);
                homeIntent.addCategory(Intent.CATEGORY_HOME);
                homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(homeIntent);
            }

            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    /**
     * Clears the resume flag before the sound cleanup, so pending music timers do nothing. Sound
     * is released on every pause, and the ad library's VunglePub pause hook runs after the
     * superclass.
     */
    @Override
    public void onPause() {
        lastActionWasResume = false;
        LOG.i("onPause, Gamesound = " + GameSound.getCurrentInstance());
        GameSound.cleanUp();
       super.onPause();
        VunglePub.getInstance().onPause();
    }


    @Override
    public void onSignInFailed() {
        // Sign-in failed, so show sign-in button on main menu
        LOG.i("Google Sign In Failed");
        // With sign-in failed, the sign-in button is shown again and achievements and leaderboards
        // stay disabled.
        updateSignInOutButtonState();
    }

    /**
     * Limits automatic sign-in attempts to one, records the sign-in in the database, then shows
     * sign-out and enables achievements and leaderboards.
     */
    @Override
    public void onSignInSucceeded() {
        // show sign-out button on main menu
        getGameHelper().setMaxAutoSignInAttempts(1);
        LOG.i("Google Sign In Succeeded");
        SQLiteHelper.getCurrentInstance().insertOrUpdateValue(DbParam.DB_PARAM_LAST_LOGIN_ACTION,"signIn");
        updateSignInOutButtonState();
    }

    /**
     * Adds the remove-ads button when the superclass asks for it. If creation throws, the request
     * is kept in toCreateButtonRemoveAds for initMainMenu and logged at Info severity.
     */
    @Override
    protected synchronized void putRemoveAdsButtonOnScreenAsync() {
        LOG.i("Adding iap purchase button removeAds to screen");
        try {
            createAndAttachButtonRemoveAds();
        } catch (Exception e) {
            toCreateButtonRemoveAds = true;
            ExceptionUtil.logThrowable(e, this, SQLiteHelper.getCurrentInstance(), GAErrorSeverity.Info);
        }

    }

    /**
     * The sprite is always created, but it is attached and made touchable only once logoLayer and
     * the scene exist and the sprite has no parent yet.
     */
    private void createAndAttachButtonRemoveAds() {
        buttonRemoveAds = new CustomButtonSprite(415*2, 735*2, textureScales.get(buttonRemoveAdsRegion),
                buttonRemoveAdsRegion.getTextureRegion(0),
                buttonRemoveAdsRegion.getTextureRegion(1),
                buttonRemoveAdsRegion.getTextureRegion(1), getVertexBufferObjectManager(),
                new CustomButtonSprite.OnClickListener() {
                    @Override
                    public void onClick(
                            CustomButtonSprite pButtonSprite,
                            float pTouchAreaLocalX, float pTouchAreaLocalY) {
                        startPurchaseNoAdsIap();
                    }
                });

        if (buttonRemoveAds != null && !buttonRemoveAds.hasParent() && logoLayer != null && scene != null) {
            logoLayer.attachChild(buttonRemoveAds);
            scene.registerTouchArea(buttonRemoveAds);
        }
    }

    /**
     * Clears any pending request, then removes an existing button. The touch area goes at once so
     * no tap gets through, while the detach and the clearing of the field are queued on the update
     * thread. Failures are logged at Warning severity.
     */
    @Override
    protected void removeRemoveAdsButtonFromScreen() {
        try {
            toCreateButtonRemoveAds = false;
            LOG.i("Removing iap purchase button removeAds from screen");
            if (buttonRemoveAds != null && scene != null) {
                scene.unregisterTouchArea(buttonRemoveAds);
                runOnUpdateThread(new Runnable() {
                    @Override
                    public void run() {
                        buttonRemoveAds.detachSelf();
                        buttonRemoveAds = null;
                    }
                });
            }
        } catch (Exception e) {
            ExceptionUtil.logThrowable(e,this,SQLiteHelper.getCurrentInstance(), GAErrorSeverity.Warning);
        }
    }
}
