/*
 * Describes one level area: its unlock costs, its position on the level map, its landscape types
 * and the LevelDef list built from the static LevelDefinition tables. For each level, the
 * constructor looks up landscape areas, landscape types, enemy indices and ability types under a
 * key made of the area index, an underscore and the level index, and it sums the level lengths.
 * That sum and the next area's unlock cost set the base money granted per landscape unit.
 */
package org.lorlaza.jewelroad.logic.controller.level;

import java.util.LinkedList;
import java.util.List;

import org.lorlaza.jewelroad.constants.LandscapeType;
import org.lorlaza.jewelroad.entity.AbilityTileSprite;
import org.lorlaza.jewelroad.entity.LandscapeArea;
import org.lorlaza.jewelroad.util.Logger;

public class LevelAreaDef {
  private static final Logger LOG = new Logger(LevelAreaDef.class);
  private AbilityTileSprite.AbilityType[] abilityTypes = {
      AbilityTileSprite.AbilityType.MOVE_HERO,
      AbilityTileSprite.AbilityType.MISSILE,
      AbilityTileSprite.AbilityType.EXPLODE_9};

  /**
   * Sum of getLength over all levels, filled in by the constructor.
   */
  private int areaTotalLandscapeLength = 0;
  private List<LevelDef> areaLevels = new LinkedList<LevelDef>();
  private int levelAreaIndex;
  public List<LandscapeType> lsTypesBoard;
  public List<LandscapeType> lsTypesTimeline;
  private float[] levelMapCoords;
  private Integer previousLevelAreaIndex;
  private int costFameToUnlock;
  private int costMoneyToUnlock;

  public LevelAreaDef(Integer levelAreaIndex, Integer previousLevelAreaIndex, int costMoneyToUnlock,
                      int costFameToUnlock, int numberOfLevels,
                      float[] levelMapCoords, LandscapeType[] lsTypesBoard,
                      LandscapeType[] lsTypesTimeline) {
    this.levelAreaIndex = levelAreaIndex;
    this.lsTypesBoard = new LinkedList<LandscapeType>();
    for (LandscapeType lsType : lsTypesBoard) {
      this.lsTypesBoard.add(lsType);
    }
    if (lsTypesTimeline == null) {
      // With no timeline types, both fields refer to the same list, so a change to one shows in
      // the other.
      this.lsTypesTimeline = this.lsTypesBoard;
    }else {
      this.lsTypesTimeline = new LinkedList<LandscapeType>();
      for (LandscapeType lsType : lsTypesTimeline) {
        this.lsTypesTimeline.add(lsType);
      }
    }
    this.levelMapCoords = levelMapCoords;
    this.previousLevelAreaIndex = previousLevelAreaIndex;
    this.costFameToUnlock = costFameToUnlock;
    this.costMoneyToUnlock = costMoneyToUnlock;
    for (int i = 0; i < numberOfLevels; i++) {
      // Area 2, level 3 is looked up under the key 2_3.
      LandscapeType[] lsTypesLevel = LevelDefinition.lsTypesByLevel.get(levelAreaIndex + "_" + i);
      LandscapeArea[] areas = LevelDefinition.levelDefs.get(levelAreaIndex + "_" + i);
      if (lsTypesLevel == null) {
        // Levels without their own types fall back to the area's board types.
        lsTypesLevel = lsTypesBoard;
      }
      LevelDef level = new LevelDef(areas, lsTypesLevel,
          LevelDefinition.enemyIndicesByLevel.get(levelAreaIndex + "_" + i),
          LevelDefinition.abilityTypesByLevel.get(levelAreaIndex + "_" + i));
      areaLevels.add(level);
      areaTotalLandscapeLength += level.getLength();
    }
  }

  public Integer getPreviousLevelAreaIndex() {
    return previousLevelAreaIndex;
  }

  public float[] getLevelMapCoords() {
    return levelMapCoords;
  }

  public List<LevelDef> getAreaLevels() {
    return areaLevels;
  }

  public int getCostFameToUnlock() {
    return costFameToUnlock;
  }

  public int getCostMoneyToUnlock() {
    return costMoneyToUnlock;
  }
  /**
   * Returns the base amount of money that may be granted for this level area:
   * the cost to unlock the next area divided by the total landscape length of
   * this area, times 0.8 (20% is kept as a buffer).
   */
  public int getBaseMoneyAmountToGrant() {
    // getNextAreaUnlockAmount is a float, so nothing is truncated before the final cast: a next
    // cost of 1000 over length 250 gives 4 * 0.8 = 3.2, returned as 3; a length of 0 makes the
    // quotient infinite, which casts to Integer.MAX_VALUE.
    int totalAmoutn = (int)((getNextAreaUnlockAmount()/getAreaTotalLandscapeLength())*0.8f);
    LOG.i("Base amount: " + getNextAreaUnlockAmount() +"/" + getAreaTotalLandscapeLength()+"*0.8f="+totalAmoutn);
    return totalAmoutn;
  }
  private int getAreaTotalLandscapeLength() {
    return areaTotalLandscapeLength;
  }

  public float getNextAreaUnlockAmount() {
    // Reads the next entry of getLevels() after this area's index; when there is none, the result
    // is the last entry's unlock cost doubled, e.g. 500 gives 1000.
    return levelAreaIndex < LevelDefinition.getLevels().length -1 ?
        LevelDefinition.getLevels()[levelAreaIndex + 1].getCostMoneyToUnlock() :
        LevelDefinition.getLevels()[LevelDefinition.getLevels().length-1].getCostMoneyToUnlock() * 2f;
  }

  public int getLevelAreaIndex() {
    return levelAreaIndex;
  }
}
