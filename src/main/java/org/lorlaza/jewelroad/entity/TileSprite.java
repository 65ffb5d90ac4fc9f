/*
 * Represents one board tile as three scene entities: a ground container holding the landscape
 * sprite, an above container for overlays such as the imp, the fire and the reveal crystal, and an
 * effect container. Callers place the tile with setMapPosition or setScreenPosition and hang it
 * into the board's ground and above layers through an attach method. From there chained entity
 * modifiers drive it through reveal, movement, match and destroy animations. A match runs
 * performMatchAction: extra actions, then a particle effect or a one-shot replacement, then a
 * dissolve that hands the tile to an after-match listener. Reveal completion is tracked in the
 * shared TileBoard.tilesToReveal collection, and when that empties the game cycle moves to CHECK.
 */
package org.lorlaza.jewelroad.entity;

import java.util.LinkedList;
import java.util.Random;

import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.MoveModifier;
import org.andengine.entity.modifier.MoveYModifier;
import org.andengine.entity.modifier.ParallelEntityModifier;
import org.andengine.entity.modifier.ScaleAtModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.modifier.IModifier;
import org.lorlaza.jewelroad.constants.GameCycleState;
import org.lorlaza.jewelroad.constants.IConstants;
import org.lorlaza.jewelroad.constants.LandscapeType;
import org.lorlaza.jewelroad.constants.TileState;
import org.lorlaza.jewelroad.effects.MoveSmoothModifier;
import org.lorlaza.jewelroad.entity.behaviour.AfterMatchEntityModifierListener;
import org.lorlaza.jewelroad.entity.effect.ParticleUtil;
import org.lorlaza.jewelroad.entity.pool.TilesPool;
import org.lorlaza.jewelroad.entity.sprite.ScaledAnimatedSprite;
import org.lorlaza.jewelroad.logic.TilesGameCycle;
import org.lorlaza.jewelroad.logic.controller.board.transform.TileBoardTransform;
import org.lorlaza.jewelroad.logic.controller.entity.HeroAnimationController;
import org.lorlaza.jewelroad.logic.controller.entity.TileBoard;
import org.lorlaza.jewelroad.profile.GameProfile;
import org.lorlaza.jewelroad.resources.ResourceManager;
import org.lorlaza.jewelroad.screens.MainBoardScreen;
import org.lorlaza.jewelroad.sound.GameSound;
import org.lorlaza.jewelroad.util.Logger;
import org.lorlaza.jewelroad.util.SQLiteHelper;

public class TileSprite implements IConstants {

	private static final Logger LOG = new Logger(TileSprite.class);

	LandscapeType mStyle;

	TileState mState;

	private boolean isInDrag;

	/**
	 * One-shot replacement for performMatchEffect; performMatchAction runs it once and then clears
	 * it, so the next match uses the default particle burst again.
	 */
	protected Runnable temporaryMatchEffect = null;

	/**
	 * Seconds to wait before the dissolve animation starts; each dissolve runnable reads it when
	 * it runs and resets it to zero, so a value applies to a single match only.
	 */
	protected float temporaryMatchDissappearDelay = 0.0f;

	Entity tileGroundContainer;

	Entity tileAboveContainer;

	Entity effectContainer;

	/**
	 * Layers the containers were last attached to; swapLayer detaches from these, so one of the
	 * attach methods must have run before it.
	 */
	private Entity groundLayer;
	private Entity aboveLayer;

	/**
	 * The landscape image, animated when the texture is tiled; the reveal, dissolve and destroy
	 * fades act on this sprite rather than on its container.
	 */
	private Sprite lsSprite;

	private AnimatedSprite enemyImp;

	private AnimatedSprite fireOnTile;

	private int currentCol;
	private int currentRow;

	private boolean enemyImpInAction;

	private boolean matchActionPerformed;

	private boolean isInMovement;

	private boolean useDefaultDissolveAction;

	/**
	 * Both containers start at the same screen point, derived from the grid cell scaled by
	 * 93.20388 per column and row, and measure 200 by 220 with a top-left anchor; the effect
	 * container starts empty at its origin and the state starts as NORMAL.
	 */
	public TileSprite(int col, int row, ITextureRegion mTileTextureRegion,
			VertexBufferObjectManager pVertexBufferObjectManager) {
		tileGroundContainer = createTileEntity(col, row, mTileTextureRegion, pVertexBufferObjectManager);
		tileAboveContainer = new Entity((int) TileBoardTransform.getSpriteAdjustedScreenCoords(TileBoardTransform.getScreenCoords(col* 93.20388f, row* 93.20388f))[0],
				(int) TileBoardTransform.getSpriteAdjustedScreenCoords(TileBoardTransform.getScreenCoords(col* 93.20388f, row* 93.20388f))[1],
				200.0f, 220.0f){
                        public  String  toString(){	return "entity:TileAboveContainer"; }
		};
		tileAboveContainer.setAnchorCenter(0, 1.0f);
		effectContainer = new Entity();
		mState = TileState.STATE_NORMAL;
	}

	/**
	 * A tiled texture becomes a looping sprite at 50 ms per frame with the listener from
	 * getAnimationListener; any other texture becomes a static CustomSprite. Either way the sprite
	 * is anchored bottom-left at the container's origin and kept in lsSprite.
	 */
	public Entity createTileEntity(final int col, final int row, ITextureRegion mTileTextureRegion, VertexBufferObjectManager pVertexBufferObjectManager) {

		final Entity entity = new Entity((int) TileBoardTransform.getSpriteAdjustedScreenCoords(TileBoardTransform.getScreenCoords(col * 93.20388f, row * 93.20388f))[0],
				(int) TileBoardTransform.getSpriteAdjustedScreenCoords(TileBoardTransform.getScreenCoords(col * 93.20388f, row * 93.20388f))[1],
				200.0f, 220.0f){
			public  String  toString(){	return "entity:TileGroundContainer:"+ TileSprite.this.getStyle().toString();}

		};
		entity.setAnchorCenter(0, 1f);

		if (mTileTextureRegion instanceof TiledTextureRegion) {
			AnimatedSprite anim = new ScaledAnimatedSprite(0, 0, (ITiledTextureRegion) mTileTextureRegion, pVertexBufferObjectManager);
			anim.setAnchorCenter(0, 0);
			anim.animate(50, getAnimationListener(((ITiledTextureRegion) mTileTextureRegion).getTileCount()));
			lsSprite = anim;
			entity.attachChild(lsSprite);
		} else {
			lsSprite = new CustomSprite(0, 0, mTileTextureRegion, pVertexBufferObjectManager);
			lsSprite.setPosition(0, 0);
			lsSprite.setAnchorCenter(0, 0);
			entity.attachChild(lsSprite);
		}

		return entity;
	}

	/**
	 * Moves both containers to the screen point of the given cell with the same transform as the
	 * constructor; the effect container and currentCol and currentRow are left unchanged.
	 */
	public void setMapPosition(int col, int row) {
		final float[] screenXY = TileBoardTransform.getSpriteAdjustedScreenCoords(TileBoardTransform.getScreenCoords(col * 93.20388f, row * 93.20388f));
		tileAboveContainer.setPosition(screenXY[0], screenXY[1]);
		tileGroundContainer.setPosition(screenXY[0], screenXY[1]);
	}

	public boolean producesMana() {
		return false;
	}

	public LandscapeType getStyle() {
		return mStyle;
	}

	public void setStyle(LandscapeType mStyle) {
		this.mStyle = mStyle;
	}

	public Entity getTile() {
		return tileGroundContainer;
	}

	public void setState(TileState state) {
		LOG.d("Setting tile to state = " + state);
		mState = state;
	}

	public TileState getState() {
		return mState;
	}

	public void setScreenPosition(float screeX, float screenY) {
		getTileGroundContainer().setPosition(screeX, screenY);
		getTileAboveContainer().setPosition(screeX, screenY);
	}

	/**
	 * Index 0 of the array is the ground layer and index 1 the above layer. Detaching first
	 * matters because AndEngine refuses to attach an entity that still has a parent.
	 */
	public void attachToLayer(Entity[] jwLayer) {
		detachFromLayer();
		// The effect container is attached before the tile, so it comes before the tile in the
		// layer's child order.
		jwLayer[0].attachChild(effectContainer);
		jwLayer[0].attachChild(getTile());
		jwLayer[1].attachChild(tileAboveContainer);
		groundLayer = jwLayer[0];
		aboveLayer = jwLayer[1];
	}

	/**
	 * Puts all three containers on one layer and records that layer as both ground and above
	 * layer, so a later swapLayer detaches them from there.
	 */
	public void attachToEffectLayer(Entity layer) {
		detachFromLayer();
		layer.attachChild(effectContainer);
		layer.attachChild(getTile());
		layer.attachChild(tileAboveContainer);
		groundLayer = layer;
		aboveLayer = layer;
	}

	/**
	 * Detaches from the recorded layers, then attaches to targetLayer with the same split and
	 * order as attachToLayer.
	 */
	public void swapLayer(Entity[] sourceLayer, Entity[] targetLayer) {
		groundLayer.detachChild(getTile());
		groundLayer.detachChild(effectContainer);
		aboveLayer.detachChild(tileAboveContainer);

		targetLayer[0].attachChild(effectContainer);
		targetLayer[0].attachChild(getTile());
		targetLayer[1].attachChild(tileAboveContainer);
		groundLayer = targetLayer[0];
		aboveLayer = targetLayer[1];

	}

	public void detachFromLayer() {
		
			getTileGroundContainer().detachSelf();
            getTileAboveContainer().detachSelf();

			effectContainer.detachSelf();

	}	
	

	/**
	 * Attaches the tile to its cell's board layers and fades the sprite in after a delay. At level
	 * start the delay is a random 0 to 99 steps, each 0.7 percent of the hero's run-in duration,
	 * so a 2 s run gives 0 to 1.386 s; otherwise it is the absolute value of 30 minus index times
	 * 0.02 s, so index 10 waits 0.4 s and index 30 none.
	 */
	public void attachAndReveal(final int col, final int row, int index, final boolean onLevelStart) {
		matchActionPerformed = false;
		groundLayer = MainBoardScreen.getScm().getJwLayer()[col][row][0];
		aboveLayer = MainBoardScreen.getScm().getJwLayer()[col][row][1];
		groundLayer.attachChild(effectContainer);
		groundLayer.attachChild(tileGroundContainer);
		aboveLayer.attachChild(tileAboveContainer);
		// Kept invisible until the delayed fade begins.
		lsSprite.setAlpha(0.0f);
		final float delay;
		if (onLevelStart) {
			final float delayStep = HeroAnimationController.getInstance().getHeroMovingToStartDuration() * 0.7f / 100f;
			delay = new Random().nextInt(100) * delayStep;
		} else {
			delay = Math.abs(30 - index) * 0.02f;
		}
		final TileSprite sprite = this;
		lsSprite.registerEntityModifier(new DelayModifier(delay, new IEntityModifier.IEntityModifierListener() {

			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
				// Each tile revealed at level start schedules a main-loop music start 1 s after
				// its delay begins, only when a sound instance exists and music is enabled in the
				// profile.
				if (onLevelStart) {
					MainBoardScreen.getScm().getMainScene().registerUpdateHandler(new TimerHandler(1.0f, new ITimerCallback() {

						@Override
						public void onTimePassed(final TimerHandler pTimerHandler) {
							if (GameSound.getCurrentInstance() != null && GameProfile.getSettingsPlayMusic(SQLiteHelper.getCurrentInstance()))
								GameSound.getCurrentInstance().playMainLoopSound();
						}
					}));
				}
			}

			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
				// The fade takes 0.5 s at level start and 0.25 s otherwise.
				lsSprite.registerEntityModifier(new AlphaModifier(onLevelStart ? 0.5f : 0.25f, 0.0f, 1.0f, new IEntityModifier.IEntityModifierListener() {

					@Override
					public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {

					}

					@Override
					public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
						sprite.setState(TileState.STATE_NORMAL);
						// The key is built with row before col; the last pending reveal to finish
						// moves the game cycle to CHECK, so board checks wait for every tile.
						TileBoard.tilesToReveal.remove(TileBoard.getKey(row, col));
						if (TileBoard.tilesToReveal.size() == 0) {
							TilesGameCycle.getInstance().setState(GameCycleState.CHECK);
						}
					}

				}));
			}

		}));

		// At level start a pooled magic-tile sprite sits invisibly on the above container; once
		// the hero's run-in duration has passed it is detached on the update thread and returned
		// to the pool with alpha reset to 1.
		if (onLevelStart) {

			final float boostDelay = HeroAnimationController.getInstance().getHeroMovingToStartDuration();
			final Sprite crystal = TilesPool.getEntityForTexture(ResourceManager.getInstance().getMagicTileTextureRegion());
			crystal.setAlpha(0.0f);
			crystal.setAnchorCenter(0, 0);
			tileAboveContainer.attachChild(crystal);
			crystal.registerEntityModifier(new DelayModifier(boostDelay, new IEntityModifier.IEntityModifierListener() {

				@Override
				public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
				}

				@Override
				public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
					MainBoardScreen.getInstanceEngine().runOnUpdateThread(new Runnable() {

						@Override
						public void run() {
							crystal.setAlpha(1.0f);
							crystal.detachSelf();
							TilesPool.pushEntityToStack(crystal);
						}
					});
				}
			}));
		} else {
			final float magicTileReleaseDelay = Math.abs(30.0f) * 0.03f;
		}
	}

	/**
	 * Slides both containers from their current position to newXY, then hops 0.01 s back to 99
	 * percent of the way and 0.01 s to the target again. The slide lasts 0.5 s plus 0.05 s per 100
	 * px of horizontal distance, so 200 px sideways takes 0.6 s; vertical distance does not
	 * lengthen it. Only the ground container's last step carries the listener.
	 */
	public void moveWithDelay(float delay, final float[] newXY, final IEntityModifier.IEntityModifierListener listener) {
		final float[] oldXY = new float[] { getTile().getX(), getTile().getY() };
		setInMovement(true);
		getTile().registerEntityModifier(new DelayModifier(0.0f, new IEntityModifier.IEntityModifierListener() {

			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
			}

			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
				// Forces the ground container fully opaque before the slide starts.
				pItem.setAlpha(1.0f);
				final float difX = Math.abs(newXY[0] - oldXY[0]) / 100.0f;
				final float jumpX = oldXY[0] + 0.99f * (newXY[0] - oldXY[0]);
				final float jumpY = oldXY[1] + 0.99f * (newXY[1] - oldXY[1]);
				tileGroundContainer.registerEntityModifier(new SequenceEntityModifier(new MoveSmoothModifier(0.5f + 0.05f * difX, oldXY[0], oldXY[1], newXY[0], newXY[1]),
						new MoveModifier(0.01f, newXY[0], newXY[1], jumpX, jumpY), new MoveModifier(0.01f, jumpX, jumpY, newXY[0], newXY[1], listener)));
				tileAboveContainer.registerEntityModifier(new SequenceEntityModifier(new MoveSmoothModifier(0.5f + 0.05f * difX, oldXY[0], oldXY[1], newXY[0], newXY[1]),
						new MoveModifier(0.01f, newXY[0], newXY[1], jumpX, jumpY), new MoveModifier(0.01f, jumpX, jumpY, newXY[0], newXY[1])));
			}
		}));

	}

	public boolean isDragDropAllowed() {
		return true;
	}

	/**
	 * The order is fixed: the additional-actions hook (empty here), then either the one-shot
	 * effect or the particle burst, then the dissolve, which consumes
	 * temporaryMatchDissappearDelay.
	 */
	public final void performMatchAction(final int col, final int row) {
		performMatchAdditionalActions(col, row);
		if (temporaryMatchEffect == null) {
			performMatchEffect();
		} else {
			temporaryMatchEffect.run();
			temporaryMatchEffect = null;
		}
		performDissolveAction(col, row);
	}

	protected void performDissolveAction(final int col, final int row) {
		getDefaultDissolveAction(col, row).run();
	}

	/**
	 * After temporaryMatchDissappearDelay seconds the sprite fades out over 0.2 s, and an
	 * AfterMatchEntityModifierListener receives the cell key and this tile. The delay is read when
	 * run executes, not when the runnable is created.
	 */
	protected Runnable getDefaultDissolveAction(final int col, final int row) {
		return new Runnable() {

			@Override
			public void run() {
				getLsSprite().registerEntityModifier(new SequenceEntityModifier(new DelayModifier(temporaryMatchDissappearDelay), new AlphaModifier(0.2f, 1.0f, 0.0f, new AfterMatchEntityModifierListener(TileBoard.getKey(row, col),TileSprite.this))));
				temporaryMatchDissappearDelay = 0.0f;
			}

		};
	}

	/**
	 * Both containers wait the same delay, scale from 1 to 3 over 0.2 s and back to 1 over 0.1 s
	 * about their centre. Only the above container's sequence carries the after-match listener, so
	 * the finish is reported once.
	 */
	protected Runnable getCrystalDissolveAction(final int col, final int row) {
		return new Runnable() {

			@Override
			public void run() {
				getTileGroundContainer().registerEntityModifier(new SequenceEntityModifier(new DelayModifier(temporaryMatchDissappearDelay), new ScaleAtModifier(0.2f, 1.0f, 3.0f, 0.5f, 0.5f), new ScaleAtModifier(0.1f, 3.0f, 1.0f, 0.5f, 0.5f)));
				getTileAboveContainer().registerEntityModifier(
						new SequenceEntityModifier(new DelayModifier(temporaryMatchDissappearDelay), new ScaleAtModifier(0.2f, 1.0f, 3.0f, 0.5f, 0.5f), new ScaleAtModifier(0.1f, 3.0f, 1.0f, 0.5f,
								0.5f, new AfterMatchEntityModifierListener(TileBoard.getKey(row, col), TileSprite.this))));
				temporaryMatchDissappearDelay = 0.0f;
			}

		};
	}

	public void performMatchAdditionalActions(final int col, final int row) {
	}

	protected void performMatchEffect() {
		// The burst is centred on the tile through TileSpriteUtil, which offsets the container's
		// top-left position by half its 200 by 220 size.
		ParticleUtil.makeParticleCircleForTileMatch(TileSpriteUtil.getTileCenterX(getTile().getX()), TileSpriteUtil.getTileCenterY(getTile().getY()));
	}

	public int getCurrentCol() {
		return currentCol;
	}

	public void setCurrentCol(int currentCol) {
		this.currentCol = currentCol;
	}

	public int getCurrentRow() {
		return currentRow;
	}

	public void setCurrentRow(int currentRow) {
		this.currentRow = currentRow;
	}

	/**
	 * Tiles fly up 200 px and fade after a random 0 to 0.99 s wait. Each one joins spritesInAction
	 * when its animation is registered and leaves it when the fade ends; the callback runs when the
	 * list empties.
	 */
	public void doDestroy(final Runnable afterDestroyActionFinished, final LinkedList<TileSprite> spritesInAction) {
		// Without a sprite nothing animates: the containers are detached on the update thread, and
		// the callback runs at once only if the list is already empty.
		if (lsSprite != null) {
			final TileSprite sprite = this;
			// Listed before its animation is registered, so the list counts this tile until its
			// fade ends.
			spritesInAction.add(sprite);
			lsSprite.registerEntityModifier(new SequenceEntityModifier(new DelayModifier(0.01f * new Random().nextInt(100)), new ParallelEntityModifier(new MoveYModifier(0.3f, lsSprite
							.getY(), lsSprite.getY() - 200.0f),
							new AlphaModifier(0.3f, 1.0f, 0.0f, new IEntityModifier.IEntityModifierListener() {

								@Override
								public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
								}

								@Override
								public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
									spritesInAction.remove(sprite);
									// Detaching is posted to the update thread instead of being
									// done inside the modifier callback, which runs during the
									// scene update; the completion callback below may therefore
									// run before the detach happens.
									MainBoardScreen.getInstanceEngine().runOnUpdateThread(new Runnable() {

										@Override
										public void run() {
											sprite.getTileGroundContainer().detachSelf();
											sprite.getTileAboveContainer().detachSelf();
										}
									});

									if(spritesInAction.size()==0){
										afterDestroyActionFinished.run();
									}
								}

							}))));
		}else{
			final TileSprite sprite = this;
			MainBoardScreen.getInstanceEngine().runOnUpdateThread(new Runnable() {

				@Override
				public void run() {
					sprite.getTileGroundContainer().detachSelf();
					sprite.getTileAboveContainer().detachSelf();
				}
			});
			if(spritesInAction.size()==0){
				afterDestroyActionFinished.run();
			}
		}
	}

	public AnimatedSprite getEnemyImp() {
		return enemyImp;
	}

	public void enableEnemyImp() {
		// The imp animates at 50 ms per frame at offset 40, 80 from the above container's origin;
		// calling this again attaches another imp, and enemyImp keeps only the newest.
		AnimatedSprite enemyImpOnTile = new ScaledAnimatedSprite(40.0f, 80.0f, ResourceManager.getInstance().getEnemyImpRegion(), MainBoardScreen
				.getScm().getVertexBufferObjectManager());
		enemyImpOnTile.setAnchorCenter(0.0f, 0.0f);
		enemyImpOnTile.setAlpha(1.0f);
		enemyImpOnTile.animate(50);
		enemyImp = enemyImpOnTile;
		tileAboveContainer.attachChild(enemyImpOnTile);
	}

	public AnimatedSprite getFireOnTile() {
		return fireOnTile;
	}

	public void enableFireOnTile(float x, float y) {
		// The fire plays its nine frames in reverse at 50 ms each, looping. It stays invisible for
		// 0.5 s, then fades in over 0.2 s while its scale jumps from the preset 1.5 to 2, then
		// pulses up to 3 and back to 2 over 0.5 s about its centre.
		fireOnTile = new ScaledAnimatedSprite(80.0f, 120.0f, ResourceManager.getInstance().getFireOnTileRegion(), MainBoardScreen.getScm()
				.getVertexBufferObjectManager());
		fireOnTile.animate(new long[] { 50, 50, 50, 50, 50, 50, 50, 50, 50 }, new int[] { 8, 7, 6, 5, 4, 3, 2, 1, 0 }, true);
		fireOnTile.setAnchorCenter(0.0f, 0.0f);
		fireOnTile.setAlpha(0.0f);
		fireOnTile.setScale(1.5f);
		tileAboveContainer.attachChild(fireOnTile);
		fireOnTile.registerEntityModifier(new ParallelEntityModifier(new SequenceEntityModifier(new DelayModifier(0.5f), new AlphaModifier(0.2f, 0.0f, 1.0f), new DelayModifier(0.3f)),
						new SequenceEntityModifier(new DelayModifier(0.5f), new ScaleAtModifier(0.25f, 2.0f, 3.0f, 0.5f, 0.5f), new ScaleAtModifier(0.25f, 3.0f, 2.0f, 0.5f, 0.5f))));
	}

	/**
	 * Returns no listener here, so the animation started in createTileEntity runs without frame
	 * callbacks.
	 */
	public AnimatedSprite.IAnimationListener getAnimationListener(final int totalFrames) {
		return null;
	}

	public void setEnemyImp(AnimatedSprite enemyImp) {
		this.enemyImp = enemyImp;
	}

	public void setFireOnTile(AnimatedSprite fireOnTile) {
		this.fireOnTile = fireOnTile;
	}

	public Entity getTileGroundContainer() {
		return tileGroundContainer;
	}

	public Entity getTileAboveContainer() {
		return tileAboveContainer;
	}

	public Sprite getLsSprite() {
		return lsSprite;
	}

	public void setLsSprite(Sprite lsSprite) {
		this.lsSprite = lsSprite;
	}

	public boolean isMatchActionPerformed() {
		return matchActionPerformed;
	}

	public void setMatchActionPerformed(boolean matchActionPerformed) {
		this.matchActionPerformed = matchActionPerformed;
	}

	public void setEnemyImpInAction(boolean enemyImpInAction) {
		this.enemyImpInAction = enemyImpInAction;
	}

	public boolean isEnemyImpInAction() {
		return enemyImpInAction;
	}

	public void restartAnimation() {
	}

	public void setIsInDrag(boolean b) {
		isInDrag = b;
	}

	public boolean isInDrag() {
		return isInDrag;
	}

	public void setTemporaryMatchEffect(Runnable temporaryMatchEffect) {
		this.temporaryMatchEffect = temporaryMatchEffect;
	}

	public void setTemporaryMatchDissappearDelay(float temporaryMatchDissappearDelay) {
		this.temporaryMatchDissappearDelay = temporaryMatchDissappearDelay;
	}

	public boolean isInMovement() {
		return isInMovement;
	}

	public void setInMovement(boolean isInMovement) {
		this.isInMovement = isInMovement;
	}

	public void setUseDefaultDissolveAction(boolean useDefaultDissolveAction) {
		this.useDefaultDissolveAction = useDefaultDissolveAction;
	}

	public boolean isUseDefaultDissolveAction() {
		return useDefaultDissolveAction;
	}

	public Entity getEffectContainer() {
		return effectContainer;
	}
}
