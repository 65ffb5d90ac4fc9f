/*
 * Keeps a mana value clamped to 0..100 and a running point total, and draws both on the main
 * board: a filled mana gauge, a red warning background, shine particles, a moves-left counter and
 * a gold points text. subtractMana redraws the gauge at once. addMana only builds up an amount to
 * show; fireCollectedManaSymbol later turns that amount into rising mana symbols, and their timers
 * redraw the gauge through updateManaVisual. updateManaVisual builds the gauge sprites on its
 * first call, derives the turns left from the mana, animates the fill toward the new level and
 * rebuilds the particles. setVertexBufferObjectManager and setBonusLayer must be called before
 * initEmptyManaAndSkills, because its first redraw uses both and creates the particle list that
 * later redraws need.
 */
package org.lorlaza.jewelroad.logic.controller.player;

import com.google.android.gms.games.Games;

import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.ParallelEntityModifier;
import org.andengine.entity.modifier.ScaleAtModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.sprite.TiledSprite;
import org.andengine.entity.text.Text;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.math.MathUtils;
import org.andengine.util.modifier.IModifier;
import org.lorlaza.jewelroad.R;
import org.lorlaza.jewelroad.constants.IConstants;
import org.lorlaza.jewelroad.effects.SymbolAnimationUtil;
import org.lorlaza.jewelroad.entity.effect.ParticleUtil;
import org.lorlaza.jewelroad.entity.pool.TilesPool;
import org.lorlaza.jewelroad.entity.sprite.ScaledTiledSprite;
import org.lorlaza.jewelroad.resources.ResourceManager;
import org.lorlaza.jewelroad.screens.MainBoardScreen;
import org.lorlaza.jewelroad.sound.GameSound;
import org.lorlaza.jewelroad.util.Logger;
import org.lorlaza.jewelroad.util.SpriteUtil;

public class ManaAndPointsController implements IConstants {

	private static Logger LOG = new Logger(ManaAndPointsController.class);
	/**
	 * Pooled sprites now shown as shine; refreshManaShine hands every one back to TilesPool before
	 * it makes a new set.
	 */
	private List<Entity> manaShineParticles;
	
	private float currentManaAmount;
	private TiledSprite filledMana;
	private Sprite manaRedBg;
	private Entity manaShine;
	private Entity bonusLayer;
	private TiledSprite movesLeftText = null;
	private TiledSprite movesLeftNumber = null;

	private Text pointsText = null;
	private int currentPoints = 0;
	private int pointsToAdd = 0;
	/**
	 * Last turn count derived from mana; the counter sprites change only when a new count differs
	 * from it. oldAvailableTurns exists only for the log line.
	 */
	private int availableTurns = 0;
	private int oldAvailableTurns = 0;
	/**
	 * Mana added since the last fire, counted even when addMana clamps; fireCollectedManaSymbol
	 * turns it into turns and resets it to zero.
	 */
	private int amountToFireManaSymbol = 0;
	
	private static ManaAndPointsController instance;
	
	/**
	 * Returns the most recently constructed controller, or null before any has been constructed.
	 */
	public static ManaAndPointsController getInstance(){
		return instance;
	}
	
	public ManaAndPointsController(){
		ManaAndPointsController.instance = this;
		pointsText = new Text(820, 70, ResourceManager.getInstance().getFontTrebuchetBoldGold(), String.valueOf(currentPoints), vertexBufferObjectManager);
		MainBoardScreen.getScm().getTestLayer().attachChild(pointsText);
	}
	
	private static int MANA_START_Y = 40;
	private static float MANA_START_X = 40;
	public static float MANA_TARGET_X = 100;
	public static float MANA_TARGET_Y = 100; 
	
	/**
	 * End point of the coin particle path that addPoints starts at the scoring spot.
	 */
	public static float POINTS_TARGET_X = 860;
	public static float POINTS_TARGET_Y = 100; 
	
	private VertexBufferObjectManager vertexBufferObjectManager;
	
	public void initEmptyManaAndSkills(){
		// Half mana gives 17 turns: (int)(49 / 3f) + 1 = 17.
		currentManaAmount = 50; 
		manaShineParticles = new LinkedList<Entity>();
		updateManaVisual();
	}

	public void setBonusLayer(Entity pBonusLayer){
		this.bonusLayer = pBonusLayer;
	}
	
	/**
	 * Returns true when mana ends at or below zero. An already empty gauge returns true without a
	 * redraw. Example: 10 minus 15 clamps to 0 and returns true.
	 */
	public synchronized boolean subtractMana(int amount){
		float oldMana = currentManaAmount;
		if (currentManaAmount <= 0){
			return true;
		}
		if (currentManaAmount - amount <= 0){
			currentManaAmount = 0;
		} else {
			currentManaAmount -= amount;
		}
		LOG.printCallerStr("mbg subtract mana "+oldMana+"->"+currentManaAmount, 3);
		updateManaVisual();
		if (currentManaAmount <= 0){
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Once mana is at 100, later calls return early and the amount is not counted for firing. No
	 * redraw happens here; the gauge catches up when the fired symbols land. Example: 95 plus 10
	 * leaves 100 mana but adds 10 to the fire amount.
	 */
	public synchronized void addMana(int amount){
		float oldMana = currentManaAmount;
		if (currentManaAmount >= 100){
			return;
		}	
		currentManaAmount +=amount;
		
		if (currentManaAmount >= 100){
			currentManaAmount = 100;
			// A failed achievement unlock is only logged, so the mana change still stands.
			try {
				Games.Achievements.unlock(MainBoardScreen.getInstance().getGameHelper().getApiClient(), MainBoardScreen.getInstance().getResources().getString(R.string.achievement_sparkling_mana));
	        }
	        catch (Exception e) {
	        	LOG.e("Something went wrong when trying to unlock achievement",e);
	        }	
		}
		amountToFireManaSymbol += amount;
		LOG.printCallerStr("mbg add mana "+oldMana+"->"+currentManaAmount+"toFire="+amountToFireManaSymbol, 3);
	}
	/**
	 * A pTurnsAdded of 0 means the turns are derived from the collected mana; nonzero values come
	 * from the recursive calls below.
	 */
	public synchronized void fireCollectedManaSymbol(int pTurnsAdded){
		int turnsAdded = pTurnsAdded;
		if (pTurnsAdded==0){
			if (amountToFireManaSymbol <= 0){
				return;
			}
			// One turn for every 3 mana, rounded up: 7 mana gives (int)(6 / 3f) + 1 = 3.
			turnsAdded = (int) ( (amountToFireManaSymbol-1) / 3f) +1;
			
		}
		// The reset comes before any recursion, so a recursive call with 0 meets an empty amount
		// and returns.
		amountToFireManaSymbol = 0;
		LOG.printCallerStr("mbg fire amount= "+amountToFireManaSymbol+" turnsAdded="+turnsAdded, 3);
		
		if (turnsAdded > 0) {
			final TiledSprite manaSymbol = TilesPool.getEntityForTiledTexture(ResourceManager.getInstance().getManaSymbolRegion());
			int tileIndex = 0;
			// Tiles 0 to 3 stand for 1 to 4 turns. Larger counts use tile 4, 5 or 6 and recurse on
			// what remains after subtracting 5, 10 or 15. Example: 12 turns shows tile 5 and
			// recurses with 2, which shows tile 1.
			if (turnsAdded == 1){
				tileIndex = 0;
			} else if (turnsAdded == 2){
				tileIndex = 1;
			} else if (turnsAdded == 3){
				tileIndex = 2;
			} else if (turnsAdded == 4){
				tileIndex = 3;
			} else if (turnsAdded < 10){
				tileIndex = 4;
				fireCollectedManaSymbol(turnsAdded-5);
			} else if (turnsAdded < 15){
				tileIndex = 5;
				fireCollectedManaSymbol(turnsAdded-10);
			} else {
				tileIndex = 6;
				fireCollectedManaSymbol(turnsAdded-15);
			}
			manaSymbol.setCurrentTileIndex(tileIndex);
			// After a randomised delay of at least 1.125 s, the symbol rises from x = (random(20)
			// + 50) * 2, y = 140. The gauge is redrawn at that moment, so the fill grows as the
			// symbols appear.
			MainBoardScreen.getInstanceEngine().registerUpdateHandler(new TimerHandler(1.125f + MathUtils.random(10)*0.05f, new ITimerCallback(){
				
				@Override
				public void onTimePassed(TimerHandler pTimerHandler) {
					SymbolAnimationUtil.moveSymbolUp((MathUtils.random(20)+50)*2, 140, manaSymbol);
					updateManaVisual();
				}
			}));
		}
	}
	
	/**
	 * The points total grows by pPointsRound unchanged. The multiplier only picks an x2 symbol (2)
	 * or an x3 symbol (3 or more). pointsToAdd is only stored here.
	 */
	public void addPoints(int pPointsRound, int pScoreBonusMultiplier, float pFromX, float pFromY) {
		currentPoints += pPointsRound;
		pointsToAdd = pPointsRound;
		if (pScoreBonusMultiplier == 2){
			Entity multiplierSymbol = TilesPool.getEntityForTexture(ResourceManager.getInstance().getSymbolX2());
			SymbolAnimationUtil.moveSymbolUp(pFromX, pFromY, multiplierSymbol);
		} else if (pScoreBonusMultiplier >=  3) {
			Entity multiplierSymbol = TilesPool.getEntityForTexture(ResourceManager.getInstance().getSymbolX3());
			SymbolAnimationUtil.moveSymbolUp(pFromX, pFromY, multiplierSymbol);
		} 
		ParticleUtil.makeCoinPath(pFromX, pFromY, POINTS_TARGET_X, POINTS_TARGET_Y, 3, MainBoardScreen.getScm().getBonusLayer());
		// The text is rebuilt rather than edited: the old one is detached, and the new one pulses
		// from scale 1 to 2 and back over 0.4 s.
		if (pointsText != null){
			pointsText.detachSelf();
		}
		pointsText = new Text(820, 70, ResourceManager.getInstance().getFontTrebuchetBoldGold(), String.valueOf(currentPoints), vertexBufferObjectManager);
		MainBoardScreen.getScm().getTestLayer().attachChild(pointsText);
		pointsText.registerEntityModifier(new SequenceEntityModifier(new ScaleModifier(0.2f, 1f, 2f), new ScaleModifier(0.2f, 2f, 1f)));
	}
	
	public synchronized void updateManaVisual(){
		// Clears any blinking on the gauge before a new fill animation is set up.
		stopWarningAnimation();
		float filledManaPercentage = currentManaAmount / 100f;

		int filledManaProcent;
		// First call only. The tile index is the fill percentage minus 1, so 50 mana shows tile 49
		// and a negative index hides the gauge. The red background, shine holder and gauge are
		// attached in that order, so the gauge is drawn above the shine and the shine above the
		// red background.
		if (filledMana == null) {
			filledMana = new ScaledTiledSprite(MANA_START_X, MANA_START_Y, ResourceManager
					.getInstance().getManaFillingRegion(), vertexBufferObjectManager);
			filledMana.setAnchorCenter(0, 0);
			filledMana.setAlpha(0.5f);
			filledManaProcent = (int) (100f * filledManaPercentage) - 1;

			if (filledManaProcent < 0) {
				filledMana.setVisible(false);
			} else {
				filledMana.setVisible(true);
				filledMana.setCurrentTileIndex(filledManaProcent);
			}
			manaRedBg = TilesPool.getEntityForTexture(
					ResourceManager.getInstance().getManaRedBg(), vertexBufferObjectManager);
			manaRedBg.setAnchorCenter(0, 0);
			manaRedBg.setPosition(0, 0);
			MainBoardScreen.getScm().getBgLayer().attachChild(manaRedBg);
			manaRedBg.setAlpha(0.0f);

			manaShine = new Entity();
			MainBoardScreen.getScm().getBgLayer().attachChild(manaShine);
			MainBoardScreen.getScm().getBgLayer().attachChild(filledMana);
		}

		// Both counters use the same tiled region at the same spot; alpha decides which one shows.
		if (movesLeftText == null) {
			movesLeftText = TilesPool.getEntityForTiledTexture(ResourceManager.getInstance()
					.getMovesLeftNumbers());
			movesLeftText.setPosition(84, 96);
			movesLeftText.setAnchorCenter(0, 0);
			bonusLayer.attachChild(movesLeftText);
		}

		if (movesLeftNumber == null) {
			movesLeftNumber = TilesPool.getEntityForTiledTexture(ResourceManager.getInstance()
					.getMovesLeftNumbers());
			movesLeftNumber.setPosition(84, 96);
			movesLeftNumber.setAnchorCenter(0, 0);
			bonusLayer.attachChild(movesLeftNumber);
		}
		try {
			oldAvailableTurns = availableTurns;
			// Turns are mana divided by 3, rounded up: 100 mana gives (int)(99 / 3f) + 1 = 34, and
			// 4 mana gives 2.
			int newAvailableTurns =  (int) ( (int)(currentManaAmount-1) / 3f) +1;
			LOG.printCallerStr("mbg updateVisual, turns  "+oldAvailableTurns+"->"+newAvailableTurns+" mana= "+currentManaAmount, 3);
			if (newAvailableTurns != availableTurns) {
				availableTurns = newAvailableTurns;
				LOG.i("availableTurns = " + availableTurns);
				movesLeftText.clearEntityModifiers();
				// Above 5 turns the plain number shows tile turns minus 1 at 0.8 alpha. From 1 to
				// 5 turns the text counter pulses in scale and alpha, and a tic-tac sound plays
				// after each pulse. Each half-pulse lasts 0.15 + 0.07 * turns seconds, so 3 turns
				// gives 0.36 s.
				if (availableTurns > 5) {
					movesLeftText.setAlpha(0.0f);
					movesLeftNumber.setAlpha(0.8f);
					movesLeftNumber.setCurrentTileIndex(availableTurns - 1);
				} else if (availableTurns <= 0) {
					manaRedBg.setAlpha(1.0f);
					movesLeftText.setAlpha(0f);
					movesLeftNumber.setAlpha(0f);
				} else {
					movesLeftText.setCurrentTileIndex(availableTurns - 1);
					manaRedBg.setAlpha(1.0f);
					movesLeftText.setAlpha(1.0f);
					movesLeftNumber.setAlpha(0f);
					movesLeftText
							.registerEntityModifier(new LoopEntityModifier(
									new ParallelEntityModifier(
											new SequenceEntityModifier(new ScaleAtModifier(
													0.15f + 0.07f * availableTurns, 1.0f,
													1.1f, 0.5f, 0.5f), new ScaleAtModifier(0.15f
													+ 0.07f * availableTurns, 1.1f, 1.0f,
													0.5f, 0.5f,
													new IEntityModifier.IEntityModifierListener() {

														@Override
														public void onModifierStarted(
																IModifier<IEntity> pModifier,
																IEntity pItem) {
														}

														@Override
														public void onModifierFinished(
																IModifier<IEntity> pModifier,
																IEntity pItem) {
															GameSound.getCurrentInstance()
																	.playTicTacSound();
														}
													})),
											new SequenceEntityModifier(new AlphaModifier(0.15f
													+ 0.07f * availableTurns, 0.7f, 1.0f),
													new AlphaModifier(0.15f + 0.07f
															* availableTurns, 1.0f, 0.7f)))));
				}
			}
		} catch (Exception e) {
			LOG.e("text exception", e);
		}

		filledMana.clearEntityModifiers();
		filledMana.setAlpha(0.5f);

		// The fill target is computed the same way as on first build.
		filledManaProcent = (int) (100f * filledManaPercentage) - 1;
		final int targetManaTileIndex = filledManaProcent;
		final int currentManaTileIndex = filledMana.getCurrentTileIndex();
		// Over a 0.5 s delay, onManagedUpdate moves the tile index linearly from the current tile
		// to the target. Example: going from tile 39 to tile 59, the gauge shows tile 49 at 0.25
		// s. At the start, the red background fades out above 5 turns; from 1 to 5 turns it fades
		// in and the gauge begins to blink.
		filledMana.registerEntityModifier(new SequenceEntityModifier(new DelayModifier(0.5f, new IEntityModifier.IEntityModifierListener() {
			@Override
			public void onModifierStarted(IModifier<IEntity> modifier, IEntity item) {
				if (targetManaTileIndex < 0){
					filledMana.setVisible(false);
				} else {
					filledMana.setVisible(true);
				}
				if (availableTurns > 5){
					SpriteUtil.revealEntityAndChildren(0.5f, manaRedBg.getAlpha(), 0.0f, manaRedBg, null, true);
				} else if (availableTurns <= 5 && availableTurns > 0){
					filledMana.registerEntityModifier(getManaBlinkingModifier());
					SpriteUtil.revealEntityAndChildren(0.5f, manaRedBg.getAlpha(), 1.0f, manaRedBg, null, true);
				}
			}

			@Override
			public void onModifierFinished(IModifier<IEntity> modifier, IEntity item) {
			}
		}) {
			protected void onManagedUpdate(float pSecondsElapsed, IEntity pItem) {
				super.onManagedUpdate(pSecondsElapsed, pItem);
				final float percentage = this.getSecondsElapsed() / this.getDuration();
				filledMana.setCurrentTileIndex((int)(currentManaTileIndex + (targetManaTileIndex - currentManaTileIndex)*percentage) );
			}
		}));

		refreshManaShine();
	}

	/**
	 * Particle count is mana / 10 + 3, so 0 mana gives 3 and 100 mana gives 13. Fewer may appear,
	 * because points that fail the circle test are skipped. Particles are the normal colour above
	 * 5 turns and red otherwise.
	 */
	private synchronized void refreshManaShine(){
		for (Entity p: manaShineParticles){
			p.clearEntityModifiers();
			p.detachSelf();
			TilesPool.pushEntityToStack( ((Sprite)p) );
		}
		manaShineParticles.clear();
		int particlesCount = ( (int) currentManaAmount / 10) + 3 ;
		for (int i=0; i<particlesCount; i++){
			final float[] xy = generateParticleCoordinates();
			if (xy == null) {
				continue;
			}
			ITextureRegion particleRegion;
			if (availableTurns > 5){
				particleRegion = ResourceManager.getInstance().getParticleRegion();
			} else {
				particleRegion = ResourceManager.getInstance().getRedParticleRegion();
			}
			final Sprite particle = TilesPool.getEntityForTexture(particleRegion);
			manaShineParticles.add(particle);
			particle.setX( xy[0] );
			particle.setY( xy[1] );
			particle.setScale(0);
			particle.setAnchorCenter(0.5f, 0.5f);
			manaShine.attachChild(particle);
			// Each particle loops forever. It waits 1.0 to 3.99 s, grows from 0 to 1 in 0.5 s,
			// shrinks back in 0.5 s, and then moves to a new spot.
			particle.registerEntityModifier(new LoopEntityModifier(new SequenceEntityModifier(new DelayModifier(1.0f + new Random().nextInt(300)/100f), new ScaleAtModifier(0.5f, 0.0f, 1.0f, 0.5f, 0.5f), new ScaleAtModifier(0.5f,1.0f, 0.0f, 0.5f, 0.5f, new IEntityModifier.IEntityModifierListener() {

				@Override
				public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
				}

				@Override
				public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
					// Move the particle to a new spot for the next loop
					float[] xy = generateParticleCoordinates();
					if (xy != null) {
						particle.setX(xy[0]);
						particle.setY(xy[1]);
					} 
				}
			}))));
		} 
	}
	/**
	 * x is fixed at (nextInt(100) + 20) * 2, which gives 40..238. y is 40 + 1.6 * k for k from 0
	 * to the mana amount, so higher mana reaches higher points. A point is kept if it lies within
	 * 100 of (140, 140). y is tried up to 101 times, and null is returned if no try fits. Example:
	 * at x = 140, every possible y from 40 to 200 fits.
	 */
	private float[] generateParticleCoordinates(){
		final float[] result = new float[2];
		final float imprecisedCircleCenterX = 140;
		final float imprecisedCircleCenterY = 40+100;// 140
		int attemptsCount = 0;
		result[0] = (new Random().nextInt(100)+20) * 2;
		double distance;
		// Only the y coordinate is retried until the point lies within the circle
		do {
			result[1] = 2 * (20 + new Random().nextInt( (int) currentManaAmount+1)*0.8f);
			distance = Math.sqrt(Math.pow((result[0]-imprecisedCircleCenterX),2) + Math.pow((result[1]-imprecisedCircleCenterY), 2));
			if (distance <= 100){
				break;
			}
		} while (attemptsCount++ < 100);
		if (distance > 100){
			return null;
		}
		return result;
	}
	
	private IEntityModifier getManaBlinkingModifier() {
		// Loops the gauge alpha from 0.8 down to 0.5 and back, one second per cycle.
		return new LoopEntityModifier(new SequenceEntityModifier(new AlphaModifier(0.5f, 0.8f, 0.5f), new AlphaModifier(0.5f, 0.5f,  0.8f))); 
	}

	/**
	 * Sets full alpha and removes both blinking and the fill animation; updateManaVisual then
	 * lowers alpha to 0.5 again.
	 */
	public void stopWarningAnimation() {
		if (filledMana != null){
			filledMana.setAlpha(1.0f);
			filledMana.clearEntityModifiers();
		}
	}
	
	
	public void setVertexBufferObjectManager(VertexBufferObjectManager vboManager) {
		this.vertexBufferObjectManager = vboManager;
	}

	public float getCurrentManaAmount() {
		return currentManaAmount;
	}

	/**
	 * Ends the counter pulse and the tic-tac sounds tied to it, but leaves the counter's alpha
	 * unchanged.
	 */
	public void stopBlinking() {
		if (this.movesLeftText != null){
			this.movesLeftText.clearEntityModifiers();
		}
	}

	
	/**
	 * Small amounts map to fixed tiers: 3 gives 5 and 45 gives 50. Larger ones are rounded down:
	 * 87 gives 80, 456 gives 400 and 2345 gives 2000.
	 */
	public static int getRoundedMoneyAward(int amount){
		
		if (amount <= 0){
			return 0;
		} 
		if (amount < 7  ){ 
			return 5;
		} 
		if (amount < 15){
			return 10;
		}
		if (amount < 40){
			return 25;
		}
		if (amount < 60){
			return 50;
		}
		if (amount <= 100){
			return amount / 10 * 10;
		}
		if (amount <= 1000){ 
			return amount / 100 * 100;
		}
		return amount / 1000 * 1000;
		
	}
}
