/*
 * A crystal tile worth more mana. On a match it plays a star effect at the tile and launches three
 * pooled crystal sprites from a point offset from the tile. Each sprite hops to its own spot,
 * sparkles, sends a crystal path and a particle path toward the mana target, and is returned to
 * TilesPool.
 */
package org.lorlaza.jewelroad.entity;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.modifier.IModifier;
import org.lorlaza.jewelroad.effects.MoveSmoothModifier;
import org.lorlaza.jewelroad.entity.effect.ParticleUtil;
import org.lorlaza.jewelroad.entity.pool.TilesPool;
import org.lorlaza.jewelroad.logic.controller.player.ManaAndPointsController;
import org.lorlaza.jewelroad.resources.ResourceManager;
import org.lorlaza.jewelroad.screens.MainBoardScreen;

/**
 * Inherits tile creation from CrystalTileSprite and changes only the mana amount and the match
 * effect.
 */
public class BigCrystalTileSprite extends CrystalTileSprite{

	public BigCrystalTileSprite(int col, int row,
			ITiledTextureRegion cristalBigRegion,
			VertexBufferObjectManager vertexBufferObjectManager) {
		super(col, row, cristalBigRegion, vertexBufferObjectManager);

	}

	@Override
	public int getManaAmountForMatch() {
		// Three times the 3 that CrystalTileSprite returns.
		return 9;
	}

	@Override
	public void performMatchAdditionalActions(int col, int row) {

		// The launch point is offset by +60 in X and -140 in Y from the tile's position.
		float fromX = getTile().getX()+60;
		float fromY = getTile().getY()-140;

        ParticleUtil.showStarRotationEffect(0.5f, TileSpriteUtil.getTileCenterX(getTile().getX()), TileSpriteUtil.getTileCenterY(getTile().getY())+10, effectContainer);

		// For i = 0, 1, 2, jumpX is fromX-50, fromX and fromX+50, and jumpY is fromY+60, fromY+120
		// and fromY+60. With fromX 160 and fromY 0, the targets are (110,60), (160,120) and
		// (210,60).
		for (int i = 0; i < 3; i++) {

			final Sprite crystal = TilesPool.getEntityForTexture(ResourceManager.getInstance().getMagicTileTextureRegion());
			final float jumpY = fromY + (i == 1 ? 120 : 60);
			final float jumpX = fromX -50 + i * 25 * 2;

			MainBoardScreen.getScm().getBonusLayer().attachChild(crystal);

			// Each crystal is delayed 0.1 s more than the one before, moves with an eased 0.5 s
			// motion, then pauses 0.2 s. The pause's start triggers the sparkle and its end sends
			// the mana paths and recycles the sprite.
			crystal.registerEntityModifier(new SequenceEntityModifier(
					new DelayModifier(0.1f * i), new MoveSmoothModifier(0.5f,
					fromX, fromY, jumpX, jumpY), new DelayModifier(0.2f, new IEntityModifier.IEntityModifierListener() {

				@Override
				public void onModifierStarted(
						IModifier<IEntity> pModifier, IEntity pItem) {

                    ParticleUtil.showStarRotationEffect(0.6f, 0.5f, jumpX, jumpY,
                            MainBoardScreen.getScm().getBonusLayer());


				}
				
				@Override
				public void onModifierFinished(IModifier<IEntity> pModifier,
						IEntity pItem) {

					ParticleUtil.makeCrystalPath(0.75f, jumpX, jumpY, ManaAndPointsController.MANA_TARGET_X,
							ManaAndPointsController.MANA_TARGET_Y);

                    ParticleUtil.makeParticlePath(jumpX, jumpY, ManaAndPointsController.MANA_TARGET_X,
                            ManaAndPointsController.MANA_TARGET_Y, ResourceManager.getInstance().getParticleRegion());
					
					// The sprite is pushed back to TilesPool and detached on the update thread,
					// outside the modifier callback that is still running.
					MainBoardScreen.getInstanceEngine()
                            .runOnUpdateThread(new Runnable() {
                                @Override
                                public void run() {
                                    TilesPool.pushEntityToStack(crystal);
                                    crystal.detachSelf();
                                }
                            });
				}
			}) ));

			}

	}

}
