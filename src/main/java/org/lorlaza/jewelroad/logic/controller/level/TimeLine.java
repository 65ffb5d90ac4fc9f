/*
 * Builds and tracks the scrolling road of one level, made of one LandscapeItem per step. initLevel
 * resets progress and places the start castle, whose width becomes the x origin of every step. It
 * then creates items from the level's areas, or randomly when there are none, places the end
 * castle after the last item and sends the hero to the start. The order matters: step placement
 * reads startCastleWidth, and the end castle reads levelItems.size(). Each step gets a basement
 * sprite and a hidden arrow, and may also get a landscape texture and an enemy kept in enemyMap by
 * step index. proceedLevelSteps then moves currentItemIndex forward and drives the hero's walk
 * animation until the end is reached.
 */
package org.lorlaza.jewelroad.logic.controller.level;

import android.util.Log;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.andengine.entity.Entity;
import org.andengine.entity.modifier.MoveXModifier;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.util.math.MathUtils;
import org.lorlaza.jewelroad.constants.IConstants;
import org.lorlaza.jewelroad.constants.LandscapeType;
import org.lorlaza.jewelroad.entity.LandscapeArea;
import org.lorlaza.jewelroad.entity.LandscapeItem;
import org.lorlaza.jewelroad.entity.LandscapeSprite;
import org.lorlaza.jewelroad.entity.LsTextureDef;
import org.lorlaza.jewelroad.entity.pool.TilesPool;
import org.lorlaza.jewelroad.entity.sprite.ScaledAnimatedSprite;
import org.lorlaza.jewelroad.entity.sprite.ScaledSprite;
import org.lorlaza.jewelroad.logic.controller.entity.HeroAnimationController;
import org.lorlaza.jewelroad.profile.GameProfile;
import org.lorlaza.jewelroad.resources.ResourceManager;
import org.lorlaza.jewelroad.screens.MainBoardScreen;
import org.lorlaza.jewelroad.util.Logger;
import org.lorlaza.jewelroad.util.TestUtil;

public class TimeLine implements IConstants {

    private static final Logger LOG = new Logger(TimeLine.class);
    /**
     * Indexed by level area index, or by that index plus one for an area's final end castle;
     * values are doubled before use as world widths.
     */
    private static float[] CASTLES_WIDTH = new float[]{160, 135, 125, 120, 160, 150, 150, 130, 279};
    /**
     * Divided by the doubled castle width to give the end castle's horizontal anchor fraction.
     */
    private static float[] END_CASTLES_START_X = new float[]{25, 18, 25, 33, 0, 0, 0, 0, 30};
    private static float[] END_CASTLES_BASE_START_X = new float[]{0, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Half the world width of one step: every position multiplies by 2, so steps sit 50 units
     * apart.
     */
    public static int LANDSCAPE_ITEM_WIDTH = 25;
    private static int CRYSTAL_CASTLE_WIDTH = 100;

    /**
     * Also serves as the x where the first landscape step starts; see getStartLsX.
     */
    private float startCastleWidth;
    private float endCastleWidth;
    private boolean levelFinished;

    public boolean isLevelFinished() {
        return levelFinished;
    }


    private Sprite startCastleBack = null;
    private Sprite endCastleBack = null;
    private Sprite startCastleFront = null;
    private Sprite endCastleFront = null;

    /**
     * Step the hero is on; it equals levelItems.size() once the level is finished.
     */
    private int currentItemIndex = 0;
    /**
     * Advanced separately through increaseCurrentMovingStateIndex; getTargetEnemyIndex compares
     * enemy keys against it.
     */
    private int currentMovingStateIndex = 0;
    private boolean currentLandscapeReached = true;

    private List<LandscapeItem> levelItems = null;
    private List<AnimatedSprite> arrows = null;

    /**
     * Global step index mapped to that step's enemy sprite; cleared at each initLevel.
     */
    private Map<Integer, AnimatedSprite> enemyMap = new HashMap<Integer, AnimatedSprite>();
    private ITextureRegion startCastleFrontRegion = null;
    private ITextureRegion endCastleFrontRegion = null;

    public void initLevel(LevelDef currentLevel) {
        currentItemIndex = 0;
        currentMovingStateIndex = 0;
        levelFinished = false;
        enemyMap.clear();
        // Must run before item generation because every step x is offset by the start castle
        // width.
        initStartCastle();
        Log.i("loony", "generating level items!");


        // A level with explicit areas is built from them; otherwise a random sequence is built
        // from the length bounds.
        if (currentLevel.getLandscapeAreas() != null)
            levelItems = generateLevelItemsFromAreas(currentLevel.getLandscapeAreas(), currentLevel.getEnemyIndexes());
        else
            levelItems = generateRandomLevel(currentLevel.getLength(), currentLevel.getMinLandscapeLength(),
                    currentLevel.getMaxLandscapeLength());
        initHero();
        // Runs after generation because the end castle sits just past the last item.
        initFinishCastle();
        HeroAnimationController.getInstance().moveHeroToLevelStart();
    }

    private List<LandscapeItem> generateLevelItemsFromAreas(LandscapeArea[] landscapeAreas, List<Integer> enemyIndexes) {
        List<LandscapeItem> result = new LinkedList<LandscapeItem>();
        arrows = new LinkedList<AnimatedSprite>();
        // Global step index where the next texture begins, carried across all areas.
        int curIndex = 0;
        int totalConcerts = 0;
        for (int i = 0; i < landscapeAreas.length; i++) {
            LOG.i("Generating level items starting from next i=" + i);
            int lsSequenceLength = landscapeAreas[i].getAreaLength();
            LandscapeType style = landscapeAreas[i].getType();
            LsTextureDef prevTextureDef = null;
            int lsIndex = 0;
            int townNote = 0;
            int totalNotes = 0;
            float lsMiddleX = 0;
            for (int j = 0; j < lsSequenceLength; ) {

                // Town setup happens once per concert area, on its first step; note counts are
                // capped at 3, so 5 notes become 3.
                if (j == 0 && landscapeAreas[i].getType().allowsConcerts()) {
                    townNote = landscapeAreas[i].getNotesForTown();
                    if (townNote > 3)
                        townNote = 3;
                    totalNotes = townNote;
                    totalConcerts += townNote;

                    // Centre x of the whole area. For example, with origin 320, 10 items already
                    // built and an area 6 long: 320 + (250 + 75) * 2 = 970.
                    lsMiddleX = getStartLsX() + (LANDSCAPE_ITEM_WIDTH * result.size() + LANDSCAPE_ITEM_WIDTH * lsSequenceLength / 2f) * 2f;
                    // A town without notes still adds a placeholder entity, so concertsByTown gets
                    // an entry for this town, as the note entity would add one below.
                    if (townNote == 0)
                        GameProfile.getCurrentLevelProfile().getConcertsByTown().add(new Entity());
                    // Keys are assigned in sequence (0, 1, 2, ...) in the order concert towns
                    // appear.
                    GameProfile.getCurrentLevelProfile().getRemainingConcertsByTown().put(
                            GameProfile.getCurrentLevelProfile().getRemainingConcertsByTown().size(),
                            townNote);
                }
                int remainSteps = lsSequenceLength - j;
                LsTextureDef textureDef;
                // Explicit indices are used in order, one per texture; otherwise the largest
                // texture for the remaining step count is drawn.
                if (landscapeAreas[i].getLsIndices() != null && landscapeAreas[i].getLsIndices().length > 0) {
                    textureDef = ResourceManager.getInstance().getLandScapeForStyleByIndex(style, landscapeAreas[i].getLsIndices()[lsIndex++]);

                } else {
                    textureDef = ResourceManager.getInstance().getMaxLandScapeForStyle(style, remainSteps);

                    // retry a few times to avoid repeating the same texture twice in a row
                    int attempt = 0;
                    // Up to 7 extra draws are made when the same definition object comes back;
                    // after that a repeat is accepted.
                    while (textureDef == prevTextureDef && attempt < 7) {
                        synchronized (TimeLine.class) {
                            attempt++;
                        }
                        textureDef = ResourceManager.getInstance().getMaxLandScapeForStyle(style, remainSteps);
                    }
                }

                prevTextureDef = textureDef;

                // A texture covers getSteps() steps, and each step becomes its own item.
                for (int k = 0; k < textureDef.getSteps(); k++) {

                    final LandscapeItem item = new LandscapeItem();
                    item.setLandscapeType(style);
                    result.add(item);

                    if (k == 0) { // render texture only if this is 1-st step

                        // Centres the texture over its steps using integer halving. For example,
                        // curIndex 4, 3 steps and origin 320: 3*25/2 = 37, so x = 320 + (100 + 37)
                        // * 2 = 594. When the texture region is null, the base region is drawn
                        // instead.
                        float placeX = getStartLsX() + (LANDSCAPE_ITEM_WIDTH * curIndex + textureDef.getSteps() * LANDSCAPE_ITEM_WIDTH / 2) * 2f;
                        LandscapeSprite lsSprite = new LandscapeSprite(
                                placeX,
                                1200f, textureDef.getTextureRegion() == null ?
                                textureDef.getBaseTextureRegion() : textureDef.getTextureRegion(), MainBoardScreen.getScm().getVertexBufferObjectManager());
                        lsSprite.setAnchorCenter(0.5f, 0f);
                        item.setLandscapeSprite(lsSprite);
                        MainBoardScreen.getScm().getTimeLayer().attachChild(lsSprite);
                    }
                    // The basement sprite is centred on its own step: for step 4 and origin 320, x
                    // = 320 + (100 + 12) * 2 = 544.
                    Sprite lsBaseSprite = new ScaledSprite(
                            getStartLsX() + (LANDSCAPE_ITEM_WIDTH * (result.size() - 1) + LANDSCAPE_ITEM_WIDTH / 2) * 2f,
                            1200f,
                            textureDef.getBaseTextureRegion(), MainBoardScreen.getScm().getVertexBufferObjectManager());

                    lsBaseSprite.setAnchorCenter(0.5f, 0f);
                    item.setLsBasementSprite(lsBaseSprite);
                    MainBoardScreen.getScm().getLandscapeBaseLayer().attachChild(lsBaseSprite);

                    // The town jewel is placed only once per area, at the area centre; the jewel
                    // image is chosen by note count, so 1 to 3 notes pick array entries 0 to 2.
                    if (townNote > 0) {
                        Entity townNoteEntity = new Entity(lsMiddleX, 1460f);
                        Entity jewel = TilesPool.getEntityForTexture(
                                ResourceManager.getInstance().getTownJewels()[totalNotes - 1]);
                        townNoteEntity.attachChild(jewel);

                        MainBoardScreen.getScm().getBgLayer().attachChild(townNoteEntity);
                        item.setTownNote(townNoteEntity);
                        GameProfile.getCurrentLevelProfile().getConcertsByTown().add(townNoteEntity);

                        // Cleared so that later steps of the same area add no second jewel.
                        townNote = 0;
                    }

                    // result.size() - 1 is the global index of the item just added; the enemy
                    // stands at the step's left edge, with no half-step offset.
                    if (enemyIndexes.contains(result.size() - 1)) {
                        AnimatedSprite enemySprite = new ScaledAnimatedSprite(
                                getStartLsX() + LANDSCAPE_ITEM_WIDTH * (result.size() - 1) * 2f,
                                1214f,
                                ResourceManager.getInstance().getEnemyImpRegion(), MainBoardScreen.getScm().getVertexBufferObjectManager());
                        enemySprite.setAnchorCenter(0.15f, 0f);
                        enemySprite.animate(50);
                        MainBoardScreen.getScm().getBonusLayer().attachChild(enemySprite);
                        enemyMap.put(result.size() - 1, enemySprite);

                    }

                    // Every step gets an invisible arrow, so arrows stays index-aligned with
                    // levelItems.
                    AnimatedSprite arrowSprite = new ScaledAnimatedSprite(
                            getStartLsX() + LANDSCAPE_ITEM_WIDTH * (result.size() - 1) * 2f,
                            1214f,
                            ResourceManager.getInstance().getHasteArrowRegion(), MainBoardScreen.getScm().getVertexBufferObjectManager());
                    arrowSprite.setAnchorCenter(0.5f, 0f);
                    arrowSprite.setAlpha(0);
                    MainBoardScreen.getScm().getLandscapeBaseLayer().attachChild(arrowSprite);
                    arrows.add(arrowSprite);

                }
                j += textureDef.getSteps();
                curIndex += textureDef.getSteps();
            }
            LOG.i("Generating level items lsFinished, next i=" + i + ", levelLength=" + (landscapeAreas.length));
            LOG.i("ConcertsByTown: " + GameProfile.getCurrentLevelProfile().getRemainingConcertsByTown());

            // Called after every area with the running sum, so the final value covers all areas.
            GameProfile.getCurrentLevelProfile().setTotalConcerts(totalConcerts);
        }

        LOG.i("Generating level items FINISHED, result size =" + result.size());
        return result;
    }

    private static void initHero() {
        HeroAnimationController.getInstance().initHero();
    }

    /**
     * Uses entries 0 (back) and 1 (front) of the selected area's castle set. The sprites are
     * created once and reused, and are only moved back to (0, 1200) on later levels.
     */
    private void initStartCastle() {
        float anchorX = 0;
        ITextureRegion startCastleBackRegion = ResourceManager.getInstance().getCastlesBySetMap().get(GameProfile.selectedLevelAreaIndex)[0];
        this.startCastleFrontRegion = ResourceManager.getInstance().getCastlesBySetMap().get(GameProfile.selectedLevelAreaIndex)[1];
        // Doubled to world units; this width is the origin returned by getStartLsX.
        startCastleWidth = CASTLES_WIDTH[GameProfile.selectedLevelAreaIndex] * 2;
        if (startCastleBack == null) {
            startCastleBack = new LandscapeSprite(0, 1200, startCastleBackRegion, MainBoardScreen.getScm().getVertexBufferObjectManager());
            MainBoardScreen.getScm().getTimeLayer().attachChild(startCastleBack);
        }
        startCastleBack.setPosition(0, 1200);
        startCastleBack.setAnchorCenter(anchorX, 0f);

        if (startCastleFront == null) {
            startCastleFront = new LandscapeSprite(0, 1200, startCastleFrontRegion,
                    MainBoardScreen.getScm().getVertexBufferObjectManager());
            startCastleFront.setAnchorCenter(0f, 0f);
            MainBoardScreen.getScm().getCastleFrontLayer().attachChild(startCastleFront);
        }
        startCastleFront.setAnchorCenter(anchorX, 0f);
        startCastleFront.setPosition(0, 1200);
    }

    private void initFinishCastle() {
        ITextureRegion endCastleBackRegion;

        float anchorX;

        // The last level of an area ends at that area's own end castle and takes the next width
        // entry. Other levels use the previous area's set with the current width. For example, a
        // non-final level in area 1 uses an anchor of 18 / 270 ≈ 0.067.
        if (GameProfile.selectedLevelIndex == LevelDefinition.getLevels()[GameProfile.selectedLevelAreaIndex].getAreaLevels().size() - 1) {
            endCastleBackRegion = ResourceManager.getInstance().getCastlesBySetMap().get(GameProfile.selectedLevelAreaIndex)[2];
            endCastleFrontRegion = ResourceManager.getInstance().getCastlesBySetMap().get(GameProfile.selectedLevelAreaIndex)[3];
            endCastleWidth = CASTLES_WIDTH[GameProfile.selectedLevelAreaIndex + 1] * 2;
            anchorX = END_CASTLES_START_X[GameProfile.selectedLevelAreaIndex + 1] / endCastleWidth;
        } else {
            endCastleBackRegion = ResourceManager.getInstance().getCastlesBySetMap().get(GameProfile.selectedLevelAreaIndex - 1)[2];
            endCastleFrontRegion = ResourceManager.getInstance().getCastlesBySetMap().get(GameProfile.selectedLevelAreaIndex - 1)[3];
            endCastleWidth = CASTLES_WIDTH[GameProfile.selectedLevelAreaIndex] * 2;
            anchorX = END_CASTLES_START_X[GameProfile.selectedLevelAreaIndex] / endCastleWidth;
        }

        // The back sprite is likewise anchored only when it is first created.
        if (endCastleBack == null) {
            endCastleBack = new LandscapeSprite(
                    getStartLsX() + LANDSCAPE_ITEM_WIDTH * levelItems.size() * 2,
                    1200f, endCastleBackRegion, MainBoardScreen.getScm().getVertexBufferObjectManager());
            endCastleBack.setAnchorCenter(anchorX, 0f);
            MainBoardScreen.getScm().getTimeLayer().attachChild(endCastleBack);

        }

        // The end castle starts right after the last step: origin + 50 * item count.
        endCastleBack.setPosition(
                getStartLsX() + LANDSCAPE_ITEM_WIDTH * levelItems.size() * 2,
                1200f);

        // The front sprite is created only once. Like the back, it is moved to the level's end each
        // time, but not re-anchored here.
        if (endCastleFront == null && endCastleFrontRegion != null) {
            endCastleFront = new LandscapeSprite(
                    getStartLsX() + LANDSCAPE_ITEM_WIDTH * levelItems.size() * 2,
                    1200f, endCastleFrontRegion, MainBoardScreen.getScm().getVertexBufferObjectManager());
            endCastleFront.setAnchorCenter(anchorX, 0f);
            MainBoardScreen.getScm().getCastleFrontLayer().attachChild(endCastleFront);
        }
        if (endCastleFront != null) {
            endCastleFront.setPosition(
                    getStartLsX() + LANDSCAPE_ITEM_WIDTH * levelItems.size() * 2,
                    1200f);
        }

    }


    /**
     * Picks a random style among the first five LandscapeType values, never the same as the
     * previous sequence, and a sequence length drawn from the min–max bounds.
     */
    private List<LandscapeItem> generateRandomLevel(int levelLength, int minLsLength, int maxLsLength) {
        List<LandscapeItem> result = new LinkedList<LandscapeItem>();
        arrows = new LinkedList<AnimatedSprite>();
        LandscapeType prevStyle = null;
        for (int i = 0; i < levelLength; ) {
            LOG.i("Generating level items starting from next i=" + i);
            LandscapeType style = LandscapeType.values()[MathUtils.random(0, 4)];
            while (style == prevStyle) {
                style = LandscapeType.values()[MathUtils.random(0, 4)];
            }
            int lsSequenceLength = MathUtils.random(minLsLength, maxLsLength);

            int prevLsSteps = -1;

            for (int j = 0; j < lsSequenceLength; ) {
                int remainSteps = lsSequenceLength - j;
                LsTextureDef textureDef = ResourceManager.getInstance().getMaxLandScapeForStyle(style, remainSteps);

                int attempt = 0;
                // Redraws without limit while the texture is too long. A texture with the same
                // step count as the previous one is redrawn up to 5 times, and only while more
                // than one step remains.
                while ((textureDef.getSteps() > remainSteps) ||
                        ((textureDef.getSteps() == prevLsSteps) && (remainSteps > 1) && attempt < 5)) {
                    synchronized (TimeLine.class) {
                        attempt++;
                    }
                    textureDef = ResourceManager.getInstance().getMaxLandScapeForStyle(style, remainSteps);
                }

                for (int k = 0; k < textureDef.getSteps(); k++) {

                    final LandscapeItem item = new LandscapeItem();
                    item.setLandscapeType(style);
                    result.add(item);

                    if (k == 0) { // render texture only if this is 1-st step
                        // Here i already serves as the global step index of the texture's first
                        // step.
                        float placeX = getStartLsX() + (LANDSCAPE_ITEM_WIDTH * i + textureDef.getSteps() * LANDSCAPE_ITEM_WIDTH / 2) * 2f;
                        LandscapeSprite lsSprite = new LandscapeSprite(
                                placeX,
                                1200f, textureDef.getTextureRegion(), MainBoardScreen.getScm().getVertexBufferObjectManager());
                        lsSprite.setAnchorCenter(0.5f, 0f);
                        item.setLandscapeSprite(lsSprite);
                        MainBoardScreen.getScm().getTimeLayer().attachChild(lsSprite);
                    }

                    AnimatedSprite arrowSprite = new ScaledAnimatedSprite(
                            getStartLsX() + LANDSCAPE_ITEM_WIDTH * (result.size() - 1) * 2f,
                            1214f,
                            ResourceManager.getInstance().getHasteArrowRegion(), MainBoardScreen.getScm().getVertexBufferObjectManager());
                    arrowSprite.setAnchorCenter(0.5f, 0f);
                    arrowSprite.setAlpha(0);
                    // In this path arrows and enemies go to the hero layer, not the landscape base
                    // and bonus layers.
                    MainBoardScreen.getScm().getHeroLayer().attachChild(arrowSprite);
                    arrows.add(arrowSprite);

                    // An enemy is placed on every sixth step, starting with the third: indexes 2,
                    // 8, 14 and so on.
                    if (result.size() % 6 == 3) {
                        AnimatedSprite enemySprite = new ScaledAnimatedSprite(
                                getStartLsX() + LANDSCAPE_ITEM_WIDTH * (result.size() - 1) * 2f,
                                1214f,
                                ResourceManager.getInstance().getEnemyImpRegion(), MainBoardScreen.getScm().getVertexBufferObjectManager());
                        enemySprite.setAnchorCenter(0.15f, 0f);
                        enemySprite.animate(50);
                        MainBoardScreen.getScm().getHeroLayer().attachChild(enemySprite);
                        enemyMap.put(result.size() - 1, enemySprite);
                    }


                }
                j += textureDef.getSteps();
                i += textureDef.getSteps();
                prevLsSteps = textureDef.getSteps();
            }
            LOG.i("Generating level items lsFinished, next i=" + i + ", levelLength=" + (levelLength));

            prevStyle = style;
        }
        LOG.i("Generating level items FINISHED, result size =" + result.size());
        return result;
    }

    /**
     * Performs 1 or N level steps.
     *
     * @return true if we can move even further (there are some landscape items left), false otherwise
     */
    public boolean proceedLevelSteps(int moves) {
        // At or past the end nothing animates and false is returned.
        if (currentItemIndex >= levelItems.size()) {
            LOG.i("Level already finished - cannot move forward!");
            return false;
        } else {
            LOG.i("TimeLine: proceeding " + moves + " steps forward.");
            currentItemIndex += moves;
            if (currentItemIndex >= levelItems.size()) {
                LOG.i("Reached level finish!");
                // Overshooting moves are clamped. For example, with 20 items and the index at 18,
                // moving 5 gives 5 - (23 - 20) = 2 animated steps, and the index stops at 20.
                moves -= currentItemIndex - levelItems.size();
                currentItemIndex = levelItems.size();
                // Reaching the end switches the level controller to FINISHED before the final walk
                // animation starts.
                LevelController.getInstance().setCurrentLevelState(LevelController.LevelState.FINISHED);
                levelFinished = true;
                HeroAnimationController.getInstance().animateWalkStep(moves);
                return false;
            } else {
                HeroAnimationController.getInstance().animateWalkStep(moves);
                return true;
            }
        }
    }

    /**
     * Slides an entity one step (50 units) to the left over 0.8 seconds; a null entity is ignored.
     */
    public static void moveLeft(Entity sprite) {
        if (sprite != null) {
            sprite.registerEntityModifier(
                    new MoveXModifier(0.8f, sprite.getX(), sprite.getX()
                            - LANDSCAPE_ITEM_WIDTH * 2));
        }
    }

    public List<LandscapeItem> getLevelItems() {
        return levelItems;
    }

    public int getCurrentItemIndex() {
        return currentItemIndex;
    }

    public void setCurrentItemIndex(int currentItemIndex) {
        this.currentItemIndex = currentItemIndex;
    }

    public LandscapeItem getCurrentLandscape() {
        LOG.i("Current item index: " + currentItemIndex);
        // Returns null once the hero has reached or passed the last step.
        return (currentItemIndex < levelItems.size()) ? getLevelItems().get(currentItemIndex) : null;
    }

    public int getCurrentMovingStateIndex() {
        return currentMovingStateIndex;
    }

    public Sprite getStartCastleBack() {
        return startCastleBack;
    }

    public Sprite getEndCastleBack() {
        return endCastleBack;
    }

    public Sprite getStartCastleFront() {
        return startCastleFront;
    }

    public Sprite getEndCastleFront() {
        return endCastleFront;
    }

    public int increaseCurrentMovingStateIndex() {
        return ++currentMovingStateIndex;
    }

    public boolean isCurrentLandscapeReached() {
        return currentLandscapeReached;
    }

    public void setCurrentLandscapeReached(boolean currentLandscapeReached) {
        this.currentLandscapeReached = currentLandscapeReached;
        // Also shows the new value as debug text.
        TestUtil.getInstance().updateText("reachedCurrent", currentLandscapeReached + "");
    }

    public List<AnimatedSprite> getArrows() {
        return arrows;
    }

    public Map<Integer, AnimatedSprite> getEnemyMap() {
        return enemyMap;
    }

    /**
     * Finds the nearest enemy ahead of the moving index, with 0 meaning none. For example, keys
     * {2, 8, 14} give 8 at moving index 5, and 0 at moving index 14.
     */
    public int getTargetEnemyIndex() {
        int enemyIndex = 0;
        int movingIndex = LevelController.getTimeLine().getCurrentMovingStateIndex();
        for (int i : enemyMap.keySet()) {
            if ((i > movingIndex) && (i < enemyIndex || enemyIndex == 0)) {
                enemyIndex = i;
            }
        }
        if (enemyIndex == 0)
            return 0;
        return enemyIndex;
    }

    /**
     * Landscape steps start where the start castle ends.
     */
    public float getStartLsX() {
        return startCastleWidth;
    }

    public float getEndCastleWidth() {
        return endCastleWidth;
    }
}
