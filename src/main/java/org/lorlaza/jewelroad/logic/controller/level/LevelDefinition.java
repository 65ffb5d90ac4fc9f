/*
 * Holds the game's fixed level data in static maps and one array, all filled once when the class
 * is first initialized and then read through the public fields and getLevels. Every map is keyed
 * by a string of an area number, an underscore and a level number, such as "2_3". levelDefs gets
 * an entry for each area 0 to 7 and level 0 to 5, while the tutorial, ability, landscape-type and
 * enemy maps cover only some of those keys. The static block first fills levelDefs through the
 * small factories li and l, then calls the four create methods, and finally builds the per-area
 * LevelAreaDef array. getLevelKey packs an area and a level index into one integer, a different
 * key form from the strings used by the maps.
 */
package org.lorlaza.jewelroad.logic.controller.level;

import java.util.HashMap;
import java.util.Map;

import org.lorlaza.jewelroad.constants.IConstants;
import org.lorlaza.jewelroad.constants.LandscapeType;
import org.lorlaza.jewelroad.entity.AbilityTileSprite;
import org.lorlaza.jewelroad.entity.LandscapeArea;
import org.lorlaza.jewelroad.logic.GameTutorial;

/**
 * All state and behavior here are static, and the shown code never creates an instance; everything
 * is ready as soon as the JVM has run the static initializer, which happens before the first
 * access to any field or method.
 */
public class LevelDefinition implements IConstants {

    /**
     * Initialized at its declaration, which runs before the static block because it comes first in
     * the source, so the put calls there find a ready map. It ends up with 48 keys, "0_0" through
     * "7_5", each mapping to the ordered areas of one level. A second put with the same key would
     * replace the earlier array, and get on any other key returns null.
     */
    public static Map<String, LandscapeArea[]> levelDefs = new HashMap<String, LandscapeArea[]>();
    /**
     * Assigned only inside createTutorialStructure, which the static block calls, so it is
     * non-null once class initialization has finished. Only "0_0" to "0_3" and "0_5" are filled; a
     * lookup for "0_4" or any later level returns null, not an empty array.
     */
    public static Map<String, GameTutorial.TutorialSection[]> tutorialStructure;
    /**
     * Filled by createAbilityTypesByLevel for "0_0" to "0_3" only. A caller has to tell apart the
     * empty arrays stored for "0_0" and "0_1" from the null that get returns for every level
     * without a key.
     */
    public static Map<String, AbilityTileSprite.AbilityType[]> abilityTypesByLevel;
    /**
     * Filled by createLsTypesByLevel for "0_0", "0_1" and "1_0" to "1_5"; get returns null for all
     * other levels. Each stored array is a subset of the first type list given for its area in
     * levels.
     */
    public static Map<String, LandscapeType[]> lsTypesByLevel;
    /**
     * Filled by createEnemyIdxByLevel. Keys run from "0_4" to "7_5" but skip "1_0" and "1_1", so
     * get returns null for those and for "0_0" to "0_3", while "6_4" returns a zero-length array.
     */
    public static Map<String, int[]> enemyIndicesByLevel;
    /**
     * Assigned last in the static block and reachable only through getLevels; it holds one
     * LevelAreaDef per area, in area order 0 to 7. Each area's first type list contains every type
     * that area's levelDefs entries place, plus one of WATER, WATER_GREEN or LAVA, none of which
     * any levelDefs entry places. Area 6 alone passes a second, non-null list holding MUSHROOMS,
     * the one type that level "6_5" places outside area 6's first list.
     */
    private static LevelAreaDef[] levels;

    static {
        //LEVEL 0_0
        levelDefs.put("0_0", new LandscapeArea[]{
                li(LandscapeType.GRAIN, 2),
                li(LandscapeType.OAKS, 1, 1),
                li(LandscapeType.BLOSSOM_HILLS, 3, 1),
                li(LandscapeType.VILLAGE_GREY, 3, 2),
                li(LandscapeType.GRAIN, 2),
                li(LandscapeType.OAKS, 1, 2),
                li(LandscapeType.BLOSSOM_HILLS, 3, 1),
        });
        //LEVEL 0_1
        levelDefs.put("0_1", new LandscapeArea[]{
                li(LandscapeType.BLOSSOM_HILLS, 3, 1),
                li(LandscapeType.VILLAGE_GREY, 1, 0),
                l(LandscapeType.GRAIN, 2),
                li(LandscapeType.OAKS, 1, 0),
                li(LandscapeType.BLOSSOM_HILLS, 3, 1),
                li(LandscapeType.VILLAGE_GREY, 2, 1),
                l(LandscapeType.GRAIN, 1),
                l(LandscapeType.OAKS, 2, 2, 1),
                li(LandscapeType.BLOSSOM_HILLS, 3, 1),
        });
        //LEVEL 0_2
        levelDefs.put("0_2", new LandscapeArea[]{
                l(LandscapeType.GRAIN, 2),
                li(LandscapeType.OAKS, 1, 2),
                l(LandscapeType.TOWN, true, 1, 2, 2, 3),
                li(LandscapeType.OAKS, 1, 1),
                li(LandscapeType.BLOSSOM_HILLS, 3, 1),
                l(LandscapeType.GRAIN, 1),
                l(LandscapeType.TOWN, true, 3, 3, 1, 0),
                l(LandscapeType.GRAIN, 2),
                l(LandscapeType.OAKS, 2, 0, 1),
                l(LandscapeType.TOWN, true, 1, 3, 3, 2, 3),
                l(LandscapeType.OAKS, 2, 2, 0),
                li(LandscapeType.BLOSSOM_HILLS, 3, 1),
        });
        //LEVEL 0_3
        levelDefs.put("0_3", new LandscapeArea[]{
                l(LandscapeType.GRAIN, 1),
                li(LandscapeType.OAKS, 1, 0),
                li(LandscapeType.BLOSSOM_HILLS, 3, 1),
                l(LandscapeType.GRAIN, 1),
                li(LandscapeType.OAKS, 1, 1),
                l(LandscapeType.GRAIN, 1),
                l(LandscapeType.TOWN, true, 3, 5, 3, 2, 0, 3),
                l(LandscapeType.GRAIN, 1),
                l(LandscapeType.OAKS, 2, 0, 2),
                li(LandscapeType.BLOSSOM_HILLS, 3, 1),
                li(LandscapeType.OAKS, 1, 1),
                l(LandscapeType.TOWN, true, 2, 2, 2, 3),
                li(LandscapeType.OAKS, 1, 1),
                l(LandscapeType.GRAIN, 2),
        });
        //LEVEL 0_4
        levelDefs.put("0_4", new LandscapeArea[]{
                l(LandscapeType.GRAIN, 2),
                l(LandscapeType.TOWN, true, 2, 2, 1, 3),
                l(LandscapeType.GRAIN, 1),
                l(LandscapeType.OAKS, 2, 0, 1),
                l(LandscapeType.GRAIN, 1),
                li(LandscapeType.BLOSSOM_HILLS, 3, 1),
                l(LandscapeType.OAKS, 3, 2, 0, 1),
                l(LandscapeType.GRAIN, 1),
                l(LandscapeType.TOWN, true, 3, 2, 2, 3),
                li(LandscapeType.BLOSSOM_HILLS, 3, 1),
        });
        //LEVEL 0_5
        levelDefs.put("0_5", new LandscapeArea[]{
                l(LandscapeType.OAKS, 3, 0, 1, 2),
                l(LandscapeType.TOWN, true, 1, 1, 2),
                l(LandscapeType.GRAIN, 1),
                li(LandscapeType.BLOSSOM_HILLS, 3, 1),
                li(LandscapeType.VILLAGE_GREY, 1, 0),
                l(LandscapeType.GRAIN, 3),
                l(LandscapeType.TOWN, true, 2, 2, 1, 3),
                li(LandscapeType.BLOSSOM_HILLS, 3, 1),
                l(LandscapeType.OAKS, 2, 1, 2),
                li(LandscapeType.VILLAGE_GREY, 1, 0),
                l(LandscapeType.GRAIN, 1),
                l(LandscapeType.TOWN, true, 2, 3, 3, 0),
                l(LandscapeType.GRAIN, 1),
                li(LandscapeType.OAKS, 1, 0),
        });
        //LEVEL 1_0
        levelDefs.put("1_0", new LandscapeArea[]{
                l(LandscapeType.HILLS, 4, 0, 1),
                li(LandscapeType.VILLAGE, 1, 0),
                li(LandscapeType.PUMPKIN, 4, 2, 1, 0, 2),
                li(LandscapeType.APPLE_TREES, 1, 1),
                li(LandscapeType.VILLAGE, 3, 2),
                li(LandscapeType.PUMPKIN, 1, 1),
                l(LandscapeType.APPLE_TREES, 3, 0, 2, 1),
                li(LandscapeType.VILLAGE, 2, 1),
                li(LandscapeType.BUSHES, 3, 0, 0, 0),
        });
        //LEVEL 1_1
        levelDefs.put("1_1", new LandscapeArea[]{
                li(LandscapeType.PUMPKIN, 2, 2, 1),
                l(LandscapeType.TOWN, true, 2, 3, 3, 0),
                li(LandscapeType.APPLE_TREES, 5, 2, 1, 0, 2, 0),
                li(LandscapeType.VILLAGE, 4, 0, 1, 0),
                li(LandscapeType.APPLE_TREES, 4, 0, 2, 1, 0),
                l(LandscapeType.TOWN, true, 3, 3, 3, 2, 1),
                li(LandscapeType.APPLE_TREES, 6, 1, 0, 1, 2, 1, 0),
        });
        //LEVEL 1_2
        levelDefs.put("1_2", new LandscapeArea[]{
                li(LandscapeType.HILLS, 4, 1, 0),
                li(LandscapeType.BUSHES, 1, 0),
                li(LandscapeType.HILLS, 3, 1),
                li(LandscapeType.BUSHES, 1, 0),
                li(LandscapeType.HILLS, 1, 0),
                li(LandscapeType.BUSHES, 3, 0, 0, 0),
                li(LandscapeType.VILLAGE, 3, 2),
                li(LandscapeType.BUSHES, 1, 0),
                li(LandscapeType.HILLS, 3, 1),
                l(LandscapeType.TOWN, true, 3, 3, 1, 0),
                li(LandscapeType.HILLS, 4, 0, 1),
                l(LandscapeType.TOWN, true, 2, 3, 3, 2, 3),
                li(LandscapeType.BUSHES, 1, 0),
                li(LandscapeType.HILLS, 1, 0),
        });
        //LEVEL 1_3
        levelDefs.put("1_3", new LandscapeArea[]{
                li(LandscapeType.HILLS, 2, 0, 0),
                l(LandscapeType.TOWN, true, 1, 3, 1, 3, 1),
                li(LandscapeType.HILLS, 4, 0, 1),
                l(LandscapeType.TOWN, true, 1, 4, 2, 0, 3),
                li(LandscapeType.HILLS, 3, 1),
                l(LandscapeType.TOWN, true, 3, 6, 1, 0,2,3,1),
                li(LandscapeType.HILLS, 3, 1),
                li(LandscapeType.APPLE_TREES, 2, 0, 1),
        });
        //LEVEL 1_4
        levelDefs.put("1_4", new LandscapeArea[]{
                li(LandscapeType.PUMPKIN, 4, 2, 1, 0, 2),
                li(LandscapeType.BUSHES, 1, 0),
                l(LandscapeType.TOWN, true, 2, 2, 3, 2),
                li(LandscapeType.APPLE_TREES, 3, 0, 1, 2),
                li(LandscapeType.BUSHES, 3, 0, 0, 0),
                li(LandscapeType.PUMPKIN, 1, 1),
                li(LandscapeType.BUSHES, 1, 0),
                l(LandscapeType.TOWN, true, 1, 1, 2),
                li(LandscapeType.HILLS, 4, 1, 0),
                l(LandscapeType.TOWN, true, 2, 3, 1, 2, 3),
                li(LandscapeType.PUMPKIN, 1, 0,2),
        });
        //LEVEL 1_5
        levelDefs.put("1_5", new LandscapeArea[]{
                li(LandscapeType.HILLS, 3, 1),
                l(LandscapeType.TOWN, true, 1, 1, 1),
                li(LandscapeType.PUMPKIN, 4, 2, 1, 0, 2),
                l(LandscapeType.TOWN, true, 3, 4, 3, 0, 1),
                li(LandscapeType.BUSHES, 3, 0, 0, 0),
                li(LandscapeType.HILLS, 3, 1),
                l(LandscapeType.TOWN, true, 1, 1, 3),
                li(LandscapeType.HILLS, 3, 1),
        });
        //LEVEL 2_0
        levelDefs.put("2_0", new LandscapeArea[]{
                li(LandscapeType.OAKS, 4, 1, 0, 1,2),
                li(LandscapeType.HILLS, 1, 0),
                li(LandscapeType.OAKS, 1, 0),
                l(LandscapeType.CASTLE, true, 1, 2, 2),
                li(LandscapeType.HILLS, 4, 0, 1),
                li(LandscapeType.OAKS, 5, 0,1,2,0,1),
                l(LandscapeType.TOWN, true, 3, 3, 2, 3, 1),
                li(LandscapeType.HILLS, 3, 1),
                li(LandscapeType.ROCK, 1, 0),
                li(LandscapeType.HILLS, 1, 0),
                l(LandscapeType.CASTLE, true, 1, 1, 1),
                li(LandscapeType.ROCK, 4, 0, 1, 0)
        });
        //LEVEL 2_1
        levelDefs.put("2_1", new LandscapeArea[]{
                li(LandscapeType.OAKS, 5, 0, 1, 2, 0, 1),
                l(LandscapeType.TOWN, true, 1, 2, 1, 3),
                li(LandscapeType.ROCK, 2, 1),
                li(LandscapeType.HILLS, 1, 0),
                li(LandscapeType.CASTLE, 3, 3),
                li(LandscapeType.HILLS, 3, 1),
                l(LandscapeType.TOWN, true, 2 ,2, 2, 3),
                li(LandscapeType.OAKS, 1, 0),
                li(LandscapeType.HILLS, 2, 1),
                li(LandscapeType.OAKS, 1, 1),
                l(LandscapeType.TOWN, true, 2, 4, 3, 3, 0, 1),
                li(LandscapeType.OAKS, 4, 2, 1, 0, 1),
        });
        //LEVEL 2_2
        levelDefs.put("2_2", new LandscapeArea[]{
                li(LandscapeType.OAKS, 5, 0, 1, 2, 0, 1),
                l(LandscapeType.TOWN, true, 2, 2, 1, 3),
                li(LandscapeType.OAKS, 6, 1, 2, 0, 1, 2, 0),
                l(LandscapeType.TOWN, true, 2, 2, 2, 1),
                li(LandscapeType.OAKS, 4,0,1,1,0),
                l(LandscapeType.TOWN, true, 1, 2, 0),
                li(LandscapeType.OAKS, 4,0,1,2,1)
        });
        //LEVEL 2_3
        levelDefs.put("2_3", new LandscapeArea[]{
                li(LandscapeType.OAKS, 4,1,0,1,2),
                li(LandscapeType.HILLS, 3, 1),
                li(LandscapeType.ROCK, 1, 0),
                l(LandscapeType.CASTLE, true, 1, 2, 2),
                li(LandscapeType.ROCK, 2, 1),
                l(LandscapeType.CASTLE, true, 1, 1, 0),
                li(LandscapeType.ROCK, 4,0,1,0),
                l(LandscapeType.TOWN, true, 3, 3, 2, 3, 1),
                li(LandscapeType.ROCK, 3,0,1),
                li(LandscapeType.HILLS, 3, 1),
                li(LandscapeType.OAKS, 4,1,2,0,1),
        });
        //LEVEL 2_4
        levelDefs.put("2_4", new LandscapeArea[]{
                li(LandscapeType.OAKS, 6,1,0,1,2,1,0),
                li(LandscapeType.HILLS, 3, 1),
                l(LandscapeType.CASTLE, true, 3, 7, 7),
                li(LandscapeType.ROCK, 5,0,2),
                l(LandscapeType.TOWN, true, 2, 3, 2, 3, 1),
                li(LandscapeType.ROCK, 2,1),
                li(LandscapeType.OAKS, 4,1,2,0,1),
        });
        //LEVEL 2_5
        levelDefs.put("2_5", new LandscapeArea[]{
                li(LandscapeType.OAKS, 2, 0, 1),
                li(LandscapeType.HILLS, 10, 1,1,0,1),
                li(LandscapeType.CASTLE, 1, 1),
                l(LandscapeType.TOWN, true, 2, 6, 3, 2,1,0,3),
                li(LandscapeType.CASTLE, 3, 0,1,0),
                l(LandscapeType.TOWN, true, 3, 6, 3, 0,1,2,3),
                li(LandscapeType.CASTLE, 1, 1),
                li(LandscapeType.HILLS, 7, 1,1,0),
        });
        //LEVEL 3_0
        levelDefs.put("3_0", new LandscapeArea[]{
                li(LandscapeType.OAKS, 2, 1, 0),
                li(LandscapeType.DEAD_FOREST, 2, 1, 2),
                li(LandscapeType.OAKS, 2, 1, 0),
                l(LandscapeType.FORESTVILLAGE, true, 2, 3, 0, 1),
                li(LandscapeType.DARK_FOREST, 3, 0, 2, 1),
                li(LandscapeType.ROCK, 2, 1),
                li(LandscapeType.DEAD_FOREST, 2, 0, 1),
                li(LandscapeType.DARK_FOREST, 2, 1, 2),
                l(LandscapeType.FORESTVILLAGE, true, 3, 5, 2, 0, 1),
                li(LandscapeType.DARK_FOREST, 2, 2, 1)
        });
        //LEVEL 3_1
        levelDefs.put("3_1", new LandscapeArea[]{
                li(LandscapeType.DARK_FOREST, 3, 0, 2, 1),
                li(LandscapeType.DEAD_FOREST, 1, 1),
                l(LandscapeType.FORESTVILLAGE, true, 3, 5, 1, 0, 2),
                li(LandscapeType.DEAD_FOREST, 1, 2),
                li(LandscapeType.DARK_FOREST, 3, 0, 2, 1),
                li(LandscapeType.DEAD_FOREST, 1, 1),
                li(LandscapeType.DARK_FOREST, 1, 1),
                li(LandscapeType.DEAD_FOREST, 1, 0),
                li(LandscapeType.DARK_FOREST, 1, 2),
                li(LandscapeType.DEAD_FOREST, 1, 2),
                l(LandscapeType.FORESTVILLAGE, true, 2, 4, 0, 2, 0)
        });
        //LEVEL 3_2
        levelDefs.put("3_2", new LandscapeArea[]{
                li(LandscapeType.DARK_FOREST, 3, 0, 2, 1),
                l(LandscapeType.FORESTVILLAGE, true, 1, 1, 0),
                li(LandscapeType.DEAD_FOREST, 3, 2, 1, 0),
                l(LandscapeType.FORESTVILLAGE, true, 1, 2, 2),
                li(LandscapeType.DARK_FOREST, 3, 0, 2, 1),
                li(LandscapeType.DEAD_FOREST, 1, 1),
                l(LandscapeType.FORESTVILLAGE, true, 1, 1, 0),
                li(LandscapeType.DARK_FOREST, 2, 1, 2),
                li(LandscapeType.OAKS, 1, 0),
                l(LandscapeType.FORESTVILLAGE, true, 1, 1, 0),
                li(LandscapeType.DARK_FOREST, 1, 1),
                li(LandscapeType.OAKS, 2, 0, 2),
                l(LandscapeType.FORESTVILLAGE, true, 1, 2, 2),
                li(LandscapeType.DARK_FOREST, 2, 2, 1)
        });
        //LEVEL 3_3
        levelDefs.put("3_3", new LandscapeArea[]{
                li(LandscapeType.DARK_FOREST, 3, 0, 2, 1),
                li(LandscapeType.ROCK, 3, 1, 0),
                l(LandscapeType.FORESTVILLAGE, true, 2, 3, 0, 2),
                li(LandscapeType.DARK_FOREST, 4, 0, 2, 1, 0),
                l(LandscapeType.FORESTVILLAGE, true, 3, 4, 0, 2, 0),
                li(LandscapeType.ROCK, 4, 2),
                li(LandscapeType.DARK_FOREST, 4, 0, 2, 1, 0)
        });
        //LEVEL 3_4
        levelDefs.put("3_4", new LandscapeArea[]{
                li(LandscapeType.DARK_FOREST, 3, 0, 2, 1),
                li(LandscapeType.DEAD_FOREST, 1, 1),
                li(LandscapeType.ROCK, 2, 1),
                l(LandscapeType.FORESTVILLAGE, true, 1, 1, 0),
                li(LandscapeType.DARK_FOREST, 2, 0, 2),
                li(LandscapeType.DEAD_FOREST, 1, 0),
                li(LandscapeType.DARK_FOREST, 1, 0),
                l(LandscapeType.FORESTVILLAGE, true, 3, 5, 0, 2, 1),
                li(LandscapeType.ROCK, 3, 1, 0),
                l(LandscapeType.FORESTVILLAGE, true, 1, 1, 0),
                li(LandscapeType.DEAD_FOREST, 1, 2),
                li(LandscapeType.DARK_FOREST, 4, 0, 2, 1, 0)
        });
        //LEVEL 3_5
        levelDefs.put("3_5", new LandscapeArea[]{
                li(LandscapeType.DARK_FOREST, 4, 0, 2, 1, 2),
                li(LandscapeType.ROCK, 2, 1),
                l(LandscapeType.FORESTVILLAGE, true, 1, 1, 0),
                li(LandscapeType.ROCK, 4, 2),
                l(LandscapeType.FORESTVILLAGE, true, 2, 3, 0, 1),
                li(LandscapeType.ROCK, 3, 1, 0),
                li(LandscapeType.DARK_FOREST, 2, 0, 2),
                l(LandscapeType.FORESTVILLAGE, true, 2, 3, 0, 2),
                li(LandscapeType.DARK_FOREST, 3, 2, 1, 0),
        });
        //LEVEL 4_0
        levelDefs.put("4_0", new LandscapeArea[]{
                li(LandscapeType.DEAD_FOREST, 2, 1, 0),
                li(LandscapeType.CEMETERY, 1, 1),
                l(LandscapeType.TOWN_BLUE, true, 1, 1, 0),
                li(LandscapeType.CEMETERY, 6, 1, 0, 2, 1, 2, 2),
                l(LandscapeType.TOWN_BLUE, true, 3, 3, 2),
                li(LandscapeType.CEMETERY, 2, 2, 1),
                li(LandscapeType.DEAD_FOREST, 3, 1, 0, 2),
                l(LandscapeType.TOWN_BLUE, true, 1, 1, 0),
                li(LandscapeType.DEAD_FOREST, 1, 0)
        });
        //LEVEL 4_1
        levelDefs.put("4_1", new LandscapeArea[]{
                li(LandscapeType.RUINS, 3, 2),
                l(LandscapeType.TOWN_BLUE, true, 2, 2, 1),
                li(LandscapeType.DARK_FOREST, 1, 2),
                li(LandscapeType.CEMETERY, 1, 2),
                li(LandscapeType.DARK_FOREST, 1, 0),
                li(LandscapeType.RUINS, 3, 1, 0),
                l(LandscapeType.TOWN_BLUE, true, 1, 1, 0),
                li(LandscapeType.CEMETERY, 1, 2),
                li(LandscapeType.DARK_FOREST, 1, 0),
                li(LandscapeType.CEMETERY, 2, 1, 2),
                li(LandscapeType.DARK_FOREST, 2, 2, 1),
                l(LandscapeType.TOWN_BLUE, true, 2, 2, 1),
                li(LandscapeType.RUINS, 5, 1, 2),
        });
        //LEVEL 4_2
        levelDefs.put("4_2", new LandscapeArea[]{
                li(LandscapeType.RUINS, 8, 0, 1, 0, 2, 0),
                li(LandscapeType.CEMETERY, 1, 2),
                li(LandscapeType.DEAD_FOREST, 2, 2, 0),
                li(LandscapeType.CEMETERY, 1, 2),
                l(LandscapeType.TOWN_BLUE, true, 3, 5, 1, 0, 1),
                li(LandscapeType.CEMETERY, 2, 0, 2),
                l(LandscapeType.TOWN_BLUE, true, 2, 2, 1),
                li(LandscapeType.CEMETERY, 1, 2),
                li(LandscapeType.DEAD_FOREST, 1, 0),
                li(LandscapeType.RUINS, 2, 1),
                li(LandscapeType.CEMETERY, 1, 0),
                li(LandscapeType.DEAD_FOREST, 1, 2),
                li(LandscapeType.CEMETERY, 1, 1),
                li(LandscapeType.DEAD_FOREST, 1, 0),
                li(LandscapeType.CEMETERY, 1, 2),
        });
        //LEVEL 4_3
        levelDefs.put("4_3", new LandscapeArea[]{
                li(LandscapeType.CEMETERY, 2, 1, 2),
                li(LandscapeType.DEAD_FOREST, 1, 0),
                l(LandscapeType.TOWN_BLUE, true, 1, 1, 0),
                li(LandscapeType.CEMETERY, 3, 1, 0, 2),
                li(LandscapeType.DEAD_FOREST, 2, 0, 2),
                li(LandscapeType.CEMETERY, 1, 2),
                l(LandscapeType.TOWN_BLUE, true, 1, 1, 0),
                li(LandscapeType.CEMETERY, 1, 2),
                li(LandscapeType.DEAD_FOREST, 1, 0),
                li(LandscapeType.CEMETERY, 2, 0, 2),
                l(LandscapeType.TOWN_BLUE, true, 1, 2, 1),
                li(LandscapeType.DEAD_FOREST, 2, 0, 2),
                li(LandscapeType.CEMETERY, 1, 2),
                li(LandscapeType.DEAD_FOREST, 1, 0),
                l(LandscapeType.TOWN_BLUE, true, 1, 1, 0),
                li(LandscapeType.DEAD_FOREST, 1, 0),
                li(LandscapeType.CEMETERY, 2, 2, 0),
                li(LandscapeType.DEAD_FOREST, 1, 2),
                li(LandscapeType.CEMETERY, 1, 0),
                l(LandscapeType.TOWN_BLUE, true, 1, 1, 0),
                li(LandscapeType.CEMETERY, 1, 2),
                li(LandscapeType.DEAD_FOREST, 1, 0),
        });
        //LEVEL 4_4
        levelDefs.put("4_4", new LandscapeArea[]{
                li(LandscapeType.DEAD_FOREST, 6, 2, 1, 0, 2, 1, 0),
                li(LandscapeType.DARK_FOREST, 3, 0, 1, 2),
                l(LandscapeType.TOWN_BLUE, true, 1, 1, 0),
                li(LandscapeType.RUINS, 2, 1),
                li(LandscapeType.CEMETERY, 2, 2, 1),
                l(LandscapeType.TOWN_BLUE, true, 3, 2, 1),
                li(LandscapeType.CEMETERY, 2, 1, 0),
                li(LandscapeType.RUINS, 3, 2),
                l(LandscapeType.TOWN_BLUE, true, 1, 1, 0),
                li(LandscapeType.DARK_FOREST, 2, 1, 2),
                li(LandscapeType.DEAD_FOREST, 6, 2, 1, 0, 2, 1, 0),
        });
        //LEVEL 4_5
        levelDefs.put("4_5", new LandscapeArea[]{
                li(LandscapeType.DARK_FOREST, 3, 0, 2, 1),
                l(LandscapeType.TOWN_BLUE, true, 2, 2, 1),
                li(LandscapeType.DARK_FOREST, 8, 0, 2, 1, 0, 2, 0, 2, 1),
                l(LandscapeType.TOWN_BLUE, true, 1, 1, 0),
                li(LandscapeType.DARK_FOREST, 9, 1, 0, 2, 1, 2, 1, 0, 2, 1),
                l(LandscapeType.TOWN_BLUE, true, 2, 2, 1),
                li(LandscapeType.DARK_FOREST, 5, 0, 2, 1, 0, 2)
        });
        //LEVEL 5_0
        levelDefs.put("5_0", new LandscapeArea[]{
                li(LandscapeType.DEAD_FOREST_LAVA, 3, 2, 1, 0),
                li(LandscapeType.DARK_ROCKS, 3, 1, 0),
                l(LandscapeType.TOWN_LAVA, true, 2, 3, 0, 2),
                li(LandscapeType.DEAD_FOREST_LAVA, 4, 0, 2, 1, 0),
                li(LandscapeType.DARK_ROCKS, 3, 2),
                li(LandscapeType.CRATER, 2, 1),
                li(LandscapeType.DARK_ROCKS, 2, 1),
                li(LandscapeType.DEAD_FOREST_LAVA, 3, 2, 1, 0),
                l(LandscapeType.TOWN_LAVA, true, 3, 5, 3, 0, 2),
                li(LandscapeType.DEAD_FOREST_LAVA, 2, 1, 0)
        });
        //LEVEL 5_1
        levelDefs.put("5_1", new LandscapeArea[]{
                li(LandscapeType.DARK_ROCKS, 1, 0),
                li(LandscapeType.CRATER, 3, 0, 1),
                li(LandscapeType.DARK_ROCKS, 3, 1, 0),
                l(LandscapeType.TOWN_LAVA, true, 2, 3, 0, 2),
                li(LandscapeType.DARK_ROCKS, 3, 2),
                li(LandscapeType.CRATER, 3, 2),
                l(LandscapeType.TOWN_LAVA, true, 1, 2, 1),
                li(LandscapeType.CRATER, 3, 1, 0),
                li(LandscapeType.DARK_ROCKS, 4, 2, 0),
                l(LandscapeType.TOWN_LAVA, true, 2, 3, 2, 0),
                li(LandscapeType.DARK_ROCKS, 2, 1)
        });
        //LEVEL 5_2
        levelDefs.put("5_2", new LandscapeArea[]{
                li(LandscapeType.DARK_ROCKS, 2, 1),
                li(LandscapeType.CRATER, 2, 1),
                li(LandscapeType.DARK_ROCKS, 1, 0),
                l(LandscapeType.TOWN_LAVA, true, 1, 1, 0),
                li(LandscapeType.CRATER, 4, 0, 2),
                l(LandscapeType.TOWN_LAVA, true, 1, 2, 2),
                li(LandscapeType.CRATER, 2, 1),
                li(LandscapeType.DEAD_FOREST_LAVA, 1, 0),
                li(LandscapeType.DARK_ROCKS, 1, 0),
                l(LandscapeType.TOWN_LAVA, true, 1, 2, 3),
                li(LandscapeType.DEAD_FOREST_LAVA, 1, 0),
                li(LandscapeType.DARK_ROCKS, 3, 2),
                li(LandscapeType.DEAD_FOREST_LAVA, 1, 0),
                li(LandscapeType.DARK_ROCKS, 1, 0),
                l(LandscapeType.TOWN_LAVA, true, 2, 3, 0, 0, 0),
                li(LandscapeType.DEAD_FOREST_LAVA, 1, 0),
                li(LandscapeType.DARK_ROCKS, 2, 1),
        });
        //LEVEL 5_3
        levelDefs.put("5_3", new LandscapeArea[]{
                li(LandscapeType.DARK_ROCKS, 3, 1, 0),
                l(LandscapeType.TOWN_LAVA, true, 3, 4, 0, 3, 0),
                li(LandscapeType.CRATER, 3, 2),
                li(LandscapeType.DEAD_FOREST_LAVA, 2, 2, 1),
                li(LandscapeType.IDOL, 2, 1),
                li(LandscapeType.DEAD_FOREST_LAVA, 1, 0),
                li(LandscapeType.IDOL, 5, 0, 2, 0),
                li(LandscapeType.DEAD_FOREST_LAVA, 1, 0),
                li(LandscapeType.IDOL, 2, 1),
                li(LandscapeType.DEAD_FOREST_LAVA, 2, 2, 1),
                l(LandscapeType.TOWN_LAVA, true, 2, 2, 3),
                li(LandscapeType.DEAD_FOREST_LAVA, 1, 0),
                li(LandscapeType.DARK_ROCKS, 2, 1),
        });
        //LEVEL 5_4
        levelDefs.put("5_4", new LandscapeArea[]{
                li(LandscapeType.DEAD_FOREST_LAVA, 1, 0),
                li(LandscapeType.IDOL, 5, 0, 2, 0),
                li(LandscapeType.DEAD_FOREST_LAVA, 1, 0),
                li(LandscapeType.IDOL, 4, 0, 1, 0),
                li(LandscapeType.DEAD_FOREST_LAVA, 1, 0),
                l(LandscapeType.TOWN_LAVA, true, 3, 6, 0, 3, 2, 0),
                li(LandscapeType.DEAD_FOREST_LAVA, 1, 0),
                li(LandscapeType.IDOL, 5, 0, 2, 0),
                li(LandscapeType.DEAD_FOREST_LAVA, 1, 0),
                l(LandscapeType.TOWN_LAVA, true, 2, 3, 2, 0),
                li(LandscapeType.DEAD_FOREST_LAVA, 2, 0, 1)
        });
        //LEVEL 5_5
        levelDefs.put("5_5", new LandscapeArea[]{
                li(LandscapeType.CRATER, 1, 0),
                l(LandscapeType.TOWN_LAVA, true, 3, 3, 2, 0),
                li(LandscapeType.CRATER, 10, 1, 0, 2, 0, 2),
                l(LandscapeType.TOWN_LAVA, true, 2, 3, 0, 3),
                li(LandscapeType.CRATER, 3, 1, 0),
        });
        //LEVEL 6_0
        levelDefs.put("6_0", new LandscapeArea[]{
                li(LandscapeType.ROCKS_SWAMP, 1, 0),
                l(LandscapeType.VILLAGE_SWAMP, true, 1, 1, 0),
                li(LandscapeType.ROCKS_SWAMP, 4, 2),
                li(LandscapeType.BUSHES_SWAMP, 2, 0, 0),
                li(LandscapeType.DEAD_FOREST_SWAMP, 1, 1),
                l(LandscapeType.VILLAGE_SWAMP, true, 3, 3, 2),
                li(LandscapeType.DEAD_FOREST_SWAMP, 1, 2),
                li(LandscapeType.CANE, 2, 1, 2),
                li(LandscapeType.LILLY, 1, 0),
                l(LandscapeType.VILLAGE_SWAMP, true, 1, 1, 0),
                li(LandscapeType.ROCKS_SWAMP, 2, 1),
                li(LandscapeType.LILLY, 1, 1)
        });
        //LEVEL 6_1
        levelDefs.put("6_1", new LandscapeArea[]{
                li(LandscapeType.BUSHES_SWAMP, 2, 0, 0),
                li(LandscapeType.LILLY, 2, 0, 1),
                li(LandscapeType.CANE, 4, 2, 1, 0, 2),
                li(LandscapeType.LILLY, 2, 1, 0),
                li(LandscapeType.BUSHES_SWAMP, 1, 0),
                l(LandscapeType.VILLAGE_SWAMP, true, 2, 1, 0),
                li(LandscapeType.BUSHES_SWAMP, 1, 0),
                li(LandscapeType.DEAD_FOREST_SWAMP, 1, 0),
                li(LandscapeType.LILLY, 1, 1),
                li(LandscapeType.BUSHES_SWAMP, 1, 0),
                li(LandscapeType.LILLY, 1, 0),
                l(LandscapeType.VILLAGE_SWAMP, true, 3, 2, 1),
                li(LandscapeType.CANE, 1, 2),
                li(LandscapeType.DEAD_FOREST_SWAMP, 1, 1),
                li(LandscapeType.CANE, 1, 0),
                li(LandscapeType.BUSHES_SWAMP, 1, 0),
                li(LandscapeType.LILLY, 2, 0, 1),
        });
        //LEVEL 6_2
        levelDefs.put("6_2", new LandscapeArea[]{
                li(LandscapeType.DEAD_FOREST_SWAMP, 3, 1, 0, 2),
                l(LandscapeType.VILLAGE_SWAMP, true, 1, 2, 1),
                li(LandscapeType.DEAD_FOREST_SWAMP, 1, 0),
                li(LandscapeType.ROCKS_SWAMP, 4, 2),
                l(LandscapeType.VILLAGE_SWAMP, true, 1, 1, 0),
                li(LandscapeType.ROCKS_SWAMP, 1, 0),
                li(LandscapeType.DEAD_FOREST_SWAMP, 2, 0, 1),
                li(LandscapeType.ROCKS_SWAMP, 2, 1),
                li(LandscapeType.DEAD_FOREST_SWAMP, 2, 1, 2),
                l(LandscapeType.VILLAGE_SWAMP, true, 3, 3, 2),
                li(LandscapeType.ROCKS_SWAMP, 1, 0),
                li(LandscapeType.DEAD_FOREST_SWAMP, 3, 0, 1, 2)
        });
        //LEVEL 6_3
        levelDefs.put("6_3", new LandscapeArea[]{
                li(LandscapeType.LILLY, 1, 0),
                li(LandscapeType.CANE, 1, 2),
                li(LandscapeType.LILLY, 1, 1),
                li(LandscapeType.CANE, 1, 0),
                li(LandscapeType.LILLY, 1, 0),
                li(LandscapeType.CANE, 1, 1),
                li(LandscapeType.LILLY, 1, 1),
                li(LandscapeType.CANE, 3, 2, 0, 1),
                li(LandscapeType.LILLY, 3, 1, 0, 1),
                li(LandscapeType.ROCKS_SWAMP, 1, 0),
                li(LandscapeType.LILLY, 1, 1),
                li(LandscapeType.ROCKS_SWAMP, 2, 1),
                li(LandscapeType.LILLY, 1, 1),
                li(LandscapeType.CANE, 2, 2, 0),
        });
        //LEVEL 6_4
        levelDefs.put("6_4", new LandscapeArea[]{
                li(LandscapeType.LILLY, 2, 0, 1),
                li(LandscapeType.BUSHES_SWAMP, 3, 0, 0, 0),
                l(LandscapeType.VILLAGE_SWAMP, true, 2, 4, 0, 2),
                li(LandscapeType.BUSHES_SWAMP, 2, 0, 0),
                l(LandscapeType.VILLAGE_SWAMP, true, 3, 5, 0, 1, 1),
                li(LandscapeType.CANE, 2, 2, 0),
                li(LandscapeType.LILLY, 2, 1, 1),
        });
        //LEVEL 6_5
        levelDefs.put("6_5", new LandscapeArea[]{
                li(LandscapeType.LILLY, 4, 0, 1, 0, 1),
                li(LandscapeType.CANE, 2, 2, 0),
                l(LandscapeType.VILLAGE_SWAMP, true, 2, 1, 0),
                li(LandscapeType.CANE, 2, 2, 1),
                li(LandscapeType.LILLY, 4, 0, 1, 0, 1),
                li(LandscapeType.MUSHROOMS, 1, 0),
                li(LandscapeType.LILLY, 1, 1),
                li(LandscapeType.MUSHROOMS, 2, 1, 2),
                l(LandscapeType.VILLAGE_SWAMP, true, 3, 3, 2),
                li(LandscapeType.MUSHROOMS, 1, 0),
                li(LandscapeType.DEAD_FOREST_SWAMP, 4, 0, 1, 0, 2),
        });
        //LEVEL 7_0
        levelDefs.put("7_0", new LandscapeArea[]{
                li(LandscapeType.DEAD_FOREST_MAGICLAND, 1, 0),
                li(LandscapeType.BLOSSOM_HILLS_MAGICLAND, 3, 1),
                li(LandscapeType.IDOL_MAGICLAND, 2, 1),
                li(LandscapeType.BLOSSOM_HILLS_MAGICLAND, 3, 1),
                l(LandscapeType.TOWN_MAGICLAND, true, 1, 1, 0),
                li(LandscapeType.IDOL_MAGICLAND, 3, 2),
                l(LandscapeType.TOWN_MAGICLAND, true, 3, 3, 2),
                l(LandscapeType.IDOL_MAGICLAND, 4, 2, 0),
                l(LandscapeType.TOWN_MAGICLAND, true, 1, 1, 0),
                li(LandscapeType.BLOSSOM_HILLS_MAGICLAND, 3, 1),
                li(LandscapeType.DEAD_FOREST_MAGICLAND, 1, 1),
        });
        //LEVEL 7_1
        levelDefs.put("7_1", new LandscapeArea[]{
                li(LandscapeType.ROCKS_MAGICLAND, 2, 1),
                li(LandscapeType.DEAD_FOREST_MAGICLAND, 1, 0),
                l(LandscapeType.TOWN_MAGICLAND, true, 2, 2, 1),
                li(LandscapeType.BLOSSOM_HILLS_MAGICLAND, 3, 1),
                li(LandscapeType.ROCKS_MAGICLAND, 2, 1),
                l(LandscapeType.TOWN_MAGICLAND, true, 1, 1, 0),
                li(LandscapeType.ROCKS_MAGICLAND, 2, 1),
                li(LandscapeType.DEAD_FOREST_MAGICLAND, 1, 1),
                li(LandscapeType.BLOSSOM_HILLS_MAGICLAND, 3, 1),
                l(LandscapeType.TOWN_MAGICLAND, true, 2, 2, 1),
                li(LandscapeType.DEAD_FOREST_MAGICLAND, 1, 2),
        });
        //LEVEL 7_2
        levelDefs.put("7_2", new LandscapeArea[]{
                li(LandscapeType.BLOSSOM_HILLS_MAGICLAND, 3, 1),
                li(LandscapeType.DEAD_FOREST_MAGICLAND, 1, 0),
                l(LandscapeType.TOWN_MAGICLAND, true, 1, 1, 0),
                li(LandscapeType.ROCKS_MAGICLAND, 4, 2),
                li(LandscapeType.DEAD_FOREST_MAGICLAND, 1, 1),
                li(LandscapeType.BLOSSOM_HILLS_MAGICLAND, 3, 1),
                l(LandscapeType.TOWN_MAGICLAND, true, 2, 2, 1),
                li(LandscapeType.ROCKS_MAGICLAND, 2, 1),
                li(LandscapeType.IDOL_MAGICLAND, 2, 1),
                l(LandscapeType.TOWN_MAGICLAND, true, 1, 1, 0),
                li(LandscapeType.BLOSSOM_HILLS_MAGICLAND, 3, 1),
                li(LandscapeType.ROCKS_MAGICLAND, 1, 0),
                l(LandscapeType.TOWN_MAGICLAND, true, 1, 1, 0),
                li(LandscapeType.BLOSSOM_HILLS_MAGICLAND, 3, 1),
                li(LandscapeType.ROCKS_MAGICLAND, 2, 1),
        });
        //LEVEL 7_3
        levelDefs.put("7_3", new LandscapeArea[]{
                li(LandscapeType.DEAD_FOREST_MAGICLAND, 1, 0),
                l(LandscapeType.TOWN_MAGICLAND, true, 1, 1, 0),
                li(LandscapeType.DEAD_FOREST_MAGICLAND, 1, 2),
                li(LandscapeType.MUSHROOMS, 1, 2),
                li(LandscapeType.DEAD_FOREST_MAGICLAND, 1, 1),
                li(LandscapeType.MUSHROOMS, 1, 1),
                li(LandscapeType.DEAD_FOREST_MAGICLAND, 1, 1),
                li(LandscapeType.ROCKS_MAGICLAND, 1, 0),
                li(LandscapeType.DEAD_FOREST_MAGICLAND, 1, 2),
                li(LandscapeType.MUSHROOMS, 1, 2),
                li(LandscapeType.DEAD_FOREST_MAGICLAND, 1, 1),
                li(LandscapeType.MUSHROOMS, 1, 1),
                li(LandscapeType.DEAD_FOREST_MAGICLAND, 1, 0),
                li(LandscapeType.ROCKS_MAGICLAND, 6, 1, 2),
                l(LandscapeType.TOWN_MAGICLAND, true, 3, 4, 0, 2),
                li(LandscapeType.MUSHROOMS, 1, 2),
                li(LandscapeType.DEAD_FOREST_MAGICLAND, 1, 1),
                li(LandscapeType.ROCKS_MAGICLAND, 1, 0),
                li(LandscapeType.DEAD_FOREST_MAGICLAND, 1, 0),
                li(LandscapeType.MUSHROOMS, 1, 1),
                l(LandscapeType.TOWN_MAGICLAND, true, 1, 2, 1),
        });
        //LEVEL 7_4
        levelDefs.put("7_4", new LandscapeArea[]{
                li(LandscapeType.ROCKS_MAGICLAND, 1, 0),
                li(LandscapeType.MUSHROOMS, 2, 0, 1),
                li(LandscapeType.IDOL_MAGICLAND, 1, 0),
                l(LandscapeType.TOWN_MAGICLAND, true, 2, 1, 0),
                li(LandscapeType.IDOL_MAGICLAND, 1, 0),
                li(LandscapeType.MUSHROOMS, 8, 2, 0, 1, 1, 0, 2, 1, 1),
                li(LandscapeType.IDOL_MAGICLAND, 1, 0),
                l(LandscapeType.TOWN_MAGICLAND, true, 1, 1, 0),
                li(LandscapeType.IDOL_MAGICLAND, 1, 0),
                li(LandscapeType.MUSHROOMS, 6, 2, 1, 0, 2, 0, 2),
                li(LandscapeType.IDOL_MAGICLAND, 1, 0),
                l(LandscapeType.TOWN_MAGICLAND, true, 2, 1, 0),
                li(LandscapeType.IDOL_MAGICLAND, 1, 0),
                li(LandscapeType.MUSHROOMS, 2, 1, 2),
                li(LandscapeType.ROCKS_MAGICLAND, 1, 0),
                li(LandscapeType.MUSHROOMS, 1, 0),
        });
        //LEVEL 7_5
        levelDefs.put("7_5", new LandscapeArea[]{
                li(LandscapeType.MUSHROOMS, 6, 1, 0, 2, 1, 0, 2),
                l(LandscapeType.TOWN_MAGICLAND, true, 3, 2, 1),
                li(LandscapeType.MUSHROOMS, 2, 1, 2),
                li(LandscapeType.IDOL_MAGICLAND, 13, 1, 0, 0, 0, 2, 0, 0, 0, 1),
                li(LandscapeType.MUSHROOMS, 2, 0, 2),
                l(LandscapeType.TOWN_MAGICLAND, true, 2, 2, 1),
                li(LandscapeType.MUSHROOMS, 3, 2, 0 ,1),
        });
        // The four create methods each assign a new HashMap to their own field and read no other
        // field, so their relative order does not matter. They run after every levelDefs put and
        // before levels is built, so all maps exist once the static block has finished.
        createTutorialStructure();
        createAbilityTypesByLevel();
        createLsTypesByLevel();
        createEnemyIdxByLevel();

        // The first argument of each LevelAreaDef is its array slot, 0 to 7, and the second is the
        // preceding entry's first argument, with null for area 0. The next two ints rise strictly
        // along the list, from 0 to 100000 and from 0 to 160. The fifth is 6 for every area, equal
        // to the six levelDefs keys "N_0" to "N_5" that each area has. The second value of each
        // float pair climbs from 256 to 3308.
        levels = new LevelAreaDef[]{
                new LevelAreaDef(0, null, 0, 0, 6, new float[]{374, 256},
                        new LandscapeType[]{LandscapeType.BLOSSOM_HILLS, LandscapeType.GRAIN, LandscapeType.OAKS,
                                LandscapeType.VILLAGE_GREY, LandscapeType.TOWN, LandscapeType.WATER},
                        null),
                new LevelAreaDef(1, 0, 1000, 15, 6, new float[]{642, 692},
                        new LandscapeType[]{LandscapeType.HILLS, LandscapeType.TOWN, LandscapeType.APPLE_TREES,
                                LandscapeType.BUSHES, LandscapeType.VILLAGE, LandscapeType.PUMPKIN, LandscapeType.WATER},
                        null),
                new LevelAreaDef(2, 1, 2500, 30, 6, new float[]{250, 926},
                        new LandscapeType[]{LandscapeType.OAKS, LandscapeType.CASTLE, LandscapeType.TOWN,
                                LandscapeType.HILLS, LandscapeType.WATER, LandscapeType.ROCK},
                        null),
                new LevelAreaDef(3, 2, 5000, 65, 6, new float[]{560, 1346},
                        new LandscapeType[]{LandscapeType.FORESTVILLAGE, LandscapeType.OAKS, LandscapeType.DARK_FOREST,
                                LandscapeType.WATER, LandscapeType.ROCK, LandscapeType.DEAD_FOREST},
                        null),
                new LevelAreaDef(4, 3, 10000, 90, 6, new float[]{306, 1874},
                        new LandscapeType[]{LandscapeType.CEMETERY, LandscapeType.TOWN_BLUE, LandscapeType.RUINS,
                                LandscapeType.WATER_GREEN, LandscapeType.DEAD_FOREST, LandscapeType.DARK_FOREST},
                        null),
                new LevelAreaDef(5, 4, 25000, 115, 6, new float[]{678, 2274},
                        new LandscapeType[]{LandscapeType.DARK_ROCKS, LandscapeType.DEAD_FOREST_LAVA,
                                LandscapeType.TOWN_LAVA, LandscapeType.CRATER, LandscapeType.IDOL, LandscapeType.LAVA},
                        null),
                new LevelAreaDef(6, 5, 50000, 140, 6, new float[]{558, 2820},
                        new LandscapeType[]{LandscapeType.DEAD_FOREST_SWAMP, LandscapeType.CANE,
                                LandscapeType.VILLAGE_SWAMP, LandscapeType.LILLY,
                                LandscapeType.ROCKS_SWAMP, LandscapeType.BUSHES_SWAMP, LandscapeType.WATER}, new LandscapeType[]{LandscapeType.MUSHROOMS}),
                new LevelAreaDef(7, 6, 100000, 160, 6, new float[]{604, 3308},
                        new LandscapeType[]{LandscapeType.ROCKS_MAGICLAND, LandscapeType.BLOSSOM_HILLS_MAGICLAND,
                                LandscapeType.DEAD_FOREST_MAGICLAND, LandscapeType.MUSHROOMS, LandscapeType.IDOL_MAGICLAND, LandscapeType.WATER, LandscapeType.TOWN_MAGICLAND},
                        null),
        };
    }

    /**
     * Builds a new map and fills it with plain puts, replacing whatever map the field held before.
     * Checked entry by entry, every array lists its values in ascending order with no repeats, and
     * lengths range from zero for "6_4" to six for "2_5" and "7_5".
     */
    private static void createEnemyIdxByLevel() {
        enemyIndicesByLevel = new HashMap<>();
        // Earliest key in this map: levels "0_0" to "0_3" get no put, so get returns null for
        // them.
        enemyIndicesByLevel.put("0_4", new int[]{9});
        enemyIndicesByLevel.put("0_5", new int[]{10, 16});
        // Area 1 starts at "1_2"; "1_0" and "1_1" have no put, so they share the null result of
        // the earlier levels.
        enemyIndicesByLevel.put("1_2", new int[]{8});
        enemyIndicesByLevel.put("1_3", new int[]{7, 14, 23});
        enemyIndicesByLevel.put("1_4", new int[]{11, 23});
        enemyIndicesByLevel.put("1_5", new int[]{3, 9, 18});
        enemyIndicesByLevel.put("2_0", new int[]{10, 21});
        enemyIndicesByLevel.put("2_1", new int[]{14, 20});
        enemyIndicesByLevel.put("2_2", new int[]{17});
        enemyIndicesByLevel.put("2_3", new int[]{6, 14, 22});
        enemyIndicesByLevel.put("2_4", new int[]{7, 17, 19});
        // One of the two six-value arrays, made of two runs that step by two: 6, 8, 10 and 30, 32,
        // 34.
        enemyIndicesByLevel.put("2_5", new int[]{6, 8, 10, 30, 32, 34});
        enemyIndicesByLevel.put("3_0", new int[]{6, 20});
        enemyIndicesByLevel.put("3_1", new int[]{6, 20});
        enemyIndicesByLevel.put("3_2", new int[]{3, 13, 21});
        enemyIndicesByLevel.put("3_3", new int[]{6, 8, 13, 15});
        // Five values that include the consecutive run 12, 13, 14.
        enemyIndicesByLevel.put("3_4", new int[]{6, 12, 13, 14, 19});
        enemyIndicesByLevel.put("3_5", new int[]{2, 4, 12, 20});
        enemyIndicesByLevel.put("4_0", new int[]{6, 15});
        enemyIndicesByLevel.put("4_1", new int[]{2, 15, 21});
        enemyIndicesByLevel.put("4_2", new int[]{3, 5, 7});
        enemyIndicesByLevel.put("4_3", new int[]{6, 13, 23});
        enemyIndicesByLevel.put("4_4", new int[]{11, 12, 18, 19});
        enemyIndicesByLevel.put("4_5", new int[]{7, 10, 16, 18, 20});
        enemyIndicesByLevel.put("5_0", new int[]{15, 17, 19});
        enemyIndicesByLevel.put("5_1", new int[]{3, 14, 19});
        enemyIndicesByLevel.put("5_2", new int[]{3, 8, 25});
        enemyIndicesByLevel.put("5_3", new int[]{8, 15, 19});
        enemyIndicesByLevel.put("5_4", new int[]{5, 10, 19, 23});
        enemyIndicesByLevel.put("5_5", new int[]{5, 8, 12});
        enemyIndicesByLevel.put("6_0", new int[]{6});
        enemyIndicesByLevel.put("6_1", new int[]{3, 15});
        enemyIndicesByLevel.put("6_2", new int[]{7, 14});
        enemyIndicesByLevel.put("6_3", new int[]{6, 14});
        // Stored as an empty array rather than left out, so get returns a zero-length array for
        // "6_4", unlike the null returned for "1_0".
        enemyIndicesByLevel.put("6_4", new int[]{});
        enemyIndicesByLevel.put("6_5", new int[]{22});
        enemyIndicesByLevel.put("7_0", new int[]{7, 18, 22});
        enemyIndicesByLevel.put("7_1", new int[]{6, 15});
        enemyIndicesByLevel.put("7_2", new int[]{1, 11, 21, 26});
        enemyIndicesByLevel.put("7_3", new int[]{7, 15, 25});
        enemyIndicesByLevel.put("7_4", new int[]{12, 20});
        // The other six-value array, made of two runs of three consecutive values, 12 to 14 and 18
        // to 20. This is the last put, so the map ends with 42 keys.
        enemyIndicesByLevel.put("7_5", new int[]{12, 13, 14, 18, 19, 20});
    }

    /**
     * Builds a new map with eight keys. Each array is a subset of its area's first type list in
     * levels and keeps WATER; every type it drops is one the matching levelDefs entry never
     * places.
     */
    private static void createLsTypesByLevel() {
        lsTypesByLevel = new HashMap<>();
        // Area 0's list in levels without TOWN, which level "0_0" never places.
        lsTypesByLevel.put("0_0", new LandscapeType[]{
                LandscapeType.BLOSSOM_HILLS, LandscapeType.GRAIN, LandscapeType.OAKS,
                LandscapeType.VILLAGE_GREY, LandscapeType.WATER
        });
        // Same five types in the same order as "0_0"; level "0_1" places no TOWN either.
        lsTypesByLevel.put("0_1", new LandscapeType[]{LandscapeType.BLOSSOM_HILLS,
                LandscapeType.GRAIN, LandscapeType.OAKS,
                LandscapeType.VILLAGE_GREY, LandscapeType.WATER});
        // The same seven types in the same order as area 1's first list in levels.
        lsTypesByLevel.put("1_0", new LandscapeType[]{
                LandscapeType.HILLS, LandscapeType.TOWN, LandscapeType.APPLE_TREES,
                LandscapeType.BUSHES, LandscapeType.VILLAGE, LandscapeType.PUMPKIN, LandscapeType.WATER
        });
        // Drops BUSHES, which level "1_1" never places; its areas use only PUMPKIN, TOWN,
        // APPLE_TREES and VILLAGE.
        lsTypesByLevel.put("1_1", new LandscapeType[]{
                LandscapeType.HILLS, LandscapeType.TOWN, LandscapeType.APPLE_TREES,
                LandscapeType.VILLAGE, LandscapeType.PUMPKIN, LandscapeType.WATER
        });
        // Drops APPLE_TREES; level "1_2" places only HILLS, BUSHES, VILLAGE and TOWN.
        lsTypesByLevel.put("1_2", new LandscapeType[]{
                LandscapeType.HILLS, LandscapeType.TOWN, LandscapeType.BUSHES,
                LandscapeType.VILLAGE, LandscapeType.PUMPKIN, LandscapeType.WATER
        });
        // Keeps VILLAGE and PUMPKIN even though level "1_3" places only HILLS, TOWN and
        // APPLE_TREES, so a list here is not always exactly the set of placed types.
        lsTypesByLevel.put("1_3", new LandscapeType[]{
                LandscapeType.HILLS, LandscapeType.TOWN, LandscapeType.APPLE_TREES,
                LandscapeType.VILLAGE, LandscapeType.PUMPKIN, LandscapeType.WATER
        });
        // Same contents as "1_0"; level "1_4" places every area 1 type except WATER.
        lsTypesByLevel.put("1_4", new LandscapeType[]{
                LandscapeType.HILLS, LandscapeType.TOWN, LandscapeType.APPLE_TREES,
                LandscapeType.BUSHES, LandscapeType.VILLAGE, LandscapeType.PUMPKIN, LandscapeType.WATER
        });
        // Same contents as "1_2": APPLE_TREES is dropped because level "1_5" never places it.
        lsTypesByLevel.put("1_5", new LandscapeType[]{
                LandscapeType.HILLS, LandscapeType.TOWN, LandscapeType.BUSHES,
                LandscapeType.VILLAGE, LandscapeType.PUMPKIN, LandscapeType.WATER
        });
    }

    /**
     * Builds a new map with four keys. The first two hold empty arrays, and the arrays grow from
     * "0_2" (one type) to "0_3" (three types).
     */
    private static void createAbilityTypesByLevel() {
        abilityTypesByLevel = new HashMap<>();
        // An empty array rather than a missing key, so get returns a zero-length array for "0_0"
        // and "0_1".
        abilityTypesByLevel.put("0_0", new AbilityTileSprite.AbilityType[]{});
        abilityTypesByLevel.put("0_1", new AbilityTileSprite.AbilityType[]{});
        // MOVE_HERO alone; the same key "0_2" is where tutorialStructure adds
        // TUTORIAL_ABILITIES_MOVEHERO_CONCERT.
        abilityTypesByLevel.put("0_2", new AbilityTileSprite.AbilityType[]{
                AbilityTileSprite.AbilityType.MOVE_HERO
        });
        // Keeps MOVE_HERO in the middle and adds EXPLODE_9 before it and COLLECT_CRYSTALS after
        // it. "0_3" is also where tutorialStructure adds TUTORIAL_ABILITIES_EXPLODE9_COLLECT.
        abilityTypesByLevel.put("0_3", new AbilityTileSprite.AbilityType[]{
                AbilityTileSprite.AbilityType.EXPLODE_9,
                AbilityTileSprite.AbilityType.MOVE_HERO,
                AbilityTileSprite.AbilityType.COLLECT_CRYSTALS
        });
    }

    /**
     * Builds a new map in which each key's array is the previous key's array with one section
     * appended, so a section keeps the same position in every array that holds it.
     */
    private static void createTutorialStructure() {
        tutorialStructure = new HashMap<>();
        // One section only; every later key starts with this same section in first place.
        tutorialStructure.put("0_0", new GameTutorial.TutorialSection[]{
                GameTutorial.TutorialSection.TUTORIAL_MAIN_GOAL
        });
        // Appends TUTORIAL_CRYSTAL_TILE after the section from "0_0".
        tutorialStructure.put("0_1", new GameTutorial.TutorialSection[]{
                GameTutorial.TutorialSection.TUTORIAL_MAIN_GOAL,
                GameTutorial.TutorialSection.TUTORIAL_CRYSTAL_TILE
        });
        // Appends TUTORIAL_ABILITIES_MOVEHERO_CONCERT, at the same level where abilityTypesByLevel
        // first lists MOVE_HERO.
        tutorialStructure.put("0_2", new GameTutorial.TutorialSection[]{
                GameTutorial.TutorialSection.TUTORIAL_MAIN_GOAL,
                GameTutorial.TutorialSection.TUTORIAL_CRYSTAL_TILE,
                GameTutorial.TutorialSection.TUTORIAL_ABILITIES_MOVEHERO_CONCERT
        });
        // Appends TUTORIAL_ABILITIES_EXPLODE9_COLLECT, giving four sections.
        tutorialStructure.put("0_3", new GameTutorial.TutorialSection[]{
                GameTutorial.TutorialSection.TUTORIAL_MAIN_GOAL,
                GameTutorial.TutorialSection.TUTORIAL_CRYSTAL_TILE,
                GameTutorial.TutorialSection.TUTORIAL_ABILITIES_MOVEHERO_CONCERT,
                GameTutorial.TutorialSection.TUTORIAL_ABILITIES_EXPLODE9_COLLECT
        });
        // Keys jump from "0_3" to "0_5", so get returns null for "0_4". "0_5" repeats all four
        // earlier sections and appends TUTORIAL_ABILITY_TILE_MISSILE as its fifth.
        tutorialStructure.put("0_5", new GameTutorial.TutorialSection[]{
                GameTutorial.TutorialSection.TUTORIAL_MAIN_GOAL,
                GameTutorial.TutorialSection.TUTORIAL_CRYSTAL_TILE,
                GameTutorial.TutorialSection.TUTORIAL_ABILITIES_MOVEHERO_CONCERT,
                GameTutorial.TutorialSection.TUTORIAL_ABILITIES_EXPLODE9_COLLECT,
                GameTutorial.TutorialSection.TUTORIAL_ABILITY_TILE_MISSILE
        });
    }

    /**
     * Returns the array field itself, not a copy, so a caller that writes into one of its slots
     * changes what every later caller sees. Because the field is set during class initialization,
     * any call sees all eight entries.
     */
    public static LevelAreaDef[] getLevels() {
        return levels;
    }

    // Landscape area with a pattern of tile indices
    public static LandscapeArea li(LandscapeType lsType, int length, int... indices) {
        // Passes its arguments unchanged to the three-argument LandscapeArea constructor. li has
        // no fixed-arity overload, so li(OAKS, 1, 1) always yields indices {1}, and
        // li(BLOSSOM_HILLS, 3, 1) passes length 3 with a one-element pattern. The number of
        // indices is independent of length: li(HILLS, 10, 1, 1, 0, 1) has length 10 and four
        // indices.
        return new LandscapeArea(lsType, length, indices);
    }

    /**
     * Same body as li. Java picks this varargs form only when no fixed-arity overload fits.
     * l(GRAIN, 2) has no value after the length and gets an empty indices array, and l(OAKS, 2, 2,
     * 1) gets {2, 1}. With exactly one int after the length, the call binds to the notes overload
     * below instead.
     */
    public static LandscapeArea l(LandscapeType lsType, int length, int... indices) {
        return new LandscapeArea(lsType, length, indices);
    }

    /**
     * Chosen over the varargs form for any call of exactly LandscapeType, int, int, because Java
     * resolves fixed-arity overloads before variable-arity ones. The third value then reaches the
     * constructor as a notes count, not as an index. No call in the static block has that shape,
     * and every single-index area there is written with li, which has no such overload.
     */
    public static LandscapeArea l(LandscapeType lsType, int length, int notes) {
        return new LandscapeArea(lsType, length, notes);
    }

    // Town-like landscape area (town, castle, village) with its notes count
    public static LandscapeArea l(LandscapeType lsType, boolean hasNotes, int notes, int length, int... indices) {
        // Forwards all five values in order: l(TOWN, true, 1, 2, 2, 3) gives hasNotes true, notes
        // 1, length 2 and indices {2, 3}. The boolean keeps this overload apart from the others
        // even when only one index follows, as in l(CASTLE, true, 3, 7, 7). Every call in the
        // static block passes true and a notes value from 1 to 3.
        return new LandscapeArea(lsType, hasNotes, notes, length, indices);
    }

    /**
     * Puts the area index in the tens and the level index in the units: area 3, level 4 gives 3 *
     * 10 + 4 = 34. With non-negative arguments, keys stay distinct only while the level index is 0
     * to 9, which covers the 0 to 5 used by levelDefs; area 1, level 12 would give 22, the same as
     * area 2, level 2. Both Integer arguments are unboxed, so a null argument throws
     * NullPointerException.
     */
    public static Integer getLevelKey(Integer selectedLevelAreaIndex, Integer selectedLevelIndex) {
        // The integer form differs from the "3_4" strings that key the maps in this class, so this
        // result cannot be passed straight to their get methods.
        return selectedLevelAreaIndex * 10 + selectedLevelIndex;
    }
}
