/*
 * Describes one level: its landscape areas, a per-step landscape type board, the step indexes that
 * hold enemies and the abilities on offer. The constructor works out the level length by summing
 * area lengths and the maximum fame by summing positive town note counts. Getters return the
 * stored references as they are.
 */
package org.lorlaza.jewelroad.logic.controller.level;

import java.util.LinkedList;
import java.util.List;

import org.lorlaza.jewelroad.constants.LandscapeType;
import org.lorlaza.jewelroad.entity.AbilityTileSprite.AbilityType;
import org.lorlaza.jewelroad.entity.LandscapeArea;

public class LevelDef {

	public LandscapeType[] lsTypesBoard;
	private int length;
	private int minLandscapeLength;
	private int maxLandscapeLength;
	/**
	 * Default ability set, replaced only when the constructor gets a non-null array.
	 */
	private AbilityType[] abilityTypes = new AbilityType[] { AbilityType.MOVE_HERO, AbilityType.MISSILE,
			AbilityType.EXPLODE_9, AbilityType.COLLECT_CRYSTALS };
	private LandscapeArea[] landscapeAreas;

	/**
	 * Kept as a list so callers can test a step index with contains.
	 */
	private List<Integer> enemyIndexes;
	private int maxFame = 0;

	public LevelDef(LandscapeArea[] landscapeAreas, LandscapeType[] lsTypesBoard, int[] enemyIndexes,
			AbilityType[] abilityTypes) {
		this.landscapeAreas = landscapeAreas;
		this.enemyIndexes = new LinkedList<Integer>();
		if (enemyIndexes != null) {
			for (int i = 0; i < enemyIndexes.length; i++) {
				this.enemyIndexes.add(enemyIndexes[i]);
			}
		}

		this.lsTypesBoard = lsTypesBoard;

		// The areas array must be non-null because it is iterated here. For example, areas of
		// length 4 and 6 with town notes 2 and -1 give length 10 and maxFame 2.
		for (LandscapeArea la : landscapeAreas) {
			if (la.getNotesForTown() > 0)
				maxFame += la.getNotesForTown();
			length += la.getAreaLength();
		}
		if (abilityTypes != null)
			this.abilityTypes = abilityTypes;
	}

	public int getLength() {
		return length;
	}

	public int getMinLandscapeLength() {
		return minLandscapeLength;
	}

	public int getMaxLandscapeLength() {
		return maxLandscapeLength;
	}

	public LandscapeArea[] getLandscapeAreas() {
		return landscapeAreas;
	}

	public List<Integer> getEnemyIndexes() {
		return enemyIndexes;
	}

	public AbilityType[] getAbilityTypes() {
		return abilityTypes;
	}

	public int getMaxFame() {
		return maxFame;
	}
}
