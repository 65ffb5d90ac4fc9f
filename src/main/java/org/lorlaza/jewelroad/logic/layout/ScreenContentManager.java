/*
 * Builds and runs the main board scene. initLayers hangs a fixed stack of entity layers under the
 * scene, including a 10 by 10 grid of two-level cell layers, adds the background art and the help
 * and menu buttons, and loads the popup textures. Draw order follows attach order, so the sequence
 * of attachChild calls decides what is drawn on top, and the two reorder methods reattach the cell
 * layers to change it. The menu button opens a settings popup whose controls are touch areas only
 * while it shows; leaving the game goes through a confirmation popup that takes its place.
 * setMainScene and setVertexBufferObjectManager must be called before initLayers, which uses both.
 */
package org.lorlaza.jewelroad.logic.layout;

import android.content.Context;

import java.lang.reflect.Array;

import org.andengine.entity.Entity;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.lorlaza.jewelroad.constants.IConstants;
import org.lorlaza.jewelroad.entity.sprite.ScaledSprite;
import org.lorlaza.jewelroad.logic.controller.board.TouchAndMoveController;
import org.lorlaza.jewelroad.logic.controller.env.ProgressBar;
import org.lorlaza.jewelroad.profile.GameProfile;
import org.lorlaza.jewelroad.resources.ResourceManager;
import org.lorlaza.jewelroad.screens.MainBoardScreen;
import org.lorlaza.jewelroad.sound.GameSound;
import org.lorlaza.jewelroad.util.CustomButtonSprite;
import org.lorlaza.jewelroad.util.Logger;
import org.lorlaza.jewelroad.util.SQLiteHelper;
import org.lorlaza.jewelroad.util.SpriteUtil;

public class ScreenContentManager implements IConstants {

    private static final Logger LOG = new Logger(ScreenContentManager.class);

    /**
     * Indexed [i][j][level]: 10 by 10 cells, each with a lower layer at index 0 and an upper layer
     * at index 1, all children of tilesLayer.
     */
    private Entity jwLayer[][][];
    private Entity timeLayer;
    private Entity heroLayer;
    private Entity bgLayer;
    private Entity castleFrontLayer;
    private Entity testLayer;
    private Entity cloudShLayer;
    private Entity cloudLayer;
    private Entity bonusLayer;
    private Entity resourcePoolsLayer;
    private Entity uiButtonsLayer;
    private Entity tilesLayer;
    private Entity popupLayer;
    private Entity baseLayer;
    private Entity landscapeBaseLayer;
    private Entity tutorialLayer;
    /**
     * Scene that owns every layer and touch area made here; initLayers, initUiButtons and all
     * popup methods read it, so it has to be set first.
     */
    private Scene mMainScene;


    /**
     * Passed to every sprite and button created in this class.
     */
    private VertexBufferObjectManager vertexBufferObjectManager;

    public void setMainScene(Scene mMainScene) {
        this.mMainScene = mMainScene;
    }





    /**
     * Builds the layer tree. baseLayer, tutorialLayer and popupLayer go straight on the scene in
     * that order, so tutorial content draws over the board and popups draw over both. Everything
     * else sits under baseLayer, which setBgTouchAreas can freeze as one unit.
     */
    public void initLayers() {
        Sprite background = new ScaledSprite(0, 0, ResourceManager.getInstance().getBackgroundTextureRegion(), vertexBufferObjectManager);
        background.setAnchorCenter(0f, 0f);
        // Anonymous subclass whose only change is a toString that names the layer.
        baseLayer = new Entity() {
            public String toString() {
                return "baseLayer";
            };
        };
        mMainScene.attachChild(baseLayer);
        tutorialLayer = new Entity();
        mMainScene.attachChild(tutorialLayer);
        popupLayer = new Entity();
        mMainScene.attachChild(popupLayer);

        // Attached first under baseLayer, so the background drawn here is the lowest thing on the
        // board.
        bgLayer = new Entity();
        baseLayer.attachChild(bgLayer);

        timeLayer = new Entity();
        baseLayer.attachChild(timeLayer);

        heroLayer = new Entity();
        baseLayer.attachChild(heroLayer);

        landscapeBaseLayer = new Entity();
        baseLayer.attachChild(landscapeBaseLayer);

        castleFrontLayer = new Entity();
        baseLayer.attachChild(castleFrontLayer);

        tilesLayer = new Entity();
        baseLayer.attachChild(tilesLayer);

        // all lower cell layers are attached first, so every upper layer is drawn above them
        jwLayer = new Entity[10][10][2];
        // jwLayer[i] and jwLayer[i][j] get fresh arrays of the same shape the allocation above
        // already made; only the Entity objects here are new.
        for (int i = 0; i < 10; i++) {
            jwLayer[i] = new Entity[10][2];
            for (int j = 0; j < 10; j++) {
                jwLayer[i][j] = new Entity[2];
                jwLayer[i][j][0] = new Entity();
                tilesLayer.attachChild(jwLayer[i][j][0]);
            }
        }

        // Second pass: all 100 upper layers are attached after all 100 lower ones, in row-major
        // order with i outer.
        for (int i = 0; i < 10; i++) {
            for (int j = 0; j < 10; j++) {
                jwLayer[i][j][1] = new Entity();
                tilesLayer.attachChild(jwLayer[i][j][1]);
            }
        }

        // Layers attached after tilesLayer draw over every cell: resource pools, buttons, cloud
        // shadows, clouds, testLayer and bonusLayer, in that order.
        resourcePoolsLayer = new Entity();
        baseLayer.attachChild(resourcePoolsLayer);

        uiButtonsLayer = new Entity();
        baseLayer.attachChild(uiButtonsLayer);

        cloudShLayer = new Entity();
        baseLayer.attachChild(cloudShLayer);

        cloudLayer = new Entity();
        baseLayer.attachChild(cloudLayer);

        testLayer = new Entity();
        baseLayer.attachChild(testLayer);

        bonusLayer = new Entity();
        baseLayer.attachChild(bonusLayer);

        // The progress bar goes on landscapeBaseLayer, so it is drawn between heroLayer and
        // castleFrontLayer.
        ProgressBar.initProgressBar(landscapeBaseLayer, vertexBufferObjectManager);

        // Attaching the background this late does not change its place; bgLayer's position under
        // baseLayer decides where it draws.
        bgLayer.attachChild(background);
        Sprite resourcePools = new ScaledSprite(0, 0, ResourceManager.getInstance().getResourcePoolsRegion(), vertexBufferObjectManager);
        resourcePools.setAnchorCenter(0f, 0f);
        // Anchor (0,1) pins this sprite by its top-left corner at y = 1600, while the first pool
        // is pinned by its bottom-left corner at the origin, so one hugs the bottom edge and the
        // other the top.
        Sprite resourcePools2 = new ScaledSprite(0, 1600, ResourceManager.getInstance().getResourcePoolsRegion2(), vertexBufferObjectManager);
        resourcePools2.setAnchorCenter(0f, 1f);
        resourcePoolsLayer.attachChild(resourcePools);
        resourcePoolsLayer.attachChild(resourcePools2);
        // Needs uiButtonsLayer and the scene, so it runs after the layers exist.
        initUiButtons();
    }

    /**
     * Detaching and reattaching a cell layer moves it to the end of tilesLayer's children, so the
     * last one reattached draws on top. This restores the initLayers order: for cells [9][4] and
     * [3][5], [9][4] is reattached 95th and [3][5] 36th, so [9][4] is drawn above. Every upper
     * layer still ends above every lower one.
     */
    public void reorderJwLayersBack() {
        for (int i = 0; i < 10; i++) {
            for (int j = 0; j < 10; j++) {
                jwLayer[i][j][0].detachSelf();
                tilesLayer.attachChild(jwLayer[i][j][0]);
            }
        }
        for (int i = 0; i < 10; i++) {
            for (int j = 0; j < 10; j++) {
                jwLayer[i][j][1].detachSelf();
                tilesLayer.attachChild(jwLayer[i][j][1]);
            }
        }
    }

    /**
     * Same as reorderJwLayersBack but with j as the outer loop, stacking cells column by column:
     * [9][4] is now reattached 50th and [3][5] 54th, so [3][5] draws above [9][4], the reverse of
     * the Back order.
     */
    public void reorderJwLayersSlash() {
        for (int j = 0; j < 10; j++) {
            for (int i = 0; i < 10; i++) {
                jwLayer[i][j][0].detachSelf();
                tilesLayer.attachChild(jwLayer[i][j][0]);
            }
        }
        for (int j = 0; j < 10; j++) {
            for (int i = 0; i < 10; i++) {
                jwLayer[i][j][1].detachSelf();
                tilesLayer.attachChild(jwLayer[i][j][1]);
            }
        }
    }

    public ITextureRegion getConfirmationBgTextureRegion() {
        return confirmationBgTextureRegion;
    }

    /**
     * Textures loaded by initUiButtons for the popups; each region is also a key in textureScales,
     * holding the scale it was loaded with.
     */
    private ITiledTextureRegion buttonYesTextureRegion;
    private ITiledTextureRegion buttonNoTextureRegion;
    private ITextureRegion settingsPopupBgTextureRegion;
    private ITextureRegion confirmationBgTextureRegion;
    private ITiledTextureRegion buttonCloseTextureRegion;
    private ITiledTextureRegion buttonOkTextureRegion;
    private ITiledTextureRegion buttonContinueTextureRegion;
    private ITiledTextureRegion buttonMainMenuTexture;
    private ITiledTextureRegion buttonBackToMapTexture;
    private ITextureRegion checkBoxN;
    private ITextureRegion checkBoxV;
    /**
     * Board buttons; setBgTouchAreas registers and unregisters both together.
     */
    private CustomButtonSprite helpButton;
    private CustomButtonSprite menuButton;
    /**
     * Creates the help and menu buttons, registers them as touch areas, then loads the popup
     * textures. showSettingsPopup and showConfirmLeaveGamePopup build sprites from these fields,
     * so they depend on this having run.
     */
    private void initUiButtons() {

        // The help button's scale is looked up under the menu button's region. Frame 0 is passed
        // for the first state and frame 1 for the other two.
        helpButton = new CustomButtonSprite(100f, 1500f,
                textureScales.get(ResourceManager.getInstance().getButtonMenuRegion()),
                ResourceManager.getInstance().getButtonHelpRegion().getTextureRegion(0),
                ResourceManager.getInstance().getButtonHelpRegion().getTextureRegion(1),
                ResourceManager.getInstance().getButtonHelpRegion().getTextureRegion(1),
                getVertexBufferObjectManager(),
                new CustomButtonSprite.OnClickListener() {
                    @Override
                    public void onClick(CustomButtonSprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {
                        // Delegates to the tutorial object the profile returns for the current
                        // database helper.
                        GameProfile.getTutorial(SQLiteHelper.getCurrentInstance()).showTutorialForHelpButton();
                    }
                });
        uiButtonsLayer.attachChild(helpButton);
        getMainScene().registerTouchArea(helpButton);

        // Same row as the help button (y = 1500) but at x = 860 instead of 100.
        menuButton = new CustomButtonSprite(860f, 1500f,
                textureScales.get(ResourceManager.getInstance().getButtonMenuRegion()),
                ResourceManager.getInstance().getButtonMenuRegion().getTextureRegion(0),
                ResourceManager.getInstance().getButtonMenuRegion().getTextureRegion(1),
                ResourceManager.getInstance().getButtonMenuRegion().getTextureRegion(1),
                getVertexBufferObjectManager(),
                new CustomButtonSprite.OnClickListener() {
                    @Override
                    public void onClick(CustomButtonSprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {
                        showSettingsPopup();
                    }
                });
        uiButtonsLayer.attachChild(menuButton);
        getMainScene().registerTouchArea(menuButton);

        BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("");

        // These two load with scale 1; the overloads without a scale, used for the OK button,
        // checkboxes and close button, store 2.
        settingsPopupBgTextureRegion = load("gfx/mainscreen/bg_menu.png", 960, 1600, MainBoardScreen.getInstance(), 1f);
        confirmationBgTextureRegion = load("gfx/mainscreen/bg_leave_current_game.png", 960, 1600, MainBoardScreen.getInstance(), 1f);
        // A 620 by 130 atlas split into 2 columns and 1 row gives two frames of 310 by 130, read
        // back as frames 0 and 1.
        buttonOkTextureRegion = loadTiled("gfx/startscreen/btn_ok.png", 620, 130, 2, 1, MainBoardScreen.getInstance());
        checkBoxV = load("gfx/startscreen/checkbox_on.png", 51, 49, MainBoardScreen.getInstance());
        checkBoxN = load("gfx/startscreen/checkbox_off.png", 51, 49, MainBoardScreen.getInstance());
        buttonCloseTextureRegion = loadTiled("gfx/levelfinished/btn_close_pressed.png", 110, 55, 2, 1, MainBoardScreen.getInstance());
        buttonContinueTextureRegion = loadTiled("gfx/mainscreen/btn_continue.png", 620, 130, 2, 1, MainBoardScreen.getInstance(), 1f);
        // 1080 pixels split into 2 columns gives frames 540 wide.
        buttonMainMenuTexture = loadTiled("gfx/mainscreen/btn_main_menu.png", 1080, 130, 2, 1, MainBoardScreen.getInstance(), 1f);
        buttonBackToMapTexture = loadTiled("gfx/mainscreen/btn_back_to_map.png", 1080, 130, 2, 1, MainBoardScreen.getInstance(), 1f);

        // 404 split into 2 columns gives two 202 by 130 frames for each of the yes and no buttons.
        buttonYesTextureRegion = loadTiled("gfx/mainscreen/btn_yes.png", 404, 130, 2, 1, MainBoardScreen.getInstance(), 1f);
        buttonNoTextureRegion = loadTiled("gfx/mainscreen/btn_no.png", 404, 130, 2, 1, MainBoardScreen.getInstance(), 1f);
    }


    /**
     * Gives each image its own atlas of w by h pixels, places the image at the atlas origin,
     * uploads it, and records the scale under the returned region so button constructors can read
     * it back from textureScales. The texture manager always comes from MainBoardScreen; the
     * context argument is only used to read the asset.
     */
    private ITextureRegion load(String filename, int w, int h, Context context, Float scale) {
        BitmapTextureAtlas texture = new BitmapTextureAtlas(MainBoardScreen.getInstance().getTextureManager(), w, h, TextureOptions.BILINEAR);
        ITextureRegion region = BitmapTextureAtlasTextureRegionFactory.createFromAsset(texture, context, filename, 0, 0);
        texture.load();
        textureScales.put(region, scale);
        return region;
    }

    /**
     * Default scale 2.
     */
    private ITextureRegion load(String filename, int w, int h, Context context) {
        return load(filename, w, h, context, 2f);
    }

    /**
     * Like load, but cuts the atlas into col by row equal frames; with 2 by 1 on 620 by 130,
     * frames 0 and 1 are each 310 by 130.
     */
    private ITiledTextureRegion loadTiled(String filename, int w, int h, int col, int row, Context context, Float scale) {
        BitmapTextureAtlas texture = new BitmapTextureAtlas(MainBoardScreen.getInstance().getTextureManager(), w, h, TextureOptions.BILINEAR);
        ITiledTextureRegion region = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(texture, context, filename, 0, 0, col, row);
        texture.load();
        textureScales.put(region, scale);
        return region;
    }

    /**
     * Default scale 2.
     */
    private ITiledTextureRegion loadTiled(String filename, int w, int h, int col, int row, Context context) {
        return loadTiled(filename, w, h, col, row, context, 2f);
    }

    public void setVertexBufferObjectManager(VertexBufferObjectManager vertexBufferObjectManager) {
        this.vertexBufferObjectManager = vertexBufferObjectManager;
    }

    public Entity[][][] getJwLayer() {
        return jwLayer;
    }

    public VertexBufferObjectManager getVertexBufferObjectManager() {
        return vertexBufferObjectManager;
    }

    public Entity getTestLayer() {
        return testLayer;
    }

    /**
     * Static access to the instance that MainBoardScreen holds, the same lookup setBgTouchAreas
     * uses.
     */
    public static ScreenContentManager getScreenContentManager() {
        return MainBoardScreen.getScm();
    }

    public Entity getBgLayer() {
        return bgLayer;
    }

    public Entity getTimeLayer() {
        return timeLayer;
    }

    public Entity getCastleFrontLayer() {
        return castleFrontLayer;
    }

    public Entity getHeroLayer() {
        return heroLayer;
    }

    public Scene getMainScene() {
        return mMainScene;
    }

    public Entity getBonusLayer() {
        return bonusLayer;
    }

    public Entity getCloudLayer() {
        return cloudLayer;
    }

    public Entity getCloudShLayer() {
        return cloudShLayer;
    }

    public Entity getTutorialLayer() {
        return tutorialLayer;
    }

    public Entity getBaseLayer() {
        return baseLayer;
    }

    public Entity getLandscapeBaseLayer() {
        return landscapeBaseLayer;
    }

    public Entity getResourcePoolsLayer() {
        return resourcePoolsLayer;
    }

    /**
     * Parts of the settings popup; each call to showSettingsPopup replaces them, and
     * setMenuPopupTouchAreas works on whatever they hold then.
     */
    private Sprite popupBg;
    private CustomButtonSprite buttonOkSettings;

    private Sprite playMusicCheckboxContainer;
    private Sprite playSoundsCheckboxContainer;

    private CustomButtonSprite mainMenuButton;
    private CustomButtonSprite backToMapButton;

    /**
     * Checkbox states while the popup is open: music is saved on every toggle, sound only when
     * Continue is pressed.
     */
    private boolean settingMusicState;
    private boolean settingSoundState;

    /**
     * Turns off board touch and updates, builds a new popup on popupLayer, fades it in and
     * registers its controls. While it is open the back button runs closeAction, and the two leave
     * buttons hand over to the confirmation popup.
     */
    private void showSettingsPopup() {
        GameSound.getCurrentInstance().playPopupSound();
        setBgTouchAreas(false, false);
        popupBg = new ScaledSprite(0, 0, settingsPopupBgTextureRegion,
                getVertexBufferObjectManager());
        popupBg.setAnchorCenter(0f, 0f);
        popupLayer.attachChild(popupBg);
        settingSoundState = GameProfile.getSettingsPlaySounds(SQLiteHelper.getCurrentInstance());
        // The ticked sprites share positions with the empty boxes and are attached after them, so
        // when present they cover the boxes.
        final Sprite settingsMusicV = new ScaledSprite(264, 748, checkBoxV, getVertexBufferObjectManager());
        final Sprite settingsSoundV = new ScaledSprite(522, 748, checkBoxV, getVertexBufferObjectManager());
        playSoundsCheckboxContainer = new ScaledSprite(522, 748, checkBoxN,
                getVertexBufferObjectManager()) {
            @Override
            public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
                // Only ACTION_DOWN toggles, so one tap toggles once; true is returned for every
                // action, marking the event handled.
                if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN) {
                    GameSound.getCurrentInstance().playCheckboxClickSound();
                    // Changes only the local state; the value reaches the profile when Continue is
                    // pressed.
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

        settingMusicState = GameProfile.getSettingsPlayMusic(SQLiteHelper.getCurrentInstance());

        playMusicCheckboxContainer = new ScaledSprite(264, 748, checkBoxN,
                getVertexBufferObjectManager()) {
            @Override
            public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
                if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN) {
                    GameSound.getCurrentInstance().playCheckboxClickSound();
                    settingMusicState = !settingMusicState;
                    if (!settingMusicState) {
                        settingsMusicV.detachSelf();
                    } else {
                        popupBg.attachChild(settingsMusicV);
                    }
                    // Music is saved and started or stopped at once, so the change holds even if
                    // the player leaves through the main menu button.
                    GameProfile.setSettingsPlayMusic(settingMusicState, SQLiteHelper.getCurrentInstance());

                    if (settingMusicState) {
                        GameSound.getCurrentInstance().playMainLoopSound();
                    } else {
                        GameSound.getCurrentInstance().stopMainLoopSound();
                    }
                }
                return true;
            }
        };

        // Leaving asks first; the Runnable runs only if Yes is pressed.
        mainMenuButton = new CustomButtonSprite(480f, 1040f,
                textureScales.get(buttonMainMenuTexture),
                buttonMainMenuTexture.getTextureRegion(0),
                buttonMainMenuTexture.getTextureRegion(1),
                buttonMainMenuTexture.getTextureRegion(1),
                getVertexBufferObjectManager(),
                new CustomButtonSprite.OnClickListener() {
                    @Override
                    public void onClick(CustomButtonSprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {
                        showConfirmLeaveGamePopup(new Runnable() {
                            @Override
                            public void run() {
                                MainBoardScreen.getInstance().gotoStartMenuScreen();

                            }
                        });

                    }
                });

        // Placed 150 below the main menu button (890 against 1040), at the same x.
        backToMapButton = new CustomButtonSprite(480f, 890f,
                textureScales.get(buttonBackToMapTexture),
                buttonBackToMapTexture.getTextureRegion(0),
                buttonBackToMapTexture.getTextureRegion(1),
                buttonBackToMapTexture.getTextureRegion(1),
                getVertexBufferObjectManager(),
                new CustomButtonSprite.OnClickListener() {
                    @Override
                    public void onClick(CustomButtonSprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {
                        showConfirmLeaveGamePopup(new Runnable() {
                            @Override
                            public void run() {
                                MainBoardScreen.getInstance().gotoLevelMapScreen();
                            }
                        });
                    }
                });

        // Shared by Continue (after the fade-out finishes) and the back button. It unregisters the
        // popup controls, removes the popup, restores board touch and updates, and clears the back
        // action. Once the popup is gone, a second run (Continue again or back during the fade)
        // does nothing.
        final Runnable closeAction = new Runnable() {
            @Override
            public void run() {
                if (!popupBg.hasParent()) return;
                setMenuPopupTouchAreas(false);
                popupBg.detachSelf();
                setBgTouchAreas(true, true);
                MainBoardScreen.getInstance().setBackButtonAction(null);
            }
        };

        buttonOkSettings = new CustomButtonSprite(480f, 586f,
                textureScales.get(buttonContinueTextureRegion),
                buttonContinueTextureRegion.getTextureRegion(0),
                buttonContinueTextureRegion.getTextureRegion(1),
                buttonContinueTextureRegion.getTextureRegion(1),
                getVertexBufferObjectManager(),
                new CustomButtonSprite.OnClickListener() {
                    @Override
                    public void onClick(CustomButtonSprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {
                        // Saves the sound choice, then fades popupLayer from 1 to 0 with
                        // closeAction to run at the end.
                        GameProfile.setSettingsPlaySound(settingSoundState, SQLiteHelper.getCurrentInstance());
                        SpriteUtil.revealEntityAndChildren(0.3f, 1f, 0f, popupLayer, closeAction);
                    }
                });
        // The back button closes the popup at once, without the fade.
        MainBoardScreen.getInstance().setBackButtonAction(closeAction);
        popupBg.attachChild(buttonOkSettings);
        popupBg.attachChild(playMusicCheckboxContainer);
        popupBg.attachChild(playSoundsCheckboxContainer);
        popupBg.attachChild(mainMenuButton);
        popupBg.attachChild(backToMapButton);
        // Tick visibility comes from the saved settings, matching the two state fields read above.
        if (GameProfile.getSettingsPlayMusic(SQLiteHelper.getCurrentInstance()))
            popupBg.attachChild(settingsMusicV);
        else
            settingsMusicV.detachSelf();
        if (GameProfile.getSettingsPlaySounds(SQLiteHelper.getCurrentInstance()))
            popupBg.attachChild(settingsSoundV);
        else
            settingsSoundV.detachSelf();

        // popupLayer was faded to 0 when the last popup closed, so it is faded back from 0 to 1
        // each time the popup opens.
        SpriteUtil.revealEntityAndChildren(0.3f, 0f, 1f, popupLayer, null);
        buttonOkSettings.setEnabled(true);

        // Controls are registered only after every sprite is attached.
        setMenuPopupTouchAreas(true);

    }

    private CustomButtonSprite buttonYes;
    private CustomButtonSprite buttonNo;
    /**
     * Rebuilt by each call to showConfirmLeaveGamePopup.
     */
    private Entity confirmPopup;

    /**
     * Swaps the settings popup for a yes or no prompt. popupBg is detached but kept, so No or back
     * can restore it with its checkbox states. The back action in force on entry, closeAction when
     * called from the settings popup, is saved and put back on every exit path.
     */
    private void showConfirmLeaveGamePopup(final Runnable afterConfirmAction) {
        final Runnable oldBackButtonAction = MainBoardScreen.getInstance().getBackButtonAction();
        popupLayer.detachChild(popupBg);
        confirmPopup = new ScaledSprite(0, 0, confirmationBgTextureRegion,
                getVertexBufferObjectManager(), 1f);
        confirmPopup.setAnchorCenter(0f, 0f);
        popupLayer.attachChild(confirmPopup);
        // Yes at x = 380 and No at x = 580, both at y = 690.
        buttonYes = new CustomButtonSprite(380f, 690f,
                textureScales.get(buttonYesTextureRegion),
                buttonYesTextureRegion.getTextureRegion(0),
                buttonYesTextureRegion.getTextureRegion(1),
                buttonYesTextureRegion.getTextureRegion(1),
                getVertexBufferObjectManager(),
                new CustomButtonSprite.OnClickListener() {
                    @Override
                    public void onClick(CustomButtonSprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {
                        // Restores the back action, unregisters both popups' controls, then runs
                        // the leave action; board touch stays off because setBgTouchAreas is not
                        // called on this path.
                        MainBoardScreen.getInstance().setBackButtonAction(oldBackButtonAction);
                        setMenuPopupTouchAreas(false);
                        setConfirmPopupTouchAreas(false);
                        afterConfirmAction.run();
                    }
                });
        buttonNo = new CustomButtonSprite(580f, 690f,
                textureScales.get(buttonNoTextureRegion),
                buttonNoTextureRegion.getTextureRegion(0),
                buttonNoTextureRegion.getTextureRegion(1),
                buttonNoTextureRegion.getTextureRegion(1),
                getVertexBufferObjectManager(),
                new CustomButtonSprite.OnClickListener() {
                    @Override
                    public void onClick(CustomButtonSprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {
                        // popupBg is reattached and its controls registered at once, while
                        // confirmPopup is removed later through runOnUpdateThread.
                        MainBoardScreen.getInstance().setBackButtonAction(oldBackButtonAction);
                        setConfirmPopupTouchAreas(false);
                        popupLayer.attachChild(popupBg);
                        setMenuPopupTouchAreas(true);
                        MainBoardScreen.getInstanceEngine().runOnUpdateThread(new Runnable() {
                            @Override
                            public void run() {
                                confirmPopup.detachSelf();
                            }
                        });
                    }
                });
        confirmPopup.attachChild(buttonYes);
        confirmPopup.attachChild(buttonNo);


        // Back during the prompt acts like No, except that confirmPopup is detached right away.
        MainBoardScreen.getInstance().setBackButtonAction(new Runnable() {
            @Override
            public void run() {
                MainBoardScreen.getInstance().setBackButtonAction(oldBackButtonAction);
                setConfirmPopupTouchAreas(false);
                popupLayer.detachChild(confirmPopup);
                popupLayer.attachChild(popupBg);
                setMenuPopupTouchAreas(true);
            }
        });

        // Only Yes and No respond now; board touch was already turned off when the settings popup
        // opened.
        setConfirmPopupTouchAreas(true);
        setMenuPopupTouchAreas(false);
    }

    /**
     * Works on the buttons from the latest showConfirmLeaveGamePopup call; every exit path
     * unregisters them before a new pair replaces the fields.
     */
    private void setConfirmPopupTouchAreas(boolean enabled) {
        if (enabled) {
            getMainScene().registerTouchArea(buttonYes);
            getMainScene().registerTouchArea(buttonNo);
        } else {
            getMainScene().unregisterTouchArea(buttonYes);
            getMainScene().unregisterTouchArea(buttonNo);
        }
    }

    /**
     * Registers or unregisters the five settings controls together, so none of them responds while
     * the confirmation is shown.
     */
    private void setMenuPopupTouchAreas(boolean enabled) {
        if (enabled) {
            getMainScene().registerTouchArea(buttonOkSettings);
            getMainScene().registerTouchArea(playMusicCheckboxContainer);
            getMainScene().registerTouchArea(playSoundsCheckboxContainer);
            getMainScene().registerTouchArea(mainMenuButton);
            getMainScene().registerTouchArea(backToMapButton);
        } else {
            getMainScene().unregisterTouchArea(buttonOkSettings);
            getMainScene().unregisterTouchArea(playMusicCheckboxContainer);
            getMainScene().unregisterTouchArea(playSoundsCheckboxContainer);
            getMainScene().unregisterTouchArea(mainMenuButton);
            getMainScene().unregisterTouchArea(backToMapButton);
        }
    }

    /**
     * Touch decides the board buttons' touch areas and the TouchAndMoveController lock; update
     * decides whether baseLayer and its children are updated, so false pauses everything beneath
     * it. showSettingsPopup passes (false, false) and closeAction passes (true, true).
     */
    public void setBgTouchAreas(boolean enabledTouch, boolean enabledUpdate) {
        if (enabledTouch) {

            getMainScene().registerTouchArea(helpButton);
            getMainScene().registerTouchArea(menuButton);
            TouchAndMoveController.unlockTouchActions();
        } else {

            getMainScene().unregisterTouchArea(helpButton);
            getMainScene().unregisterTouchArea(menuButton);
            TouchAndMoveController.lockTouchActions();
        }
        // Reaches baseLayer through MainBoardScreen.getScm(), so it acts on the instance
        // registered there.
        MainBoardScreen.getScm().getBaseLayer().setChildrenIgnoreUpdate(!enabledUpdate);
        MainBoardScreen.getScm().getBaseLayer().setIgnoreUpdate(!enabledUpdate);

    }

    public ITiledTextureRegion getButtonYesTextureRegion() {
        return buttonYesTextureRegion;
    }

    public ITiledTextureRegion getButtonNoTextureRegion() {
        return buttonNoTextureRegion;
    }
}
