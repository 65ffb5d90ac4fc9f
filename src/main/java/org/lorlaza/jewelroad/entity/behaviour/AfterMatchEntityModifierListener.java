/*
 * Tracks the end of a tile's after-match animation and restarts the board's refill once every
 * running animation has ended. Each listener adds its tile key to the shared static set
 * TileBoard.tilesInAction when its modifier starts. When the modifier finishes, it removes that
 * key from TileBoard.tilesInAction and from AfterMatchProcessor.killedKeys. Only the finish that
 * leaves both sets empty goes on to fillEmpty; earlier finishes just log what is still pending.
 */
package org.lorlaza.jewelroad.entity.behaviour;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.util.modifier.IModifier;
import org.lorlaza.jewelroad.constants.TileState;
import org.lorlaza.jewelroad.entity.AbilityTileSprite;
import org.lorlaza.jewelroad.entity.TileSprite;
import org.lorlaza.jewelroad.logic.controller.board.AfterMatchProcessor;
import org.lorlaza.jewelroad.logic.controller.entity.TileBoard;
import org.lorlaza.jewelroad.logic.controller.level.LevelController;
import org.lorlaza.jewelroad.util.Logger;

public class AfterMatchEntityModifierListener implements IEntityModifier.IEntityModifierListener {

    private static final Logger LOG = new Logger(AfterMatchEntityModifierListener.class);

    private String currentKey;

    private TileSprite tile;

    private Runnable extraAfterMatchAction;

    public AfterMatchEntityModifierListener(String currentKey, TileSprite tile) {
        StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
        // The log names the class, method and line of the stack frame at index 4 of the current
        // thread's trace.
        LOG.i("Initialized AfterMatchEntityModifierListener for tile with key = " + currentKey + ", caller: " + stackTraceElements[4].getClassName() + "." +
                stackTraceElements[4].getMethodName() + " line " + stackTraceElements[4].getLineNumber());
        this.currentKey = currentKey;
        this.tile = tile;
    }

    /**
     * Variant for ability tiles, whose extra action runs on finish before the tile's state is
     * changed.
     */
    public AfterMatchEntityModifierListener(String currentKey, AbilityTileSprite abilityTileSprite, Runnable extraAction) {
        this(currentKey, abilityTileSprite);
        this.extraAfterMatchAction = extraAction;
    }

    @Override
    public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
        // The key stays in this shared set until onModifierFinished removes it, so other listeners
        // can see that this tile is still moving.
        TileBoard.tilesInAction.add(currentKey);
        LOG.i("Started AfterMatchEntityModifierListener for tile with key = " + currentKey);
    }

    @Override
    public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
        LOG.i("Finishing AfterMatchEntityModifierListener for tile with key = " + currentKey);
        if (extraAfterMatchAction != null) {
            LOG.i("Running extraAfterMatchAction for tile with key = " + currentKey);
            extraAfterMatchAction.run();
        }
        tile.setState(TileState.STATE_FALL_FINISH);
        TileBoard.tilesInAction.remove(currentKey);
        AfterMatchProcessor.killedKeys.remove(currentKey);
        // If both sets are empty, this was the last pending animation, so the board may move on.
        if (TileBoard.tilesInAction.size() == 0 && AfterMatchProcessor.killedKeys.size() == 0) {
            if (TileBoard.getCrystalTileKeys().size() > 0 && LevelController.getCurrentLevelState() != LevelController.LevelState.FINISHED) {
                // A magic tile is attached before the refill, and only while crystal tile keys
                // exist and the level has not finished.
                TileBoard.attachMagicTile();
            }
            AfterMatchProcessor.fillEmpty();
        } else {
            LOG.i("Tiles in Action = " + TileBoard.tilesInAction);
            LOG.i("Killed keys = " + AfterMatchProcessor.killedKeys);
            LOG.i("Some tiles are still in action - modifier finish skip for tile = " + currentKey);
        }
    }
}
