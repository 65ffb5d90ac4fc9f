/*
 * Turns scene touches into tile swaps on the board. A press on a valid cell records the source, a
 * drag moves the source sprite under the finger, and a release either fires an ability tile on a
 * short tap or picks a swap direction from the source and target cells. All state lives in public
 * static fields shared with other classes, so the steps must run in order. setMoveDirection sets
 * SWAP_TILES, swapTiles animates both tiles, the animation listeners set SWAP_FINISHED or
 * BACK_SWAP_FINISHED, and onSwapFinished and onBackSwapFinished then commit the swap in the tile
 * map or undo it. Input is gated by DONT_TOUCH and by ILLEGAL_TOUCH, which a lock counter drives.
 */
package org.lorlaza.jewelroad.logic.controller.board;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.MoveModifier;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.input.touch.TouchEvent;
import org.andengine.util.modifier.IModifier;
import org.lorlaza.jewelroad.constants.GameCycleState;
import org.lorlaza.jewelroad.constants.IConstants;
import org.lorlaza.jewelroad.entity.AbilityTileSprite;
import org.lorlaza.jewelroad.entity.TileSprite;
import org.lorlaza.jewelroad.logic.TilesGameCycle;
import org.lorlaza.jewelroad.logic.controller.board.transform.TileBoardTransform;
import org.lorlaza.jewelroad.logic.controller.entity.HeroAnimationController;
import org.lorlaza.jewelroad.logic.controller.entity.TileBoard;
import org.lorlaza.jewelroad.screens.MainBoardScreen;
import org.lorlaza.jewelroad.util.Logger;
import org.lorlaza.jewelroad.util.TestUtil;

public class TouchAndMoveController implements IOnSceneTouchListener, IConstants {

    private static final Logger LOG = new Logger(TouchAndMoveController.class);
    /**
     * Screen coordinates of the press that set the source cell; written only when ACTION_DOWN
     * lands on a valid cell.
     */
    public static float[] sourceTouchXY;
    /**
     * Target cell of the drag; this class only resets it to -2, so a real cell must be written by
     * other code before a swap can be chosen.
     */
    public static int targetCol, targetRow;
    /**
     * -2 is the value every reset in this class writes to mean no source cell.
     */
    public static int sourceRow = -2, sourceCol = -2;
    private static int moveValue = 0;
    /**
     * Set true once a press lands on a valid cell and never set back to false in this class, so
     * any later press is turned into an illegal touch until other code clears it.
     */
    public static boolean DONT_TOUCH = false;
    /**
     * While true, every touch event is dropped at the top of onSceneTouchEvent, including the MOVE
     * and UP events of a gesture already under way.
     */
    public static boolean ILLEGAL_TOUCH = false;
    /**
     * Each of these two flags is set when the ground container's move finishes, and the state
     * change fires only once both are true; both are cleared before a back swap and in
     * resetStateAfterSwap.
     */
    public static boolean sourceTileMoveFinished = false;
    public static boolean targetTileMoveFinished = false;
    /**
     * True while the tiles are animating back after a swap without a match; it makes the finish
     * listeners report BACK_SWAP_FINISHED instead of SWAP_FINISHED.
     */
    public static boolean backSwap = false;
    /**
     * Set by onSwapFinished to whether the committed swap produced a match.
     */
    public static boolean lastMoveWasMatch = false;
    /**
     * The start point and the largest distance reached on each axis tell a tap from a drag when an
     * ability tile is released.
     */
    private static float touchStartX = 0;
    private static float touchStartY = 0;
    private static float maxDistanceX = 0;
    private static float maxDistanceY = 0;

    @Override
    public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) {

        TestUtil.getInstance().updateText("dont touch", DONT_TOUCH + "");
        TestUtil.getInstance().updateText("illegal touch", ILLEGAL_TOUCH + "");

        //--------------------------TOUCH EVENTS DETECTION AND FILTERING----------------------

        if (ILLEGAL_TOUCH) {
            return false;
        }

        if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN) {

            // A second press while DONT_TOUCH holds sets ILLEGAL_TOUCH without adding a lock, so
            // the rest of the gesture is dropped; any unlockTouchActions call made while lockCount
            // is 0 then clears it.
            if (DONT_TOUCH) {
                if (!ILLEGAL_TOUCH) {
                    ILLEGAL_TOUCH = true;
                }
                return false;
            }

            touchStartX = pSceneTouchEvent.getX();
            touchStartY = pSceneTouchEvent.getY();
            // Only a press on a valid cell sets a source, and only a drag sets a target, so a press
            // off the board or a plain tap moves nothing.
            sourceRow = -2;
            sourceCol = -2;
            resetTargetCell();

            //set distance to 0
            maxDistanceX = 0;
            maxDistanceY = 0;

        }

        //update distance between touch start and current state
        float distanceX = Math.abs(touchStartX - pSceneTouchEvent.getX());
        maxDistanceX = Math.max(maxDistanceX, distanceX);

        float distanceY = Math.abs(touchStartY - pSceneTouchEvent.getY());
        maxDistanceY = Math.max(maxDistanceY, distanceY);

        //---------------------------TOUCH EVENT HANDLING BRANCHING-------------------------------

        TilesGameCycle.getInstance().setState(GameCycleState.WAITING);

        // avoid free moves calculations
        AvailableMovesCounter.resetHints();

        //ignore finger swipes off bounds of the screen
        if (pSceneTouchEvent.getX() > 0 && pSceneTouchEvent.getX() < 960.0F
                && pSceneTouchEvent.getY() > 0 && pSceneTouchEvent.getY() < 1600.0F) {

            // check if tile with specified coordinates is valid
            int touchedCol = TileBoardTransform.getColFromScreenXY((int) pSceneTouchEvent.getX(), (int) pSceneTouchEvent.getY());
            int touchedRow = TileBoardTransform.getRowFromScreenXY((int) pSceneTouchEvent.getX(), (int) pSceneTouchEvent.getY());

            if (!TileBoard.isCellValid(touchedCol, touchedRow)) {
                // you haven't touched a valid cell  :(
                // nothing to do but proceed to 'action up' handling below.
            } else {
                //this means something meaningful has been touched! nice job! lets do some moves then!
                switch (pSceneTouchEvent.getAction()) {
                    // --------------ON TOUCH FIRST DOWN EVENT----------------
                    case TouchEvent.ACTION_DOWN:

                        // note: impossible to come to this point when DONT TOUCH is set to true
                        // because of the same code above :)
                        if (DONT_TOUCH) {
                            if (!ILLEGAL_TOUCH) {
                                lockTouchActions();
                            }
                            return false;  // important to drop calculations at this stage
                        }
                        // this commands executed only first time, when we touch the first tile:

                        DONT_TOUCH = true;//set true when we touch in this branch (first branch) for the first time
                        sourceRow = TileBoardTransform.getRowFromScreenXY((int) pSceneTouchEvent.getX(), (int) pSceneTouchEvent.getY());
                        sourceCol = TileBoardTransform.getColFromScreenXY((int) pSceneTouchEvent.getX(), (int) pSceneTouchEvent.getY());
                        LOG.i("Drag Source col/row: " + sourceCol + " " + sourceRow);

                        sourceTouchXY = new float[]{pSceneTouchEvent.getX(), pSceneTouchEvent.getY()};
                        break;

                    //----------------------ON TOUCH MOVE EVENT------------------
                    case TouchEvent.ACTION_MOVE:

                        //check if current position of touch isn't out of current tile
                        if (TileBoard.getAdjacence(
                                TileBoardTransform.getColFromScreenXY((int) pSceneTouchEvent.getX(), (int) pSceneTouchEvent.getY()),
                                TileBoardTransform.getRowFromScreenXY((int) pSceneTouchEvent.getX(), (int) pSceneTouchEvent.getY())) == -1) {
                            break;
                        }
                        TileSprite jewel = TileBoard.getSourceTile();
                        if (jewel.isDragDropAllowed() == true) {
                            // The sprite follows the finger through getDragDropCoords only while
                            // the tile allows drag and drop.
                            float[] coords = TileBoardTransform.getDragDropCoords(pSceneTouchEvent.getX(), pSceneTouchEvent.getY());
                            jewel.setIsInDrag(true);
                            jewel.setScreenPosition(coords[0], coords[1]);

                            // targetRow and targetCol are only reset in this class; another class
                            // sets them to a cell. The reset value -2 fails this check.
                            if (targetRow >= 0 && targetCol >= 0) {

                                // For a neighbour, col + row drops by one only when the target is
                                // left of or above the source: source 3,4 and target 2,4 give 6 <
                                // 7. Only then is the source sprite reattached to the target
                                // cell's layer; the < 10 check keeps the indices inside the
                                // jwLayer array.
                                if (targetCol + targetRow < sourceCol + sourceRow) {
                                    if (targetCol < 10 && targetRow < 10) {
                                        // The layer change is posted to AndEngine's update thread,
                                        // and the Runnable reads targetCol and targetRow when it
                                        // runs, not when it is posted.
                                        MainBoardScreen.getInstanceEngine().runOnUpdateThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                TileBoard.getSourceTile().attachToLayer(MainBoardScreen.getScm().getJwLayer()[targetCol][targetRow]);
                                            }
                                        });
                                    }
                                }
                            }
                        }
                        break;

                    default:
                        LOG.i("Unhandled touch action = " + pSceneTouchEvent.getAction());
                }
            }
        }

        // ------------ON TOUCH LAST UP EVENT------------
        if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP ||
                pSceneTouchEvent.getAction() == TouchEvent.ACTION_CANCEL) {

            // Each release that gets this far adds one lock, which must later be released with
            // unlockTouchActions before touches are accepted again.
            if(ILLEGAL_TOUCH==false) {
                lockTouchActions();
            }

            // detect type of swipe and perform move

            if (TileBoard.getSourceTile() != null) {

                // A tap is under 30 px of movement on both axes: 12 px by 5 px fires the ability,
                // while 35 px sideways takes the swap path even on an ability tile.
                if (TileBoard.getSourceTile() instanceof AbilityTileSprite &&
                        maxDistanceX < 30 &&
                        maxDistanceY < 30) {

                    LOG.i("Ability tile TOUCH - calling perform match action");

                    //to avoid first match, we set here firstMatchWasAbilityUse flag
                    AfterMatchProcessor.firstMatchWasAbilityUse = true;

                    // The Runnable reads sourceCol and sourceRow when it runs, so if it is
                    // deferred it uses whatever the static fields hold at that time.
                    Runnable abilityRunnable = new Runnable() {
                        @Override
                        public void run() {
                            ((AbilityTileSprite)TileBoard.getSourceTile())
                                    .performAbility(sourceCol, sourceRow);
                        }
                    };

                    // While the hero walks, abilities that need hero actions are handed to
                    // HeroAnimationController instead of running now.
                    if(HeroAnimationController.getInstance().isWalking() &&
                            ((AbilityTileSprite)TileBoard.getSourceTile()).getAbilityType()
                                    .requiresHeroActions()) {
                        HeroAnimationController.getInstance()
                                .setAbilityActionRequested(abilityRunnable);
                    } else {
                        abilityRunnable.run();
                    }
                }else {

                    // If setMoveDirection did not choose a swap, the state is not SWAP_TILES and
                    // the dragged tile snaps back to its own cell.
                    setMoveDirection();

                    if (TilesGameCycle.getInstance().getState() != GameCycleState.SWAP_TILES) {
                        // return 'free' tile to original position
                        TileBoard.getSourceTile().setMapPosition(sourceCol, sourceRow);
                    }
                }
            } else {
                LOG.i("Something strange happened to touch event... setting back WAITING_SWAP...");
                TilesGameCycle.getInstance().resetToWaitingSwap();
            }

        }
        return false;
    }

    /**
     * Only the relative position is checked: same row with a different column gives left or right,
     * same column with a different row gives up or down, and anything else resets. For example,
     * source 3,4 with target 2,4 has equal rows and source col > target col, giving MOVE_LEFT.
     * Horizontal moves reorder layers with reorderJwLayersSlash and vertical ones with
     * reorderJwLayersBack.
     */
    public static void setMoveDirection() {
        //calculate move action now
        //first, check if source and target tiles are valid

        if (!TileBoard.isCellValid(sourceCol, sourceRow) ||
                !TileBoard.isCellValid(targetCol, targetRow)) {
            TilesGameCycle.getInstance().resetToWaitingSwap();
            return;
        }

         LOG.i("jewelroad",
         "LAST MOVE set for source col row target col row " + sourceCol + sourceRow +
         "  "  + targetCol + targetRow  + " sourcetile " +  TileBoard.getSourceTile());

        //move left
        if (sourceRow == targetRow && sourceCol > targetCol) {
            TilesGameCycle.getInstance().setState(GameCycleState.SWAP_TILES);
            TilesGameCycle.setLastMove(GameCycleState.MOVE_LEFT);

            MainBoardScreen.getScm().reorderJwLayersSlash();
        }
        //move right
        else if (sourceRow == targetRow && sourceCol < targetCol) {

            TilesGameCycle.getInstance().setState(GameCycleState.SWAP_TILES);
            TilesGameCycle.setLastMove(GameCycleState.MOVE_RIGHT);

            MainBoardScreen.getScm().reorderJwLayersSlash();
        }
        //move up
        else if (sourceRow > targetRow && sourceCol == targetCol) {

            TilesGameCycle.getInstance().setState(GameCycleState.SWAP_TILES);
            TilesGameCycle.setLastMove(GameCycleState.MOVE_UP);

            MainBoardScreen.getScm().reorderJwLayersBack();
        }
        //move down
        else if (sourceRow < targetRow && sourceCol == targetCol) {

            TilesGameCycle.getInstance().setState(GameCycleState.SWAP_TILES);
            TilesGameCycle.setLastMove(GameCycleState.MOVE_DOWN);

            MainBoardScreen.getScm().reorderJwLayersBack();
        } else {
            //no move at all (diagonal, too near or too far)
            TilesGameCycle.getInstance().resetToWaitingSwap();
        }
    }

    /**
     * The offsets move each tile into the other's cell. For MOVE_UP the target sits one row above
     * the source, so the target goes to targetRow + 1, which is the source row, and the source
     * goes to sourceRow - 1, which is the target row. The back swap reuses the same offsets
     * because swapInHashMap has already exchanged which tile sits under each key.
     */
    public static void swapTiles() {

        if (GameCycleState.MOVE_UP == TilesGameCycle.getLastMove()) {
            doSwappingTiles(0, 1, 0, -1);
        }
        if (GameCycleState.MOVE_DOWN == TilesGameCycle.getLastMove()) {
            doSwappingTiles(0, -1, 0, 1);
        }
        if (GameCycleState.MOVE_LEFT == TilesGameCycle.getLastMove()) {
            doSwappingTiles(1, 0, -1, 0);
        }
        if (GameCycleState.MOVE_RIGHT == TilesGameCycle.getLastMove()) {
            doSwappingTiles(-1, 0, 1, 0);
        }
    }

    //swap source and target tiles visually
    private static void moveCells(int x1, int y1, int x2, int y2) {

        final TileSprite sourceTile =
                TileBoard.getTileMap().get(TileBoard.getKey(sourceRow, sourceCol));

        final TileSprite targetTile =
                TileBoard.getTileMap().get(TileBoard.getKey(targetRow, targetCol));

        // Destinations are cell position plus offset, each step scaled by the same 93.20388
        // factor, and then passed through getScreenCoords and getSpriteAdjustedScreenCoords.
        final float[] targetJewelScXY = TileBoardTransform.getSpriteAdjustedScreenCoords(
                TileBoardTransform.getScreenCoords(
                        ((targetCol) * 93.20388F + x1 * 93.20388F),
                        ((targetRow) * 93.20388F + y1 * 93.20388F)));

        final float[] sourceJewelScXY = TileBoardTransform.getSpriteAdjustedScreenCoords(
                TileBoardTransform.getScreenCoords(
                        ((sourceCol) * 93.20388F + x2 * 93.20388F),
                        ((sourceRow) * 93.20388F + y2 * 93.20388F)));


        // Whichever of the two tile listeners finishes second moves the cycle on; the first only
        // sets its own flag.
        final IEntityModifier.IEntityModifierListener sourceModifierListener = new IEntityModifier.IEntityModifierListener() {
            @Override
            public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {

            }

            @Override
            public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                sourceTile.setIsInDrag(false);
                sourceTileMoveFinished = true;
                //call back swap check only if both animations finished, or check from matchprocessor
                if (sourceTileMoveFinished && targetTileMoveFinished) {
                    // A back swap reports BACK_SWAP_FINISHED whatever the current state is, while
                    // a forward swap reports SWAP_FINISHED only if the state is still WAITING.
                    if (backSwap) {
                        //calls back swap and resets
                        TilesGameCycle.getInstance().setState(GameCycleState.BACK_SWAP_FINISHED);
                    //safely catch WAITING state for update loop
                    } else if (TilesGameCycle.getInstance().getState() == GameCycleState.WAITING) {
                        //do ordinary normal swap check
                        TilesGameCycle.getInstance().setState(GameCycleState.SWAP_FINISHED);
                    }
                }
                sourceTile.restartAnimation();
            }
        };

        // Only the ground container's modifier carries the listener; the above container moves in
        // parallel with the same 0.2 s duration and start and end points, and its listener does
        // nothing.
        sourceTile.getTileGroundContainer().registerEntityModifier(new MoveModifier(
                0.2f,   //duration
                sourceTile.getTile().getX(), sourceTile.getTile().getY(), //from
                sourceJewelScXY[0], sourceJewelScXY[1],                       //to
                sourceModifierListener));


        sourceTile.getTileAboveContainer().registerEntityModifier(new MoveModifier(
                0.2f,   //duration
                sourceTile.getTile().getX(), sourceTile.getTile().getY(), //from
                sourceJewelScXY[0], sourceJewelScXY[1],                       //to
                new IEntityModifier.IEntityModifierListener() {
                    @Override
                    public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
                    }

                    @Override
                    public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {

                    }
                }));

        // Mirrors the source listener, so the result does not depend on which animation ends
        // first.
        final IEntityModifier.IEntityModifierListener targetModifierListener = new IEntityModifier.IEntityModifierListener() {
            @Override
            public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {

            }

            @Override
            public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                targetTileMoveFinished = true;
                if (sourceTileMoveFinished && targetTileMoveFinished) {   // both ready to check if swap was valid
                    // call back swap check
                    if (backSwap) {
                        TilesGameCycle.getInstance().setState(GameCycleState.BACK_SWAP_FINISHED);  //resets backswap flag etc
                    } else if(TilesGameCycle.getInstance().getState() == GameCycleState.WAITING) {

                        //do ordinary normal swap check
                        TilesGameCycle.getInstance().setState(GameCycleState.SWAP_FINISHED);
                    }
                }
                targetTile.restartAnimation();
            }
        };

        targetTile.getTileGroundContainer().registerEntityModifier(new MoveModifier(
                0.2f,   //duration
                targetTile.getTile().getX(), targetTile.getTile().getY(), //from
                targetJewelScXY[0], targetJewelScXY[1],                    //to
                targetModifierListener));

        targetTile.getTileAboveContainer().registerEntityModifier(new MoveModifier(
                0.2f,   //duration
                targetTile.getTile().getX(), targetTile.getTile().getY(), //from
                targetJewelScXY[0], targetJewelScXY[1],                    //to
                new IEntityModifier.IEntityModifierListener() {
                    @Override
                    public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
                    }

                    @Override
                    public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {

                    }
                }));
    }

    /**
     * Returns the cycle to CHECK and clears the cells, the move counter and both finish flags,
     * leaving the controller ready for a new drag.
     */
    private static void resetStateAfterSwap() {
        TilesGameCycle.getInstance().setState(GameCycleState.CHECK);
        sourceRow = -2;
        sourceCol = -2;
        resetTargetCell();
        moveValue = 0;
        sourceTileMoveFinished = false;
        targetTileMoveFinished = false;
    }

    private static void resetTargetCell() {
        targetRow = -2;
        targetCol = -2;
    }

    private static void doSwappingTiles(int x1, int y1, int x2, int y2) {

        moveCells(x1, y1, x2, y2);

    }

    /**
     * Called after swapInHashMap, so MatchedTilesFinder sees the tiles in their new cells; a match
     * at either cell is enough.
     */
    private static boolean isSwapMatch() {

        return MatchedTilesFinder.isTileInMatch(sourceCol, sourceRow) ||
                MatchedTilesFinder.isTileInMatch(targetCol, targetRow);
    }

    /**
     * The swap is committed in the map first so the match check sees it. Without a match, the
     * finish flags are cleared, backSwap is set and the tiles are animated back, and the map swap
     * is undone later in onBackSwapFinished.
     */
    public static void onSwapFinished() {

        lastMoveWasMatch = false;
        TileBoard.swapInHashMap(sourceCol, sourceRow, targetCol, targetRow);

        if (isSwapMatch()) {
            //move already executed, don't need backswap
            lastMoveWasMatch = true;
            resetStateAfterSwap();
        } else {
            //backswap start
            sourceTileMoveFinished = false;
            targetTileMoveFinished = false;
            backSwap = true;
            swapTiles();
        }
    }

    /**
     * Swapping the same two cells again restores the map to its state before the move, then clears
     * backSwap and resets like a matching swap.
     */
    public static void onBackSwapFinished() {
        TileBoard.swapInHashMap(sourceCol, sourceRow, targetCol, targetRow);
        backSwap = false;
        resetStateAfterSwap();
    }


    //-------------CALLER METHODS------------------------------------------------------



    private static int lockCount = 0;

    /**
     * Locks nest: each call raises lockCount, and touches stay blocked until an equal number of
     * unlocks bring it back to zero.
     */
    public static void lockTouchActions() {
        int _lockCountOld = lockCount;
        ILLEGAL_TOUCH = true;
        lockCount++;

        LOG.i("123test.   lockTouchActions: set ILLEGAL_TOUCH=true. " +
                "lockCount " + _lockCountOld + "->" + lockCount, 3);
    }

    /**
     * The count never goes below zero. With two locks, the first unlock goes 2 -> 1 and touches
     * stay blocked; the second goes 1 -> 0 and clears ILLEGAL_TOUCH. An extra unlock at 0 stays at
     * 0 and clears the flag again.
     */
    public static void unlockTouchActions() {
        int _lockCountOld = lockCount;
        if (lockCount > 0) {
            lockCount--;
        }
        LOG.i("123test .unlockTouchActions: set ILLEGAL_TOUCH=false. " +
                "lockCount " + _lockCountOld + "->" + lockCount, 3);

        if (lockCount == 0) {
            ILLEGAL_TOUCH = false;
        }


    }

    /**
     * Drops all outstanding locks at once, whatever their count.
     */
    public static void resetLocks() {
        lockCount = 0;
        ILLEGAL_TOUCH = false;
        LOG.i("123test .resetLocks: set ILLEGAL_TOUCH=false. " +
                "lockCount " + lockCount, 1);
    }

}
