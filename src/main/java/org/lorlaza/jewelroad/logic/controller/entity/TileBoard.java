/*
 * Keeps the jewel board as static shared state. tileMap maps a two-character key (column digit,
 * then row digit) to the TileSprite in that cell. The other static fields hold the tiles awaiting
 * reveal, the queued entries for magic or ability tiles, and the enemy currently in flight.
 * initTiles fills every valid cell in diagonal order and rejects random tiles that would form an
 * immediate match; swapInHashMap and attachMagicTile then change cells in place. When no moves
 * remain, recreateHopelessTileBoard shows a message, destroys all tiles through
 * setAllTilesToDestroyedState and calls initTiles again, while setEnemyOnBoard flies an enemy
 * sprite to a random free tile. Methods that read tileMap need initTiles to have run first.
 */
package org.lorlaza.jewelroad.logic.controller.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.MoveModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.util.math.MathUtils;
import org.andengine.util.modifier.IModifier;
import org.lorlaza.jewelroad.constants.IConstants;
import org.lorlaza.jewelroad.constants.TileState;
import org.lorlaza.jewelroad.effects.SymbolAnimationUtil;
import org.lorlaza.jewelroad.entity.AbilityTileSprite;
import org.lorlaza.jewelroad.entity.CrystalTileSprite;
import org.lorlaza.jewelroad.entity.ManaIncreasingTile;
import org.lorlaza.jewelroad.entity.TileSprite;
import org.lorlaza.jewelroad.entity.TileSpriteUtil;
import org.lorlaza.jewelroad.entity.effect.ParticleUtil;
import org.lorlaza.jewelroad.entity.pool.TilesPool;
import org.lorlaza.jewelroad.logic.controller.board.MatchedTilesFinder;
import org.lorlaza.jewelroad.logic.controller.board.TouchAndMoveController;
import org.lorlaza.jewelroad.logic.controller.board.transform.TileBoardTransform;
import org.lorlaza.jewelroad.logic.controller.player.ManaAndPointsController;
import org.lorlaza.jewelroad.profile.GameProfile;
import org.lorlaza.jewelroad.resources.ResourceManager;
import org.lorlaza.jewelroad.screens.MainBoardScreen;
import org.lorlaza.jewelroad.sound.GameSound;
import org.lorlaza.jewelroad.util.Logger;

/**
 * Help functions set for board operations.
 */
public class TileBoard implements IConstants {

    private static Logger LOG = new Logger(TileBoard.class);
    /**
     * Entries have the form "<key>_<true|false>", e.g. "34_true"; attachMagicTile turns each one
     * into a new tile and then clears the list.
     */
    private static List<String> crystalTileKeys = new LinkedList<String>();
    // keys of tiles waiting to be revealed by the animation
    public static Set<String> tilesToReveal = null;
    public static Set<String> tilesInAction = new HashSet<String>();
    // holds the main map
    public static HashMap<String, TileSprite> tileMap;
    /**
     * Set by setEnemyOnBoard while the enemy flies to its tile and cleared once it lands on a free
     * one; recreateHopelessTileBoard cancels and detaches it if it is still set.
     */
    private static Entity enemyFlyingToTarget = null;

    /**
     * Replaces the reveal, in-action and crystal-key collections with empty ones; tileMap and
     * enemyFlyingToTarget are left as they are, since initTiles builds a new tileMap.
     */
    public static void resetState() {
        tilesInAction = new HashSet<String>();
        tilesToReveal = new HashSet<String>();
        crystalTileKeys = new LinkedList<String>();
    }

    public static boolean isCellValid(int col, int row) {

        // The bounds checks come first, so the MAP_FILLING lookup never indexes outside the 10 by
        // 10 grid; a cell inside the grid counts only when its MAP_FILLING entry is 1, so the
        // board can have holes.
        return col < 10 &&
                col >= 0 &&
                row < 10 &&
                row >= 0 &&
                MAP_FILLING[col][row] == 1;
    }

    /**
     * Builds a fresh tileMap and tilesToReveal and marks the last move as not a match. Each placed
     * tile is set to STATE_TOREVEAL, its key goes into tilesToReveal, and it gets a running index,
     * so the reveal follows the placement order; onLevelStart is passed through to
     * attachAndReveal.
     */
    public static void initTiles(final boolean onLevelStart) {
        TouchAndMoveController.lastMoveWasMatch = false;
        tileMap = new HashMap<String, TileSprite>();
        tilesToReveal = new HashSet<String>();

        // k walks the 19 anti-diagonals col + row = 0..18, starting at cell "00". The two inner
        // loops visit all 100 cells, and the ii + jj == k test keeps only that diagonal. Swapping
        // ii and jj on even and odd k reverses the direction each time: k = 2 visits (col 0, row
        // 2), (1,1), (2,0), while k = 3 visits (3,0), (2,1), (1,2), (0,3), skipping invalid cells.
        int index = 0;
        // Diagonal cycle (from corner) to get animated nice picture
        for (int k = 0; k < 19; k++) {
            for (int j = 0; j < 10; j++) {
                for (int i = 9; i >= 0; i--) {
                    int ii;
                    int jj;
                    if (MathUtils.isEven(k)) {
                        ii = j;
                        jj = i;
                    } else {
                        ii = i;
                        jj = j;
                    }

                    if (isCellValid(ii, jj) && ii + jj == k) {
                        // Here ii is the column and jj the row, so the key is ii followed by jj.
                        String key = getKey(jj, ii);
                        TileSprite tile = TileSpriteUtil.getRandomTile(jj, ii, 0);
                        // The candidate is stored before each match test, so the coordinate-based
                        // test sees it. While it would complete a run, it is released and a new
                        // random tile is drawn and stored under the same key. Cells not yet
                        // reached in the diagonal order have no entry in the new map.
                        tileMap.put(key, tile);

                        // match 3 checking
                        while (MatchedTilesFinder.isTileInMatch(ii, jj)) {
                            TileSpriteUtil.releaseTile(tile);
                            tile = TileSpriteUtil.getRandomTile(jj, ii, 0);
                            tileMap.put(key, tile);
                        }

                        tilesToReveal.add(key);
                        tile.setState(TileState.STATE_TOREVEAL);
                        tile.attachAndReveal(ii, jj, index++, onLevelStart);
                    }
                }
            }
        }
    }

    private static int getRow(String key) {
        // Reads the second character, which getKey fills with the row digit; this works only for
        // the two-digit keys of a 10 by 10 board.
        return Integer.parseInt(key.substring(1, 2));
    }

    private static int getCol(String key) {
        // Reads the first character, which getKey fills with the column digit.
        return Integer.parseInt(key.substring(0, 1));
    }

    /**
     * Synchronized on the class, so concurrent calls to this method do not walk and clear the
     * shared list at the same time.
     */
    public static synchronized void attachMagicTile() {
        // Create magic blocks
        List<String> keys = getCrystalTileKeys();
        LOG.i("Attaching magic tiles!");
        for (String key : keys) {
            // Each entry must contain an underscore. The part before it is the cell key, e.g.
            // "34_true" gives key "34", column 3, row 4. The part after it goes through
            // Boolean.parseBoolean, so anything other than "true" (ignoring case) yields a plain
            // magic tile.
            final String tileKey = key.substring(0, key.indexOf("_"));
            final boolean isAbility = Boolean.parseBoolean(key.substring(key.indexOf("_") + 1));
            LOG.i("Key: " + key + " TileKey: " + tileKey + " isAbility: " + isAbility);

            final int col = getCol(tileKey);
            final int row = getRow(tileKey);

            final TileSprite newTile;

            if (isAbility) {
                GameSound.getCurrentInstance().playAbilityAppearSound();

                // ability tile if the level has ability types, otherwise big crystal
                if (GameProfile.getCurrentLevel().getAbilityTypes().length > 0) {
                    newTile = TileSpriteUtil.getAbilityTile(row, col);
                    float x = TileSpriteUtil.getTileCenterX(newTile.getTile().getX());
                    float y = TileSpriteUtil.getTileCenterY(newTile.getTile().getY()) + 5;
                    ParticleUtil.showStarRotationEffect(1, x, y, newTile.getEffectContainer());
                } else {
                    newTile = TileSpriteUtil.getBigCrystalTile(row, col);
                }

                // Both the ability branch and the big-crystal branch show the big-crystal symbol
                // rising from the new tile's position, using a sprite taken from TilesPool.
                Sprite bigCrystalSymbol = TilesPool.getEntityForTexture(ResourceManager.getInstance().getSymbolBigCrystal());
                SymbolAnimationUtil.moveSymbolUp(newTile.getTile().getX(), newTile.getTile().getY(), bigCrystalSymbol);

            } else {
                newTile = TileSpriteUtil.getMagicTile(row, col);
            }

            //release old tile
            tileMap.get(tileKey).detachFromLayer();

            //inserting new one
            tileMap.put(tileKey, newTile);
            // The old tile is detached before the new one takes over its key. The new tile is
            // attached to its cell's layer, which is indexed [col][row], the reverse of getKey's
            // argument order.
            newTile.attachToLayer(MainBoardScreen.getScm().getJwLayer()[col][row]);
            // The new tile's sprite fades in from fully transparent over 0.3 seconds.
            newTile.getLsSprite().registerEntityModifier(new AlphaModifier(0.3f, 0f, 1f,
                    new IEntityModifier.IEntityModifierListener() {
                        @Override
                        public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
                        }

                        @Override
                        public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                            if (newTile instanceof AbilityTileSprite) {
                                AbilityTileSprite sprite = (AbilityTileSprite) newTile;
                            }
                            if (newTile instanceof CrystalTileSprite) {
                            }
                        }

                    }
            ));
        }

        // Clearing after the loop makes each queued entry apply once.
        crystalTileKeys.clear();
    }

    /**
     * In a town, every ability tile that is not PLAY_CONCERT becomes PLAY_CONCERT. Elsewhere,
     * PLAY_CONCERT tiles go back to their original ability, or to a random non-concert type when
     * getOriginalAbility is null. All other tiles are left unchanged.
     */
    public static void replaceAllAbilitiesForLandscape(boolean isTown) {
        for (int row = 0; row < 10; row++) {
            for (int col = 0; col < 10; col++) {
                if (isCellValid(col, row)) {
                    String key = getKey(row, col);
                    TileSprite tile = tileMap.get(key);
                    if (tile instanceof AbilityTileSprite) {
                        AbilityTileSprite abilityTile = (AbilityTileSprite) tile;
                        if (abilityTile.getAbilityType() == AbilityTileSprite.AbilityType.PLAY_CONCERT
                            && !isTown) {
                         //replacing ability to earlier one or if not present - to random
                            AbilityTileSprite.AbilityType newAbilityType = abilityTile.getOriginalAbility();
                            if (newAbilityType == null) newAbilityType = AbilityTileSprite.getRandomAbilityTypeNotConcert();
                            abilityTile.replaceAbility(newAbilityType);
                        } else if (isTown
                            && abilityTile.getAbilityType() != AbilityTileSprite.AbilityType.PLAY_CONCERT) {
                            abilityTile.replaceAbility(AbilityTileSprite.AbilityType.PLAY_CONCERT);
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds the key as column digit then row digit, so row 4, col 3 gives "34". An index of 10 or
     * more yields an empty string, which matches none of the keys initTiles stores, so a lookup
     * with it returns null.
     */
    public static String getKey(int row, int col) {
        if (row >= 10 || col >= 10) {
            return "";
        } else {
            return String.valueOf(col) + String.valueOf(row);
        }
    }

    /**
     * Swaps the tiles in two cells; for example, source (col 2, row 5) and target (col 3, row 5)
     * exchange the entries under "25" and "35". Each tile first moves its sprite from its own cell
     * layer to the other cell's layer. This must happen before the map swap, because both lookups
     * use the old keys.
     */
    public static void swapInHashMap(int dragSourceCol, int dragSourceRow, int dragTargetCol, int dragTargetRow) {

        TileSprite temp;
        tileMap.get(getKey(dragTargetRow, dragTargetCol)).swapLayer(MainBoardScreen.getScm().getJwLayer()[dragTargetCol][dragTargetRow], MainBoardScreen.getScm().getJwLayer()[dragSourceCol][dragSourceRow]);
        tileMap.get(getKey(dragSourceRow, dragSourceCol)).swapLayer(MainBoardScreen.getScm().getJwLayer()[dragSourceCol][dragSourceRow], MainBoardScreen.getScm().getJwLayer()[dragTargetCol][dragTargetRow]);

        temp = tileMap.get(getKey(dragSourceRow, dragSourceCol));
        tileMap.remove(getKey(dragSourceRow, dragSourceCol));

        // The former target tile moves under the source key and takes the source column and row.
        // The former source tile, held in temp, moves under the target key with the target
        // coordinates.
        tileMap.put(getKey(dragSourceRow, dragSourceCol), tileMap.get(getKey(dragTargetRow, dragTargetCol)));
        tileMap.get(getKey(dragSourceRow, dragSourceCol)).setCurrentCol(dragSourceCol);
        tileMap.get(getKey(dragSourceRow, dragSourceCol)).setCurrentRow(dragSourceRow);
        tileMap.remove(getKey(dragTargetRow, dragTargetCol));

        tileMap.put(getKey(dragTargetRow, dragTargetCol), temp);
        tileMap.get(getKey(dragTargetRow, dragTargetCol)).setCurrentRow(dragTargetRow);
        tileMap.get(getKey(dragTargetRow, dragTargetCol)).setCurrentCol(dragTargetCol);
    }

    // 0 - same cell, 1 - vertically adjacent, 2 - horizontally adjacent, -1 - not adjacent
    public static int getAdjacence(int newCol, int newRow) {
        // All comparisons are against the drag start cell held in TouchAndMoveController. With
        // source (4,4), cell (col 4, row 5) gives 1 and (5,5) gives -1, because diagonal
        // neighbours do not count.
        if (newCol == TouchAndMoveController.sourceCol && newRow == TouchAndMoveController.sourceRow) {
            return 0;
        } else if (Math.abs(newRow - TouchAndMoveController.sourceRow) == 1 && newCol == TouchAndMoveController.sourceCol) {
            return 1;
        } else if (Math.abs(newCol - TouchAndMoveController.sourceCol) == 1 && newRow == TouchAndMoveController.sourceRow) {
            return 2;
        }
        return -1;
    }

    public static HashMap<String, TileSprite> getTileMap() {
        return tileMap;
    }

    /**
     * Looks up the tile at the drag start cell and returns null when that cell has no entry.
     */
    public static TileSprite getSourceTile() {
        return getTileMap().get(getKey(TouchAndMoveController.sourceRow, TouchAndMoveController.sourceCol));
    }

    /**
     * Returns the live list, the same one attachMagicTile reads and clears.
     */
    public static List<String> getCrystalTileKeys() {
        return crystalTileKeys;
    }

    /**
     * Destroys the tile on every valid cell. DONT_TOUCH is raised first, any imp or fire overlay
     * is removed with a grow-then-shrink animation, and mana-producing crystal tiles pay out their
     * mana. Each tile's doDestroy gets the same callback and shared sprite list. Every valid cell
     * must have a tile in tileMap.
     */
    public static void setAllTilesToDestroyedState(final Runnable afterDestroyActionFinished, final LinkedList<TileSprite> spritesInAction) {
        TouchAndMoveController.DONT_TOUCH = true;
        boolean wasSomeCrystals = false;

        for (int row = 0; row < 10; row++) {
            for (int col = 0; col < 10; col++) {
                if (isCellValid(col, row)) {
                    String key = getKey(row, col);
                    TileSprite tile = tileMap.get(key);

                    // The overlay reference is cleared on the tile at once, and a final copy is
                    // kept for the animation, which grows it from 1 to 2 times over 0.2 seconds
                    // and then shrinks it to 0 over 0.3 seconds. Fire sits in the else branch, so
                    // here only a tile without an imp has its fire removed.
                    if (tile.getEnemyImp() != null) {
                        final Entity enemyImpCopy = tile.getEnemyImp();
                        final float enemySizeDiff = 2.0f;
                        tile.setEnemyImp(null);
                        enemyImpCopy.registerEntityModifier(
                                new ScaleModifier(0.2f, 1, 1 * enemySizeDiff, new IEntityModifier.IEntityModifierListener() {
                                            @Override
                                            public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
                                            }

                                            @Override
                                            public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {

                                                enemyImpCopy.registerEntityModifier(
                                                        new ScaleModifier(0.3f, enemySizeDiff, 0, new IEntityModifier.IEntityModifierListener() {
                                                            @Override
                                                            public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
                                                            }

                                                            @Override
                                                            public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                                                                // Detaching is posted to the update thread instead
                                                                // of being done inside the modifier callback, just
                                                                // as recreateHopelessTileBoard does for its message.
                                                                MainBoardScreen.getInstanceEngine().runOnUpdateThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        enemyImpCopy.detachSelf();
                                                                    }
                                                                });

                                                            }
                                                        }));
                                            }
                                        }
                                )
                        );

                    } else if (tile.getFireOnTile() != null) {
                        // Fire grows to 3 times its size over 0.2 seconds, then shrinks to 0 over
                        // another 0.2 seconds before it is detached the same way.
                        final Entity fireOnTileCopy = tile.getFireOnTile();
                        final float enemySizeDiff = 3.0f;
                        tile.setFireOnTile(null);
                        fireOnTileCopy.registerEntityModifier(
                                new ScaleModifier(0.2f, 1, 1 * enemySizeDiff, new IEntityModifier.IEntityModifierListener() {
                                            @Override
                                            public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
                                            }

                                            @Override
                                            public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {

                                                fireOnTileCopy.registerEntityModifier(
                                                        new ScaleModifier(0.2f, enemySizeDiff, 0, new IEntityModifier.IEntityModifierListener() {


                                                            @Override
                                                            public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
                                                            }

                                                            @Override
                                                            public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                                                                MainBoardScreen.getInstanceEngine().runOnUpdateThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        fireOnTileCopy.detachSelf();
                                                                    }
                                                                });

                                                            }
                                                        }));
                                            }
                                        }
                                )
                        );
                    }

                    // Both conditions must hold before the cast. Each such tile adds its match
                    // amount of mana and runs its match actions with its own column and row.
                    if (tile.producesMana() && tile instanceof ManaIncreasingTile) {
                        wasSomeCrystals = true;
                        ManaAndPointsController.getInstance().addMana(((ManaIncreasingTile) tile).getManaAmountForMatch());
                        tile.performMatchAdditionalActions(col, row);
                    }

                    tile.doDestroy(afterDestroyActionFinished, spritesInAction);
                }
            }
        }
        // The collected-mana symbol fires once after the loop, and only if at least one tile paid
        // mana.
        if (wasSomeCrystals)
            ManaAndPointsController.getInstance().fireCollectedManaSymbol(0);
    }


    /**
     * Runs the no-moves sequence. Touch is locked, and an enemy still in flight is stopped and
     * removed. The message then fades in over 0.5 seconds, holds for 0.5 seconds and fades out
     * over 0.5 seconds.
     */
    public static void recreateHopelessTileBoard() {

        //1. fade in "no moves left" msg
        //2. then fade out msg and start destroy tiles
        //3. after start tile init
        TouchAndMoveController.lockTouchActions();

        // Clearing its modifiers cancels the pending flight, so its finish listener does not land
        // the enemy on the board that is about to be destroyed.
        if (enemyFlyingToTarget != null) {
            enemyFlyingToTarget.clearEntityModifiers();
            enemyFlyingToTarget.detachSelf();
            enemyFlyingToTarget = null;
        }
        final Sprite noMovesText = TilesPool.getEntityForTexture(ResourceManager.getInstance().getNoMovesLeftMessage());
        // Anchors the message at its (0, 0) corner instead of its centre.
        noMovesText.setAnchorCenter(0, 0);

        MainBoardScreen.getScm().getBonusLayer().attachChild(noMovesText);
        noMovesText.registerEntityModifier(
                new SequenceEntityModifier(
                        new AlphaModifier(0.5f, 0, 1),
                        new DelayModifier(0.5f),
                        new AlphaModifier(0.5f, 1, 0, new IEntityModifier.IEntityModifierListener() {
                                    @Override
                                    public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {

                                        // Destruction starts when the fade-out starts, about one
                                        // second after the message appears, so the tiles vanish
                                        // while the message fades. The callback rebuilds the board
                                        // with onLevelStart false, and a new empty list collects
                                        // the sprites in action.
                                        TileBoard.setAllTilesToDestroyedState(new Runnable() {
                                            @Override
                                            public void run() {
                                                TileBoard.initTiles(false);
                                            }
                                        }, new LinkedList<TileSprite>());
                                    }

                                    @Override
                                    public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                                        // detach on the update thread to avoid concurrent modification
                                        MainBoardScreen.getInstanceEngine().runOnUpdateThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                noMovesText.detachSelf();
                                                // The message sprite goes back to the pool it was
                                                // taken from once it is detached.
                                                TilesPool.pushEntityToStack(noMovesText);
                                            }
                                        });
                                    }
                                }
                        )
                )
        );
    }

    /**
     * Sets attack from enemy.
     *
     * @param enemyImp - imp sprite
     */
    public static void setEnemyOnBoard(final AnimatedSprite enemyImp) {
        // Stored first, so recreateHopelessTileBoard can cancel the flight.
        enemyFlyingToTarget = enemyImp;

        Random rand = new Random();
        // A fresh Random picks an index into a list copy of the current keys, so tileMap must not
        // be empty or nextInt throws. The chosen tile may already hold an imp or fire; that is
        // checked only on arrival.
        int randomKeyIndex = rand.nextInt(tileMap.keySet().size());


        final String randomKey = new ArrayList<String>(tileMap.keySet()).get(randomKeyIndex);
        int row = getRow(randomKey);
        int col = getCol(randomKey);
        LOG.i("Chosen random tile key to enemy attack!! key is: " + randomKey + " row " + row + " col " + col);

        // The column and row are scaled by the same constant and passed through the board
        // transform to screen coordinates; the enemy then aims at a fixed offset from that point.
        float[] tileXY = TileBoardTransform.getSpriteAdjustedScreenCoords(
                TileBoardTransform.getScreenCoords(col * 93.20388f, row * 93.20388f));
        final float[] enemyXY = getEnemyCoordsFromTileCoords(tileXY);
        // Flight time is 0.002 seconds per unit of distance, so 500 units take 1 second.
        float distance = MathUtils.distance(enemyImp.getX(), enemyImp.getY(), enemyXY[0], enemyXY[1]);
        enemyImp.registerEntityModifier(
                new MoveModifier(0.002f * distance, enemyImp.getX(), enemyImp.getY(), enemyXY[0], enemyXY[1],
                        new IEntityModifier.IEntityModifierListener() {
                            @Override
                            public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {

                            }

                            @Override
                            public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                                TileSprite tileToAttack = tileMap.get(randomKey);
                                // The tile is looked up again by key on arrival. If it is
                                // occupied, the method starts a new random pick and flight from
                                // the enemy's current position, and that pick may repeat the same
                                // key.
                                if (tileToAttack.getEnemyImp() != null || tileToAttack.getFireOnTile() != null) {
                                    LOG.i("Cannot set enemy imp on tile - tile has already imp or fire upon it. Will retry another tile..");
                                    TileBoard.setEnemyOnBoard(enemyImp);
                                } else {
                                    LOG.i("Found tile to set enemy imp on! Key is: " + randomKey);
                                    //detach from main scene and attach to specific tile to make scalable clip area
                                    MainBoardScreen.getInstanceEngine().runOnUpdateThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            enemyImp.detachSelf();
                                        }
                                    });
                                    // The tile takes over the imp through enableEnemyImp while the
                                    // flying sprite is detached on the update thread. The flight
                                    // reference is then cleared, so a later board recreation no
                                    // longer touches it.
                                    tileToAttack.enableEnemyImp();
                                    enemyFlyingToTarget = null;
                                }
                            }
                        }
                )
        );
    }

    public static float[] getEnemyCoordsFromTileCoords(float[] tileXY) {
        // Shifts a tile point by +60 in x and -140 in y, so (100, 200) becomes (160, 60).
        return new float[]{tileXY[0] + 60, tileXY[1] - 140};
    }
}
