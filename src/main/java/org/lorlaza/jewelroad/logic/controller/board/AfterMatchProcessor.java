/*
 * Runs the board's post-match cascade on a 10 by 10 grid through shared static state.
 * removeMatchedTiles takes the matched tiles, either precomputed in foundMatches or found by
 * scanning every cell. It strips enemy imps and fire, kills the other tiles and groups them by
 * style, then hands any killed tiles to dissolveMatchedTilesAndCountBonus, which scores groups,
 * advances the level timeline, queues crystal tile keys, plays sounds and advances matchSequence.
 * fillEmpty slides surviving tiles in the direction of the last move and spawns new random tiles,
 * counting running animations in tilesToRefill. When that count returns to zero,
 * checkAndStartEarthquake passes control on to the CHECK state, first playing the earthquake and
 * its rewards on the fifth pass of a cascade.
 */
package org.lorlaza.jewelroad.logic.controller.board;

import com.google.android.gms.games.Games;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.MoveByModifier;
import org.andengine.entity.modifier.ParallelEntityModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.sprite.Sprite;
import org.andengine.util.math.MathUtils;
import org.andengine.util.modifier.IModifier;
import org.lorlaza.jewelroad.R;
import org.lorlaza.jewelroad.constants.GameCycleState;
import org.lorlaza.jewelroad.constants.IConstants;
import org.lorlaza.jewelroad.constants.LandscapeType;
import org.lorlaza.jewelroad.constants.TileState;
import org.lorlaza.jewelroad.effects.SymbolAnimationUtil;
import org.lorlaza.jewelroad.entity.ManaIncreasingTile;
import org.lorlaza.jewelroad.entity.TileSprite;
import org.lorlaza.jewelroad.entity.TileSpriteUtil;
import org.lorlaza.jewelroad.entity.effect.ParticleUtil;
import org.lorlaza.jewelroad.entity.pool.TilesPool;
import org.lorlaza.jewelroad.logic.TilesGameCycle;
import org.lorlaza.jewelroad.logic.controller.board.transform.TileBoardTransform;
import org.lorlaza.jewelroad.logic.controller.entity.HeroAnimationController;
import org.lorlaza.jewelroad.logic.controller.entity.TileBoard;
import org.lorlaza.jewelroad.logic.controller.level.LevelController;
import org.lorlaza.jewelroad.logic.controller.level.LevelDefinition;
import org.lorlaza.jewelroad.logic.controller.player.ManaAndPointsController;
import org.lorlaza.jewelroad.profile.GameProfile;
import org.lorlaza.jewelroad.profile.LevelProfile;
import org.lorlaza.jewelroad.resources.ResourceManager;
import org.lorlaza.jewelroad.screens.MainBoardScreen;
import org.lorlaza.jewelroad.sound.GameSound;
import org.lorlaza.jewelroad.util.Logger;
import org.lorlaza.jewelroad.util.SpriteUtil;

public class AfterMatchProcessor implements IConstants {

    /**
     * Board keys of the tiles that removeMatchedTiles set to STATE_KILLED in its current pass;
     * cleared at the start of every pass. If it is empty after the loop, only imps or fire were
     * removed or nothing matched, so the pass ends the cascade or rechecks instead of dissolving.
     */
    public static Set<String> killedKeys = new HashSet<String>();
    /**
     * Matches found before removeMatchedTiles runs. When non-empty they are used instead of
     * scanning all 100 cells, and the set is cleared once copied so the next pass starts from
     * fresh matches.
     */
    public static Set<TileSprite> foundMatches = new HashSet<TileSprite>();
    /**
     * Number of tile move animations started by fillEmpty that have not finished yet. It is raised
     * before each moveWithDelay and lowered in that animation's finish listener. Only the listener
     * that brings it back to 0 while the level is in PROGRESS moves on to checkAndStartEarthquake
     * and CHECK, so each increment must be matched by one finished animation.
     */
    public static int tilesToRefill = 0;
    /**
     * Set when the first pass of a cascade (matchSequence 0) contains a crystal group. It waives
     * the 3 mana charged for that pass and skips the empty-mana failure check once the cascade
     * ends.
     */
    public static boolean firstMatchWasCrystal = false;
    /**
     * When true at the first pass of a cascade, the 3 mana charge is waived just as for a crystal
     * first match; resetState sets it back to false.
     */
    public static boolean firstMatchWasAbilityUse = false;

    /**
     * Set true when the first pass of a cascade scores a group of the current landscape style.
     */
    public static boolean firstMatchWasCurrentLandscape = false;

    /**
     * Position within the current cascade. It is 0 before the first dissolve pass and rises once
     * per pass that had grouped tiles. It selects the first-pass rules, is passed to the match
     * sounds, and triggers the earthquake when it equals 5.
     */
    public static int matchSequence = 0;

    /**
     * Whether the latest dissolve pass scored a crystal-style group; reset at the start of every
     * pass and used to pick the crystal match sound.
     */
    private static boolean matchContainsCrystal;

    /**
     * Tiles killed in the current removeMatchedTiles pass, keyed by their style, or by the style's
     * base type when it has one; dissolveMatchedTilesAndCountBonus reads the map and then clears
     * it.
     */
    private static Map<LandscapeType, List<TileSprite>> matchCountByStyle = new HashMap<LandscapeType, List<TileSprite>>();

    private static final Logger LOG = new Logger(AfterMatchProcessor.class);

    /**
     * Prepares for a new cascade by zeroing the counters, clearing the crystal and ability flags
     * and replacing the collections with new empty ones.
     */
    public static void resetState() {
        matchSequence = 0;
        firstMatchWasCrystal = false;
        firstMatchWasAbilityUse = false;
        tilesToRefill = 0;
        foundMatches = new HashSet<TileSprite>();
        killedKeys = new HashSet<String>();
        matchCountByStyle = new HashMap<LandscapeType, List<TileSprite>>();
    }

    /**
     * Scores the groups collected by the last removeMatchedTiles pass. Styles are visited in enum
     * order, and each with at least 3 tiles is counted, may queue a crystal tile key and, if it is
     * the current landscape, grants points and moves the hero. Afterwards the first-pass mana
     * charge, the sound and the matchSequence step are applied and the groups cleared. Example: 4
     * tiles of the current landscape with a base amount of 10 give 20 points and up to 2 timeline
     * steps.
     */
    public static void dissolveMatchedTilesAndCountBonus() {
        boolean matchContainsWaterOrLava = false;
        matchContainsCrystal = false;
        int totalMatchedStyles = 0;
        // With no grouped tiles nothing is scored, no sound plays and matchSequence stays the
        // same, but the map is still cleared and the finished-level check below still runs.
        if (matchCountByStyle.size() > 0) {
            boolean currentLsFound = false;
            for (LandscapeType style : LandscapeType.values()) {
                List<TileSprite> matchesForStyle = matchCountByStyle.get(style);
                Integer styleMatchCount = matchesForStyle == null ? 0 : matchesForStyle.size();
                // Groups under 3 tiles are ignored. The finished check is repeated for every
                // style, so it sees any timeline steps already taken for earlier styles in this
                // same loop.
                if (styleMatchCount != null && styleMatchCount >= 3 && !LevelController.getTimeLine().isLevelFinished()) {
                    totalMatchedStyles++;
                    // Once set, the flag stays set for the pass; together with totalMatchedStyles
                    // it decides whether the bubble sound plays.
                    if (matchContainsWaterOrLava || style == LandscapeType.WATER || style == LandscapeType.WATER_GREEN || style == LandscapeType.LAVA) {
                        matchContainsWaterOrLava = true;
                    }
                    // A group of 4 or more queues a crystal tile key ending in "_true" at the cell
                    // of the first tile in its list. That list follows the HashSet iteration order
                    // of removeMatchedTiles, so the cell is not picked by its board position.
                    if (styleMatchCount > 3) {
                        LOG.i("MATCH 4 and more - adding ability tile!");
                        int row = matchesForStyle.get(0).getCurrentRow();
                        int col = matchesForStyle.get(0).getCurrentCol();
                        TileBoard.getCrystalTileKeys().add(TileBoard.getKey(row, col) + "_true");
                    }

                    LandscapeType currentLandscape = LevelController.getTimeLine().getCurrentLandscape().getLandscapeType();
                    // currentLsFound stops a second style from scoring in the same pass, because
                    // the steps taken below can change the current landscape to a style that comes
                    // later in this loop. The landscape must also have been reached on the
                    // timeline.
                    if (style == currentLandscape && !LevelController.getTimeLine().isLevelFinished() && ! currentLsFound && LevelController.getTimeLine().isCurrentLandscapeReached()) {
                        currentLsFound = true;
                        if (matchSequence == 0) {
                            firstMatchWasCurrentLandscape = true;
                        }
                        // While the hero is shooting or playing a concert, the group earns no
                        // points and takes no steps, although it still counts as a matched style.
                        if (!HeroAnimationController.getInstance().isHeroShooting() && !HeroAnimationController.getInstance().isHeroPlayingConcert()) {
                            LevelProfile currentLevelProfile = GameProfile.getCurrentLevelProfile();
                            int baseMoneyAmountToGrant = LevelDefinition.getLevels()[GameProfile.selectedLevelAreaIndex].getBaseMoneyAmountToGrant();
                            // Points are (n - 2) times the level area's base amount, with n - 2
                            // also passed as the count, shown at the first tile's position; e.g. n
                            // = 5 and base 10 give 30.
                            currentLevelProfile.addAchievedPoints((styleMatchCount - 2) * baseMoneyAmountToGrant, styleMatchCount - 2, matchesForStyle.get(0).getTile().getX(), matchesForStyle.get(0).getTile().getY());
                            int movementMatches = styleMatchCount - 2;
                            // Takes one timeline step per tile beyond two and stops early when the
                            // current landscape changes style or becomes null. E.g. 5 tiles allow
                            // 3 steps, each shown as a hero symbol rising from the first tile.
                            while (LevelController.getTimeLine().getCurrentLandscape() != null && LevelController.getTimeLine().getCurrentLandscape().getLandscapeType() == style && movementMatches > 0) {
                                LevelController.getTimeLine().proceedLevelSteps(1);
                                movementMatches --;
                                SymbolAnimationUtil.moveSymbolUp(TileSpriteUtil.getTileCenterX(matchesForStyle.get(0).getTile().getX()), TileSpriteUtil.getTileCenterY(matchesForStyle.get(0).getTile().getY()), SpriteUtil.getMoveHeroSymbolSprite());
                            }

                        }
                    } else if (style == LandscapeType.CRYSTAL || style == LandscapeType.CRYSTAL_ABILITY || style == LandscapeType.CRYSTAL_BASE) {
                        matchContainsCrystal = true;
                        LOG.i("Crystal style match!");
                        if (matchSequence == 0) {
                            firstMatchWasCrystal = true;
                        }
                    } else {
                        // Exactly 3 tiles of a crystal-producing style queue a key ending in
                        // "_false"; larger groups have already queued a "_true" key above.
                        if (style.isProduceCrystal() && styleMatchCount == 3) {
                            LOG.i("MATCH simple match - adding crystal tile!");
                            int row = matchesForStyle.get(0).getCurrentRow();
                            int col = matchesForStyle.get(0).getCurrentCol();
                            TileBoard.getCrystalTileKeys().add(TileBoard.getKey(row, col) + "_false");
                        }
                    }

                }
            }
            // The first pass of a cascade costs 3 mana unless it contained a crystal group or an
            // ability use; later passes in the same cascade cost nothing.
            if (matchSequence == 0 && !firstMatchWasCrystal && !firstMatchWasAbilityUse) {
                ManaAndPointsController.getInstance().subtractMana(3);
            }

            // The crystal sound takes precedence. The bubble sound needs water or lava to be the
            // only style scored in the pass. Every variant is given the cascade position.
            if (matchContainsCrystal) {
                GameSound.getCurrentInstance().playCrystalMatchSound(matchSequence);
            } else {
                if (matchContainsWaterOrLava && totalMatchedStyles == 1) {
                    GameSound.getCurrentInstance().playBubbleMatchSound(matchSequence);
                } else {
                    GameSound.getCurrentInstance().playSimpleMatchSound(matchSequence);
                }
            }

            // Counted once per pass that had grouped tiles, even if no group reached 3, so
            // checkAndStartEarthquake sees 5 after the fifth such pass.
            matchSequence ++;
        }

        matchCountByStyle.clear();
        // Once the level is finished the cycle waits, whether or not anything was scored in this
        // pass.
        if (LevelController.getTimeLine().isLevelFinished()) {
            TilesGameCycle.getInstance().setState(GameCycleState.WAITING);
        }
    }



    /**
     * Closes the gaps left by tiles in STATE_FALL_FINISH one line at a time: rows for left and
     * right moves, columns for up and down. Each line is scanned from the edge the last move
     * points to. Released tiles are counted, and every later tile slides toward that edge by the
     * count so far. New random tiles then enter from beyond the far end to fill the freed cells,
     * and the last animation to finish starts the next check.
     */
    public static void fillEmpty() {
        LOG.i("FILL EMPTY CALLED!");

        int deltaRow = 0;
        int deltaCol = 0;

        // i picks the line and j walks along it, with both mapped to row and col by the last move.
        // Example for MOVE_RIGHT in row 2: j = 0 is col 9, and deltaCol = 1 makes tiles slide
        // right.
        for (int i = 0; i< 10; i++) {
            boolean matchStarted = false;
            int matchedTiles = 0;
            int col = -1;
            int row = -1;
            // Scan memory for the line, stored at index i: j of the last valid cell (the far end
            // where new tiles enter), j of the latest released cell, and the delay given to the
            // latest moved tile.
            Integer[] lastValidCellArr = new Integer[10];
            Integer[] lastMatchedCellArr = new Integer[10];
            float[] lastDelayArr = new float[10];
            for (int j = 0; j < 10; j++) {
                switch (TilesGameCycle.getLastMove()) {

                    case MOVE_RIGHT:
                        row = i;
                        col = 10 - j - 1;
                        deltaRow = 0;
                        deltaCol = 1;
                        break;
                    case MOVE_LEFT:
                        row = i;
                        col = j;
                        deltaRow = 0;
                        deltaCol = -1;
                        break;
                    case MOVE_UP:
                        row = j;
                        col = i;
                        deltaRow = -1;
                        deltaCol = 0;
                        break;
                    case MOVE_DOWN:
                        row = 10 - j - 1;
                        col = i;
                        deltaRow = 1;
                        deltaCol = 0;
                        break;
                }
                if (TileBoard.isCellValid(col, row)) {
                    lastValidCellArr[i] = j;

                    TileSprite tile = TileBoard.getTileMap().get(TileBoard.getKey(row, col));
                    // A tile whose fall has finished is detached and returned to the pool, and it
                    // raises the shift applied to every tile that follows it in the line.
                    if (tile.getState() == TileState.STATE_FALL_FINISH) {
                        tile.detachFromLayer();
                        TileSpriteUtil.releaseTile(tile);
                        lastMatchedCellArr[i] = j;
                        matchStarted = true;
                        matchedTiles++;

                    } else {
                        // Tiles before the first released cell stay where they are; after it, each
                        // tile shifts by matchedTiles. Example: MOVE_RIGHT with cols 9 and 8
                        // released, so the tile at col 7 moves to col 9.
                        if (matchStarted) {
                            // we know that this tile is valid and tile must be moved to fill empty space
                            final TileSprite tileToMove = TileBoard.getTileMap().get(TileBoard.getKey(row, col));

                            int newCol = col + deltaCol * matchedTiles;
                            int newRow = row + deltaRow * matchedTiles;

                            float[] screenXY = TileBoardTransform.getSpriteAdjustedScreenCoords(TileBoardTransform.getScreenCoords(newCol * 93.20388f, newRow * 93.20388f));

                            tilesToRefill++;
                            LOG.i("increasing tiles to refill, new value " + tilesToRefill);

                            // The delay grows by 1/50 s per cell of distance from the latest
                            // released cell; e.g. j = 5 after a release at j = 3 waits 0.04 s.
                            float delay = (float) (j - lastMatchedCellArr[i]) / 50;
                            lastDelayArr[i] = delay;
                            tileToMove.moveWithDelay(delay, screenXY,  new IEntityModifier.IEntityModifierListener() {
                                @Override
                                public void onModifierStarted(IModifier<IEntity> pIEntityModifier, IEntity pIEntity) {
                                }

                                @Override
                                public void onModifierFinished(IModifier<IEntity> pIEntityModifier, IEntity pIEntity) {
                                    // tile and tileToMove are the same sprite, because both were
                                    // read from the map under this cell's key before it moved.
                                    tile.setInMovement(false);
                                    tilesToRefill--;
                                    LOG.i("decreasing tiles to refill, new value " + tilesToRefill);
                                    // Only the last animation to finish, with the level still in
                                    // PROGRESS, moves on. If the level state has changed
                                    // meanwhile, the cycle is left as it is.
                                    if (tilesToRefill == 0 && LevelController.getCurrentLevelState() == LevelController.LevelState.PROGRESS) {
                                        LOG.i("tilesToRefill = 0, setting status to CHECK");
                                        checkAndStartEarthquake(new Runnable() {
                                            @Override
                                            public void run() {
                                                TilesGameCycle.getInstance().setState(GameCycleState.CHECK);
                                            }
                                        });

                                    } else {
                                        LOG.i("tiles to refill is still > 0! cannot set status to CHECK");
                                    }
                                    tileToMove.restartAnimation();
                                }
                            } );

                            // The logical position and the map entry move to the target cell
                            // before the animation runs, so board lookups see the new layout at
                            // once; the sprite also moves to the target cell's layer.
                            tileToMove.setCurrentCol(newCol);
                            tileToMove.setCurrentRow(newRow);
                            TileBoard.getTileMap().put(TileBoard.getKey(newRow, newCol), tileToMove);
                            tileToMove.swapLayer(MainBoardScreen.getScm().getJwLayer()[col][row], MainBoardScreen.getScm().getJwLayer()[newCol][newRow]);
                        }
                    }
                }

            }

            // Spawns one new tile per released cell in the line. Each starts off the far end,
            // beyond the last valid cell, and slides in by matchedTiles. Example for MOVE_LEFT
            // with last valid j = 9 and 2 released cells: the tiles start at cols 10 and 11 and
            // land at cols 8 and 9.
            for (int j = 0; j < matchedTiles; j++) {
                    // A line with no valid cell has nothing to fill.
                    if (lastValidCellArr[i] != null) {
                        switch (TilesGameCycle.getLastMove()) {
                            case MOVE_RIGHT:
                                row = i;
                                col = 10 - lastValidCellArr[i] - j - 2;
                                break;
                            case MOVE_LEFT:
                                row = i;
                                col = lastValidCellArr[i] + j + 1;
                                break;
                            case MOVE_UP:
                                row = lastValidCellArr[i] + j + 1;
                                col = i;
                                break;
                            case MOVE_DOWN:
                                row = 10 - lastValidCellArr[i] - j - 2;
                                col = i;
                                break;
                        }
                        tilesToRefill++;
                        LOG.i("increasing tiles to refill for match tile, new value " + tilesToRefill);
                        float[] startXY = TileBoardTransform.getSpriteAdjustedScreenCoords(TileBoardTransform.getScreenCoords(col * 93.20388f, row * 93.20388f));
                        int newCol = col + deltaCol * matchedTiles;
                        int newRow = row + deltaRow * matchedTiles;
                        // New tiles wait until after the line's last moved tile, plus 1/30 s per
                        // place in the queue; e.g. 0.04 + 2/30 ≈ 0.107 s for the second one.
                        float delay = lastDelayArr[i] + (float) (j + 1) / 30;
                        final TileSprite newTile = TileSpriteUtil.getRandomTile(newRow, newCol , 1f);
                        // The map already points at the new tile before it is attached or moved,
                        // so any lookup during the animation finds it.
                        TileBoard.getTileMap().put(TileBoard.getKey(newRow, newCol), newTile);
                        // Attaching to the layer is deferred to the engine's update thread, as the
                        // detaches elsewhere in this file are.
                        MainBoardScreen.getInstanceEngine().runOnUpdateThread(new Runnable() {
                            @Override
                            public void run() {
                                newTile.attachToLayer(MainBoardScreen.getScm().getJwLayer()[newCol][newRow]);
                            }
                        });
                        float[] newXY = TileBoardTransform.getSpriteAdjustedScreenCoords(TileBoardTransform.getScreenCoords(newCol * 93.20388f, newRow * 93.20388f));
                        // The sprite is placed at its off-board start before moving, so it slides
                        // into view.
                        newTile.getTile().setX(startXY[0]);
                        newTile.getTile().setY(startXY[1]);
                        newTile.moveWithDelay(delay, newXY, new IEntityModifier.IEntityModifierListener() {
                            @Override
                            public void onModifierStarted(IModifier<IEntity> pIEntityModifier, IEntity pIEntity) {
                            }

                            @Override
                            public void onModifierFinished(IModifier<IEntity> pIEntityModifier, IEntity pIEntity) {
                                newTile.setInMovement(false);
                                tilesToRefill--;
                                LOG.i("decreasing tiles to refill for match tile, new value " + tilesToRefill);
                                if (tilesToRefill == 0 && LevelController.getCurrentLevelState() == LevelController.LevelState.PROGRESS) {
                                    LOG.i("tilesToRefill = 0, setting status to CHECK");
                                    checkAndStartEarthquake(new Runnable() {
                                        @Override
                                        public void run() {
                                            TilesGameCycle.getInstance().setState(GameCycleState.CHECK);
                                        }
                                    });
                                } else {
                                    LOG.i("tiles to refill is still > 0! cannot set status to CHECK");
                                }
                            }
                        });
                    }
            }
        }
        LOG.i("FILL EMPTY FINISHED");
    }

    /**
     * Handles one pass of matched tiles. Tiles carrying an imp or fire lose only that and award
     * points. All other tiles are killed, their match action and mana are applied, and they are
     * grouped by style. If any were killed the groups go to dissolveMatchedTilesAndCountBonus;
     * otherwise the cascade ends or needs a recheck, and the game cycle is set to match.
     */
    public static void removeMatchedTiles() {
        int bigCrystalCount = 0;
        long totalmillis1 = new Date().getTime();
        killedKeys.clear();
        Set<TileSprite> matchedTiles = new HashSet<TileSprite>();

        // Without precomputed matches every cell is asked for its matches, and the set merges
        // tiles that several cells report.
        if (foundMatches != null && foundMatches.size() != 0) {
            matchedTiles.addAll(foundMatches);
        } else {
            long millis1 = new Date().getTime();
            for (int row = 0; row < 10; row ++)
                for (int col = 0; col < 10; col ++) {
                    matchedTiles.addAll(MatchedTilesFinder.getAllMatchedTilesFor(col, row));
                }
            long millis2 = new Date().getTime();
            LOG.i("Processing matched 1 ms: " + (millis2 - millis1));
        }
        foundMatches.clear();
        LOG.i("TOTAL MATCHED TILES: " + matchedTiles.size());
        long millis1 = new Date().getTime();
        boolean matchedFireOrEnemy = false;

        for (TileSprite matchedTile : matchedTiles) {
            // An imp on a matched tile is destroyed for twice the base amount (base 10 gives 20).
            // The tile itself survives, is not grouped and does not count as killed.
            if (matchedTile.getEnemyImp() != null) {
                matchedFireOrEnemy = true;
                Entity enemyImpCopy = matchedTile.getEnemyImp();
                ParticleUtil.effectDisappearWithSmoke(TileSpriteUtil.getTileCenterX(matchedTile.getTile().getX()), TileSpriteUtil.getTileCenterY(matchedTile.getTile().getY()));
                GameProfile.getCurrentLevelProfile().addAchievedPoints(LevelDefinition.getLevels()[GameProfile.selectedLevelAreaIndex].getBaseMoneyAmountToGrant() * 2, 1, matchedTile.getTile().getX(), matchedTile.getTile().getY());
                enemyImpCopy.detachSelf();
                matchedTile.setEnemyImp(null);
                GameSound.getCurrentInstance().playMobDeathSound();
            } else if (matchedTile.getFireOnTile() != null){
                matchedFireOrEnemy = true;
                matchedTile.getFireOnTile().detachSelf();
                matchedTile.setFireOnTile(null);
                ParticleUtil.effectExtinguishFire(TileSpriteUtil.getTileCenterX(matchedTile.getTile().getX()), TileSpriteUtil.getTileCenterY(matchedTile.getTile().getY()));
                GameProfile.getCurrentLevelProfile().addAchievedPoints(LevelDefinition.getLevels()[GameProfile.selectedLevelAreaIndex].getBaseMoneyAmountToGrant() / 2, 1, matchedTile.getTile().getX(), matchedTile.getTile().getY());
            } else {
                // Plain tiles are marked killed and their own match action runs at their cell.
                // Mana is added only for tiles that are mana-producing ManaIncreasingTile
                // instances.
                matchedTile.setState(TileState.STATE_KILLED);
                matchedTile.performMatchAction(matchedTile.getCurrentCol(), matchedTile.getCurrentRow());
                if (matchedTile.producesMana() && matchedTile instanceof ManaIncreasingTile) {
                    ManaAndPointsController.getInstance().addMana(((ManaIncreasingTile) matchedTile).getManaAmountForMatch());
                }
                // Big crystal and crystal ability tiles killed in this single pass count toward
                // the achievements below.
                if (matchedTile.getStyle() == LandscapeType.BIGCRYSTAL || matchedTile.getStyle() == LandscapeType.CRYSTAL_ABILITY) {
                    bigCrystalCount ++;
                }
                List<TileSprite> prevItems;
                // Grouping under the base type lets style variants that share a base add up toward
                // the 3-tile threshold.
                if (matchedTile.getStyle().getBaseType() != null) {
                    prevItems = matchCountByStyle.get(matchedTile.getStyle().getBaseType());
                } else {
                    prevItems = matchCountByStyle.get(matchedTile.getStyle());
                }
                if (prevItems == null) {
                    prevItems = new LinkedList<TileSprite>();
                }
                prevItems.add(matchedTile);
                if (matchedTile.getStyle().getBaseType() != null) {
                    matchCountByStyle.put(matchedTile.getStyle().getBaseType(), prevItems);
                } else {
                    matchCountByStyle.put(matchedTile.getStyle(), prevItems);
                }
                killedKeys.add(TileBoard.getKey(matchedTile.getCurrentRow(), matchedTile.getCurrentCol()));
            }
        }

        // 5 or more big crystals in one pass unlock the super boost achievement, and 3 or 4 unlock
        // the ordinary one. Any exception from the Play Games call is logged and does not stop the
        // pass.
        if (bigCrystalCount >= 5) {
            try {
                Games.Achievements.unlock(MainBoardScreen.getInstance().getGameHelper().getApiClient(), MainBoardScreen.getInstance().getResources().getString(R.string.achievement_super_crystal_boost));
            } catch (Exception e) {
                LOG.e("Something went wrong when trying to unlock achievement", e);
            }
        } else if (bigCrystalCount >= 3) {
            try {
                Games.Achievements.unlock(MainBoardScreen.getInstance().getGameHelper().getApiClient(), MainBoardScreen.getInstance().getResources().getString(R.string.achievement_crystal_boost));
            } catch (Exception e) {
                LOG.e("Something went wrong when trying to unlock achievement", e);
            }

        }

        long millis2 = new Date().getTime();
        LOG.i("Processing matched 2 ms: " + (millis2 - millis1));

        if (matchedTiles.size() > 0) {
            // Fired once per pass that matched anything, however many tiles were involved.
            ManaAndPointsController.getInstance().fireCollectedManaSymbol(0);
        }

        LOG.i("killed keys = " + killedKeys.size());
        // No tile was killed, so this pass either ends the cascade or asks for a recheck. The
        // walking and non-walking branches apply the same rules and differ only in their timing
        // log.
        if (killedKeys.size() == 0) {
            if (!HeroAnimationController.getInstance().isWalking()) {
                millis1 = new Date().getTime();
                // After a player's match that cleared no imp or fire, mana at 0 or below fails the
                // level, unless the first pass was a crystal match or the level is already
                // finished. Enemies then act before the cycle waits for the next swap.
                if (TouchAndMoveController.lastMoveWasMatch && !matchedFireOrEnemy) {
                    if (!firstMatchWasCrystal) {
                        float currentMana = ManaAndPointsController.getInstance().getCurrentManaAmount();
                        if (currentMana<= 0 && LevelController.getCurrentLevelState() != LevelController.LevelState.FINISHED) {
                            LOG.i("OOPS After Match Mana is EMPTY - Game Over Hahaha...");
                            LevelController.getInstance().setCurrentLevelState(LevelController.LevelState.FAILED);
                        } else {
                            LOG.i("After Match Mana is not empty - remaining " + currentMana);
                        }
                    }
                    performEnemyActions(new Runnable() {
                        @Override
                        public void run() {
                            TilesGameCycle.getInstance().resetToWaitingSwap();
                        }
                    });


                } else if (matchedFireOrEnemy) {
                    // Removing an imp or fire changed the board without killing tiles, so the
                    // cycle looks for matches again.
                    TilesGameCycle.getInstance().setState(GameCycleState.CHECK);
                } else {
                    // Nothing is left to resolve and the last move was not a match, so the cycle
                    // waits for the next swap.
                    TilesGameCycle.getInstance().resetToWaitingSwap();
                }
                millis2 = new Date().getTime();
                LOG.i("Part 1 ms: " + (millis2 - millis1));
            } else {
                millis1 = new Date().getTime();
                if (TouchAndMoveController.lastMoveWasMatch && !matchedFireOrEnemy) {
                    if (!firstMatchWasCrystal) {
                        float currentMana = ManaAndPointsController.getInstance().getCurrentManaAmount();
                        if (currentMana<= 0 && LevelController.getCurrentLevelState() != LevelController.LevelState.FINISHED) {
                            LOG.i("OOPS After Match Mana is EMPTY - Game Over Hahaha...");
                            LevelController.getInstance().setCurrentLevelState(LevelController.LevelState.FAILED);
                        } else {
                            LOG.i("After Match Mana is not empty - remaining " + currentMana);
                        }
                    }
                    performEnemyActions(new Runnable() {
                        @Override
                        public void run() {
                            TilesGameCycle.getInstance().resetToWaitingSwap();
                        }
                    });

                } else if (matchedFireOrEnemy) {
                    TilesGameCycle.getInstance().setState(GameCycleState.CHECK);
                } else {
                    TilesGameCycle.getInstance().resetToWaitingSwap();
                }
                millis2 = new Date().getTime();
                LOG.i("Part2 ms: " + (millis2 - millis1));
            }

        } else {
            millis1 = new Date().getTime();
            // Killed tiles exist, so they are scored; the cascade continues from whatever state
            // the game cycle is in next.
            dissolveMatchedTilesAndCountBonus();
            millis2 = new Date().getTime();
            LOG.i("Count bonus ms: " + (millis2 - millis1));
        }
        long totalmillis2 = new Date().getTime();
        LOG.i("Total removeMatched ms: " + (totalmillis2 - totalmillis1));
    }

    /**
     * Makes each imp that is not already in action set fire to one random eligible neighbouring
     * tile, with flame particles on the imp's own tile, and runs onFinish to hand control back to
     * the game cycle.
     */
    private static void performEnemyActions(final Runnable onFinish) {
        LOG.i("performing enemy actions");
        final int[] enemyImpsInAction = {0};
        for (int row = 0; row < 10; row ++) {
            for (int col = 0; col < 10; col ++) {
                if (TileBoard.isCellValid(col, row)) {
                    TileSprite tile = TileBoard.getTileMap().get(TileBoard.getKey(row, col));
                    if (tile.getEnemyImp() != null && !tile.isEnemyImpInAction()) {
                        LOG.i("found enemy imp on tile " + col + " " + row);
                        List<TileSprite> adjTargets = getAdjacentTilesToFire(col, row);
                        LOG.i("number of possible target tiles to set on fire: " + adjTargets.size());
                        if (adjTargets.size() > 0) {
                            // The target is picked uniformly from the eligible neighbours; an imp
                            // with none does nothing this turn.
                            int index = new Random().nextInt(adjTargets.size());
                            TileSprite targetTile = adjTargets.get(index);
                            LOG.i("chosen target fire tile " + targetTile.getCurrentCol() + " " + targetTile.getCurrentRow());
                            targetTile.enableFireOnTile(tile.getTile().getX(), tile.getTile().getY());
                            tile.getEnemyImp();
                            ParticleUtil.effectFlames(0.5f, TileSpriteUtil.getTileCenterX(tile.getTile().getX()), TileSpriteUtil.getTileCenterY(tile.getTile().getY()));
                            tile.setEnemyImpInAction(false);

                            if (enemyImpsInAction[0] == 0) {
                                onFinish.run();
                            }
                        }
                    }
                }
            }
        }
        if (enemyImpsInAction[0] == 0) {
            onFinish.run();
        }
    }

    /**
     * Collects the surrounding cells, at most 8, that are on the board and pass isTileReadyToFire.
     * i is the column offset and j the row offset, with the centre excluded; e.g. a corner cell
     * has at most 3 neighbours.
     */
    private static List<TileSprite> getAdjacentTilesToFire(int col, int row) {
        List<TileSprite> result = new LinkedList<TileSprite>();
        for (int i = -1; i < 2; i++) {
            for (int j = -1; j < 2; j++) {
                if ((i != 0 || j != 0) && TileBoard.isCellValid(col + i, row + j)) {
                    TileSprite tile = TileBoard.getTileMap().get(TileBoard.getKey(row + j, col + i));
                    if (isTileReadyToFire(tile)) {
                        LOG.i("found target fire tile, key= " + TileBoard.getKey(row + j, col + i) + " current = " + tile.getCurrentCol() + " " + tile.getCurrentRow());
                        result.add(tile);
                    }
                }
            }
        }
        return result;
    }
    /**
     * A tile can catch fire only when it holds no imp and no fire, its style's base type is not
     * CRYSTAL_BASE, and it is neither WATER nor WATER_GREEN; lava tiles stay eligible.
     */
    private static boolean isTileReadyToFire(TileSprite tile) {
        return tile.getEnemyImp() == null && tile.getFireOnTile() == null
                && tile.getStyle().getBaseType() != LandscapeType.CRYSTAL_BASE
                && tile.getStyle() != LandscapeType.WATER && tile.getStyle() != LandscapeType.WATER_GREEN;
    }

    /**
     * Called when all of fillEmpty's animations have finished. On any pass other than the fifth it
     * runs onFinish at once. On the fifth it does not run onFinish itself but hands it to
     * startEarthquake.
     */
    public static void checkAndStartEarthquake(Runnable onFinish) {
        // the fifth match in a row shows the earthquake label and starts the earthquake
        if (AfterMatchProcessor.matchSequence == 5) {
            // The label is a pooled sprite placed at (480, 800) on the tutorial layer. It fades in
            // and scales from 0.7 to 1 over 0.3 s, and startEarthquake begins when the scale ends.
            // The label then shakes 10 px sideways eight times (0.8 s) while, in parallel, it
            // holds for 2 s and fades out over 0.3 s.
            final Sprite earthquakeText = TilesPool.getEntityForTexture(ResourceManager.getInstance().getSymbolEarthquake());
            earthquakeText.setPosition(480, 800);
            MainBoardScreen.getScm().getTutorialLayer().attachChild(earthquakeText);
            earthquakeText.registerEntityModifier(new SequenceEntityModifier(
                    new ParallelEntityModifier(new AlphaModifier(0.3f, 0, 1, new IEntityModifier.IEntityModifierListener() {
                        @Override
                        public void onModifierStarted(IModifier<IEntity> pIEntityModifier, IEntity pIEntity) {

                        }

                        @Override
                        public void onModifierFinished(IModifier<IEntity> pIEntityModifier, IEntity pIEntity) {

                        }
                    }), new ScaleModifier(0.3f, 0.7f, 1f, new IEntityModifier.IEntityModifierListener() {
                        @Override
                        public void onModifierStarted(IModifier<IEntity> pIEntityModifier, IEntity pIEntity) {

                        }

                        @Override
                        public void onModifierFinished(IModifier<IEntity> pIEntityModifier, IEntity pIEntity) {
                            startEarthquake(onFinish);
                        }
                    })),
                    new ParallelEntityModifier(new SequenceEntityModifier(new MoveByModifier(0.1f, 10, 0), new MoveByModifier(0.1f, -10, 0),
                            new MoveByModifier(0.1f, 10, 0), new MoveByModifier(0.1f, -10, 0), new MoveByModifier(0.1f, 10, 0), new MoveByModifier(0.1f, -10, 0),
                            new MoveByModifier(0.1f, 10, 0), new MoveByModifier(0.1f, -10, 0)),
                            new SequenceEntityModifier(new DelayModifier(2.0f, new IEntityModifier.IEntityModifierListener() {
                                @Override
                                public void onModifierStarted(IModifier<IEntity> pIEntityModifier, IEntity pIEntity) {
                                }

                                @Override
                                public void onModifierFinished(IModifier<IEntity> pIEntityModifier, IEntity pIEntity) {
                                }
                            }), new AlphaModifier(0.3f, 1f, 0, new IEntityModifier.IEntityModifierListener() {
                                @Override
                                public void onModifierStarted(IModifier<IEntity> pIEntityModifier, IEntity pIEntity) {

                                }

                                @Override
                                public void onModifierFinished(IModifier<IEntity> pIEntityModifier, IEntity pIEntity) {
                                    // The detach and return to the pool run on the update thread
                                    // after the last fade, so the pooled sprite goes back only
                                    // once it is off the layer.
                                    MainBoardScreen.getInstanceEngine().runOnUpdateThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            earthquakeText.detachSelf();
                                            TilesPool.pushEntityToStack(earthquakeText);
                                        }
                                    });
                                }
                            }))
                    )));
        } else {
            onFinish.run();
        }
    }



    /**
     * Plays the earthquake. Every valid tile shakes in a wave starting from one random side, and
     * up to 19 tiles, taken in wave order, become coin or crystal rewards. Sounds play on timers,
     * and onFinish runs after 3 s.
     */
    public static void startEarthquake(final Runnable onFinish) {

        GameSound.getCurrentInstance().playEarthquakeSound();
        // crystalsRemain counts the rewards still to give, starting at 19. randomCrystalIndices
        // picks one position in each block of three tiles: entry i is 3i plus 1 to 3, so entry 0
        // is 1..3 and entry 1 is 4..6. Only the first 19 entries are ever used as targets.
        final int[] crystalsRemain = {19};
        final int[] randomCrystalIndices = new int[20];
        for (int i = 0; i < 20; i++) {
            randomCrystalIndices[i] = i * 3 + MathUtils.random(1, 3);
        }
        // The earthquake is worth 5% of the next area's unlock amount, split as if among 19/3
        // coins. E.g. 10000 gives 500, and 500 / 6.33 gives 78 per coin.
        float earthquakeTotalMoneyAmount = (int) (LevelDefinition.getLevels()[GameProfile.selectedLevelAreaIndex].getNextAreaUnlockAmount() * 0.05f);
        final int singleTileMoneyAmount = (int) (earthquakeTotalMoneyAmount / (crystalsRemain[0]/3f));
        final int[] nextCellIndex = {0};
        // A value from 0 to 3 picks where the wave starts: column 0, column 9, row 0 or row 9.
        int directionRandom = MathUtils.random(0, 3);
        // Two timers play the crystal match sound at 3 s and one plays the coin drop sound at 1.5
        // s; each one unregisters itself after firing once.
        MainBoardScreen.getInstanceEngine().registerUpdateHandler(new TimerHandler(3, new ITimerCallback() {
            @Override
            public void onTimePassed(TimerHandler pTimerHandler) {

            GameSound.getCurrentInstance().playCrystalMatchSound(0);
            MainBoardScreen.getInstanceEngine().unregisterUpdateHandler(pTimerHandler);
            }
        }));
        MainBoardScreen.getInstanceEngine().registerUpdateHandler(new TimerHandler(1.5f, new ITimerCallback() {
            @Override
            public void onTimePassed(TimerHandler pTimerHandler) {

            GameSound.getCurrentInstance().playCoinDropSound();
            MainBoardScreen.getInstanceEngine().unregisterUpdateHandler(pTimerHandler);
            }
        }));
        MainBoardScreen.getInstanceEngine().registerUpdateHandler(new TimerHandler(3, new ITimerCallback() {
            @Override
            public void onTimePassed(TimerHandler pTimerHandler) {

            GameSound.getCurrentInstance().playCrystalMatchSound(0);
            MainBoardScreen.getInstanceEngine().unregisterUpdateHandler(pTimerHandler);
            }
        }));
        for (int row = 0; row < 10; row ++) {
            for (int col = 0; col < 10; col ++) {
                    if (TileBoard.isCellValid(col, row)) {
                        final TileSprite tile = TileBoard.tileMap.get(TileBoard.getKey(row, col));
                        final int tileRow = row;
                        final int tileCol = col;
                        int direction;
                        switch (directionRandom) {
                            case 0: direction = col; break;
                            case 1: direction = 10 - col - 1; break;
                            case 2: direction = row; break;
                            case 3: direction = 10 - row - 1; break;
                            default: direction = col; break;
                        }
                        // Each step of the wave adds 0.2 s; e.g. column 4 with directionRandom 0
                        // waits 0.8 s, and the farthest line waits 1.8 s.
                        final float delay = direction * 0.2f;
                        // After its delay, the tile moves +20, -25 and then +5 on y, which returns
                        // it to its start over 0.6 s, and then holds for 0.5 s. The longest
                        // sequence is 1.8 + 0.6 + 0.5 = 2.9 s, just within the 3 s timer that runs
                        // onFinish.
                        tile.getTile().registerEntityModifier(new SequenceEntityModifier(
                                new DelayModifier(delay, new IEntityModifier.IEntityModifierListener() {
                                    @Override
                                    public void onModifierStarted(IModifier<IEntity> pIEntityModifier, IEntity pIEntity) {

                                    }

                                    @Override
                                    public void onModifierFinished(IModifier<IEntity> pIEntityModifier, IEntity pIEntity) {
                                        // Roughly half of the tiles on cells where col + row is
                                        // odd give off smoke as their shake begins.
                                        if (MathUtils.isOdd(tileCol + tileRow) && MathUtils.random(0, 1) == 1) {
                                            ParticleUtil.effectDisappearWithRandomSmoke(TileSpriteUtil.getTileCenterX(tile.getTile().getX()), TileSpriteUtil.getTileCenterY(tile.getTile().getY()));
                                        }
                                    }
                                }),
                                new MoveByModifier(0.2f, 0, 20),
                                new MoveByModifier(0.3f, 0, -25),
                                new MoveByModifier(0.1f, 0, 5, new IEntityModifier.IEntityModifierListener() {
                                    @Override
                                    public void onModifierStarted(IModifier<IEntity> pIEntityModifier, IEntity pIEntity) {
                                    // nextCellIndex counts tiles as their last shake step begins,
                                    // which is wave order. When it reaches the current target
                                    // entry, a reward is given and the next entry becomes the
                                    // target. ManaIncreasingTile tiles always give a coin. Other
                                    // tiles give a coin with a 1 in 3 chance (random 0..2 yielding
                                    // 0) and a crystal otherwise.
                                    nextCellIndex[0]++;
                                    if (crystalsRemain[0] > 0) {

                                            if (nextCellIndex[0] == randomCrystalIndices[20 - crystalsRemain[0] - 1]) {
                                                if (tile instanceof ManaIncreasingTile || MathUtils.random(0, 2) <= 0) {
                                                    appearCoinAndAddPoints(tile, delay, singleTileMoneyAmount);
                                                    crystalsRemain[0]--;
                                                } else {
                                                    appearCrystalAndGoToMana(tile, delay);
                                                    crystalsRemain[0]--;

                                                }
                                            }
                                        }
                                    }

                                    @Override
                                    public void onModifierFinished(IModifier<IEntity> pIEntityModifier, IEntity pIEntity) {

                                    }
                                }),
                                new DelayModifier(0.5f)

                        ));
                    }
                }
            }
        // fillEmpty's callback, which sets CHECK, runs 3 s after the earthquake starts, whether or
        // not the reward sprites have finished; those end at 3.3 s.
        MainBoardScreen.getInstanceEngine().registerUpdateHandler(new TimerHandler(3, new ITimerCallback() {
            @Override
            public void onTimePassed(TimerHandler pTimerHandler) {

            onFinish.run();
            MainBoardScreen.getInstanceEngine().unregisterUpdateHandler(pTimerHandler);
            }
        }));
        }

    /**
     * Shows a pooled coin rising from the tile's centre and grants singleTileMoneyAmount when it
     * disappears. The hold of 2.5 s minus the tile's wave delay makes every coin end together: the
     * reward starts at delay + 0.5, then lasts 0.3 + 2.5 - delay, so it ends 3.3 s after the
     * earthquake began.
     */
    private static void appearCoinAndAddPoints(final TileSprite tile, float delay, final int singleTileMoneyAmount) {
        final float fromX = TileSpriteUtil.getTileCenterX(tile.getTile().getX());
        final float fromY = TileSpriteUtil.getTileCenterY(tile.getTile().getY());
        final Sprite coin = TilesPool.getEntityForTexture(ResourceManager.getInstance().getGoldCoinParticleRegion());
        coin.setPosition(fromX, fromY);
        // The ScaleModifier below replaces this scale as soon as it starts, animating from 0.2 to
        // 0.5.
        coin.setScale(0.7f);
        MainBoardScreen.getScm().getBonusLayer().attachChild(coin);
        coin.setAlpha(0);

        coin.registerEntityModifier(new SequenceEntityModifier(new ParallelEntityModifier(new AlphaModifier(0.3f,0,1),
                new ScaleModifier(0.3f, 0.2f, 0.5f),
                new MoveByModifier(0.3f, 0, 50)),
                new DelayModifier(2.5f - delay, new IEntityModifier.IEntityModifierListener() {
                    @Override
                    public void onModifierStarted(IModifier<IEntity> pIEntityModifier, IEntity pIEntity) {

                        // The gold particle circle plays at the coin's raised position, offset 50
                        // on y, while the coin holds.
                        ParticleUtil.makeParticleCircle(  1.5f,  fromX,  fromY + 50, 20, 0.2f, 2, 20, ResourceManager.getInstance().getGoldParticleRegion());
                    }

                    @Override
                    public void onModifierFinished(IModifier<IEntity> pIEntityModifier, IEntity pIEntity) {

                        MainBoardScreen.getInstanceEngine().runOnUpdateThread(new Runnable() {
                            @Override
                            public void run() {
                                coin.detachSelf();
                                TilesPool.pushEntityToStack(coin);
                            }
                        });
                        GameProfile.getCurrentLevelProfile().addAchievedPoints(singleTileMoneyAmount, 1, tile.getTile().getX(), tile.getTile().getY());
                    }
                })
        ));
    }
    /**
     * Uses the same appearance and timing as appearCoinAndAddPoints. The difference is that 3 mana
     * is added immediately instead of points at the end, and when the sprite disappears a crystal
     * path and a particle path fly from it to the mana target.
     */
    private static void appearCrystalAndGoToMana(final TileSprite tile, float delay) {
        final float fromX = TileSpriteUtil.getTileCenterX(tile.getTile().getX());
        final float fromY = TileSpriteUtil.getTileCenterY(tile.getTile().getY());
        ManaAndPointsController.getInstance().addMana(3);
        final Sprite crystal = TilesPool.getEntityForTexture(ResourceManager.getInstance().getMagicTileTextureRegion());
        crystal.setPosition(fromX, fromY);
        crystal.setScale(0.7f);
        MainBoardScreen.getScm().getBonusLayer().attachChild(crystal);
        crystal.setAlpha(0);

        crystal.registerEntityModifier(new SequenceEntityModifier(new ParallelEntityModifier(new AlphaModifier(0.3f,0,1),
                new ScaleModifier(0.3f, 0.2f, 0.5f),
                new MoveByModifier(0.3f, 0, 50)),
                new DelayModifier(2.5f - delay, new IEntityModifier.IEntityModifierListener() {
                    @Override
                    public void onModifierStarted(IModifier<IEntity> pIEntityModifier, IEntity pIEntity) {

                        ParticleUtil.makeParticleCircle(  1.5f,  fromX,  fromY + 50, 20, 0.2f, 2, 20, ResourceManager.getInstance().getGoldParticleRegion());
                    }

                    @Override
                    public void onModifierFinished(IModifier<IEntity> pIEntityModifier, IEntity pIEntity) {

                        MainBoardScreen.getInstanceEngine().runOnUpdateThread(new Runnable() {
                            @Override
                            public void run() {
                                crystal.detachSelf();
                                TilesPool.pushEntityToStack(crystal);
                            }
                        });
                        ParticleUtil.makeCrystalPath(1.5f, 0.7f, fromX, fromY + 50, ManaAndPointsController.MANA_TARGET_X, ManaAndPointsController.MANA_TARGET_Y);
                        ParticleUtil.makeParticlePath(fromX, fromY + 50, ManaAndPointsController.MANA_TARGET_X, ManaAndPointsController.MANA_TARGET_Y, ResourceManager.getInstance().getParticleRegion());
                    }
                })
        ));
    }
}
