/*
 * Holds the player's saved progress and settings in static fields. Each persisted value is read
 * lazily from the SQLite key-value store through SQLiteHelper and written back whenever a setter
 * runs. Totals and settings are cached after the first read, so later getters skip the query, and
 * eraseSavedGame clears the store and zeroes the two cached totals. Finished levels live in a
 * separate table keyed by a combined area and level number; the per-area lookup splits that key
 * apart and refreshTotalFame sums the levels into the fame total. The current level, its runtime
 * LevelProfile and the tutorial are also shared here for other code.
 */
package org.lorlaza.jewelroad.profile;

import com.google.android.gms.games.Games;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.lorlaza.jewelroad.R;
import org.lorlaza.jewelroad.entity.AbilityTileSprite;
import org.lorlaza.jewelroad.logic.GameTutorial;
import org.lorlaza.jewelroad.logic.controller.level.LevelDef;
import org.lorlaza.jewelroad.logic.controller.level.LevelDefinition;
import org.lorlaza.jewelroad.screens.MainBoardScreen;
import org.lorlaza.jewelroad.util.DbParam;
import org.lorlaza.jewelroad.util.Logger;
import org.lorlaza.jewelroad.util.SQLiteHelper;

public class GameProfile {
    /**
     * Runtime state of the level being played, set and read through the accessors below and never
     * written to the database.
     */
    private static LevelProfile currentLevelProfile;
    private static LevelDef currentLevel;
    private static GameTutorial tutorial;
    /**
     * Fixed data indexed by area then level: eight areas of six levels, all unlocked and finished,
     * with sample jewel counts.
     */
    public static final boolean[] unlockedAreasTest = {true, true, true, true, true, true, true, true};
    public static final boolean[][] finishedLevelsTest = {
            {true, true, true, true, true, true},
            {true, true, true, true, true, true},
            {true, true, true, true, true, true},
            {true, true, true, true, true, true},
            {true, true, true, true, true, true},
            {true, true, true, true, true, true},
            {true, true, true, true, true, true},
            {true, true, true, true, true, true},
    };
    public static final int[][] finishedLevelJewelsTest = {
            {1, 2, 3, 0, 0, 0},
            {1, 2, 3, 0, 0, 0},
            {1, 2, 3, 0, 0, 0},
            {1, 2, 3, 0, 0, 0},
            {3, 5, 1, 4, 0, 0},
            {1, 2, 3, 0, 0, 0},
            {1, 2, 3, 0, 0, 0},
            {1, 2, 3, 0, 0, 0},
    };

    /**
     * The area and level picked by the player; they are boxed, so they stay null until something
     * assigns them.
     */
    public static Integer selectedLevelAreaIndex;
    public static Integer selectedLevelIndex;

    private static Logger LOG = new Logger(GameProfile.class);

    /**
     * Null means the value has not been loaded yet, and the getter fills it on the first call.
     */
    private static Integer totalAchievedPoints = null;
    private static Integer totalFame = null;
    private static String language = "ru";
    private static Boolean settingsPlaySounds = null;
    private static Boolean settingsPlayMusic = null;
    public static boolean isDebugMode = false;

    /**
     * Returns the cached total when it is loaded; otherwise it parses the stored string and treats
     * a missing key as 0. Integer.valueOf throws NumberFormatException on non-numeric text.
     */
    public static Integer getTotalAchievedPoints(SQLiteHelper sqLiteHelper) {
        if (totalAchievedPoints != null) {
            LOG.i("delivering value of total points from class = " + totalAchievedPoints);
        } else {
            String sumString = sqLiteHelper.queryData().get(DbParam.DB_TOTAL_POINTS_KEY);
            if (sumString != null) {
                totalAchievedPoints = Integer.valueOf(sumString);
            } else {
                totalAchievedPoints = 0;
            }
        }
        return totalAchievedPoints;
    }

    /**
     * The first call reads the stored flag, defaulting to sounds on when nothing was saved, and
     * caches it for later calls.
     */
    public static boolean getSettingsPlaySounds(SQLiteHelper sqLiteHelper) {
        if (settingsPlaySounds != null) {
            return settingsPlaySounds;
        } else {
            Boolean isPlaySound = getBooleanValueFromDb(DbParam.DB_SETTING_SOUNDS, sqLiteHelper, true);
            if (isPlaySound != null) {
                settingsPlaySounds = isPlaySound;
            } else {
                settingsPlaySounds = true;
            }
        }
        return settingsPlaySounds;
    }

    /**
     * Updates the cache and the stored "true"/"false" string together, so the getter and the
     * database stay in step.
     */
    public static void setSettingsPlaySound(boolean isSet, SQLiteHelper sqLiteHelper) {
        settingsPlaySounds = isSet;
        sqLiteHelper.insertOrUpdateValue(DbParam.DB_SETTING_SOUNDS, String.valueOf(settingsPlaySounds));
    }

    public static boolean getSettingsPlayMusic(SQLiteHelper sqLiteHelper) {
        if (settingsPlayMusic != null) {
            return settingsPlayMusic;
        } else {
            Boolean isPlayMusic = getBooleanValueFromDb(DbParam.DB_SETTING_MUSIC, sqLiteHelper, true);
            if (isPlayMusic != null) {
                settingsPlayMusic = isPlayMusic;
            } else {
                settingsPlayMusic = true;
            }
        }
        return settingsPlayMusic;
    }

    /**
     * Same pattern as the sound setting: the cache and the stored string change together.
     */
    public static void setSettingsPlayMusic(boolean isSet, SQLiteHelper sqLiteHelper) {
        settingsPlayMusic = isSet;
        sqLiteHelper.insertOrUpdateValue(DbParam.DB_SETTING_MUSIC, String.valueOf(settingsPlayMusic));
        if (!settingsPlayMusic) {
        }
    }

    /**
     * Not cached, so each call queries the database; it returns false when the flag was never
     * stored.
     */
    public static Boolean isGameStarted(SQLiteHelper sqLiteHelper) {
        return getBooleanValueFromDb(DbParam.GAME_IN_PROGRESS, sqLiteHelper, false);
    }

    /**
     * Any stored text other than "true" (case ignored) parses to false under Boolean.parseBoolean.
     */
    private static Boolean getBooleanValueFromDb(DbParam dbParam, SQLiteHelper sqLiteHelper, boolean defaultValueIfNull) {
        Map<DbParam, String> dbData = sqLiteHelper.queryData();
        String boolStr = dbData.get(dbParam);
        if (boolStr == null) {
            return defaultValueIfNull;
        } else {
            return Boolean.valueOf(Boolean.parseBoolean(boolStr));
        }
    }

    /**
     * newTotal must not be null, because toString is called on it before storing.
     */
    public static void setTotalAchievedPoints(Integer newTotal, SQLiteHelper sqLiteHelper) {
        totalAchievedPoints = newTotal;
        sqLiteHelper.insertOrUpdateValue(DbParam.DB_TOTAL_POINTS_KEY, totalAchievedPoints.toString());
    }

    /**
     * Same lazy load as the points total, with a missing key read as 0.
     */
    public static Integer getTotalFame(SQLiteHelper sqLiteHelper) {
        if (totalFame != null) {
            LOG.i("delivering value of total jewels from class = " + totalFame);
        } else {
            String sumFame = sqLiteHelper.queryData().get(DbParam.DB_TOTAL_FAME_KEY);
            if (sumFame != null) {
                totalFame = Integer.valueOf(sumFame);
            } else {
                totalFame = 0;
            }
        }
        return totalFame;
    }

    public static void setTotalFame(Integer newTotal, SQLiteHelper sqLiteHelper) {
        totalFame = newTotal;
        sqLiteHelper.insertOrUpdateValue(DbParam.DB_TOTAL_FAME_KEY, totalFame.toString());
    }

    /**
     * Written straight to the database with no cache; the getter below re-reads it on each call
     * and returns 0 when it is absent.
     */
    public static void setLastUnlockedAreaIndex(Integer areaIndex, SQLiteHelper sqLiteHelper) {
        sqLiteHelper.insertOrUpdateValue(DbParam.DB_LAST_UNLOCKED_AREA_INDEX_KEY, areaIndex.toString());
    }

    public static Integer getLastUnlockedAreaIndex(SQLiteHelper sqLiteHelper) {
        String stringVal = sqLiteHelper.queryData().get(DbParam.DB_LAST_UNLOCKED_AREA_INDEX_KEY);
        return stringVal != null ? Integer.valueOf(stringVal) : 0;
    }

    /**
     * Creates the tutorial at once; getTutorial creates it on demand if this was never called.
     */
    public static void initGameProfile(SQLiteHelper sqLiteHelper) {
        tutorial = new GameTutorial(sqLiteHelper);
    }


    public static LevelProfile getCurrentLevelProfile() {
        return currentLevelProfile;
    }

    public static void setCurrentLevelProfile(LevelProfile currentLevelProfile) {
        GameProfile.currentLevelProfile = currentLevelProfile;
    }

    public static LevelDef getCurrentLevel() {
        return currentLevel;
    }

    public static void setCurrentLevel(LevelDef currentLevel) {
        GameProfile.currentLevel = currentLevel;
    }

    public static GameTutorial getTutorial(SQLiteHelper sqLiteHelper) {
        if (tutorial == null) {
            tutorial = new GameTutorial(sqLiteHelper);
        }
        return tutorial;
    }

    /**
     * Returns the helper's map unfiltered, still keyed by the combined key.
     */
    public static Map<Integer, Integer[]> getAllFinishedLevels(SQLiteHelper sqLiteHelper) {
        Map<Integer, Integer[]> res = sqLiteHelper.queryLevelData();
        LOG.i("All finished levels string in DB = " + res.size());
        return res;
    }

    public static Map<Integer, Integer[]> getAllFinishedLevelsForArea(int areaIndex, SQLiteHelper sqLiteHelper) {
        Map<Integer, Integer[]> allFinished = sqLiteHelper.queryLevelData();
        Set<Integer> finishedLevelKeys = allFinished.keySet();
        // Re-keys the entries by level index alone; for example, stored key 43 becomes entry 3 in
        // area 4's result. The key scheme holds only while level indexes stay below 10.
        Map<Integer, Integer[]> result = new HashMap<>();
        for (Integer lvlKey : finishedLevelKeys) {
            int[] lvlKeyValues = retrieveLevelKeyValues(lvlKey);
            if (lvlKeyValues[0] == areaIndex) {
                result.put(lvlKeyValues[1], allFinished.get(lvlKey));
            }
        }
        return result;
    }

    // level key = areaIndex * 10 + levelIndex
    private static int[] retrieveLevelKeyValues(Integer lvlKey) {
        // Integer division splits the key; for example, 52 gives area 5 and level 52 - 50 = 2.
        int[] res = new int[2];
        res[0] = lvlKey / 10;
        res[1] = lvlKey - res[0] * 10;
        return res;
    }


    /**
     * Clears the level table and every DbParam key, settings included, then zeroes the cached
     * totals so their getters do not serve stale values.
     */
    public static void eraseSavedGame(SQLiteHelper sqLiteHelper) {
        //erase from db
        sqLiteHelper.resetLevelData();
        for (DbParam key : DbParam.values()) {
            sqLiteHelper.deleteValue(key);
        }
        totalFame = 0;
        totalAchievedPoints = 0;
    }

    /**
     * lvlKey must follow the combined area and level format, or getAllFinishedLevelsForArea will
     * file the level under the wrong area.
     */
    public static void saveFinishedLevel(Integer lvlKey, int points, int jewels, SQLiteHelper sqLiteHelper) {
        sqLiteHelper.saveLevelData(lvlKey, points, jewels);
    }


    /**
     * Stores "1" for the ability just performed, then counts the ability types whose stored value
     * is 1. Only when every type is counted does it try to unlock the achievement, and once that
     * holds, each later call tries again.
     */
    public static void performAndCheckAllAbilitiesAchievement(AbilityTileSprite.AbilityType justPerformed) {
        SQLiteHelper.getCurrentInstance().insertOrUpdateValue(DbParam.getForAbilityType(justPerformed), "1");
        int performedNum = 0;
        for (AbilityTileSprite.AbilityType abilityType : AbilityTileSprite.AbilityType.values()) {
            if (SQLiteHelper.getCurrentInstance().getNotNullIntegerValue(DbParam.getForAbilityType(abilityType), 0) == 1) {
                performedNum++;
            }
        }
        if (performedNum == AbilityTileSprite.AbilityType.values().length) {
            // Any exception here is logged and swallowed, so the caller is not interrupted.
            try {
                Games.Achievements
                        .unlock(MainBoardScreen.getInstance().getGameHelper().getApiClient(),
                                MainBoardScreen.getInstance().getResources().getString(R.string.achievement_master_of_the_way));
            } catch (Exception e) {
                LOG.e("Something went wrong when trying to unlock achievement", e);
            }
        }
    }

    /**
     * Recomputes fame from scratch rather than adding to it. For each defined area it adds element
     * 1 of the stored array of each finished level, then adds the video fame; for example, two
     * levels holding 2 and 3 plus 4 from videos store 9.
     */
    public static void refreshTotalFame(SQLiteHelper sqLiteHelper) {
        int totalJewels = 0;
        for (int arIndex = 0; arIndex < LevelDefinition.getLevels().length; arIndex++) {
            Map<Integer, Integer[]> finishedOnArea = getAllFinishedLevelsForArea(arIndex, sqLiteHelper);
            // Stored levels whose index is beyond the area's current level list are not counted.
            for (int levIndex = 0; levIndex < LevelDefinition.getLevels()[arIndex].getAreaLevels().size(); levIndex++) {
                boolean levelCompleted = finishedOnArea.keySet().contains(levIndex);
                if (levelCompleted) {
                    //jewels for this level
                    int jewelsForLevel = finishedOnArea.get(levIndex)[1];
                    totalJewels += jewelsForLevel;
                }
            }
        }
        //plus fame for videos
        int fameOfVideos = sqLiteHelper.getNotNullIntegerValue(DbParam.FAME_EARNED_FOR_VIDEOS, 0);
        totalJewels += fameOfVideos;
        setTotalFame(totalJewels, sqLiteHelper);
    }

}
