/*
 * Converts between the board's orthogonal tile space, where one tile spans 93.20388 units, and
 * skewed, vertically squashed screen coordinates, and turns drags into a target cell.
 * getScreenCoords and getTileCoords are inverse maps around a fixed origin, and the column, row
 * and sprite-offset helpers build on them. getDragDropCoords reads the source cell from
 * TouchAndMoveController and writes the chosen target back into its static fields.
 */
package org.lorlaza.jewelroad.logic.controller.board.transform;

import org.lorlaza.jewelroad.constants.IConstants;
import org.lorlaza.jewelroad.logic.controller.board.TouchAndMoveController;
import org.lorlaza.jewelroad.logic.controller.entity.TileBoard;
import org.lorlaza.jewelroad.util.Logger;

public class TileBoardTransform implements IConstants {
	private static float VERTICAL_STRETCH = 0.72f;
	private static Logger LOG = new Logger(TileBoardTransform.class);

	/**
	 * Screen x grows with xOrtho minus yOrtho and screen y with their sum; both are truncated to
	 * whole pixels before y is flipped around 1600 and squashed, so ortho (0, 0) gives (480,
	 * 1419.28).
	 */
	public static float[] getScreenCoords(float xOrtho, float yOrtho) {
		float sx = (int) (xOrtho * 1.0f + -1.0f * yOrtho + getOriginX());
		float sy = (int) (xOrtho * 1.0f + yOrtho * 1.0f + getOriginY());
		sy = 1600.0f - (sy * VERTICAL_STRETCH);
		float[] retCoord = new float[]{sx, sy};
		getTileCoords(retCoord[0], retCoord[1]);
		return retCoord;
	}

	public static float[] getTileCoords(float x, float y) {
		// Inverts getScreenCoords step by step, so screen (480, 1419.28) returns ortho (0, 0); the
		// pixel truncation in getScreenCoords can make a round trip drift by under a pixel.
		y = 1600.0f - y;
		y = y / VERTICAL_STRETCH;
		float xOrtho = ((x + y - getOriginX() - getOriginY()) / 2);
		float yOrtho = (((y - x + getOriginX() - getOriginY()) / 2));
		return new float[]{xOrtho, yOrtho};
	}

	public static int getOriginX() {
		return 480;
	}

	public static int getOriginY() {
		return 251;
	}

	/**
	 * The sprite moves along one axis only, by at most one tile: the axis with the larger offset
	 * from the source's center wins, and equal offsets keep the source.
	 */
	public static float[] getDragDropCoords(float screenX, float screenY) {
		float[] origOrthoXY = new float[]{
				TouchAndMoveController.sourceCol * 93.20388f,
				TouchAndMoveController.sourceRow * 93.20388f};
		float[] origScreenXY = getScreenCoords(origOrthoXY);

		//make target xy tile-relative
		float[] touchTileCoords = getTileCoords(screenX, screenY);
		int approachCol = TouchAndMoveController.sourceCol;
		int approachRow = TouchAndMoveController.sourceRow;

		// 46.60194 is half a tile, so these are offsets from the source center. Example: source
		// column 2, row 3 sits at (186.41, 279.61); a touch at ortho (290, 330) gives (56.99,
		// 3.79), so the approach column becomes 3.
		float[] diffs = new float[]{
				touchTileCoords[0] - 46.60194f - origOrthoXY[0],
				touchTileCoords[1] - 46.60194f - origOrthoXY[1]
		};
		float[] retCoord;
		if (Math.abs(diffs[0]) - Math.abs(diffs[1]) > 0)  {
			int shiftMod;
			if (diffs[0] > 0) {
				approachCol++;
				shiftMod = 1;
			}
			else {
				approachCol--;
				shiftMod = -1;
			}
            float newTouchX = touchTileCoords[0] - 46.60194f;
            // Within a third of a tile the sprite snaps back and the target resets to the source;
            // up to a full tile it follows the finger; beyond that it is clamped to the
            // neighbouring tile.
            if (Math.abs(newTouchX - origOrthoXY[0]) < 31.06796f) {
                newTouchX = origOrthoXY[0];
                approachCol = TouchAndMoveController.sourceCol;
                approachRow = TouchAndMoveController.sourceRow;
            }
            else if (Math.abs(newTouchX - origOrthoXY[0]) > 93.20388f){
                newTouchX = origOrthoXY[0] + shiftMod * 93.20388f;
            }
			retCoord = getSpriteAdjustedScreenCoords(
					getScreenCoords(
							newTouchX,
                            origOrthoXY[1]
					)
			);
		} else if (Math.abs(diffs[0]) - Math.abs(diffs[1]) < 0)  {
			int shiftMod;
			if (diffs[1] > 0) {
				shiftMod = 1;
				approachRow++;
			}
			else {
				shiftMod = -1;
				approachRow--;
			}
            float newTouchY = touchTileCoords[1] - 46.60194f;
            if (Math.abs(newTouchY - origOrthoXY[1]) < 31.06796f) {
                newTouchY = origOrthoXY[1];
                approachCol = TouchAndMoveController.sourceCol;
                approachRow = TouchAndMoveController.sourceRow;
            }
            else if (Math.abs(newTouchY - origOrthoXY[1]) > 93.20388f){
                newTouchY = origOrthoXY[1] + shiftMod * 93.20388f;
            }
			retCoord = getSpriteAdjustedScreenCoords(getScreenCoords(
					origOrthoXY[0],
                    newTouchY
					)
			);
		} else {
			retCoord=getSpriteAdjustedScreenCoords(origScreenXY[0], origScreenXY[1]);
			approachCol = TouchAndMoveController.sourceCol;
			approachRow = TouchAndMoveController.sourceRow;
		}

		//make sure coords remain within [0..9, 0..9] and valid
		if (approachCol >= 10 || approachCol < 0
				|| approachRow >= 10
				|| approachRow < 0 || !TileBoard.isCellValid(approachCol,
				approachRow)) {
			// Neighbours outside the 10 by 10 grid or rejected by TileBoard.isCellValid fall back
			// to the source cell and position.
			retCoord = getSpriteAdjustedScreenCoords(origScreenXY[0],
					origScreenXY[1]);
			approachCol = TouchAndMoveController.sourceCol;
			approachRow = TouchAndMoveController.sourceRow;
		}

		if (TouchAndMoveController.targetCol != approachCol
				|| TouchAndMoveController.targetRow != approachRow) {
			LOG.i("Drag NEW Target col/row: " + approachCol + " " + approachRow);
		}
		TouchAndMoveController.targetCol = approachCol;
		TouchAndMoveController.targetRow = approachRow;

		return retCoord;
	}

	/**
	 * The cast truncates toward zero, so ortho values just below 0 also give index 0.
	 */
	public static int getCol(int x) {
		return (int) (x / 93.20388f);
	}

	public static int getRow(int y) {
		return (int) (y / 93.20388f);
	}

	public static int getColFromScreenXY(int scX, int scY) {
		float[] orthoCoord = getTileCoords(scX, scY);
		return getCol((int) orthoCoord[0]);

	}

	public static int getRowFromScreenXY(int scX, int scY) {
		float[] orthoCoord = getTileCoords(scX, scY);
		return getRow((int) orthoCoord[1]);
	}

	/**
	 * The offset is applied in tile space, so it follows the board's skew.
	 */
	public static float[] getSpriteAdjustedScreenCoords(float screenCellX, float screenCellY) {
		float[] cellOrthoCoords = getTileCoords(screenCellX, screenCellY);

		cellOrthoCoords[0] -= 69.90291f; //x shift: 0.75 tile
		cellOrthoCoords[1] += 23.30097f; //y shift: 0.25 tile

		return getScreenCoords(cellOrthoCoords[0], cellOrthoCoords[1]);
	}

	public static float[] getScreenCoords(float[] convertedCoords) {
		return TileBoardTransform.getScreenCoords(convertedCoords[0], convertedCoords[1]);
	}

	public static float[] getSpriteAdjustedScreenCoords(float[] convertedCoords) {
		return getSpriteAdjustedScreenCoords(convertedCoords[0], convertedCoords[1]);
	}

}
