/*
 * Checks stored level fame against each area's maximum and unlocks a Google Play Games achievement
 * through the main board screen's API client. checkAndUnlockJewelCollector reads each area's
 * finished levels from the profile via the current SQLiteHelper and calls unlockAchievement, which
 * turns a string resource id into the achievement id.
 */
package org.lorlaza.jewelroad.util;

import android.content.Context;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import java.util.Map;

import org.lorlaza.jewelroad.R;
import org.lorlaza.jewelroad.logic.controller.level.LevelAreaDef;
import org.lorlaza.jewelroad.logic.controller.level.LevelDef;
import org.lorlaza.jewelroad.logic.controller.level.LevelDefinition;
import org.lorlaza.jewelroad.profile.GameProfile;
import org.lorlaza.jewelroad.screens.MainBoardScreen;

public class AchievementUtil {

    private static Logger LOG = new Logger(AchievementUtil.class);

    public static void checkAndUnlockJewelCollector() {
        for (LevelAreaDef levelArea : LevelDefinition.getLevels()) {
            int totalPossibleFame = 0;
            int totalCollectedFame = 0;

            int areaIndex = levelArea.getLevelAreaIndex();
            // Keys are level positions within the area, starting at 0, and values are arrays whose
            // index 1 holds fame.
            Map<Integer, Integer[]> finishedLevels = GameProfile.getAllFinishedLevelsForArea(areaIndex, SQLiteHelper.getCurrentInstance());

            int levelNum = 0;
            // The levels are fetched by index, so getLevelAreaIndex must match the area's position
            // in the levels array.
            for (LevelDef level : LevelDefinition.getLevels()[areaIndex].getAreaLevels()) {
                boolean levelFinished = finishedLevels.keySet().contains(levelNum);

                totalPossibleFame += level.getMaxFame();

                if (levelFinished) {
                    //levels map has levelnum as key, score and fame as array values, we need fame
                    totalCollectedFame += finishedLevels.get(levelNum)[1];
                }

                levelNum++;
            }

            // Unfinished levels still add their max fame, so they block the unlock unless that is
            // 0; an area with no levels compares 0 to 0 and unlocks.
            if (totalCollectedFame == totalPossibleFame) {
                //area complete
                unlockAchievement(MainBoardScreen.getInstance(), R.string.achievement_crystal_boost, MainBoardScreen.getInstance().getGameHelper().getApiClient());
            }
        }
    }

    /**
     * Failures in the resource lookup or the unlock call are only logged; the logged id is null
     * when the lookup itself failed.
     */
    public static void unlockAchievement(Context context, int achIdIntValue, GoogleApiClient apiClient) {
        String achIdStringValue = null;
        try {
            achIdStringValue = context.getResources().getString(achIdIntValue);
            Games.Achievements.unlock(apiClient, achIdStringValue);
        } catch (Exception e) {
            LOG.e("Something went wrong when trying to unlock achievement " + achIdStringValue, e);
        }
    }
}
