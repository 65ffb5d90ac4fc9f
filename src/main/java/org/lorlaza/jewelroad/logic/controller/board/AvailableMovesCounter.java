/*
 * Counts the moves open to the player on the board and shows an animated hint for one of them.
 * checkAvailableMoves scans a fixed 10 by 10 grid and rebuilds the shared availableMoves list.
 * Each ability tile on a valid cell is one entry, and each swap with the right or lower neighbour
 * that makes a match is another. If the list is not empty, prepareHint picks one entry at random
 * and places two pooled arrow and shadow sprite pairs on the bonus layer over the tiles involved.
 * resetHints stops and hides those sprites, and prepareHint calls it before reusing them.
 */
package org.lorlaza.jewelroad.logic.controller.board;

import android.util.Log;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import org.andengine.entity.Entity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.MoveYModifier;
import org.andengine.entity.modifier.ScaleAtModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.sprite.Sprite;
import org.lorlaza.jewelroad.entity.AbilityTileSprite;
import org.lorlaza.jewelroad.entity.TileSprite;
import org.lorlaza.jewelroad.entity.TileSpriteUtil;
import org.lorlaza.jewelroad.entity.pool.TilesPool;
import org.lorlaza.jewelroad.logic.controller.entity.TileBoard;
import org.lorlaza.jewelroad.logic.layout.ScreenContentManager;
import org.lorlaza.jewelroad.resources.ResourceManager;
import org.lorlaza.jewelroad.screens.MainBoardScreen;
import org.lorlaza.jewelroad.util.Logger;
import org.lorlaza.jewelroad.util.TestUtil;

public class AvailableMovesCounter {

	private static final Logger LOG = new Logger(AvailableMovesCounter.class);
	/**
	 * Replaced on every scan and read afterwards by prepareHint; entries are either a single cell
	 * key or two cell keys joined by an underscore.
	 */
	private static List<String> availableMoves;
	/**
	 * The four hint sprites come from TilesPool and are always fetched, attached and returned
	 * together in prepareHint, so each arrow and its shadow are null or non-null at the same time.
	 */
	private static Sprite hintTile1 = null;
	private static Sprite hintTile1Shadow = null;
	private static Sprite hintTile2 = null;
	private static Sprite hintTile2Shadow = null;

	/**
	 * Counts all available moves to check the deadlock and to show hints
	 * 
	 * @return number of available moves
	 */
	public synchronized static int checkAvailableMoves() {
		// Timing is used only for the log line after the scan.
		long t1 = new Date().getTime();
		availableMoves = new LinkedList<String>();

		List<String> enemyKeys = new LinkedList<String>();

		// The outer index is the column and the inner one the row, while TileBoard.getKey takes
		// the row first.
		for (int i = 0; i < 10; i++) {
			for (int j = 0; j < 10; j++) {
				int col = i;
				int row = j;
				String curKey = TileBoard.getKey(row, col);
				// Only valid cells are read from the tile map. The getters below
				// assume a valid cell always maps to a tile.
				if (TileBoard.isCellValid(col, row)) {
					TileSprite sprite = TileBoard.getTileMap().get(
							TileBoard.getKey(row, col));
					// A mismatch between the map key and the tile's own coordinates is only
					// logged; the scan carries on.
					if (sprite.getCurrentCol() != col) {
						LOG.e("!!!!!!!!!!!!!! Current Col of tile does not match the key in the map!!! ");
					}
					if (sprite.getCurrentRow() != row) {
						LOG.e("!!!!!!!!!!!!!! Current Row of tile does not match the key in the map!!! ");
					}

					// An ability tile counts as a move by itself, so a board with one on a valid
					// cell always reports at least one move.
					if (sprite instanceof AbilityTileSprite) {
						availableMoves.add(curKey);
					}

				}

				// Enemy keys are collected only for the debug text below.
				if (TileBoard.isCellValid(col, row)
						&& TileBoard.getTileMap().get(curKey).getEnemyImp() != null) {
					enemyKeys.add(curKey);
				}

				// Testing only the right and lower neighbour of each cell covers every adjacent
				// pair once; on the last column or row the target index becomes 10, and
				// checkIsMoveEffective must reject that cell.
				col = i + 1;
				row = j;
				checkIsMoveEffective(i, j, col, row);
				col = i;
				row = j + 1;
				checkIsMoveEffective(i, j, col, row);
			}
		}

		// Debug overlay text only; the result does not depend on it.
		TestUtil.getInstance().updateText("Moves",
				availableMoves.size() + " " + availableMoves);
		TestUtil.getInstance().updateText("Enemy tile keys",
				"" + enemyKeys);
		
		TestUtil.getInstance().updateText("Scene children", "" + ScreenContentManager.getScreenContentManager().getMainScene().getChildCount());
		 
		LOG.i("loony Available moves: " + availableMoves);

		long t2 = new Date().getTime();
		LOG.i("Check available moves ms: " + (t2 - t1));

		// The hint is built only when there is a move, which also keeps the random pick in
		// prepareHint from running on an empty list.
		if (availableMoves.size() > 0) {
			prepareHint();
		}
		return availableMoves.size();
	}

	private static void prepareHint() {
		// Modifiers are cleared first so the old looping animations stop before the sprites go
		// back to the pool.
		resetHints();

		// Returning the previous sprites to the pool before fetching new ones keeps repeated scans
		// from stacking hint sprites on the bonus layer.
		if (hintTile1 != null) {
			hintTile1.detachSelf();
			TilesPool.pushEntityToStack(hintTile1);
		}
		if (hintTile2 != null) {
			hintTile2.detachSelf();
			TilesPool.pushEntityToStack(hintTile2);
		}
		if (hintTile1Shadow != null) {
			hintTile1Shadow.detachSelf();
			TilesPool.pushEntityToStack(hintTile1Shadow);
		}
		if (hintTile2Shadow != null) {
			hintTile2Shadow.detachSelf();
			TilesPool.pushEntityToStack(hintTile2Shadow);
		}
		hintTile1 = TilesPool.getEntityForTexture(ResourceManager
				.getInstance().getTipArrow());
		MainBoardScreen.getScm().getBonusLayer().attachChild(hintTile1);
		hintTile1.setVisible(false);

		hintTile1Shadow = TilesPool.getEntityForTexture(ResourceManager
				.getInstance().getTipShadow());
		MainBoardScreen.getScm().getBonusLayer().attachChild(hintTile1Shadow);
		hintTile1Shadow.setVisible(false);

		hintTile2 = TilesPool.getEntityForTexture(ResourceManager
				.getInstance().getTipArrow());
		MainBoardScreen.getScm().getBonusLayer().attachChild(hintTile2);
		hintTile2.setVisible(false);

		hintTile2Shadow = TilesPool.getEntityForTexture(ResourceManager
				.getInstance().getTipShadow());
		MainBoardScreen.getScm().getBonusLayer().attachChild(hintTile2Shadow);
		hintTile2Shadow.setVisible(false);

		// Alpha starts at zero so nothing shows until the modifier's first AlphaModifier fades the
		// sprite in.
		hintTile1.setAlpha(0);
		hintTile2.setAlpha(0);
		hintTile1Shadow.setAlpha(0);
		hintTile2Shadow.setAlpha(0);

		String rndKey = availableMoves.get(new Random()
				.nextInt(availableMoves.size()));
		String key1 = null;
		String key2 = null;
		Entity entity1 = null;
		Entity entity2 = null;

		// Swap keys are split at fixed positions, so each cell key must be exactly two characters:
		// "12_13" gives "12" and "13". A key without an underscore is an ability tile and gets
		// only the first arrow.
		if (rndKey.indexOf("_") >= 0) {
			key1 = rndKey.substring(0, 2);
			key2 = rndKey.substring(3, 5);
			Log.i("loony", "hint keys: " + rndKey + " " + key1 + " " + key2);
			entity1 = TileBoard.getTileMap().get(key1).getTile();
			entity2 = TileBoard.getTileMap().get(key2).getTile();
		} else {
			key1 = rndKey;
			Log.i("loony", "hint keys: " + rndKey + " " + key1 + " ");
			entity1 = TileBoard.getTileMap().get(key1).getTile();
		}

		hintTile1.setVisible(true);
		hintTile1Shadow.setVisible(true);
		// The first arrow's offset of 80 is passed into getTileCenterY, while its shadow sits on
		// the tile centre.
		hintTile1.setPosition(
				TileSpriteUtil.getTileCenterX(entity1.getX()),
				TileSpriteUtil.getTileCenterY(entity1.getY() + 80));
		hintTile1Shadow.setPosition(
				TileSpriteUtil.getTileCenterX(entity1.getX()),
				TileSpriteUtil.getTileCenterY(entity1.getY()));
		// The modifier is built from getY after setPosition, so the bobbing is relative to the
		// placed position.
		hintTile1.registerEntityModifier(getHintModifier(hintTile1.getY()));
		hintTile1Shadow.registerEntityModifier(getHintShadowModifier());

		if (entity2 != null) {
			hintTile2.setVisible(true);
			hintTile2Shadow.setVisible(true);
			// The second arrow's offset of 40 is added after centring, unlike the first arrow's.
			hintTile2.setPosition(
					TileSpriteUtil.getTileCenterX(entity2.getX()),
					TileSpriteUtil.getTileCenterY(entity2.getY()) + 40);
			hintTile2Shadow.setPosition(
					TileSpriteUtil.getTileCenterX(entity2.getX()),
					TileSpriteUtil.getTileCenterY(entity2.getY()));
			hintTile2.registerEntityModifier(getHintModifier(hintTile2.getY()));
			hintTile2Shadow
					.registerEntityModifier(getHintShadowModifier());
		}
	}

	/**
	 * Waits 5 seconds, then loops: fade in over 0.4 s, pulse the scale 0.8 to 1 and back three
	 * times around the sprite's centre (3.6 s), fade out over 0.4 s, then wait 5 s.
	 */
	private static IEntityModifier getHintShadowModifier() {
		return new SequenceEntityModifier(new DelayModifier(5),
				new LoopEntityModifier(new SequenceEntityModifier(
						new AlphaModifier(0.4f, 0, 1), new ScaleAtModifier(0.6f,
								0.8f, 1, 0.5f, 0.5f), new ScaleAtModifier(0.6f,
								1f, 0.8f, 0.5f, 0.5f), new ScaleAtModifier(0.6f,
								0.8f, 1, 0.5f, 0.5f), new ScaleAtModifier(0.6f,
								1f, 0.8f, 0.5f, 0.5f), new ScaleAtModifier(0.6f,
										0.8f, 1, 0.5f, 0.5f), new ScaleAtModifier(0.6f,
												1f, 0.8f, 0.5f, 0.5f), new AlphaModifier(0.4f, 1, 0),new DelayModifier(5)
						
						
						)));
	}

	/**
	 * Same timing as the shadow, but the arrow moves by -10 on Y and back three times, so one loop
	 * lasts 0.4 + 6 × 0.6 + 0.4 + 5 = 9.4 seconds.
	 */
	private static IEntityModifier getHintModifier(float startY) {
		return new SequenceEntityModifier(new DelayModifier(5),
				new LoopEntityModifier(new SequenceEntityModifier(
						new AlphaModifier(0.4f, 0, 1), new MoveYModifier(0.6f,
								startY, startY + -10), new MoveYModifier(0.6f,
								startY + -10, startY), new MoveYModifier(0.6f,
								startY, startY + -10),
								new MoveYModifier(0.6f,
										startY + -10, startY), new MoveYModifier(0.6f,
												startY, startY + -10),
												new MoveYModifier(0.6f,
														startY + -10, startY), new AlphaModifier(0.4f, 1, 0),new DelayModifier(5)
						)));
	}

	/**
	 * Only stops and hides the sprites; they stay attached and keep their pool ownership until the
	 * next prepareHint.
	 */
	public static void resetHints() {
		if (hintTile1 != null) {
			hintTile1.clearEntityModifiers();
			hintTile1.setVisible(false);
			hintTile1Shadow.clearEntityModifiers();
			hintTile1Shadow.setVisible(false);
		}

		if (hintTile2 != null) {
			hintTile2.clearEntityModifiers();
			hintTile2.setVisible(false);
			hintTile2Shadow.clearEntityModifiers();
			hintTile2Shadow.setVisible(false);
		}
	}

	/**
	 * Records the move only when both cells are valid and hold tiles, and when the swap puts
	 * either tile into a run of three or more.
	 */
	private static void checkIsMoveEffective(int initCol, int initRow,
			int targetCol, int targetRow) {
		if (TileBoard.getTileMap().get(TileBoard.getKey(targetRow, targetCol)) != null
				&& TileBoard.getTileMap().get(
						TileBoard.getKey(initRow, initCol)) != null
				&& TileBoard.isCellValid(initCol, initRow)
				&& TileBoard.isCellValid(targetCol, targetRow)) {
			// swap temporarily, look for a match, then swap back
			TileBoard.swapInHashMap(initCol, initRow, targetCol, targetRow);
			// Either cell can complete the match, because each tile now sits next to the other's
			// old neighbours.
			if (MatchedTilesFinder.isTileInMatch(initCol, initRow)
					|| MatchedTilesFinder.isTileInMatch(targetCol, targetRow)) {
				String key = TileBoard.getKey(initRow, initCol)
						+ "_" + TileBoard.getKey(targetRow, targetCol);
				availableMoves.add(key);
			}

			// The second swap restores the map and must run whether or not a match was found;
			// skipping it would leave the board swapped.
			TileBoard.swapInHashMap(initCol, initRow, targetCol, targetRow);
		}
	}
}
