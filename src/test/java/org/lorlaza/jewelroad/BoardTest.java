/*
 * Runs the board screen under Robolectric through a Driver, starting a chosen level, re-laying
 * tile patterns directly into TileBoard's static map, then sending screen-space taps and drags and
 * polling static game state until the board settles. Cell-to-screen helpers go through
 * TileBoardTransform, so each gesture takes the same touch path as a real player's. The game state
 * is held in statics: mana, points, the timeline, the hero, the cycle state and the analytics and
 * achievement records. Tests therefore call startLevel before layBoard or any gesture, since
 * layBoard reads the current level and tile map. The rule tests near the end call the match
 * finder, the transform and the mana controller directly.
 */
package org.lorlaza.jewelroad;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.gameanalytics.sdk.GAProgressionStatus;
import com.gameanalytics.sdk.GameAnalytics;
import com.google.android.gms.games.Games;

import org.andengine.entity.IEntity;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.sprite.TiledSprite;
import org.andengine.entity.text.Text;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lorlaza.jewelroad.constants.GameCycleState;
import org.lorlaza.jewelroad.constants.LandscapeType;
import org.lorlaza.jewelroad.constants.TileState;
import org.lorlaza.jewelroad.entity.AbilityTileSprite;
import org.lorlaza.jewelroad.entity.TileSprite;
import org.lorlaza.jewelroad.entity.pool.TilesPool;
import org.lorlaza.jewelroad.logic.TilesGameCycle;
import org.lorlaza.jewelroad.logic.controller.board.AfterMatchProcessor;
import org.lorlaza.jewelroad.logic.controller.board.MatchedTilesFinder;
import org.lorlaza.jewelroad.logic.controller.board.TouchAndMoveController;
import org.lorlaza.jewelroad.logic.controller.board.transform.TileBoardTransform;
import org.lorlaza.jewelroad.logic.controller.entity.HeroAnimationController;
import org.lorlaza.jewelroad.logic.controller.entity.TileBoard;
import org.lorlaza.jewelroad.logic.controller.level.LevelController;
import org.lorlaza.jewelroad.logic.controller.level.LevelDef;
import org.lorlaza.jewelroad.logic.controller.level.LevelDefinition;
import org.lorlaza.jewelroad.logic.controller.level.TimeLine;
import org.lorlaza.jewelroad.logic.controller.player.ManaAndPointsController;
import org.lorlaza.jewelroad.profile.GameProfile;
import org.lorlaza.jewelroad.resources.ResourceManager;
import org.lorlaza.jewelroad.screens.MainBoardScreen;
import org.lorlaza.jewelroad.util.CustomButtonSprite;
import org.lorlaza.jewelroad.util.DbParam;
import org.lorlaza.jewelroad.util.SQLiteHelper;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.BooleanSupplier;

/** The board (MainBoardScreen): starting a level, swaps, cascades, abilities, mana, hero, imps, failing. */
@RunWith(RobolectricTestRunner.class)
public class BoardTest {

    /**
     * Board-space size of one cell; cell (c, r) has its centre at c*CELL + CELL/2, so column 3
     * sits at about 279.6 + 46.6 = 326.2.
     */
    private static final float CELL = 93.20388f;
    /**
     * Short aliases for the landscape styles the tests lay most often.
     */
    private static final LandscapeType G = LandscapeType.GRAIN;
    private static final LandscapeType W = LandscapeType.WATER;
    private static final LandscapeType BIG = LandscapeType.BIGCRYSTAL;

    /**
     * Screen host for the current test; each startLevel call replaces it, and the gesture and wait
     * helpers use the latest one.
     */
    private Driver driver;

    @Before
    public void resetRecords() {
        // Clears recorded analytics events and unlocked achievements so that progressionEvents and
        // the achievement check only see this test's records.
        GameAnalytics.resetForTest();
        Games.resetForTest();
    }

    @Test
    public void levelStartsWithHeroWalkingInOntoAFullBoardWithoutMatches() {
        // The level selection must be set before the Driver builds the screen.
        GameProfile.selectedLevelAreaIndex = 0;
        GameProfile.selectedLevelIndex = 4;
        driver = new Driver(MainBoardScreen.class);
        // The hero X is sampled twice, one second apart, during PREPARE, so the walk-in shows as a
        // rising X while touches are still refused.
        driver.wait(1f);
        float x1 = HeroAnimationController.getInstance().getHeroCurrentX();
        driver.wait(1f);
        assertEquals(LevelController.LevelState.PREPARE, LevelController.getCurrentLevelState());
        assertTrue(HeroAnimationController.getInstance().getHeroCurrentX() > x1);
        assertTrue(TouchAndMoveController.ILLEGAL_TOUCH);

        waitFor(() -> LevelController.getCurrentLevelState() == LevelController.LevelState.PROGRESS, 10);
        assertEquals(HeroAnimationController.getInstance().getHeroLevelStartX(), HeroAnimationController.getInstance().getHeroCurrentX(), 0.01f);
        assertEquals(GameCycleState.WAITING_SWAP, TilesGameCycle.getInstance().getState());
        assertFalse(TouchAndMoveController.ILLEGAL_TOUCH);
        // The 10×10 grid has 60 valid cells on this level; assertBoardFull checks that each one
        // holds a settled tile that is not in a match.
        assertEquals(60, TileBoard.getTileMap().size());
        assertBoardFull();
        for (TileSprite tile : TileBoard.getTileMap().values()) {
            assertEquals(1f, tile.getLsSprite().getAlpha(), 0.001f);
        }
        // Exactly one Start progression event is logged for area "0", level "4".
        assertEquals(1, progressionEvents(GAProgressionStatus.Start, "0", "4"));
    }

    @Test
    public void dragSwapsAdjacentTilesAndOnlyAMatchingSwapStays() {
        // lShape gives the move (6,6)→(6,5), spare gives (9,8)→(8,8), and the remaining cells hold
        // a pattern with no move.
        startLevel(0, 4);
        Map<String, LandscapeType> cells = lShape(G);
        spare(cells, G);
        layBoard(cells);
        TileSprite a = tile(3, 3);
        TileSprite b = tile(4, 3);

        // (3,3)↔(4,3) makes no run, so the loop polls during the animation to catch the moment the
        // two tiles have traded places, then expects them back where they started with mana still
        // 50 and no points.
        drag(3, 3, 4, 3);
        boolean swapped = false;
        while (!settled()) {
            swapped |= tile(3, 3) == b && tile(4, 3) == a;
            driver.wait(0.05f);
        }
        assertTrue(swapped);
        assertSame(a, tile(3, 3));
        assertSame(b, tile(4, 3));
        assertEquals(50f, mana(), 0f);
        assertEquals(0, GameProfile.getCurrentLevelProfile().getPointsAchieved());

        // A drag that ends only 20 units right of (6,5)'s centre stays inside the same cell; the
        // following tap on (6,6) must not pair up with that leftover source into a swap.
        float[] from = centre(6, 5);
        float[] nudge = TileBoardTransform.getScreenCoords(6 * CELL + CELL / 2 + 20, 5 * CELL + CELL / 2);
        driver.drag(from[0], from[1], nudge[0], nudge[1]);
        settle();
        tap(6, 6);
        driver.wait(1f);
        settle();
        assertSame(a, tile(3, 3));
        assertEquals("a tap after a snapped-back drag swaps nothing", 50f, mana(), 0f);

        // The tap at (860,1500) is the one the assertion below treats as opening the settings
        // popup; the spare move (9,8)→(8,8) is then tried behind it before back is pressed.
        driver.tap(860, 1500);
        driver.wait(0.5f);
        try {
            Thread.sleep(5100);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        driver.wait(0.2f);
        drag(9, 8, 8, 8);
        driver.wait(1f);
        driver.back();
        settle();
        assertEquals("no move under the settings popup", 50f, mana(), 0f);

        // Row 5 counts as below row 6 here: after (4,5),(5,5),(6,5) clear, the tiles from (4,6)
        // and (5,6) fall into row 5. The tile first swapped out of (6,5) into (6,6) falls back
        // into (6,5).
        TileSprite displaced = tile(6, 5);
        TileSprite above4 = tile(4, 6);
        TileSprite above5 = tile(5, 6);
        float heroX = HeroAnimationController.getInstance().getHeroCurrentX();
        drag(6, 6, 6, 5);
        waitFor(() -> mana() < 50, 2);
        // One move costs 3 mana (50 → 47) and the three-grain run scores 5 points, moving the
        // timeline to item 1 and walking the hero about 50 units.
        assertEquals(47f, mana(), 0f);
        assertEquals(5, GameProfile.getCurrentLevelProfile().getPointsAchieved());
        assertEquals("5", pointsText());
        assertEquals(1, LevelController.getTimeLine().getCurrentItemIndex());
        waitFor(() -> !HeroAnimationController.getInstance().isWalking(), 3);
        driver.wait(0.1f);
        assertEquals(heroX + 50, HeroAnimationController.getInstance().getHeroCurrentX(), 1.5f);
        settle();
        assertSame(above4, tile(4, 5));
        assertSame(above5, tile(5, 5));
        assertSame(displaced, tile(6, 5));
        // 47 mana shows as ceil(47/3) = 16 turns.
        assertEquals(16, shownTurns());
    }

    @Test
    public void matchedTilesAreRemovedRefilledAndCascade() {
        startLevel(0, 4);
        // Water forms the first run; the grain at (4,6),(5,6) then falls beside the grain at (3,5)
        // and makes a second, cascading run on row 5.
        Map<String, LandscapeType> cells = lShape(W);
        cells.put(key(3, 5), G);
        cells.put(key(4, 6), G);
        cells.put(key(5, 6), G);
        layBoard(cells);

        drag(6, 6, 6, 5);
        // matchSequence counts the matches in one chain: the water match alone costs the 3 mana
        // but scores nothing, and the grain cascade adds the 5 points. The counter is back at 0
        // once the board settles.
        waitFor(() -> AfterMatchProcessor.matchSequence == 1, 2);
        assertEquals(47f, mana(), 0f);
        assertEquals(0, GameProfile.getCurrentLevelProfile().getPointsAchieved());
        waitFor(() -> AfterMatchProcessor.matchSequence == 2, 3);
        assertEquals(47f, mana(), 0f);
        assertEquals(5, GameProfile.getCurrentLevelProfile().getPointsAchieved());
        settle();
        assertEquals(0, AfterMatchProcessor.matchSequence);
        assertBoardFull();

        Map<String, LandscapeType> run = new HashMap<>();
        for (int col = 3; col <= 5; col++) {
            run.put(key(col, 2), G);
        }
        layBoard(run);
        // Tiles put into foundMatches by hand before the cycle enters CHECK must be the ones
        // killed, with killedKeys equal to the three laid keys.
        for (int col = 3; col <= 5; col++) {
            AfterMatchProcessor.foundMatches.add(tile(col, 2));
        }
        TilesGameCycle.getInstance().setState(GameCycleState.CHECK);
        waitFor(() -> !AfterMatchProcessor.killedKeys.isEmpty(), 1);
        assertEquals("precomputed matches are removed", run.keySet(), AfterMatchProcessor.killedKeys);
        settle();

        // Two sprites go back into the pool, one of them scaled ×3; whichever one is handed out
        // next for WATER must have scale 1.
        TileSprite first = TilesPool.getSpriteForStyle(W, 0, 0);
        TileSprite scaled = TilesPool.getSpriteForStyle(W, 0, 0);
        TilesPool.pushToStack(first);
        scaled.getTile().setScale(3f);
        TilesPool.pushToStack(scaled);
        assertEquals("a pooled tile comes back at its normal size", 1f, TilesPool.getSpriteForStyle(W, 0, 0).getTile().getScaleX(), 0f);
    }

    @Test
    public void tappedExplodeAbilityClearsItsRowAndColumn() {
        startLevel(0, 4);
        Map<String, LandscapeType> cells = new HashMap<>();
        // The crystal at (4,2) lies on the ability's column and must die; the one at (7,8) lies
        // outside the cross and must survive.
        cells.put(key(4, 2), LandscapeType.CRYSTAL);
        cells.put(key(7, 8), LandscapeType.CRYSTAL);
        layBoard(cells);
        TileSprite outsideCrystal = tile(7, 8);
        // Adding "<key>_true" to the crystal keys and calling attachMagicTile turns the tile at
        // (4,5) into an AbilityTileSprite, whose ability is then set to EXPLODE_9.
        TileBoard.getCrystalTileKeys().add(key(4, 5) + "_true");
        TileBoard.attachMagicTile();
        AbilityTileSprite ability = (AbilityTileSprite) tile(4, 5);
        ability.replaceAbility(AbilityTileSprite.AbilityType.EXPLODE_9);

        // Expected kills: every valid cell in column 4 and row 5, leaving out the ability cell
        // itself.
        Set<String> cross = new HashSet<>();
        for (int i = 0; i < 10; i++) {
            for (String k : new String[]{key(4, i), key(i, 5)}) {
                if (TileBoard.getTileMap().containsKey(k) && !k.equals(key(4, 5))) {
                    cross.add(k);
                }
            }
        }
        tap(4, 5);
        waitFor(() -> !AfterMatchProcessor.killedKeys.isEmpty(), 2);
        assertEquals(cross, AfterMatchProcessor.killedKeys);
        // After the tap clears the cross, mana ends at 53, the ability tile is gone, and the
        // explode-use counter in the database reads "1".
        assertEquals(53f, mana(), 0f);
        settle();
        assertBoardFull();
        assertFalse(TileBoard.getTileMap().containsValue(ability));
        assertTrue(TileBoard.getTileMap().containsValue(outsideCrystal));
        assertEquals("1", SQLiteHelper.getCurrentInstance().getRawValue(DbParam.ABILITY_EXPLODE_USED));
    }

    @Test
    public void crystalMatchFillsManaToTheCapAndLandscapeMatchAddsRoundedPoints() {
        startLevel(0, 4);
        Map<String, LandscapeType> cells = new HashMap<>();
        // The BIGCRYSTALs surround (5,5) on row 5 and column 5. Dragging (5,6) onto (5,5) puts a
        // big crystal at the centre, making a row of five and a column run (5,3)-(5,5). The grain
        // pushed into (5,6) joins (3,6),(4,6).
        for (int[] c : new int[][]{{3, 5}, {4, 5}, {6, 5}, {7, 5}, {5, 3}, {5, 4}, {5, 6}}) {
            cells.put(key(c[0], c[1]), BIG);
        }
        cells.put(key(5, 5), G);
        cells.put(key(3, 6), G);
        cells.put(key(4, 6), G);
        layBoard(cells);

        drag(5, 6, 5, 5);
        waitFor(() -> mana() > 50, 2);
        // The crystal match lifts mana past its cap and it is held at 100, while the grain run
        // still gives 5 points.
        assertEquals(100f, mana(), 0f);
        assertEquals(5, GameProfile.getCurrentLevelProfile().getPointsAchieved());
        assertEquals("5", pointsText());
        settle();
        driver.wait(2f);
        assertEquals(100f, mana(), 0f);
        // 100 mana shows as ceil(100/3) = 34 turns; both crystal achievements must be unlocked.
        assertEquals(34, shownTurns());
        String sparkling = driver.activity().getString(R.string.achievement_sparkling_mana);
        String superBoost = driver.activity().getString(R.string.achievement_super_crystal_boost);
        assertTrue(Games.Achievements.getUnlocked().containsAll(Arrays.asList(sparkling, superBoost)));
    }

    @Test
    public void landscapeMatchWalksTheHeroUntilTheLandscapeChanges() {
        startLevel(0, 4);
        assertEquals(G, LevelController.getTimeLine().getLevelItems().get(1).getLandscapeType());
        assertEquals(LandscapeType.TOWN, LevelController.getTimeLine().getLevelItems().get(2).getLandscapeType());
        Map<String, LandscapeType> cells = new HashMap<>();
        // Five grains in a row once (5,6) is dragged onto (5,5). TOWN is kept out of the filler
        // pattern so no town run can form by chance.
        for (int[] c : new int[][]{{3, 5}, {4, 5}, {6, 5}, {7, 5}, {5, 6}}) {
            cells.put(key(c[0], c[1]), G);
        }
        layBoard(cells, LandscapeType.TOWN);
        float heroX = HeroAnimationController.getInstance().getHeroCurrentX();

        drag(5, 6, 5, 5);
        waitFor(() -> LevelController.getTimeLine().getCurrentItemIndex() > 0, 2);
        // The five-grain match scores 25 points and moves the timeline straight to item 2, the
        // TOWN item, with the hero walking about 100 units.
        assertEquals(2, LevelController.getTimeLine().getCurrentItemIndex());
        assertEquals(25, GameProfile.getCurrentLevelProfile().getPointsAchieved());
        waitFor(() -> !HeroAnimationController.getInstance().isWalking(), 5);
        driver.wait(0.1f);
        assertEquals(2, LevelController.getTimeLine().getCurrentMovingStateIndex());
        assertEquals(heroX + 100, HeroAnimationController.getInstance().getHeroCurrentX(), 2f);
        assertTrue(LevelController.getTimeLine().isCurrentLandscapeReached());

        TimeLine timeLine = LevelController.getTimeLine();
        // Starting two items before the end and asking for 5 steps clamps the index to the item
        // count and returns false. The hero is left with one pending step.
        timeLine.setCurrentItemIndex(timeLine.getLevelItems().size() - 2);
        assertFalse(timeLine.proceedLevelSteps(5));
        assertEquals(timeLine.getLevelItems().size(), timeLine.getCurrentItemIndex());
        assertEquals("a move past the end walks the two steps left: one now, one pending", 1, HeroAnimationController.getInstance().getStepsPending());
    }

    @Test
    public void impFliesOntoATileAndMatchingItKillsItForPoints() {
        startLevel(7, 2);
        // The lShape run uses the current road's landscape, so the match advances the timeline
        // toward enemy index 1; the spare move uses mushrooms.
        LandscapeType road = LevelController.getTimeLine().getCurrentLandscape().getLandscapeType();
        assertTrue(LevelController.getTimeLine().getEnemyMap().containsKey(1));
        Map<String, LandscapeType> cells = lShape(road);
        spare(cells, LandscapeType.MUSHROOMS);
        layBoard(cells);

        drag(6, 6, 6, 5);
        // Waits up to 10 s for the imp to land on some tile and the board to settle, after which
        // enemy 1 has left the timeline's enemy map.
        waitFor(() -> impCell() != null && settled(), 10);
        assertFalse(LevelController.getTimeLine().getEnemyMap().containsKey(1));
        int[] imp = impCell();
        TileSprite impTile = tile(imp[0], imp[1]);
        int[][] move = matchAround(imp);
        Map<String, LandscapeType> around = new HashMap<>();
        // The null keeps the imp's own tile in place while partner and source get its style.
        // Dragging source onto target then lines up imp cell, partner and target.
        around.put(key(imp[0], imp[1]), null);
        around.put(key(move[0][0], move[0][1]), impTile.getStyle());
        around.put(key(move[2][0], move[2][1]), impTile.getStyle());
        layBoard(around, road);
        int points = GameProfile.getCurrentLevelProfile().getPointsAchieved();

        drag(move[2][0], move[2][1], move[1][0], move[1][1]);
        waitFor(() -> impTile.getEnemyImp() == null, 3);
        // Killing the imp adds exactly 1000 points and leaves its tile on the board with no imp on
        // it.
        assertEquals(points + 1000, GameProfile.getCurrentLevelProfile().getPointsAchieved());
        settle();
        assertTrue(TileBoard.getTileMap().containsValue(impTile));
        assertNull(impCell());

        TimeLine timeLine = LevelController.getTimeLine();
        // Reusing the same timeline for area 7's first level: its enemy map must hold exactly that
        // level's enemy indexes that fall below its item count.
        LevelDef next = LevelDefinition.getLevels()[7].getAreaLevels().get(0);
        timeLine.initLevel(next);
        Set<Integer> enemies = new HashSet<>(next.getEnemyIndexes());
        enemies.removeIf(i -> i >= timeLine.getLevelItems().size());
        assertEquals("a reused timeline holds only the new level's enemies", enemies, timeLine.getEnemyMap().keySet());
        assertEquals("and its end castle halves stay together", timeLine.getEndCastleBack().getX(), timeLine.getEndCastleFront().getX(), 0f);
    }

    @Test
    public void exhaustedManaFailsTheLevelWithATryAgainOverlay() {
        startLevel(0, 4);
        Map<String, LandscapeType> cells = lShape(W);
        layBoard(cells);
        // Leaves 3 mana, exactly the cost of one move, so the matching move below drains it to 0.
        ManaAndPointsController.getInstance().subtractMana(47);

        drag(6, 6, 6, 5);
        waitFor(() -> progressionEvents(GAProgressionStatus.Fail, "0", "4") == 1, 10);
        driver.wait(1f);
        assertEquals(0f, mana(), 0f);
        assertEquals(LevelController.LevelState.NONE, LevelController.getCurrentLevelState());
        // Collects the positions of button children on the tutorial layer, in child order; the
        // fail overlay must show exactly two, side by side at y 250.
        List<float[]> buttons = new ArrayList<>();
        IEntity overlay = MainBoardScreen.getScm().getTutorialLayer();
        for (int i = 0; i < overlay.getChildCount(); i++) {
            if (overlay.getChildByIndex(i) instanceof CustomButtonSprite) {
                buttons.add(new float[]{overlay.getChildByIndex(i).getX(), overlay.getChildByIndex(i).getY()});
            }
        }
        assertEquals(2, buttons.size());
        assertArrayEquals(new float[]{380, 250}, buttons.get(0), 0f);
        assertArrayEquals(new float[]{580, 250}, buttons.get(1), 0f);

        // After failing, a drag must leave the tiles where they are.
        TileSprite a = tile(3, 3);
        drag(3, 3, 4, 3);
        driver.wait(1f);
        assertSame(a, tile(3, 3));
    }

    // ---- rules ----

    @Test
    public void matchesAreRunsOfThreeOrMoreAndCrystalVariantsMatchEachOther() {
        // CRYSTAL, CRYSTAL_ABILITY and BIGCRYSTAL match one another, but CRYSTAL_BASE does not
        // match CRYSTAL, and distinct landscapes never match.
        assertTrue(LandscapeType.allowMatch(LandscapeType.CRYSTAL, LandscapeType.CRYSTAL_ABILITY));
        assertTrue(LandscapeType.allowMatch(LandscapeType.BIGCRYSTAL, LandscapeType.CRYSTAL));
        assertTrue(LandscapeType.allowMatch(W, W));
        assertFalse(LandscapeType.allowMatch(G, LandscapeType.OAKS));
        assertFalse(LandscapeType.allowMatch(LandscapeType.CRYSTAL, LandscapeType.CRYSTAL_BASE));

        startLevel(0, 4);
        Map<String, LandscapeType> cells = new HashMap<>();
        // Layout: a three-grain row, a four-town column, a lone water pair, and a mixed crystal
        // row (4,7)-(6,7), which counts as one run of three.
        for (int col = 3; col <= 5; col++) {
            cells.put(key(col, 2), G);
        }
        for (int row = 3; row <= 6; row++) {
            cells.put(key(7, row), LandscapeType.TOWN);
        }
        cells.put(key(6, 8), W);
        cells.put(key(7, 8), W);
        cells.put(key(4, 7), LandscapeType.CRYSTAL);
        cells.put(key(5, 7), BIG);
        cells.put(key(6, 7), LandscapeType.CRYSTAL);
        layBoard(cells);

        assertEquals(3, MatchedTilesFinder.getAllMatchedTilesFor(3, 2).size());
        assertTrue(MatchedTilesFinder.isTileInMatch(5, 2));
        assertEquals(4, MatchedTilesFinder.getAllMatchedTilesFor(7, 4).size());
        assertFalse(MatchedTilesFinder.isTileInMatch(6, 8));
        // A pair gives no match, and a filler cell such as (2,4) is never in one.
        assertEquals(0, MatchedTilesFinder.getAllMatchedTilesFor(7, 8).size());
        assertEquals(3, MatchedTilesFinder.getAllMatchedTilesFor(5, 7).size());
        assertFalse(MatchedTilesFinder.isTileInMatch(2, 4));
    }

    @Test
    public void boardTransformRoundTripsAndDragTargetsOnlyAdjacentCells() {
        // The round trip is checked on all 100 grid cells, valid or not, and board coordinates
        // come back within 2 units of the cell centre.
        for (int col = 0; col < 10; col++) {
            for (int row = 0; row < 10; row++) {
                float[] xy = centre(col, row);
                assertEquals(col, TileBoardTransform.getColFromScreenXY((int) xy[0], (int) xy[1]));
                assertEquals(row, TileBoardTransform.getRowFromScreenXY((int) xy[0], (int) xy[1]));
                float[] ortho = TileBoardTransform.getTileCoords(xy[0], xy[1]);
                assertEquals(col * CELL + CELL / 2, ortho[0], 2f);
                assertEquals(row * CELL + CELL / 2, ortho[1], 2f);
            }
        }
        try {
            TouchAndMoveController.sourceCol = 5;
            TouchAndMoveController.sourceRow = 5;
            // Each entry is {touched col, row, expected target col, row} with source (5,5). A
            // touch several cells away is clamped to the adjacent cell in that direction, and
            // (7,6) resolves to the horizontal neighbour. Touching the source itself keeps it as
            // the target.
            int[][] touches = {{8, 5, 6, 5}, {2, 5, 4, 5}, {5, 9, 5, 6}, {5, 2, 5, 4}, {7, 6, 6, 5}, {5, 5, 5, 5}};
            for (int[] t : touches) {
                float[] xy = centre(t[0], t[1]);
                TileBoardTransform.getDragDropCoords(xy[0], xy[1]);
                assertEquals(t[2], TouchAndMoveController.targetCol);
                assertEquals(t[3], TouchAndMoveController.targetRow);
            }
            TouchAndMoveController.sourceCol = 1;
            TouchAndMoveController.sourceRow = 3;
            float[] offBoard = centre(0, 3);
            TileBoardTransform.getDragDropCoords(offBoard[0], offBoard[1]);
            // (0,3) is not a valid cell, so the target stays on the source (1,3).
            assertEquals("a drag toward a cell off the board keeps the source as target", 1, TouchAndMoveController.targetCol);
            assertEquals(3, TouchAndMoveController.targetRow);
        } finally {
            // Restores the static source and target fields to -2 so later tests do not inherit
            // them.
            TouchAndMoveController.sourceCol = TouchAndMoveController.sourceRow = -2;
            TouchAndMoveController.targetCol = TouchAndMoveController.targetRow = -2;
        }
    }

    @Test
    public void touchesOutsideTheBoardAreIgnored() {
        startLevel(0, 4);
        layBoard(new HashMap<>());
        // Fires an explode ability and lets it settle before the board is re-laid.
        TileBoard.getCrystalTileKeys().add(key(4, 5) + "_true");
        TileBoard.attachMagicTile();
        ((AbilityTileSprite) tile(4, 5)).replaceAbility(AbilityTileSprite.AbilityType.EXPLODE_9);
        tap(4, 5);
        settle();

        Map<String, LandscapeType> cells = new HashMap<>();
        // The move (4,5)→(5,5) would line up grain on (5,5),(6,5),(7,5), but both gestures below
        // start at screen points that map to invalid cells. Neither may move a tile or change
        // mana.
        cells.put(key(4, 5), G);
        cells.put(key(6, 5), G);
        cells.put(key(7, 5), G);
        layBoard(cells);
        float manaBefore = mana();
        TileSprite source = tile(4, 5);
        TileSprite neighbour = tile(5, 5);
        float[] target = centre(5, 5);
        assertFalse(TileBoard.isCellValid(TileBoardTransform.getColFromScreenXY(60, 300), TileBoardTransform.getRowFromScreenXY(60, 300)));
        assertFalse(TileBoard.isCellValid(TileBoardTransform.getColFromScreenXY(950, 150), TileBoardTransform.getRowFromScreenXY(950, 150)));
        driver.tap(60, 300);
        driver.drag(950, 150, target[0], target[1]);
        driver.wait(1f);
        assertTrue(settled());
        assertSame(source, tile(4, 5));
        assertSame(neighbour, tile(5, 5));
        assertEquals("the explosion's random refill may have matched; the touches add nothing", manaBefore, mana(), 0f);
    }

    @Test
    public void fillEmptyLeavesEveryValidCellFilledForEachMoveDirection() {
        startLevel(0, 4);
        // A fixed seed keeps the chosen fallen tiles the same on every run.
        Random random = new Random(7);
        for (GameCycleState direction : new GameCycleState[]{GameCycleState.MOVE_UP, GameCycleState.MOVE_DOWN,
                GameCycleState.MOVE_LEFT, GameCycleState.MOVE_RIGHT}) {
            layBoard(new HashMap<>());
            List<TileSprite> tiles = new ArrayList<>(TileBoard.getTileMap().values());
            // Marks up to 12 tiles as fallen; a repeated random index marks the same tile again,
            // so there may be fewer.
            for (int i = 0; i < 12; i++) {
                tiles.get(random.nextInt(tiles.size())).setState(TileState.STATE_FALL_FINISH);
            }
            TilesGameCycle.setLastMove(direction);
            TilesGameCycle.getInstance().setState(GameCycleState.WAITING);
            // With the last move direction set and the cycle waiting, fillEmpty must leave each
            // valid cell holding a distinct tile in STATE_NORMAL, so 60 of them.
            AfterMatchProcessor.fillEmpty();
            Set<TileSprite> filled = new HashSet<>();
            for (int col = 0; col < 10; col++) {
                for (int row = 0; row < 10; row++) {
                    if (TileBoard.isCellValid(col, row)) {
                        assertEquals(TileState.STATE_NORMAL, tile(col, row).getState());
                        filled.add(tile(col, row));
                    }
                }
            }
            assertEquals(60, filled.size());
            waitFor(() -> AfterMatchProcessor.tilesToRefill == 0, 3);
            settle();
            assertBoardFull();
        }
    }

    @Test
    public void manaStaysWithinZeroAndHundredAndShowsCeilOfAThirdAsTurns() {
        startLevel(0, 4);
        ManaAndPointsController mpc = ManaAndPointsController.getInstance();
        // The level starts at 50 mana, which shows as ceil(50/3) = 17 turns.
        assertEquals(17, shownTurns());
        mpc.addMana(200);
        assertEquals(100f, mana(), 0f);
        // Each pass refills to the 100 cap, then subtracts down to m, which returns false while
        // mana stays above 0. The shown turns are the integer ceiling (m+2)/3: m=16 gives 6, m=15
        // gives 5, m=1 gives 1.
        for (int m : new int[]{100, 97, 50, 16, 15, 4, 3, 1}) {
            mpc.addMana(200);
            assertFalse(mpc.subtractMana(100 - m));
            assertEquals(m, mana(), 0f);
            assertEquals(String.valueOf(m), (m + 2) / 3, shownTurns());
        }
        // Subtracting 5 from 1 clamps mana at 0 and returns true, as does subtracting again at 0.
        assertTrue(mpc.subtractMana(5));
        assertEquals(0f, mana(), 0f);
        assertTrue(mpc.subtractMana(1));
        assertEquals(0f, mana(), 0f);
    }

    // ---- helpers ----

    private void startLevel(int area, int level) {
        // The selection statics are read when the Driver builds the screen, so they must be set
        // first.
        GameProfile.selectedLevelAreaIndex = area;
        GameProfile.selectedLevelIndex = level;
        driver = new Driver(MainBoardScreen.class);
        waitFor(() -> LevelController.getCurrentLevelState() == LevelController.LevelState.PROGRESS, 10);
    }

    /**
     * Polls every 0.05 s of driven time for about seconds/0.05 steps. The final check after the
     * loop lets a condition that turns true on the last wait still pass.
     */
    private void waitFor(BooleanSupplier condition, float seconds) {
        for (float t = 0; t < seconds; t += 0.05f) {
            if (condition.getAsBoolean()) {
                return;
            }
            driver.wait(0.05f);
        }
        if (!condition.getAsBoolean()) {
            fail("condition not reached in " + seconds + " s");
        }
    }

    private static boolean settled() {
        // Settled means the cycle is waiting for a swap and touches are allowed again.
        return TilesGameCycle.getInstance().getState() == GameCycleState.WAITING_SWAP && !TouchAndMoveController.ILLEGAL_TOUCH;
    }

    private void settle() {
        waitFor(BoardTest::settled, 10);
    }

    private static float[] centre(int col, int row) {
        // Converts the board-space centre of a cell to screen coordinates, e.g. (3,3) from about
        // (326.2, 326.2).
        return TileBoardTransform.getScreenCoords(col * CELL + CELL / 2, row * CELL + CELL / 2);
    }

    private void drag(int col1, int row1, int col2, int row2) {
        float[] from = centre(col1, row1);
        float[] to = centre(col2, row2);
        driver.drag(from[0], from[1], to[0], to[1]);
    }

    private void tap(int col, int row) {
        float[] xy = centre(col, row);
        driver.tap(xy[0], xy[1]);
    }

    private static String key(int col, int row) {
        // TileBoard.getKey takes row first; this helper takes column first so every caller can
        // pass (col, row).
        return TileBoard.getKey(row, col);
    }

    private static TileSprite tile(int col, int row) {
        // Returns null for a cell with no entry in the map.
        return TileBoard.getTileMap().get(key(col, row));
    }

    private static float mana() {
        return ManaAndPointsController.getInstance().getCurrentManaAmount();
    }

    /** Two tiles of the style at (4,5),(5,5) and a third at (6,6): dragging (6,6) onto (6,5) makes a run of three. */
    private static Map<String, LandscapeType> lShape(LandscapeType style) {
        Map<String, LandscapeType> cells = new HashMap<>();
        cells.put(key(4, 5), style);
        cells.put(key(5, 5), style);
        cells.put(key(6, 6), style);
        return cells;
    }

    /** A second move far from the others, (9,8) onto (8,8), so the board keeps a move after the first one. */
    private static void spare(Map<String, LandscapeType> cells, LandscapeType style) {
        cells.put(key(8, 6), style);
        cells.put(key(8, 7), style);
        cells.put(key(9, 8), style);
    }

    /**
     * Re-lays the board as the game lays a new tile (pool, map position, cell layer): the given cells
     * get their style (null keeps the tile there), every other valid cell a pattern of the level's
     * other tile styles that holds no run of three and no move.
     */
    private static void layBoard(Map<String, LandscapeType> cells, LandscapeType... avoid) {
        // Filler styles are the level's board styles, minus the styles laid explicitly, those in
        // avoid, and those of tiles kept in place by a null entry.
        List<LandscapeType> pattern = new ArrayList<>(Arrays.asList(LevelController.getCurrentLevel().lsTypesBoard));
        pattern.removeAll(cells.values());
        pattern.removeAll(Arrays.asList(avoid));
        for (Map.Entry<String, LandscapeType> cell : cells.entrySet()) {
            if (cell.getValue() == null) {
                pattern.remove(TileBoard.getTileMap().get(cell.getKey()).getStyle());
            }
        }
        assertTrue(pattern.size() >= 3);
        // Uses at most four filler styles, indexed by (col + 2·row) % k. With k=4, each column
        // alternates two styles and each row cycles through all four, so no three alike stand in a
        // line. With k=3, rows and columns both cycle through three.
        int k = Math.min(4, pattern.size());
        for (int col = 0; col < 10; col++) {
            for (int row = 0; row < 10; row++) {
                if (!TileBoard.isCellValid(col, row)) {
                    continue;
                }
                String key = key(col, row);
                LandscapeType style = cells.containsKey(key) ? cells.get(key) : pattern.get((col + 2 * row) % k);
                // A null style keeps the existing tile untouched.
                if (style != null) {
                    put(col, row, style);
                }
            }
        }
    }

    private static void put(int col, int row, LandscapeType style) {
        String key = key(col, row);
        // The old tile leaves its cell layer before a pooled sprite for the new style takes its
        // place. The new sprite is reset to normal state, full alpha and this cell's position,
        // registered in the map, then attached to the cell's layer.
        TileBoard.getTileMap().get(key).detachFromLayer();
        TileSprite tile = TilesPool.getSpriteForStyle(style, col, row);
        tile.setState(TileState.STATE_NORMAL);
        tile.getLsSprite().setAlpha(1f);
        tile.setMapPosition(col, row);
        tile.setCurrentCol(col);
        tile.setCurrentRow(row);
        TileBoard.getTileMap().put(key, tile);
        tile.attachToLayer(MainBoardScreen.getScm().getJwLayer()[col][row]);
        tile.restartAnimation();
    }

    private static void assertBoardFull() {
        // Each valid cell must hold a tile whose current column and row match the cell, that is
        // attached to a parent, not left in STATE_FALL_FINISH and not part of a match. The valid
        // cells must total 60.
        int count = 0;
        for (int col = 0; col < 10; col++) {
            for (int row = 0; row < 10; row++) {
                if (TileBoard.isCellValid(col, row)) {
                    TileSprite tile = tile(col, row);
                    assertNotNull(tile);
                    assertEquals(col, tile.getCurrentCol());
                    assertEquals(row, tile.getCurrentRow());
                    assertTrue(tile.getTile().hasParent());
                    assertTrue(tile.getState() != TileState.STATE_FALL_FINISH);
                    assertFalse(MatchedTilesFinder.isTileInMatch(col, row));
                    count++;
                }
            }
        }
        assertEquals(60, count);
    }

    private static int[] impCell() {
        // Scans column by column and returns the first valid cell whose tile carries an imp, or
        // null when none does.
        for (int col = 0; col < 10; col++) {
            for (int row = 0; row < 10; row++) {
                if (TileBoard.isCellValid(col, row) && tile(col, row).getEnemyImp() != null) {
                    return new int[]{col, row};
                }
            }
        }
        return null;
    }

    /** Cells {partner, target, source} such that dragging source onto target lines up three with the given cell. */
    private static int[][] matchAround(int[] cell) {
        // For each direction, partner is one step out and target two steps out. Source is one step
        // off target at right angles, on either side: cell (2,3) with d=(1,0), side 1 gives
        // partner (3,3), target (4,3), source (4,4).
        int[][] dirs = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};
        for (int[] d : dirs) {
            for (int side : new int[]{1, -1}) {
                int[] partner = {cell[0] + d[0], cell[1] + d[1]};
                int[] target = {cell[0] + 2 * d[0], cell[1] + 2 * d[1]};
                int[] source = {target[0] + side * d[1], target[1] + side * d[0]};
                if (TileBoard.isCellValid(partner[0], partner[1]) && TileBoard.isCellValid(target[0], target[1])
                        && TileBoard.isCellValid(source[0], source[1])) {
                    return new int[][]{partner, target, source};
                }
            }
        }
        // The first arrangement with all three cells valid is returned; otherwise the test fails
        // here.
        throw new AssertionError("no room for a match around " + Arrays.toString(cell));
    }

    private static int progressionEvents(GAProgressionStatus status, String area, String level) {
        int n = 0;
        // Counts progression events whose status, area string and level string all match.
        for (GameAnalytics.Event e : GameAnalytics.getEvents()) {
            if (e.isProgression() && e.progressionStatus == status && area.equals(e.progression01) && level.equals(e.progression02)) {
                n++;
            }
        }
        return n;
    }

    /** The turn count the mana display shows: the visible one of its two digit sprites. */
    private static int shownTurns() {
        IEntity layer = MainBoardScreen.getScm().getBonusLayer();
        for (int i = 0; i < layer.getChildCount(); i++) {
            IEntity child = layer.getChildByIndex(i);
            // Picks the moves-left digit sprite with alpha over 0.5. Its tile index is zero-based,
            // hence the +1, and 0 is returned when none is visible.
            if (child instanceof TiledSprite && ((Sprite) child).getTextureRegion() == ResourceManager.getInstance().getMovesLeftNumbers()
                    && child.getAlpha() > 0.5f) {
                return ((TiledSprite) child).getCurrentTileIndex() + 1;
            }
        }
        return 0;
    }

    private static String pointsText() {
        IEntity layer = MainBoardScreen.getScm().getTestLayer();
        String text = null;
        for (int i = 0; i < layer.getChildCount(); i++) {
            IEntity child = layer.getChildByIndex(i);
            // The points Text is found by its exact position (820, 70) on the test layer; the last
            // such child wins, and null means none was found.
            if (child instanceof Text && child.getX() == 820 && child.getY() == 70) {
                text = ((Text) child).getText().toString();
            }
        }
        return text;
    }
}
