/*
 * Drives the board's turn cycle as a singleton engine update handler. Each frame, while the game
 * runs, it acts on the current GameCycleState. Each action state (swap, swap finished, back swap
 * finished, check) first moves to WAITING and then calls its controller, so it runs once and the
 * cycle waits until setState is called again. WAITING_SWAP, the idle state, runs timed
 * housekeeping: counting available moves, clearing a stuck touch lock and loading queued textures.
 * setState records the time of each change and clears the once-per-entry flags those tasks use.
 */
package org.lorlaza.jewelroad.logic;

import java.util.Date;

import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.opengl.texture.ITexture;
import org.lorlaza.jewelroad.constants.GameCycleState;
import org.lorlaza.jewelroad.constants.IConstants;
import org.lorlaza.jewelroad.logic.controller.board.AfterMatchProcessor;
import org.lorlaza.jewelroad.logic.controller.board.AvailableMovesCounter;
import org.lorlaza.jewelroad.logic.controller.board.TouchAndMoveController;
import org.lorlaza.jewelroad.logic.controller.entity.TileBoard;
import org.lorlaza.jewelroad.logic.controller.level.LevelController;
import org.lorlaza.jewelroad.resources.ResourceManager;
import org.lorlaza.jewelroad.screens.MainBoardScreen;
import org.lorlaza.jewelroad.sound.GameSound;
import org.lorlaza.jewelroad.util.Logger;

public class TilesGameCycle implements IUpdateHandler, IConstants {
    private static TilesGameCycle instance = null;
    /**
     * Shared across the game through the static accessors; starts as MOVE_DOWN.
     */
    private static GameCycleState lastMove = GameCycleState.MOVE_DOWN;
    private static final Logger LOG = new Logger(TilesGameCycle.class);

    private boolean mGameRunning;
    private GameCycleState STATE = GameCycleState.CHECK;
    private GameCycleState oldState = GameCycleState.CHECK;

    /**
     * Wall-clock time of the last setState call; the WAITING_SWAP delays are measured from it.
     */
    private long prevStatusMillis = 0;

    /**
     * Once-per-entry flags for the WAITING_SWAP tasks; setState clears all of them.
     */
    private boolean availableMovesCounted = false;
    private boolean afterTexturesLoaded = false;
    private boolean touchLockChecked = false;

    private long timePassedFromWaitingSwap = 0;

    private TilesGameCycle() {
    }

    public static TilesGameCycle getInstance() {
        if (instance == null) {
            instance = new TilesGameCycle();
        }
        return instance;
    }

    public static GameCycleState getLastMove() {
        return lastMove;
    }

    public static void setLastMove(GameCycleState lastMove) {
        TilesGameCycle.lastMove = lastMove;
    }

    private float curTime = 0;

    @Override
    public void onUpdate(final float pSecondsElapsed) {
        curTime += pSecondsElapsed;

        // Wall-clock start of this frame, used only for the slow-frame log at the end.
        long startMillis = new Date().getTime();

        GameCycleState stateBefore = STATE;

        if (mGameRunning) {
            switch (STATE) {
            case WAITING_SWAP:
                // Moves are counted once per entry to WAITING_SWAP, only while the level is in
                // progress and at least 100 ms after the state change.
                if (LevelController.getCurrentLevelState() == LevelController.LevelState.PROGRESS
                        && (new Date()).getTime() - prevStatusMillis > 100
                        && !availableMovesCounted) {
                    int availableMoves = AvailableMovesCounter.checkAvailableMoves();

                    LOG.i("loony available moves = "
                            + availableMoves);

                    // With no move left, the state goes to WAITING before the board is rebuilt, so
                    // the idle checks stop. Two one-shot timers then dim the music and play the
                    // no-moves sound after 0.1 seconds, and restore the volume after 2 seconds.
                    // Each timer unregisters itself, so it fires once.
                    if (availableMoves <= 0) {
                        getInstance().setState(GameCycleState.WAITING);
                        TileBoard.recreateHopelessTileBoard();

                        MainBoardScreen.getScm().getMainScene().registerUpdateHandler(new TimerHandler(.1f, new ITimerCallback() {
                            @Override
                            public void onTimePassed(final TimerHandler pTimerHandler) {
                                GameSound.getCurrentInstance().setLowMainLoopVolume();
                                GameSound.getCurrentInstance().playNoMovesLeftSound();
                                MainBoardScreen.getScm().getMainScene().unregisterUpdateHandler(pTimerHandler);
                            }
                        }));

                        MainBoardScreen.getScm().getMainScene().registerUpdateHandler(new TimerHandler(2.f, new ITimerCallback() {
                            @Override
                            public void onTimePassed(final TimerHandler pTimerHandler) {
                                GameSound.getCurrentInstance().setDefaultMainLoopVolume();
                                MainBoardScreen.getScm().getMainScene().unregisterUpdateHandler(pTimerHandler);
                            }
                        }));
                    }

                    // Set after the branch because the setState call above clears this flag.
                    availableMovesCounted = true;
                }

                // If TouchAndMoveController still reports an illegal touch 5 seconds into
                // WAITING_SWAP during play, its locks are reset.
                if (LevelController.getCurrentLevelState() == LevelController.LevelState.PROGRESS
                        && (new Date()).getTime() - prevStatusMillis > 5000
                        && !touchLockChecked && TouchAndMoveController.ILLEGAL_TOUCH) {
                    LOG.i("WARNING touch lock found on WAITING_SWAP after 5 sec!!! forcing unlock");
                    TouchAndMoveController.resetLocks();
                }

                // One second into WAITING_SWAP, up to three queued textures are loaded from the
                // head of the queue. Texture and name are both removed at index 0, so the two
                // lists stay aligned. With seven queued, loading takes three entries into
                // WAITING_SWAP: 3, 3, then 1.
                if ((new Date()).getTime() - prevStatusMillis > 1000
                        && !afterTexturesLoaded) {
                    for (int i = 0; i < 3; i++) {
                        if (ResourceManager.getInstance().getAfterLoadTextures().size() > 0) {
                            ITexture texture = ResourceManager.getInstance().getAfterLoadTextures().get(0);
                            String textureName = ResourceManager.getInstance().getAfterLoadTextureNames().get(0);

                            MainBoardScreen.getInstanceEngine().getTextureManager().loadTexture(texture);
                            LOG.i("Loaded afterLoad texture, filename: " + textureName);
                            ResourceManager.getInstance().getAfterLoadTextures().remove(0);
                            ResourceManager.getInstance().getAfterLoadTextureNames().remove(0);
                        }
                    }
                    afterTexturesLoaded = true;
                }
                break;

            case SWAP_TILES:
                // Each action state switches to WAITING before its handler runs, so the next frame
                // does not repeat the action.
                getInstance().setState(GameCycleState.WAITING);
                TouchAndMoveController.swapTiles();
                break;

            case SWAP_FINISHED:
                getInstance().setState(GameCycleState.WAITING);
                TouchAndMoveController.onSwapFinished();
                break;

            case BACK_SWAP_FINISHED:
                getInstance().setState(GameCycleState.WAITING);
                TouchAndMoveController.onBackSwapFinished();
                break;

            case CHECK:
                getInstance().setState(GameCycleState.WAITING);
                AfterMatchProcessor.removeMatchedTiles();
                break;

            }
        }

        long endMillis = new Date().getTime();

        // A frame whose work took over 10 ms is logged with its state before and after.
        if (endMillis - startMillis > 10) {
            LOG.i("Status: "
                    + stateBefore.name() + " --> " + STATE.name()
                    + ", Update too long ms: " + (endMillis - startMillis));

        }
    }

    @Override
    public void reset() {
        // Nothing to reset.
    }

    /**
     * When false, onUpdate skips the state machine but still times and logs the frame.
     */
    public void setGameRunning(boolean gameRunning) {
        this.mGameRunning = gameRunning;
    }

    public GameCycleState getState() {
        return STATE;
    }

    public void setState(GameCycleState state) {
        oldState = this.STATE;

        // Trace element 3 is logged as the caller; which frame sits at that depth depends on how
        // the runtime fills the trace.
        StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
        this.STATE = state;
        long curMillis = new Date().getTime();
        long millisElapsed = curMillis - prevStatusMillis;

        LOG.i(millisElapsed + "123test Status change ms: " + state
                + ", caller: " + stackTraceElements[3].getClassName() + "." + stackTraceElements[3].getMethodName()
                + " line " + stackTraceElements[3].getLineNumber());

        // Every call restarts the WAITING_SWAP delays, even when the state does not change.
        prevStatusMillis = curMillis;

        // Cleared so that each new entry into WAITING_SWAP runs its tasks again.
        availableMovesCounted = false;
        afterTexturesLoaded = false;
        touchLockChecked = false;
    }

    public void resetToWaitingSwap() {
        resetToWaitingSwap(0.f);
    }

    public void resetToWaitingSwap(float unlockDelay) {
        // A failed level is set to NONE before onLevelFailed runs, so a later call does not handle
        // the failure again.
        if (LevelController.getCurrentLevelState() == LevelController.LevelState.FAILED) {
            LevelController.getInstance().setCurrentLevelState(LevelController.LevelState.NONE);
            LevelController.getInstance().onLevelFailed();
        }

        // The dragged tile, if any, is released and its animation restarted.
        if (TileBoard.getSourceTile() != null) {
            TileBoard.getSourceTile().setInMovement(false);
            TileBoard.getSourceTile().setIsInDrag(false);
            TileBoard.getSourceTile().restartAnimation();
        }

        // Only when not already in WAITING_SWAP: touch is unlocked, the state is set, and the
        // match flags and sequence counter of the finished move are cleared. A call while already
        // waiting leaves the delay timer and flags as they are.
        if (getState() != GameCycleState.WAITING_SWAP) {
            TouchAndMoveController.DONT_TOUCH = false;
            TouchAndMoveController.unlockTouchActions();

            setState(GameCycleState.WAITING_SWAP);
            AfterMatchProcessor.firstMatchWasCrystal = false;
            AfterMatchProcessor.firstMatchWasCurrentLandscape = false;
            AfterMatchProcessor.firstMatchWasAbilityUse = false;
            AfterMatchProcessor.matchSequence = 0;
        }
    }
}
