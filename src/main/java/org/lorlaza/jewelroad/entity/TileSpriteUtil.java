/*
 * Static helpers that take a tile from TilesPool for a board cell, set its style and sprite alpha
 * and move it to that cell; others return a tile to the pool and turn a container position into
 * the tile's centre.
 */
package org.lorlaza.jewelroad.entity;

import org.andengine.util.math.MathUtils;
import org.lorlaza.jewelroad.constants.IConstants;
import org.lorlaza.jewelroad.constants.LandscapeType;
import org.lorlaza.jewelroad.entity.pool.TilesPool;
import org.lorlaza.jewelroad.logic.controller.level.LevelController;

public class TileSpriteUtil implements IConstants {

	/**
	 * Picks one of the current level's landscape types at random, with both ends of the index
	 * range included, and sets the sprite to the given alpha; the pool is asked with col before
	 * row.
	 */
	public static TileSprite getRandomTile(int row, int col, float alpha) {
		int styleIndex = MathUtils.random(0, LevelController.getCurrentLevel().lsTypesBoard.length - 1);
		TileSprite tileSprite = TilesPool.getSpriteForStyle(LevelController.getCurrentLevel().lsTypesBoard[styleIndex], col, row);
		tileSprite.getLsSprite().setAlpha(alpha);
		tileSprite.setMapPosition(col, row);
		return tileSprite;
	}

	public static TileSprite getMagicTile(int row, int col) {
		TileSprite tileSprite = TilesPool.getSpriteForCrystalTile(col, row);
		tileSprite.setStyle(LandscapeType.CRYSTAL);
		tileSprite.getLsSprite().setAlpha(1.0f);
		tileSprite.setMapPosition(col, row);
		return tileSprite;
	}
	
	public static void releaseTile(TileSprite tile){
		TilesPool.pushToStack(tile);
	}

	public static TileSprite getAbilityTile(int row, int col) {
		TileSprite tileSprite = TilesPool.getSpriteForAbilityTile(col, row);
		tileSprite.setStyle(LandscapeType.CRYSTAL_ABILITY);
		tileSprite.getLsSprite().setAlpha(1.0f);
		tileSprite.setMapPosition(col, row);
		return tileSprite;
	}

	/**
	 * Containers are 200 wide and anchored at their top-left, so half the width is added; a tile
	 * at x 300 has its centre at 400.
	 */
	public static float getTileCenterX(float tileX) {
		return 100 + tileX;
	}


	/**
	 * Containers are 220 tall and hang down from their top-left anchor, so half the height is
	 * subtracted; y 500 gives a centre at 390.
	 */
	public static float getTileCenterY(float tileY) {
		return tileY - 110;
	}


	public static TileSprite getBigCrystalTile(int row, int col) {
		TileSprite tileSprite = TilesPool.getSpriteForBigCrystalTile(col, row);
		tileSprite.setStyle(LandscapeType.BIGCRYSTAL);
		tileSprite.getLsSprite().setAlpha(1.0f);
		tileSprite.setMapPosition(col, row);
		return tileSprite;
	}
}
