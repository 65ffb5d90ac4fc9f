/*
 * Finds runs of three or more matching tiles through a given cell, read directly from
 * TileBoard.tileMap. From the start tile it walks one way along a row or column and then the
 * opposite way, adding each neighbour that LandscapeType.allowMatch accepts. The walk stops at the
 * first empty cell or non-matching tile. isTileInMatch gives a yes or no answer, and
 * getAllMatchedTilesFor returns the tiles.
 */
package org.lorlaza.jewelroad.logic.controller.board;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.lorlaza.jewelroad.constants.IConstants;
import org.lorlaza.jewelroad.constants.LandscapeType;
import org.lorlaza.jewelroad.entity.TileSprite;
import org.lorlaza.jewelroad.logic.controller.entity.TileBoard;

public class MatchedTilesFinder implements IConstants {

	private static TileSprite getAdjacentTile(int tileRow, int tileCol,
			int difRow,
			int difCol) {
		return TileBoard.tileMap.get(TileBoard.getKey(tileRow + difRow, tileCol
				+ difCol));
	}

	/**
	 * Also writes the cell being visited into the tile's current row and column, which keeps tile
	 * coordinates in step with the map after a temporary swap. The neighbour is compared with the
	 * tile passed in, which during a walk is the previous tile, not the start tile.
	 */
	private static TileSprite getMatchedAdjacentTile(TileSprite tile,
			int tileRow, int tileCol, int difRow, int difCol) {
		tile.setCurrentCol(tileCol);
		tile.setCurrentRow(tileRow);
		TileSprite adjacentTile = getAdjacentTile(tileRow, tileCol, difRow,
				difCol);
		if (adjacentTile == null
				|| !LandscapeType.allowMatch(adjacentTile.getStyle(),
						tile.getStyle())) {
			adjacentTile = null;
		}
		return adjacentTile;
	}


	private static ArrayList<TileSprite> checkHorizontal(int curColInit,
			int curRowInit) {
		return getAdjacentMatches(curRowInit, curColInit, 0, 1);
	}

	private static ArrayList<TileSprite> checkVertical(int curColInit,
			int curRowInit) {
		return getAdjacentMatches(curRowInit, curColInit, 1, 0);
	}

	public static boolean isTileInMatch(int col, int row) {
		return checkHorizontal(col, row).size() >= 3
				|| checkVertical(col, row).size() >= 3;
	}

	/**
	 * The start tile is included, so a size of 3 means a full run: a tile at column 5 with matches
	 * at columns 4 and 6 but not 3 or 7 gives three tiles.
	 */
	private static ArrayList<TileSprite> getAdjacentMatches(int curRowInit,
			int curColInit, int dir1RowDif, int dir1ColDif) {
		ArrayList<TileSprite> matchedAdjacentTiles = new ArrayList<TileSprite>();

		TileSprite tile = TileBoard.tileMap.get(TileBoard.getKey(curRowInit,
				curColInit));

		if (tile != null) {
			matchedAdjacentTiles.add(tile);

			// walk in the given direction, then in the opposite one
			for (int i = 0; i < 2; i++) {
				TileSprite adjTile = tile;
				int curRow = curRowInit;
				int curCol = curColInit;

				while (true) {
					adjTile = getMatchedAdjacentTile(adjTile, curRow, curCol,
							dir1RowDif, dir1ColDif);
					if (adjTile == null) {
						break;
					} else {
						curRow = curRow + dir1RowDif;
						curCol = curCol + dir1ColDif;
						matchedAdjacentTiles.add(adjTile);
					}
				}
				// Flipping the signs makes the second pass walk the opposite way from the same
				// start cell.
				dir1RowDif *= -1;
				dir1ColDif *= -1;
			}

		}
		return matchedAdjacentTiles;
	}

	/**
	 * The HashSet stops the tile where a horizontal and a vertical run cross from being counted
	 * twice.
	 */
	public static Set<TileSprite> getAllMatchedTilesFor(int col, int row) {
		Set<TileSprite> result = new HashSet<TileSprite>();
		Collection<TileSprite> matches = checkHorizontal(col, row);
		if (matches.size() >= 3) {
			result.addAll(matches);
		}
		matches = checkVertical(col, row);
		if (matches.size() >= 3) {
			result.addAll(matches);
		}
		return result;
	}
}
