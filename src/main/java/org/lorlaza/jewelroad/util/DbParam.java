/*
 * Names the keys of saved settings and counters, and maps each ability type to the key that counts
 * its uses.
 */
package org.lorlaza.jewelroad.util;

import org.lorlaza.jewelroad.entity.AbilityTileSprite;

/**
 * Constant names are stored as text keys and read back with valueOf, so renaming or removing a
 * constant makes stored rows with the old name fail to load.
 */
public enum DbParam {
    DB_LAST_UNLOCKED_AREA_INDEX_KEY,
    DB_TOTAL_POINTS_KEY,
    DB_TOTAL_FAME_KEY,
    DB_SETTING_MUSIC,
    DB_SETTING_SOUNDS,
    TUTORIAL_COVERED_SECTIONS,
    DB_PARAM_LAST_LOGIN_ACTION,
    GAME_IN_PROGRESS,
    TOTAL_MONEY_LEADERBOARD,
    ABILITY_MOVE_HERO_USED,
    ABILITY_COLLECT_CRYSTALS_USED,
    ABILITY_EXPLODE_USED,
    ABILITY_MISSILE_USED,
    ABILITY_PLAY_CONCERT_USED,
    TOTAL_KILLED_IMPS,
    FAME_EARNED_FOR_VIDEOS,
    IAP_PURCHASE_NO_ADS_OWNED;

    /**
     * Types other than the five listed, and null, map to null.
     */
    public static DbParam getForAbilityType(AbilityTileSprite.AbilityType abilityType) {
        return abilityType == AbilityTileSprite.AbilityType.COLLECT_CRYSTALS ? ABILITY_COLLECT_CRYSTALS_USED :
                abilityType == AbilityTileSprite.AbilityType.EXPLODE_9 ? ABILITY_EXPLODE_USED :
                        abilityType == AbilityTileSprite.AbilityType.MISSILE ? ABILITY_MISSILE_USED :
                                abilityType == AbilityTileSprite.AbilityType.MOVE_HERO ? ABILITY_MOVE_HERO_USED :
                                        abilityType == AbilityTileSprite.AbilityType.PLAY_CONCERT ? ABILITY_PLAY_CONCERT_USED :
                                                null;
    }
}
