/*
 * Abstract base for board tiles that produce mana when matched, leaving the mana amount per match
 * to subclasses. A match first plays a star-rotation effect at a point offset from the tile. After
 * a 0.3-second engine timer, it sends crystal and particle paths from that point to the mana
 * target. Dissolving uses the default action once, if flagged, and the crystal action otherwise.
 * The animation listener makes the idle tile bob vertically in step with its frames.
 */
package org.lorlaza.jewelroad.entity;

import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.lorlaza.jewelroad.entity.effect.ParticleUtil;
import org.lorlaza.jewelroad.logic.controller.player.ManaAndPointsController;
import org.lorlaza.jewelroad.resources.ResourceManager;
import org.lorlaza.jewelroad.screens.MainBoardScreen;
import org.lorlaza.jewelroad.util.Logger;

public abstract class ManaIncreasingTile extends TileSprite {

    private static final Logger LOG = new Logger(ManaIncreasingTile.class);

    public ManaIncreasingTile(int col, int row, ITextureRegion mTileTextureRegion,
                              VertexBufferObjectManager pVertexBufferObjectManager) {
        super(col, row, mTileTextureRegion, pVertexBufferObjectManager);
    }

    @Override
    public void performMatchAdditionalActions(final int col, final int row) {
        // The effects start 60 to the right of and 140 above the tile's position, not at its
        // origin, and both the star effect and the delayed paths share this point.
        final float fromX = getTile().getX() + 60;
        final float fromY = getTile().getY() - 140;

        ParticleUtil.showStarRotationEffect(0.3f, 0.5f, fromX, fromY, MainBoardScreen.getScm().getBonusLayer());

        // Delaying the paths by 0.3 seconds lets the star rotation play before the crystal and
        // particles set off toward the mana target.
        MainBoardScreen.getInstanceEngine().registerUpdateHandler(new TimerHandler(0.3f, new ITimerCallback() {
            @Override
            public void onTimePassed(TimerHandler pTimerHandler) {
                ParticleUtil.makeCrystalPath(1.5f, fromX, fromY, ManaAndPointsController.MANA_TARGET_X, ManaAndPointsController.MANA_TARGET_Y);
                ParticleUtil.makeParticlePath(fromX, fromY, ManaAndPointsController.MANA_TARGET_X, ManaAndPointsController.MANA_TARGET_Y, ResourceManager.getInstance().getParticleRegion());
            }
        }));
    }

    @Override
    public boolean producesMana() {
        return true;
    }


    @Override
    protected void performDissolveAction(int col, int row) {
        // Clearing the flag before running the default action means it applies to one dissolve
        // only, and later dissolves fall back to the crystal action.
        if (isUseDefaultDissolveAction()) {
            setUseDefaultDissolveAction(false);
            getDefaultDissolveAction(col, row).run();
        } else {
            getCrystalDissolveAction(col, row).run();
        }
    }

    @Override
    public AnimatedSprite.IAnimationListener getAnimationListener(final int totalFrames) {
        return new AnimatedSprite.IAnimationListener() {
            // Each listener keeps its own sign, 1 or -1, for the bob offset, so every tile created
            // here flips its direction on its own.
            int direction = 1;

            @Override
            public void onAnimationStarted(final AnimatedSprite pAnimatedSprite, final int pInitialLoopCount) {
            }

            @Override
            public void onAnimationFrameChanged(final AnimatedSprite pAnimatedSprite, final int pOldFrameIndex, final int pNewFrameIndex) {
                // A lower frame index than the last one means the animation has wrapped, so the
                // bob flips to the other side.
                if (pNewFrameIndex < pOldFrameIndex) {
                    direction *= -1;
                }

                // bob the tile up or down, strongest in the middle of the animation
                final float approachPercentToMiddle = 1f - Math.abs(totalFrames / 2f - pNewFrameIndex) / (totalFrames / 2f);
                // A moving tile is left alone, and a dragged one is pinned to its container's
                // height without any offset.
                if (!isInMovement()) {
                    if (!isInDrag()) {
                        getTile().setY(getTileAboveContainer().getY() + 10f * approachPercentToMiddle * direction);
                    } else {
                        getTile().setY(getTileAboveContainer().getY());
                    }
                }
            }

            @Override
            public void onAnimationLoopFinished(final AnimatedSprite pAnimatedSprite, final int pRemainingLoopCount, final int pInitialLoopCount) {
            }

            @Override
            public void onAnimationFinished(final AnimatedSprite pAnimatedSprite) {
            }
        };
    }

    @Override
    public void restartAnimation() {
        // The animation restarts at 50 ms per frame, and the listener's frame count is taken from
        // the sprite's tiled texture region.
        LOG.i("restart animation called");
        ((AnimatedSprite) getLsSprite()).animate(50, getAnimationListener(((AnimatedSprite) getLsSprite()).getTiledTextureRegion().getTileCount()));
    }

    public abstract int getManaAmountForMatch();


}
