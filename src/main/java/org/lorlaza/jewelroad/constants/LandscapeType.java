/*
 * Enumerates landscape kinds, each with two flags and an optional base type. allowMatch treats two
 * types as compatible when they are the same constant or share a non-null base, so the three types
 * built on CRYSTAL_BASE all match one another.
 */
package org.lorlaza.jewelroad.constants;

public enum LandscapeType {
    TOWN(true, true),
    DARK_FOREST,
    DEAD_FOREST,
    OAKS,
    GRAIN,
    ROCK,
    HILLS,
    BLOSSOM_HILLS,
    APPLE_TREES,
    VILLAGE,
    VILLAGE_GREY,
    PUMPKIN,
    FORESTVILLAGE(true, true),
    CASTLE(true, true),
    CEMETERY,
    JACKOLANTERN,
    TOWN_BLUE(true, true),
    RUINS,
    TOWNADD,
    TOWNADD2,
    WATER(false),
    CRYSTAL_BASE(false, false),
    CRYSTAL(CRYSTAL_BASE, false, false),
    BIGCRYSTAL(CRYSTAL_BASE, false, false),
    CRYSTAL_ABILITY(CRYSTAL_BASE, false, false),
    BUSHES,
    LAVA,
    IDOL,
    TOWN_LAVA(true, true),
    DEAD_FOREST_LAVA,
    DARK_ROCKS,
    CRATER,
    WATER_GREEN(false),
    BUSHES_SWAMP,
    VILLAGE_SWAMP(true, true),
    DEAD_FOREST_SWAMP,
    ROCKS_SWAMP,
    LILLY,
    CANE,
    IDOL_MAGICLAND,
    MUSHROOMS,
    ROCKS_MAGICLAND,
    TOWN_MAGICLAND(true, true),
    DEAD_FOREST_MAGICLAND,
    BLOSSOM_HILLS_MAGICLAND;

    /**
     * These defaults apply to every constant declared without arguments: it produces crystal and
     * does not allow concerts. WATER and WATER_GREEN override only produceCrystal.
     */
    private boolean produceCrystal = true;
    private boolean allowsConcerts = false;
    /**
     * Stays null except on CRYSTAL, BIGCRYSTAL and CRYSTAL_ABILITY, the only constants built with
     * the three-argument constructor, and all of them pass CRYSTAL_BASE.
     */
    private LandscapeType baseType;

    LandscapeType() {
    }

    LandscapeType(LandscapeType baseType, boolean produceCrystal,
                  boolean allowsConcerts) {
        this.produceCrystal = produceCrystal;
        this.allowsConcerts = allowsConcerts;
        this.baseType = baseType;
    }

    LandscapeType(boolean produceCrystal) {
        this.produceCrystal = produceCrystal;
    }

    LandscapeType(boolean produceCrystal, boolean allowsConcerts) {

        this.produceCrystal = produceCrystal;
        this.allowsConcerts = allowsConcerts;
    }

    /**
     * For example, CRYSTAL and BIGCRYSTAL share CRYSTAL_BASE and match, but CRYSTAL_BASE and
     * CRYSTAL do not, because CRYSTAL_BASE's own base is null. Two different arguments must both
     * be non-null, or reading baseType throws.
     */
    public static boolean allowMatch(LandscapeType style1, LandscapeType style2) {
        return (style1 == style2)
                || (style1.baseType != null && style2.baseType != null && (style1.baseType == style2.baseType));
    }

    public boolean isProduceCrystal() {
        return produceCrystal;
    }

    public LandscapeType getBaseType() {
        return baseType;
    }

    public boolean allowsConcerts() {
        return allowsConcerts;
    }
}
