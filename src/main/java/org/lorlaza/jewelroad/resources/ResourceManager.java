/*
 * Loads the game's textures, tiled animation sheets and fonts and hands them out through one
 * lazily created instance. loadResources must run first. It stores the engine's texture and font
 * managers, sets the asset base path and builds one bitmap atlas per image. Which board tiles,
 * landscape definitions and start/end castle sets it builds depends on the level area selected in
 * GameProfile. Each image is either queued in mAllTextures and mAllTextureNames with its path,
 * without being loaded here, or loaded at once, and some regions also get a scale recorded in
 * textureScales. The static lsTexturesArr table lists overlay and base images per LandscapeType;
 * loadResources attaches regions to those definitions, and getMaxLandScapeForStyle picks among
 * them by remaining steps, while tutorial images load later through loadTutorialGfx and
 * getTutorialSectionsRegion.
 */
package org.lorlaza.jewelroad.resources;

import android.content.Context;
import android.graphics.Color;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.andengine.audio.sound.SoundManager;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.font.FontFactory;
import org.andengine.opengl.font.FontManager;
import org.andengine.opengl.font.IFont;
import org.andengine.opengl.texture.Texture;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.math.MathUtils;
import org.lorlaza.jewelroad.constants.IConstants;
import org.lorlaza.jewelroad.constants.LandscapeType;
import org.lorlaza.jewelroad.entity.AbilityTileSprite;
import org.lorlaza.jewelroad.entity.LsTextureDef;
import org.lorlaza.jewelroad.logic.GameTutorial;
import org.lorlaza.jewelroad.logic.controller.level.LevelDefinition;
import org.lorlaza.jewelroad.profile.GameProfile;
import org.lorlaza.jewelroad.util.Logger;

/**
 * All per-run state lives in the instance from getInstance, except the landscape table, which is
 * static. Reference fields without an initializer stay null until loadResources or loadTutorialGfx
 * assigns them, so the getters return null before that.
 */
public class ResourceManager implements IConstants {
    /**
     * Used only by getLandScapeForStyleByIndex, which logs every lookup it serves.
     */
    private static final Logger LOG = new Logger(ResourceManager.class);

    /**
     * Set on the first getInstance call and never cleared afterwards.
     */
    private static ResourceManager instance;

    /**
     * Returns the static map itself, not a copy. Entries changed or added through it are what
     * every later loadResources run iterates over and loads.
     */
    public static Map<LandscapeType, LsTextureDef[]> getLsTexturesArr() {
        return lsTexturesArr;
    }

    /**
     * Maps each landscape type to its candidate definitions, each with an optional overlay image
     * and a base image. loadResources attaches loaded regions to these same objects, so after
     * several runs they hold the regions of the latest run only. Several entries repeat one base
     * path, but load builds a new atlas per call, so each repeat becomes its own texture.
     */
    static Map<LandscapeType, LsTextureDef[]> lsTexturesArr = new HashMap<>();

    static {
        // Each file name here is resolved by loadResources under the "timeline/" prefix and the
        // "gfx/" asset base, for example gfx/timeline/town_1.png.
        lsTexturesArr.put( LandscapeType.TOWN, new LsTextureDef[] {
                new LsTextureDef("town_1.png", 2, 52, 150, "new/tl_town_base.png", 160, 180),
                new LsTextureDef("town_2.png", 1, 44, 150, "new/tl_town_base.png", 160, 180),
                new LsTextureDef("town_3.png", 1, 51, 150, "new/tl_town_base.png", 160, 180),
                new LsTextureDef("town_4.png", 1, 39, 150, "new/tl_town_base.png", 160, 180),
                new LsTextureDef("town_size_4.png", 4, 121, 150, "new/tl_town_base.png", 160, 180)
        } );

        lsTexturesArr.put( LandscapeType.DARK_FOREST, new LsTextureDef[] {
                new LsTextureDef("new/tl_darkforest_01.png", 1, 41, 84, "new/tl_darkforest_base.png", 26, 13),
                new LsTextureDef("new/tl_darkforest_02.png", 1, 31, 75, "new/tl_darkforest_base.png", 26, 13),
                new LsTextureDef("new/tl_darkforest_03.png", 1, 42, 108, "new/tl_darkforest_base.png", 26, 13)
        } );

        // A definition without an overlay filename gets only its base region from loadResources,
        // and its texture region is never set there.
        lsTexturesArr.put( LandscapeType.GRAIN, new LsTextureDef[] {
                new LsTextureDef(null, 1, 0, 0, "new/tl_field_base.png", 160, 180)
        } );

        // ROCK and ROCKS_SWAMP list the same files but as separate objects, so each type's
        // definitions receive their own regions when loaded.
        lsTexturesArr.put( LandscapeType.ROCK, new LsTextureDef[] {
                new LsTextureDef("rock_1.png", 1, 28, 150, "base_mountains.png", 47, 20) ,
                new LsTextureDef("rock_2.png", 2, 59, 150, "base_mountains.png", 47, 20) ,
                new LsTextureDef("rock_4.png", 4, 102, 150, "base_mountains.png", 47, 20),
        } );

        lsTexturesArr.put( LandscapeType.ROCKS_SWAMP, new LsTextureDef[] {
                new LsTextureDef("rock_1.png", 1, 28, 150, "base_mountains.png", 47, 20) ,
                new LsTextureDef("rock_2.png", 2, 59, 150, "base_mountains.png", 47, 20) ,
                new LsTextureDef("rock_4.png", 4, 102, 150, "base_mountains.png", 47, 20) ,
        } );

        lsTexturesArr.put( LandscapeType.HILLS, new LsTextureDef[] {
                new LsTextureDef("hills_1.png", 1, 27, 150, "base_hills.png", 47, 20) ,
                new LsTextureDef("hills_3.png", 3, 81, 150, "base_hills.png", 47, 20) ,
                new LsTextureDef("hills_5.png", 4, 114, 150, "base_hills.png", 47, 20) ,
        } );

        // TOWNADD has landscape definitions but no loadTileRegion call in loadResources, so
        // getTileTextureRegion returns null for it.
        lsTexturesArr.put( LandscapeType.TOWNADD, new LsTextureDef[] {
                new LsTextureDef("town_1.png", 1, 52, 150, "base_towns.png", 47, 20)
        } );

        lsTexturesArr.put( LandscapeType.VILLAGE, new LsTextureDef[] {
                new LsTextureDef("new/tl_village_1.png", 1, 160, 180, "new/tl_village_base.png", 160, 180),
                new LsTextureDef("new/tl_village_2.png", 2, 160, 180, "new/tl_village_base.png", 160, 180),
                new LsTextureDef("new/tl_village_3.png", 3, 160, 180, "new/tl_village_base.png", 160, 180)
        } );

        lsTexturesArr.put( LandscapeType.VILLAGE_GREY, new LsTextureDef[] {
                new LsTextureDef("new/tl_villagegray_1.png", 1, 47, 67, "new/tl_villagegray_base.png", 27, 19),
                new LsTextureDef("new/tl_villagegray_2.png", 2, 62, 74, "new/tl_villagegray_base.png", 27, 19),
                new LsTextureDef("new/tl_villagegray_3.png", 3, 77, 87, "new/tl_villagegray_base.png", 27, 19)
        } );

        lsTexturesArr.put( LandscapeType.BLOSSOM_HILLS, new LsTextureDef[] {
                new LsTextureDef("new/tl_blossom_hills_1.png", 1, 160, 180, "new/tl_blossom_hills_base.png", 160, 180),
                new LsTextureDef("new/tl_blossom_hills_3.png", 3, 160, 180, "new/tl_blossom_hills_base.png", 160, 180)
        } );

        lsTexturesArr.put( LandscapeType.BLOSSOM_HILLS_MAGICLAND, new LsTextureDef[] {
                new LsTextureDef("new/tl_hills_magicland_1.png", 1, 30, 27, "new/tl_blossom_hills_base.png", 160, 180),
                new LsTextureDef("new/tl_hills_magicland_3.png", 3, 84, 35, "new/tl_blossom_hills_base.png", 160, 180)
        } );

        lsTexturesArr.put( LandscapeType.BUSHES, new LsTextureDef[] {
                new LsTextureDef(null, 1, 0, 0, "new/tl_bushes_base.png", 160, 180)
        } );

        lsTexturesArr.put( LandscapeType.BUSHES_SWAMP, new LsTextureDef[] {
                new LsTextureDef(null, 1, 0, 0, "new/tl_bushes_base.png", 160, 180)
        } );

        lsTexturesArr.put( LandscapeType.APPLE_TREES, new LsTextureDef[] {
                new LsTextureDef("new/tl_apple_tree_1_01.png", 1, 160, 180, "new/tl_apple_tree_base.png", 160, 180),
                new LsTextureDef("new/tl_apple_tree_1_02.png", 1, 160, 180, "new/tl_apple_tree_base.png", 160, 180),
                new LsTextureDef("new/tl_apple_tree_1_03.png", 1, 160, 180, "new/tl_apple_tree_base.png", 160, 180)
        } );

        lsTexturesArr.put( LandscapeType.PUMPKIN, new LsTextureDef[] {
                new LsTextureDef("new/tl_pumpkin_01.png", 1, 38, 53, "new/tl_pumpkin_base.png", 42, 17),
                new LsTextureDef("new/tl_pumpkin_02.png", 1, 30, 45, "new/tl_pumpkin_base.png", 42, 17),
                new LsTextureDef("new/tl_pumpkin_03.png", 1, 29, 39, "new/tl_pumpkin_base.png", 42, 17)
        } );

        lsTexturesArr.put( LandscapeType.FORESTVILLAGE, new LsTextureDef[] {
                new LsTextureDef("new/tl_forestvillage_1.png", 1, 44, 69, "new/tl_forestvillage_base.png", 33, 26),
                new LsTextureDef("new/tl_forestvillage_2_01.png", 2, 54, 80, "new/tl_forestvillage_base.png", 33, 26),
                new LsTextureDef("new/tl_forestvillage_2_02.png", 2, 64, 84, "new/tl_forestvillage_base.png", 33, 26)
        } );

        // The four dead forest variants repeat the same three files as separate objects. Each
        // variant is loaded only when the selected area uses that exact type.
        lsTexturesArr.put( LandscapeType.DEAD_FOREST, new LsTextureDef[] {
                new LsTextureDef("new/tl_deadtrees_01.png", 1, 44, 98, "new/tl_deadtrees_base.png", 36, 20),
                new LsTextureDef("new/tl_deadtrees_02.png", 1, 54, 103, "new/tl_deadtrees_base.png", 36, 20),
                new LsTextureDef("new/tl_deadtrees_03.png", 1, 44, 80, "new/tl_deadtrees_base.png", 36, 20)
        } );

        lsTexturesArr.put( LandscapeType.DEAD_FOREST_MAGICLAND, new LsTextureDef[] {
                new LsTextureDef("new/tl_deadtrees_01.png", 1, 44, 98, "new/tl_deadtrees_base.png", 36, 20),
                new LsTextureDef("new/tl_deadtrees_02.png", 1, 54, 103, "new/tl_deadtrees_base.png", 36, 20),
                new LsTextureDef("new/tl_deadtrees_03.png", 1, 44, 80, "new/tl_deadtrees_base.png", 36, 20)
        } );

        lsTexturesArr.put( LandscapeType.CASTLE, new LsTextureDef[] {
                new LsTextureDef("new/tl_castle_1_01.png", 1, 44, 136, "new/tl_castle_base.png", 48, 18),
                new LsTextureDef("new/tl_castle_1_02.png", 1, 51, 114, "new/tl_castle_base.png", 48, 18),
                new LsTextureDef("new/tl_castle_2.png", 2, 65, 141, "new/tl_castle_base.png", 48, 18),
                new LsTextureDef("new/tl_castle_3.png", 3, 99, 137, "new/tl_castle_base.png", 48, 18),
                new LsTextureDef("new/tl_castle_4.png", 4, 117, 137, "new/tl_castle_base.png", 48, 18),
                new LsTextureDef("new/tl_castle_5.png", 5, 143, 137, "new/tl_castle_base.png", 48, 18),
                new LsTextureDef("new/tl_castle_6.png", 6, 169, 137, "new/tl_castle_base.png", 48, 18),
                new LsTextureDef("new/tl_castle_7.png", 7, 181, 137, "new/tl_castle_base.png", 48, 18)
        } );

        lsTexturesArr.put( LandscapeType.OAKS, new LsTextureDef[] {
                new LsTextureDef("new/tl_oaks_01.png", 1, 64, 76, "new/tl_oaks_base.png", 42, 19),
                new LsTextureDef("new/tl_oaks_02.png", 1, 52, 73, "new/tl_oaks_base.png", 42, 19),
                new LsTextureDef("new/tl_oaks_03.png", 1, 54, 94, "new/tl_oaks_base.png", 42, 19),
        } );

        lsTexturesArr.put( LandscapeType.CEMETERY, new LsTextureDef[] {
                new LsTextureDef("new/tl_cemetery_01.png", 1, 46, 62, "new/tl_cemetery_base.png", 29, 17),
                new LsTextureDef("new/tl_cemetery_02.png", 1, 30, 63, "new/tl_cemetery_base.png", 29, 17),
                new LsTextureDef("new/tl_cemetery_03.png", 1, 32, 45, "new/tl_cemetery_base.png", 29, 17)
        } );

        lsTexturesArr.put( LandscapeType.TOWN_BLUE, new LsTextureDef[] {
                new LsTextureDef("new/tl_town_blue_1.png", 1, 53, 125, "new/tl_town_blue_base.png", 34, 20),
                new LsTextureDef("new/tl_town_blue_2.png", 2, 74, 124, "new/tl_town_blue_base.png", 34, 20),
                new LsTextureDef("new/tl_town_blue_3.png", 3, 102, 171, "new/tl_town_blue_base.png", 34, 20)
        } );

        lsTexturesArr.put( LandscapeType.TOWN_MAGICLAND, new LsTextureDef[] {
                new LsTextureDef("new/tl_town_magicland_1.png", 1, 33, 85, "new/tl_town_magicland_base.png", 33, 16),
                new LsTextureDef("new/tl_town_magicland_2.png", 2, 66, 142, "new/tl_town_magicland_base.png", 33, 16),
                new LsTextureDef("new/tl_town_magicland_3.png", 3, 88, 150, "new/tl_town_magicland_base.png", 33, 16)
        } );

        lsTexturesArr.put( LandscapeType.RUINS, new LsTextureDef[] {
                new LsTextureDef("new/tl_ruins_1.png", 1, 34, 78, "new/tl_ruins_base.png", 36, 17),
                new LsTextureDef("new/tl_ruins_2.png", 2, 58, 80, "new/tl_ruins_base.png", 36, 17),
                new LsTextureDef("new/tl_ruins_3.png", 3, 94, 84, "new/tl_ruins_base.png", 36, 17)
        } );

        lsTexturesArr.put( LandscapeType.TOWN_LAVA, new LsTextureDef[] {
                new LsTextureDef("new/tl_town_lava_1.png", 1, 36, 62, "new/tl_town_lava_base.png", 34, 11),
                new LsTextureDef("new/tl_town_lava_2_01.png", 2, 54, 79, "new/tl_town_lava_base.png", 34, 11),
                new LsTextureDef("new/tl_town_lava_2_02.png", 2, 52, 94, "new/tl_town_lava_base.png", 34, 11),
                new LsTextureDef("new/tl_town_lava_2_03.png", 2, 52, 75, "new/tl_town_lava_base.png", 34, 11)
        } );

        lsTexturesArr.put( LandscapeType.IDOL, new LsTextureDef[] {
                new LsTextureDef("new/tl_idol_01.png", 1, 36, 47, "new/tl_idol_base.png", 34, 13),
                new LsTextureDef("new/tl_idol_02.png", 2, 42, 63, "new/tl_idol_base.png", 34, 13),
                new LsTextureDef("new/tl_idol_03.png", 3, 38, 69, "new/tl_idol_base.png", 34, 13)
        } );

        lsTexturesArr.put( LandscapeType.DARK_ROCKS, new LsTextureDef[] {
                new LsTextureDef("new/tl_darkrocks_1.png", 1, 40, 53, "new/tl_darkrocks_base.png", 40, 12),
                new LsTextureDef("new/tl_darkrocks_2.png", 2, 64, 90, "new/tl_darkrocks_base.png", 40, 12),
                new LsTextureDef("new/tl_darkrocks_3.png", 3, 92, 86, "new/tl_darkrocks_base.png", 40, 12)
        } );

        lsTexturesArr.put( LandscapeType.CRATER, new LsTextureDef[] {
                new LsTextureDef("new/tl_crater_1.png", 1, 42, 50, "new/tl_crater_base.png", 38, 12),
                new LsTextureDef("new/tl_crater_2.png", 2, 66, 59, "new/tl_crater_base.png", 38, 12),
                new LsTextureDef("new/tl_crater_3.png", 3, 92, 74, "new/tl_crater_base.png", 38, 12)
        } );

        lsTexturesArr.put( LandscapeType.DEAD_FOREST_LAVA, new LsTextureDef[] {
                new LsTextureDef("new/tl_deadtrees_01.png", 1, 44, 98, "new/tl_deadtrees_base.png", 36, 20),
                new LsTextureDef("new/tl_deadtrees_02.png", 1, 54, 103, "new/tl_deadtrees_base.png", 36, 20),
                new LsTextureDef("new/tl_deadtrees_03.png", 1, 44, 80, "new/tl_deadtrees_base.png", 36, 20)
        } );

        lsTexturesArr.put( LandscapeType.DEAD_FOREST_SWAMP, new LsTextureDef[] {
                new LsTextureDef("new/tl_deadtrees_01.png", 1, 44, 98, "new/tl_deadtrees_base.png", 36, 20),
                new LsTextureDef("new/tl_deadtrees_02.png", 1, 54, 103, "new/tl_deadtrees_base.png", 36, 20),
                new LsTextureDef("new/tl_deadtrees_03.png", 1, 44, 80, "new/tl_deadtrees_base.png", 36, 20)
        } );

        // Both LILLY entries lack an overlay and differ only in their base image, so a pick among
        // them changes just the base drawn.
        lsTexturesArr.put( LandscapeType.LILLY, new LsTextureDef[] {
                new LsTextureDef(null, 1, 0, 0, "new/tl_lilly_01.png", 46, 23),
                new LsTextureDef(null, 1, 0, 0, "new/tl_lilly_02.png", 44, 26)
        } );

        lsTexturesArr.put( LandscapeType.CANE, new LsTextureDef[] {
                new LsTextureDef("new/tl_cane_01.png", 1, 34, 92, "new/tl_cane_base.png", 48, 35),
                new LsTextureDef("new/tl_cane_02.png", 1, 32, 86, "new/tl_cane_base.png", 48, 35),
                new LsTextureDef("new/tl_cane_03.png", 1, 38, 69, "new/tl_cane_base.png", 48, 35)
        } );

        lsTexturesArr.put( LandscapeType.VILLAGE_SWAMP, new LsTextureDef[] {
                new LsTextureDef("new/tl_village_swamp_1.png", 1, 58, 102, "new/tl_village_swamp_base.png", 46, 19),
                new LsTextureDef("new/tl_village_swamp_2.png", 2, 58, 91, "new/tl_village_swamp_base.png", 46, 19),
                new LsTextureDef("new/tl_village_swamp_3.png", 3, 90, 98, "new/tl_village_swamp_base.png", 46, 19)
        } );

        lsTexturesArr.put( LandscapeType.IDOL_MAGICLAND, new LsTextureDef[] {
                new LsTextureDef("new/tl_idol_magicland_1.png", 1, 32, 43, "new/tl_idol_magicland_base.png", 36, 14),
                new LsTextureDef("new/tl_idol_magicland_2.png", 2, 49, 75, "new/tl_idol_magicland_base.png", 36, 14),
                new LsTextureDef("new/tl_idol_magicland_3.png", 3, 72, 86, "new/tl_idol_magicland_base.png", 36, 14)
        } );

        lsTexturesArr.put( LandscapeType.MUSHROOMS, new LsTextureDef[] {
                new LsTextureDef("new/tl_mushroom_01.png", 1, 58, 53, "new/tl_mushroom_base.png", 38, 15),
                new LsTextureDef("new/tl_mushroom_02.png", 1, 46, 83, "new/tl_mushroom_base.png", 38, 15),
                new LsTextureDef("new/tl_mushroom_03.png", 1, 40, 90, "new/tl_mushroom_base.png", 38, 15)
        } );

        // These definitions pair "new/" overlays with the older base_mountains.png path, which is
        // still read under the same "timeline/" prefix.
        lsTexturesArr.put( LandscapeType.ROCKS_MAGICLAND, new LsTextureDef[] {
                new LsTextureDef("new/tl_rock_magicland_1.png", 1, 36, 50, "base_mountains.png", 47, 20) ,
                new LsTextureDef("new/tl_rock_magicland_2.png", 2, 64, 79, "base_mountains.png", 47, 20) ,
                new LsTextureDef("new/tl_rock_magicland_3.png", 4, 108, 97, "base_mountains.png", 47, 20) ,
        } );
    }

    /**
     * Stored by loadResources. Every atlas built by load and loadTiled, including the ones for
     * tutorial images, is created with this manager, so those helpers rely on loadResources having
     * run first.
     */
    private TextureManager textureManager;
    private FontManager fontManager;

    /**
     * Parallel lists: the texture at an index was built from the asset path at the same index in
     * mAllTextureNames, because load and loadTiled always append to both together. Textures here
     * are only queued; nothing in this class calls load on them.
     */
    protected List<Texture> mAllTextures = new LinkedList<>();
    protected List<String> mAllTextureNames = new LinkedList<>();

    /**
     * These lists are not filled by any of the load helpers. They are only exposed through
     * their getters.
     */
    protected List<Texture> afterLoadTextures = new LinkedList<>();
    protected List<String> afterLoadTextureNames = new LinkedList<>();

    /**
     * Full-screen game background, loaded with a 480×800 atlas.
     */
    protected ITextureRegion mBackgroundTextureRegion;
    protected ITextureRegion resourcePoolsRegion;
    /**
     * Holds a region only for the types the selected area uses on its board or timeline. The WATER
     * entries hold tiled regions under the plain ITextureRegion type.
     */
    protected Map<LandscapeType, ITextureRegion> tileRegionsMap;
    /**
     * Each list keeps the table's order, including overlay-less definitions, so an index given to
     * getLandScapeForStyleByIndex matches the position in lsTexturesArr.
     */
    protected Map<LandscapeType, List<LsTextureDef>> landScapeTextureRegions;

    private ITiledTextureRegion heroMovingRegion;

    private ITextureRegion magicTileTextureRegion;
    private ITextureRegion particleRegion;
    /**
     * Filled from the five frames of one skill icon sheet. It is never recreated, so each
     * loadResources call overwrites the same five keys.
     */
    private Map<AbilityTileSprite.AbilityType, ITextureRegion> abilityTileTextureRegion = new HashMap<>();
    private ITextureRegion cloudTextureRegion;
    private ITextureRegion cloudShTextureRegion;
    private ITiledTextureRegion hasteArrowRegion;
    private ITiledTextureRegion particlesConcert;
    private ITiledTextureRegion particlesFlame;
    private ITiledTextureRegion particlesSmoke;
    private ITiledTextureRegion particlesSpark;
    private ITiledTextureRegion particlesGoldenStars;
    private ITiledTextureRegion fireOnTileRegion;
    private ITextureRegion effectSkill;
    private ITextureRegion effectExplosion;
    private ITiledTextureRegion enemyImpRegion;
    private ITextureRegion goldParticleRegion;
    private ITextureRegion redParticleRegion;
    private ITextureRegion symbolGoRegion;
    private ITextureRegion goldCoinParticleRegion;
    private ITiledTextureRegion manaFillingRegion;
    private ITiledTextureRegion manaSymbolRegion;

    private ITiledTextureRegion pointsSymbolRegion;
    private ITextureRegion concertNoteEmptyRegion;
    private ITextureRegion concertNoteGoldRegion;

    private ITextureRegion levelCompletedBgTextureRegion;
    private ITextureRegion levelFailedBgTextureRegion;
    private ITiledTextureRegion buttonTryAgainPressedTextureRegion;
    private ITiledTextureRegion buttonContinuePressedTextureRegion;
    private ITiledTextureRegion buttonDonate;
    private ITiledTextureRegion buttonKillAds;
    private ITiledTextureRegion buttonRateApp;
    private ITiledTextureRegion buttonClosedPressedTextureRegion;
    private Font fontTrebuchetBoldGold;
    private Font fontTrebuchetBoldTutorialPaging;
    private ITextureRegion symbolX2;
    private ITextureRegion symbolX3;
    private ITextureRegion castleCrystalBackRegion;
    private ITextureRegion castleCrystalFrontRegion;
    /**
     * Keyed by castle set number, from -1 upward. Each array has slots 0 and 1 for the start
     * graphics and slots 2 and 3 for the end graphics, and a slot stays null when that set loads
     * no image for it.
     */
    private Map<Integer, ITextureRegion[]> castlesBySetMap;

    private ITiledTextureRegion cristalBigRegion;
    private ITextureRegion progressBarFrameRegion;
    private ITextureRegion progressBarLineRegion;
    private ITiledTextureRegion buttonHelpRegion;
    private ITiledTextureRegion buttonMenuRegion;
    private ITextureRegion tutorialBgRegion;
    private ITiledTextureRegion buttonPrevRegion;
    private ITiledTextureRegion buttonNextRegion;
    private ITiledTextureRegion buttonCloseTextureRegion;
    /**
     * Four idle animations. Every sheet is cut so that each frame is 75×62: 1425/19 by 62, 450/6
     * by 186/3, 300/4 by 186/3 and 300/4 by 248/4.
     */
    private ITiledTextureRegion[] heroIdleAnimations;
    private ITiledTextureRegion heroShootingAnimation;
    private ITextureRegion missileRegion;
    private ITiledTextureRegion heroConcertAnimation;
    /**
     * Cache of tutorial page regions filled lazily by getTutorialSectionsRegion. loadTutorialGfx
     * replaces it with an empty map.
     */
    private Map<GameTutorial.TutorialSection, ITextureRegion> tutorialSectionsRegions;
    private ITextureRegion noMovesLeftMessage;
    private ITextureRegion tipArrow;
    private ITextureRegion tipShadow;
    private ITextureRegion[] townJewels;
    private ITextureRegion[] frameJewels;
    private ITextureRegion jewelParticle;
    private ITextureRegion resourcePoolsRegion2;
    private ITextureRegion impFinger;
    private ITextureRegion symbolEarthquake;

    private ITextureRegion manaRedBg;
    private ITextureRegion symbolBigCrystal;
    private ITiledTextureRegion movesLeftNumbers;
    private ITiledTextureRegion movesLeft;

    private Font mFont;
    private Font bigFont;


    /**
     * Creates the instance on the first call and returns that same object on every later call.
     * There is no locking around the null check.
     */
    public static ResourceManager getInstance() {
        if (instance == null) {
            instance = new ResourceManager();
        }
        return instance;
    }

    private TextureManager getTextureManager() {
        return textureManager;
    }

    private FontManager getFontManager() {
        return fontManager;
    }

    /**
     * Every tile, landscape and castle choice reads GameProfile.selectedLevelAreaIndex, which must
     * index a valid entry of LevelDefinition.getLevels() before this runs. The managers are stored
     * first because every load helper builds its atlas through getTextureManager.
     */
    public void loadResources(TextureManager textureManager, FontManager fontManager, SoundManager soundManager, VertexBufferObjectManager vertexBufferObjectManager, Context context) throws IOException {
        this.textureManager = textureManager;
        this.fontManager = fontManager;

        // The factory's base path is static state, so every asset path below is resolved under
        // "gfx/". For example, bgPath becomes gfx/mainscreen/game_bg.png.
        BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
        String bgPath = "mainscreen/game_bg.png";


        // Fresh lists, so a repeated call does not keep entries from the last run. Lists handed
        // out earlier by the getters stop receiving new entries.
        mAllTextures = new LinkedList<>();
        mAllTextureNames = new LinkedList<>();

        // Uses the plain overload, so the background atlas is queued in mAllTextures rather than
        // loaded here.
        mBackgroundTextureRegion = load(bgPath, 480, 800, context);

        // Must be recreated before the loadTileRegion calls, which put into it. Types from a
        // previously selected area are dropped.
        tileRegionsMap = new HashMap<>();
        loadTileRegion(LandscapeType.TOWN, "tiles/tile_town.png", 100, 110, context);
        loadTileRegion(LandscapeType.DARK_FOREST, "tiles/tile_darkforest.png", 100, 110, context);
        loadTileRegion(LandscapeType.DEAD_FOREST, "tiles/tile_deadtrees.png", 100, 110, context);
        loadTileRegion(LandscapeType.DEAD_FOREST_MAGICLAND, "tiles/tile_trees_magicland.png", 100, 110, context);
        loadTileRegion(LandscapeType.GRAIN, "tiles/tile_field.png", 100, 110, context);
        loadTileRegion(LandscapeType.BUSHES, "tiles/tile_bushes.png", 100, 110, context);
        // ROCK and HILLS use 100×118 atlases from older paths, while most other tiles are 100×110.
        loadTileRegion(LandscapeType.ROCK, "tile_04_rock-1.png", 100, 118, context);
        loadTileRegion(LandscapeType.HILLS, "tile_05_hill-1.png", 100, 118, context);
        loadTileRegion(LandscapeType.BLOSSOM_HILLS, "tiles/tile_blossom_hills.png", 100, 110, context);
        loadTileRegion(LandscapeType.BLOSSOM_HILLS_MAGICLAND, "tiles/tile_hills_magicland.png", 100, 110, context);
        loadTileRegion(LandscapeType.APPLE_TREES, "tiles/tile_apple_trees.png", 100, 110, context);
        loadTileRegion(LandscapeType.VILLAGE, "tiles/tile_village.png", 100, 110, context);
        loadTileRegion(LandscapeType.VILLAGE_GREY, "tiles/tile_village_gray.png", 100, 110, context);
        loadTileRegion(LandscapeType.PUMPKIN, "tiles/tile_pumpkins.png", 100, 110, context);
        loadTileRegion(LandscapeType.FORESTVILLAGE, "tiles/tile_forestvillage.png", 100, 110, context);
        loadTileRegion(LandscapeType.CASTLE, "tiles/tile_castle.png", 100, 110, context);
        loadTileRegion(LandscapeType.OAKS, "tiles/tile_oaks.png", 100, 110, context);
        loadTileRegion(LandscapeType.CEMETERY, "tiles/tile_cemetery.png", 100, 110, context);
        loadTileRegion(LandscapeType.JACKOLANTERN, "tiles/tile_jackolantern.png", 100, 110, context);
        loadTileRegion(LandscapeType.RUINS, "tiles/tile_ruins.png", 100, 110, context);
        loadTileRegion(LandscapeType.LAVA, "tiles/tile_lava.png", 100, 110, context);
        loadTileRegion(LandscapeType.IDOL, "tiles/tile_idol.png", 100, 110, context);
        loadTileRegion(LandscapeType.TOWN_LAVA, "tiles/tile_town_lava.png", 100, 110, context);
        loadTileRegion(LandscapeType.DEAD_FOREST_LAVA, "tiles/tile_deadtrees_lava.png", 100, 110, context);
        loadTileRegion(LandscapeType.DARK_ROCKS, "tiles/tile_darkrocks.png", 100, 110, context);
        loadTileRegion(LandscapeType.CRATER, "tiles/tile_crater.png", 100, 110, context);
        loadTileRegion(LandscapeType.TOWN_BLUE, "tiles/tile_town_blue.png", 100, 110, context);
        // A 600×590 sheet split into 6 columns and 5 rows gives 30 frames of 100×118 each, the
        // same size as the rock and hill tiles.
        loadTileRegion(LandscapeType.WATER, "water_spritemap-2.png", 600, 590, context, true, 6, 5);
        loadTileRegion(LandscapeType.WATER_GREEN, "tiles/water_horror_spritemap.png", 600, 590, context, true, 6, 5);
        loadTileRegion(LandscapeType.BUSHES_SWAMP, "tiles/tile_bushes_swamp.png", 100, 110, context);
        loadTileRegion(LandscapeType.VILLAGE_SWAMP, "tiles/tile_village_swamp.png", 100, 110, context);
        loadTileRegion(LandscapeType.DEAD_FOREST_SWAMP, "tiles/tile_deadtrees_swamp.png", 100, 110, context);
        loadTileRegion(LandscapeType.ROCKS_SWAMP, "tiles/tile_rocks_swamp.png", 100, 110, context);
        loadTileRegion(LandscapeType.LILLY, "tiles/tile_lilly.png", 100, 110, context);
        loadTileRegion(LandscapeType.IDOL_MAGICLAND, "tiles/tile_idol_magicland.png", 100, 110, context);
        loadTileRegion(LandscapeType.MUSHROOMS, "tiles/tile_mushrooms.png", 100, 110, context);
        loadTileRegion(LandscapeType.ROCKS_MAGICLAND, "tiles/tile_rocks_magicland.png", 100, 110, context);
        loadTileRegion(LandscapeType.TOWN_MAGICLAND, "tiles/tile_town_magicland.png", 100, 110, context);
        loadTileRegion(LandscapeType.CANE, "tiles/tile_cane.png", 100, 110, context);

        // 7 columns by 5 rows of a 413×310 sheet give 35 frames of 59×62. The field is typed as
        // ITextureRegion, so callers see only the plain region type.
        magicTileTextureRegion = loadTiled("cristal_small_spritemap.png", 413, 310, 7, 5, context);
        // Five icons side by side, each 74×66 (370/5 by 66). Frame order fixes the ability each
        // icon belongs to, so reordering the sheet changes the mapping below.
        ITiledTextureRegion abilityRegions = loadTiled("tiles/skill_icons.png", 370, 66, 5, 1, context);
        abilityTileTextureRegion.put(AbilityTileSprite.AbilityType.MOVE_HERO, abilityRegions.getTextureRegion(0));
        abilityTileTextureRegion.put(AbilityTileSprite.AbilityType.MISSILE, abilityRegions.getTextureRegion(1));
        abilityTileTextureRegion.put(AbilityTileSprite.AbilityType.EXPLODE_9, abilityRegions.getTextureRegion(2));
        abilityTileTextureRegion.put(AbilityTileSprite.AbilityType.COLLECT_CRYSTALS, abilityRegions.getTextureRegion(3));
        abilityTileTextureRegion.put(AbilityTileSprite.AbilityType.PLAY_CONCERT, abilityRegions.getTextureRegion(4));

        // Rebuilt on every run, so only the selected area's landscape types can be looked up
        // afterwards.
        landScapeTextureRegions = new HashMap<>();
        for (LandscapeType lsType : lsTexturesArr.keySet()) {
            LsTextureDef[] textureArr = lsTexturesArr.get(lsType);
            // Same filter as loadTileRegion: a type is loaded only if it appears in the area's
            // board or timeline type set.
            if (!(LevelDefinition.getLevels()[GameProfile.selectedLevelAreaIndex].lsTypesBoard.contains(lsType) || LevelDefinition.getLevels()[GameProfile.selectedLevelAreaIndex].lsTypesTimeline.contains(lsType))) {
                continue;
            }
            List<LsTextureDef> lsRegions = new ArrayList<>();
            for (LsTextureDef textureDef : textureArr) {
                // Overlay-less definitions skip this load and keep whatever texture region they
                // held before.
                if (textureDef.getTextureFilename() != null) {
                    textureDef.setTextureRegion(load("timeline/" + textureDef.getTextureFilename(), textureDef.getWidth(), textureDef.getHeight(), context));
                }
                // Added even without an overlay, so list indices stay aligned with the table
                // order.
                lsRegions.add(textureDef);
                // The base is loaded for every definition, including those without an overlay.
                // Repeated base paths create repeated atlases.
                textureDef.setBaseTextureRegion(load("timeline/" + textureDef.getBaseTextureFilename(), textureDef.getBaseWidth(), textureDef.getBaseHeight(), context));
            }

            landScapeTextureRegions.put(lsType, lsRegions);
        }
        // 25 frames of 60×62 (1500/25 by 62).
        heroMovingRegion = loadTiled("go_anim_2.png", 1500, 62, 25, 1, context);

        particleRegion = load("particle.png", 25, 25, context);
        goldParticleRegion = load("particle_gold.png", 25, 25, context);
        redParticleRegion = load("particle_red.png", 25, 25, context);
        // The Float overload queues the texture like the plain one and also records scale 1 for
        // this region in textureScales.
        goldCoinParticleRegion = load("effects/particle_gold_coin.png", 82, 82, context, 1f);
        // Passing preload false and loadAfter true still queues the texture, since load and
        // loadTiled check loadAfter before loadNow. Nine frames of 28×36.
        fireOnTileRegion = loadTiled("fire_spritemap.png", 252, 36, 9, 1, context, false, false, true);

        hasteArrowRegion = loadTiled("haste_spritemap.png", 336, 25, 8, 1, context);
        enemyImpRegion = loadTiled("timeline/mob_imp_spritemap.png", 1311, 67, 19, 1, context);
        cloudTextureRegion = load("cloud/cloud.png", 146, 79, context);
        cloudShTextureRegion = load("cloud/cloud_shadow.png", 142, 58, context);
        symbolGoRegion = load("effects/symbol_go.png", 114, 114, context, 1f);
        resourcePoolsRegion = load("mainscreen/game_frame.png", 960, 1600, context, 1f);
        resourcePoolsRegion2 = load("mainscreen/game_frame_top.png", 960, 1600, context, 1f);
        // A 10 by 10 sheet of 100 frames, each 100×100.
        manaFillingRegion = loadTiled("effects/mana_pool_spritemap.png", 1000, 1000, 10, 10, context);
        // Seven frames of 172×154 (1204/7 by 154), with scale 1 recorded for the sheet and every
        // frame.
        manaSymbolRegion = loadTiled("effects/symbols_mana_income.png", 1204, 154, 7, 1, context, 1f);
        // Six frames of 186×104 (1116/6 by 104), scaled like the mana symbols.
        pointsSymbolRegion = loadTiled("effects/symbols_gold_income.png", 1116, 104, 6, 1, context, 1f);
        concertNoteEmptyRegion = load("timeline/note_empty.png", 30, 41, context);
        // Passes loadAfter true, so this note is queued in mAllTextures even though preload is
        // false.
        concertNoteGoldRegion = load("timeline/note_golden.png", 30, 41, context, false, false, true);

        // Full-screen 960×1600 popup backgrounds, each with scale 1 recorded.
        levelCompletedBgTextureRegion = load("levelfinished/popup_success_bg.png", 960, 1600, context, 1f);
        levelFailedBgTextureRegion = load("levelfinished/popup_fail_bg.png", 960, 1600, context, 1f);
        // Two frames of 155×65, queued through loadAfter.
        buttonTryAgainPressedTextureRegion = loadTiled("levelfinished/btn_tryagain_pressed.png", 310, 65, 2, 1, context, false, false, true);
        // The continue, donate, kill-ads and rate buttons all use two frames of 278×126 (556/2 by
        // 126).
        buttonContinuePressedTextureRegion = loadTiled("levelfinished/btn_continue.png", 556, 126, 2, 1, context, 1f);
        buttonDonate = loadTiled("levelfinished/btn_donate.png", 556, 126, 2, 1, context, 1f);
        buttonKillAds = loadTiled("levelfinished/btn_kill_ads.png", 556, 126, 2, 1, context, 1f);
        buttonRateApp = loadTiled("levelfinished/btn_rate_app.png", 556, 126, 2, 1, context, 1f);
        // Two 55×55 frames with no scale entry, unlike the other popup buttons.
        buttonClosedPressedTextureRegion = loadTiled("levelfinished/btn_close_pressed.png", 110, 55, 2, 1, context);
        symbolX2 = load("effects/symbol_x2.png", 114, 114, context, 1f);
        symbolX3 = load("effects/symbol_x3.png", 114, 114, context, 1f);
        castleCrystalBackRegion = load("castle/tl_cristal.png", 160, 180, context);
        castleCrystalFrontRegion = load("castle/tl_cristal_base.png", 160, 180, context);

        // For area index a, the chain below loads set keys a-1 and a. For example, area 3 passes
        // the "2 or 3" test (key 2) and the "3 or 4" test (key 3). Area 0 instead gets keys 0 and
        // -1, and area 9 gets only key 8.
        castlesBySetMap = new HashMap<>();
        // Start graphics in slots 0 and 1 are queued through preload; end graphics in slots 2 and
        // 3 use loadAfter. Both paths end in mAllTextures.
        if (GameProfile.selectedLevelAreaIndex == 0 || GameProfile.selectedLevelAreaIndex == 1) {
            ITextureRegion[] castlesForSet1 = new ITextureRegion[4];
//        castle graphics on frameStart phase
            castlesForSet1[0] = load("castle/tl_start_hometown.png", 160, 180, context);
            castlesForSet1[1] = load("castle/tl_start_hometown_base.png", 160, 180, context);
//        castle graphics on frameEnd phase
            castlesForSet1[2] = load("castle/tl_finish_farmland.png", 160, 180, context, false, false, true);
            castlesForSet1[3] = load("castle/tl_finish_farmland_base.png", 160, 180, context, false, false, true);
            castlesBySetMap.put(0, castlesForSet1);

//        castle graphics on frameEnd phase
            ITextureRegion[] castlesForSetm1 = new ITextureRegion[4];
            castlesForSetm1[2] = load("castle/tl_finish_hometown.png", 160, 180, context, false, false, true);
            castlesForSetm1[3] = load("castle/tl_finish_hometown_base.png", 160, 180, context, false, false, true);
            castlesBySetMap.put(-1, castlesForSetm1 );

        }
        // Set key 1 is needed both when area 1 is shown and when area 2 is shown.
        if (GameProfile.selectedLevelAreaIndex == 1 || GameProfile.selectedLevelAreaIndex == 2) {
            ITextureRegion[] castlesForSet2 = new ITextureRegion[4];
//        castle graphics on frameStart phase
            castlesForSet2[0] = load("castle/tl_start_farmland.png", 160, 180, context);
            castlesForSet2[1] = load("castle/tl_start_farmland_base.png", 160, 180, context);
//        castle graphics on frameEnd phase
            castlesForSet2[2] = load("castle/tl_finish_castle.png", 160, 180, context, false, false, true);
            castlesForSet2[3] = load("castle/tl_finish_castle_base.png", 160, 180, context, false, false, true);
            castlesBySetMap.put(1, castlesForSet2);
        }

        // Loaded for areas 2 and 3 under set key 2.
        if (GameProfile.selectedLevelAreaIndex == 2 || GameProfile.selectedLevelAreaIndex == 3) {
            ITextureRegion[] castlesForSet3 = new ITextureRegion[4];
//        castle graphics on frameStart phase
            castlesForSet3[0] = load("castle/tl_start_castle.png", 160, 180, context);
            castlesForSet3[1] = load("castle/tl_start_castle_base.png", 160, 180, context);
//        castle graphics on frameEnd phase
            castlesForSet3[2] = load("castle/tl_finish_treehouse_base.png", 160, 180, context, false, false, true);
            castlesForSet3[3] = load("castle/tl_finish_treehouse_base.png", 160, 180, context, false, false, true);
            castlesBySetMap.put(2, castlesForSet3 );
        }

        // Loaded for areas 3 and 4 under set key 3.
        if (GameProfile.selectedLevelAreaIndex == 3 || GameProfile.selectedLevelAreaIndex == 4) {
            ITextureRegion[] castlesForSet4 = new ITextureRegion[4];
            //        castle graphics on frameStart phase
            castlesForSet4[0] = load("castle/tl_start_treehouse_base.png", 160, 180, context);
            castlesForSet4[1] = load("castle/tl_start_treehouse_base.png", 160, 180, context);
//        castle graphics on frameEnd phase
            castlesForSet4[2] = load("castle/tl_finish_horror.png", 160, 180, context, false, false, true);
            castlesForSet4[3] = load("castle/tl_finish_horror_base.png", 160, 180, context, false, false, true);
            castlesBySetMap.put(3, castlesForSet4);
        }
        if (GameProfile.selectedLevelAreaIndex == 4 || GameProfile.selectedLevelAreaIndex == 5) {
            ITextureRegion[] castlesForSet5 = new ITextureRegion[4];
            //        castle graphics on frameStart phase
            castlesForSet5[0] = load("castle/tl_start_horror.png", 160, 180, context);
            castlesForSet5[1] = load("castle/tl_start_horror_base.png", 160, 180, context);
//        castle graphics on frameEnd phase
            castlesForSet5[2] = load("castle/tl_finish_volcano.png", 160, 180, context, false, false, true);
            castlesForSet5[3] = load("castle/tl_finish_volcano_base.png", 160, 180, context, false, false, true);
            castlesBySetMap.put(4, castlesForSet5);
        }
        if (GameProfile.selectedLevelAreaIndex == 5 || GameProfile.selectedLevelAreaIndex == 6) {
            ITextureRegion[] castlesForSet6 = new ITextureRegion[4];
            //        castle graphics on frameStart phase
            castlesForSet6[0] = load("castle/tl_start_volcano.png", 160, 180, context);
            castlesForSet6[1] = load("castle/tl_start_volcano_base.png", 160, 180, context);
//        castle graphics on frameEnd phase
            castlesForSet6[2] = load("castle/tl_finish_swamp.png", 160, 180, context, false, false, true);
            castlesForSet6[3] = load("castle/tl_finish_swamp_base.png", 160, 180, context, false, false, true);
            castlesBySetMap.put(5, castlesForSet6);
        }
        if (GameProfile.selectedLevelAreaIndex == 6 || GameProfile.selectedLevelAreaIndex == 7) {
            ITextureRegion[] castlesForSet7 = new ITextureRegion[4];
            //        castle graphics on frameStart phase
            castlesForSet7[0] = load("castle/tl_start_swamp.png", 160, 180, context);
            castlesForSet7[1] = load("castle/tl_start_swamp_base.png", 160, 180, context);
//        castle graphics on frameEnd phase
            castlesForSet7[2] = load("castle/tl_finish_magicland.png", 141, 170, context, false, false, true);
            castlesForSet7[3] = load("castle/tl_finish_magicland_base.png", 140, 16, context, false, false, true);
            castlesBySetMap.put(6, castlesForSet7);
        }
        // Set key 7 fills only slots 0 to 2, so slot 3 stays null.
        if (GameProfile.selectedLevelAreaIndex == 7 || GameProfile.selectedLevelAreaIndex == 8) {
            ITextureRegion[] castlesForSet8 = new ITextureRegion[4];
            //        castle graphics on frameStart phase
            castlesForSet8[0] = load("castle/tl_start_magicland.png", 131, 170, context);
            castlesForSet8[1] = load("castle/tl_start_magicland_base.png", 131, 16, context);
//        castle graphics on frameEnd phase
            castlesForSet8[2] = load("castle/tl_finish_final.png", 279, 180, context, false, false, true);
            castlesBySetMap.put(7, castlesForSet8);
        }
        // Key 8 loads the same three files as key 7 into new atlases. When area 8 is selected,
        // both keys are present and each holds its own textures.
        if (GameProfile.selectedLevelAreaIndex == 8 || GameProfile.selectedLevelAreaIndex == 9) {
            ITextureRegion[] castlesForSet8 = new ITextureRegion[4];
            //        castle graphics on frameStart phase
            castlesForSet8[0] = load("castle/tl_start_magicland.png", 131, 170, context);
            castlesForSet8[1] = load("castle/tl_start_magicland_base.png", 131, 16, context);
//        castle graphics on frameEnd phase
            castlesForSet8[2] = load("castle/tl_finish_final.png", 279, 180, context, false, false, true);
            castlesBySetMap.put(8, castlesForSet8);
        }

        // 11 columns by 3 rows give 33 frames of 74×66.
        cristalBigRegion = loadTiled("cristal_big_spritemap.png", 814, 198, 11, 3, context);
        // The frame has scale 1 recorded at 960×454. The fill is loaded at half those dimensions,
        // 480×227, with no scale entry.
        progressBarFrameRegion = load("progressbar/progressbar_frame.png", 960, 454, context, 1f);
        progressBarLineRegion = load("progressbar/progressbar_fill.png", 480, 227, context);
        buttonHelpRegion = loadTiled("mainscreen/btn_help.png", 244, 124, 2, 1, context, 1f);
        buttonMenuRegion = loadTiled("mainscreen/btn_menu.png", 244, 124, 2, 1, context, 1f);
        // Two frames of 110×110, scaled like the help and menu buttons (each 122×124).
        buttonCloseTextureRegion = loadTiled("common/btn_x.png", 220, 110, 2, 1, context, 1f);

        heroIdleAnimations = new ITiledTextureRegion[4];
        heroIdleAnimations[0] = loadTiled("hero/idle_anim_01.png", 1425, 62, 19, 1, context);
        heroIdleAnimations[1] = loadTiled("hero/idle_anim_02.png", 450, 186, 6, 3, context);
        heroIdleAnimations[2] = loadTiled("hero/idle_anim_03.png", 300, 186, 4, 3, context);
        heroIdleAnimations[3] = loadTiled("hero/idle_anim_04.png", 300, 248, 4, 4, context);
        // 50 frames of 85×62. The 62-pixel height matches the moving and idle frames.
        heroShootingAnimation = loadTiled("hero/shot_anim.png", 850, 310, 10, 5, context);
        // 50 frames of 70×72, queued through loadAfter instead of preload.
        heroConcertAnimation = loadTiled("hero/concert_anim.png", 700, 360, 10, 5, context, false, false, true);
        missileRegion = load("hero/missile.png", 80, 48, context);
        // Two 60×60 concert frames with scale 1. The smoke and flame sheets below each give three
        // 30×30 frames without a scale entry.
        particlesConcert = loadTiled("effects/particle_concert.png", 120, 60, 2, 1, context, 1f);
        particlesSmoke = loadTiled("effects/particle_smoke.png", 90, 30, 3, 1, context);
        particlesFlame = loadTiled("effects/particle_flames.png", 90, 30, 3, 1, context);
        // A 2 by 2 sheet of four 30×30 spark frames. The golden stars give five frames of 29×30.
        particlesSpark = loadTiled("effects/particle_spark.png", 60, 60, 2, 2, context);
        particlesGoldenStars = loadTiled("effects/particle_golden_stars.png", 145, 30, 5, 1, context);

        noMovesLeftMessage = load("mainscreen/no_moves_left.png", 960, 1600, context, 1f);
        effectSkill = load("effects/skill_effect.png", 194, 194, context);
        effectExplosion = load("effects/explosion.png", 140, 140, context);
        tipArrow = load("effects/tip_arrow.png", 31, 33, context);
        tipShadow = load("effects/tip_shadow.png", 100, 110, context);

        // Three town jewel images of 362×166, each with scale 1, indexed 0 to 2.
        townJewels = new ITextureRegion[3];
        townJewels[0] = load("timeline/town_jewels_1.png", 362, 166, context,  1f);
        townJewels[1] = load("timeline/town_jewels_2.png", 362, 166, context,  1f);
        townJewels[2] = load("timeline/town_jewels_3.png", 362, 166, context,  1f);

        jewelParticle = load("timeline/jewel_particle.png", 50, 48, context, 1f);
        impFinger = load("levelfinished/imp_finger.png", 78, 98, context, 1f);
        // Five full-width 960×118 jewel strips, indexed 0 to 4, each with scale 1.
        frameJewels = new ITextureRegion[5];
        frameJewels[0] = load("timeline/jewel_1.png", 960, 118, context, 1f);
        frameJewels[1] = load("timeline/jewel_2.png", 960, 118, context, 1f);
        frameJewels[2] = load("timeline/jewel_3.png", 960, 118, context, 1f);
        frameJewels[3] = load("timeline/jewel_4.png", 960, 118, context, 1f);
        frameJewels[4] = load("timeline/jewel_5.png", 960, 118, context, 1f);
        // Five frames of 226×226 with scale 1. No getter returns this region.
        movesLeft = loadTiled("effects/moves_left.png", 1130, 226, 5, 1, context, 1f);
        manaRedBg = load("effects/magic_pool_red.png", 122, 124, context);
        // 35 frames of 112×88 (784/7 by 440/5), with scale 1 for the sheet and every frame.
        movesLeftNumbers = loadTiled("effects/mana_pool_numbers.png", 784, 440, 7, 5, context, 1f);
        symbolBigCrystal = load("effects/symbol_big_crystal.png", 340, 220, context, 1f);
        symbolEarthquake = load("effects/earthquake.png", 960, 1600, context, 1f);
        // Each font gets its own 256×256 atlas with DEFAULT options, while images use BILINEAR.
        final BitmapTextureAtlas mFontTexture = new BitmapTextureAtlas(this.getTextureManager(), 256, 256, TextureOptions.DEFAULT);
        final BitmapTextureAtlas bigFontTexture = new BitmapTextureAtlas(this.getTextureManager(), 256, 256, TextureOptions.DEFAULT);
        final BitmapTextureAtlas fontTrebuchetTexture = new BitmapTextureAtlas(this.getTextureManager(), 256, 256, TextureOptions.DEFAULT);
        final BitmapTextureAtlas fontTrebuchetPagingTexture = new BitmapTextureAtlas(this.getTextureManager(), 256, 256, TextureOptions.DEFAULT);
        // Both white fonts come from one TTF asset at sizes 28 and 72, with anti-aliasing on.
        mFont = FontFactory.createFromAsset(this.getFontManager(), mFontTexture, context.getAssets(), "fonts/Trebuchet_MS.ttf", 28, true, Color.WHITE);
        bigFont = FontFactory.createFromAsset(this.getFontManager(), bigFontTexture, context.getAssets(), "fonts/Trebuchet_MS.ttf", 72, true, Color.WHITE);
        // Color.rgb packs the components into an opaque ARGB int that becomes the font colour. The
        // paging font below uses a second colour at size 44.
        fontTrebuchetBoldGold = FontFactory.createFromAsset(this.getFontManager(), fontTrebuchetTexture, context.getAssets(), "fonts/Trebuchet_MS_bold.ttf", 50, true, Color.rgb(243, 180, 58));
        fontTrebuchetBoldTutorialPaging = FontFactory.createFromAsset(this.getFontManager(), fontTrebuchetPagingTexture, context.getAssets(), "fonts/Trebuchet_MS_bold.ttf", 44, true, Color.rgb(160, 136, 113));
        // Font atlases are loaded here at once, not queued in mAllTextures. They are loaded into
        // the texture manager before the fonts are handed to the font manager.
        this.getTextureManager().loadTexture(mFontTexture);
        this.getTextureManager().loadTexture(bigFontTexture);
        this.getTextureManager().loadTexture(fontTrebuchetTexture);
        this.getTextureManager().loadTexture(fontTrebuchetPagingTexture);
        this.getFontManager().loadFont(mFont);
        this.getFontManager().loadFont(bigFont);
        this.getFontManager().loadFont(fontTrebuchetBoldGold);
        this.getFontManager().loadFont(fontTrebuchetBoldTutorialPaging);
    }

    /**
     * Loads a board tile only if the selected area uses the type on its board or timeline. When
     * tiled is true, columns and rows are passed to loadTiled as its column and row counts. A type
     * that fails the check is absent from the map.
     */
    private void loadTileRegion(LandscapeType lsType, String filename, int width, int height, Context context, boolean tiled, int columns, int rows) {
        // Reads the same area entry as the landscape loop, so a type is loaded here exactly when
        // its landscape definitions are.
        if (LevelDefinition.getLevels()[GameProfile.selectedLevelAreaIndex].lsTypesBoard.contains(lsType) || LevelDefinition.getLevels()[GameProfile.selectedLevelAreaIndex].lsTypesTimeline.contains(lsType)) {
            if (tiled) {
                // The tiled result goes into a map of plain regions, so callers needing frames
                // must treat it as tiled themselves.
                tileRegionsMap.put(lsType, loadTiled(filename, width, height, columns, rows, context));
            } else {
                tileRegionsMap.put(lsType, load(filename, width, height, context));
            }
        }
    }

    /**
     * Passes tiled false, so the zero column and row counts are never used.
     */
    private void loadTileRegion(LandscapeType lsType, String filename, int width, int height, Context context) {
        loadTileRegion(lsType, filename, width, height, context, false, 0, 0);
    }

    /**
     * Sets the base path again because the factory path is static. It replaces the section cache,
     * so pages fetched earlier are reloaded on the next request. Its images pass preload false and
     * loadNow true, so they load here and are not added to mAllTextures.
     */
    public void loadTutorialGfx(Context context) {
        BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
        tutorialBgRegion = load("tutorial/tutorials_bg.png", 960, 1600, context, false, true, 1f);
        tutorialSectionsRegions = new HashMap<>();
        buttonNextRegion = loadTiled("tutorial/btn_next.png", 324, 130, 2, 1, context, false, true, 1f);
        buttonPrevRegion = loadTiled("tutorial/btn_prev.png", 324, 130, 2, 1, context, false, true, 1f);
    }

    /**
     * Defaults to preload, so the sheet is queued in mAllTextures.
     */
    private ITiledTextureRegion loadTiled(final String gfxName, int width, int height, int columns, int rows, Context context) {
        return loadTiled(gfxName, width, height, columns, rows, context, true, false, false);
    }

    /**
     * Flags are checked in order preload, loadAfter, loadNow. With preload or loadAfter set, the
     * texture is only queued; only loadNow alone loads it here. With all three false, the region
     * is returned but its texture is neither queued nor loaded.
     */
    private ITiledTextureRegion loadTiled(final String gfxName, int width, int height, int columns, int rows, Context context, boolean preload, boolean loadNow, boolean loadAfter) {
        // The atlas is sized exactly width×height and the sheet is placed at 0,0, so the stated
        // size must cover the whole image. The sheet is then cut into columns×rows equal frames.
        final BitmapTextureAtlas texture = new BitmapTextureAtlas(this.getTextureManager(), width, height, TextureOptions.BILINEAR);
        final ITiledTextureRegion region = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(texture,  context, gfxName, 0, 0, columns, rows);
        if (preload) {
            mAllTextures.add(texture);
            mAllTextureNames.add(gfxName);
        } else if (loadAfter) {
            mAllTextures.add(texture);
            mAllTextureNames.add(gfxName);
        } else if (loadNow) {
            texture.load();
        }
        return region;
    }

    /**
     * Leaves loadAfter false, so only preload or loadNow take effect.
     */
    private ITextureRegion load(final String gfxName, int width, int height, Context context, boolean preload, boolean loadNow) {
        return load(gfxName, width, height, context, preload, loadNow, false);
    }

    /**
     * Same flag order as loadTiled: preload, then loadAfter, then loadNow. Tutorial pages pass
     * false, true, so they are loaded immediately.
     */
    private ITextureRegion load(final String gfxName, int width, int height, Context context, boolean preload, boolean loadNow, boolean loadAfter) {
        final BitmapTextureAtlas texture = new BitmapTextureAtlas(this.getTextureManager(), width, height, TextureOptions.BILINEAR);
        final ITextureRegion region = BitmapTextureAtlasTextureRegionFactory.createFromAsset(texture, context, gfxName, 0, 0);
        if (preload) {
            mAllTextures.add(texture);
            mAllTextureNames.add(gfxName);
        } else if (loadAfter) {
            mAllTextures.add(texture);
            mAllTextureNames.add(gfxName);
        } else if (loadNow) {
            texture.load();
        }
        return region;
    }

    /**
     * The default: queued through preload, never loaded here.
     */
    private ITextureRegion load(final String gfxName, int width, int height, Context context) {
        return load(gfxName, width, height, context, true, false);
    }

    /**
     * Goes through the six-argument load, so loadAfter is false. It then records the given scale
     * for the returned region in textureScales.
     */
    private ITextureRegion load(String gfxName, int width, int height, Context context, boolean preload, boolean loadNow, Float scale) {
        ITextureRegion region = load(gfxName, width, height, context, preload, loadNow);
        textureScales.put(region, scale);
        return region;
    }

    /**
     * Same as the plain overload plus a scale entry, so the texture is queued through preload.
     */
    private ITextureRegion load(String gfxName, int width, int height, Context context, Float scale) {
        ITextureRegion region = load(gfxName, width, height, context, true, false);
        textureScales.put(region, scale);
        return region;
    }

    /**
     * Records the scale for the sheet and again for each frame region, so a lookup by a single
     * frame finds the same value. For example, manaSymbolRegion gets eight entries: the sheet plus
     * seven frames.
     */
    private ITiledTextureRegion loadTiled(String gfxName, int width, int height, int columns, int rows, Context context, Float scale) {
        ITiledTextureRegion region = loadTiled(gfxName, width, height, columns, rows, context, true, false, false);
        textureScales.put(region, scale);
        for (int i = 0; i < region.getTileCount(); i++) {
            textureScales.put(region.getTextureRegion(i), scale);

        }
        return region;
    }

    /**
     * Same per-frame scale recording as above, but with caller-chosen preload and loadNow.
     * loadAfter is fixed to false.
     */
    private ITiledTextureRegion loadTiled(String gfxName, int width, int height, int columns, int rows, Context context, boolean preload, boolean loadNow, Float scale) {
        ITiledTextureRegion region = loadTiled(gfxName, width, height, columns, rows, context, preload, loadNow, false);
        textureScales.put(region, scale);
        for (int i = 0; i < region.getTileCount(); i++) {
            textureScales.put(region.getTextureRegion(i), scale);
        }
        return region;
    }

    public ITextureRegion getBackgroundTextureRegion() {
        return mBackgroundTextureRegion;
    }

    /**
     * Returns null for types the selected area does not use, and for types with no tile loaded at
     * all.
     */
    public ITextureRegion getTileTextureRegion(LandscapeType lsType) {
        return tileRegionsMap.get(lsType);
    }

    public ITiledTextureRegion getHeroMovingRegion() {
        return heroMovingRegion;
    }

    /**
     * The type must be loaded for the selected area; otherwise lsTextureDefs is null and the get
     * call throws. lsIndex follows the table order in lsTexturesArr.
     */
    public LsTextureDef getLandScapeForStyleByIndex(LandscapeType landscapeType, int lsIndex) {
        List<LsTextureDef> lsTextureDefs = landScapeTextureRegions.get(landscapeType);
        LOG.i("lstype = " + landscapeType.name() + " " + lsIndex);
        return lsTextureDefs.get(lsIndex);
    }

    /**
     * Groups the definitions by step count and sorts the step sizes. It then walks these sizes
     * from the largest backwards and picks a random definition of the first size that is at most
     * remainSteps. For TOWN the sizes are [1,2,4]: with remainSteps 3, size 4 is skipped and one of
     * the 2-step towns is chosen. If no size fits, the index drops below zero and get throws, so
     * remainSteps must be at least the smallest step count.
     */
    public LsTextureDef getMaxLandScapeForStyle(LandscapeType landscapeType, int remainSteps) {
        // Works only on types loaded by the last loadResources run; for any other type this list
        // is null and the loop throws.
        List<LsTextureDef> lsTextureDefs = landScapeTextureRegions.get(landscapeType);
        // Step counts are collected in keyList once each, in first-seen order, and then sorted
        // ascending. For CASTLE that gives [1,2,3,4,5,6,7].
        Map<Integer, List<LsTextureDef>> texturesBySize = new HashMap<>();
        List<Integer> keyList = new LinkedList<>();
        for (LsTextureDef ls : lsTextureDefs) {
            int steps = ls.getSteps();
            List<LsTextureDef> listForSteps = texturesBySize.get(steps);
            if (listForSteps == null) {
                listForSteps = new LinkedList<>();
                texturesBySize.put(steps, listForSteps);
                keyList.add(steps);
            }
            listForSteps.add(ls);
        }
        Collections.sort(keyList);

        // walk the step sizes back from the last one found until one fits, then pick a random texture of that size
        int stepKeyIndex = keyList.size();
        while (true) {
            stepKeyIndex--;
            List<LsTextureDef> listForSteps = texturesBySize.get(keyList.get(stepKeyIndex));
            if (keyList.get(stepKeyIndex) <= remainSteps) {
                // MathUtils.random includes both bounds, so with two 1-step castles either index 0
                // or 1 can be returned.
                int select = MathUtils.random(0, listForSteps.size() - 1);
                return listForSteps.get(select);
            }
        }
    }

    /**
     * Holds the 35-frame crystal sheet typed as a plain region.
     */
    public ITextureRegion getMagicTileTextureRegion() {
        return magicTileTextureRegion;
    }

    public ITextureRegion getParticleRegion() {
        return particleRegion;
    }

    /**
     * Returns null for any ability type other than the five mapped in loadResources.
     */
    public ITextureRegion getAbilityTileTextureRegion(AbilityTileSprite.AbilityType abilityType) {
        return abilityTileTextureRegion.get(abilityType);
    }

    public ITextureRegion getCloudTextureRegion() {
        return cloudTextureRegion;
    }

    public ITextureRegion getCloudShTextureRegion() {
        return cloudShTextureRegion;
    }

    public ITiledTextureRegion getHasteArrowRegion() {
        return hasteArrowRegion;
    }

    public ITiledTextureRegion getFireOnTileRegion() {
        return fireOnTileRegion;
    }

    public ITiledTextureRegion getEnemyImpRegion() {
        return enemyImpRegion;
    }

    public ITextureRegion getGoldParticleRegion() {
        return goldParticleRegion;
    }

    public ITextureRegion getSymbolGoRegion() {
        return symbolGoRegion;
    }

    public ITextureRegion getProgressBarFrameRegion() {
        return progressBarFrameRegion;
    }

    public ITextureRegion getProgressBarLineRegion() {
        return progressBarLineRegion;
    }

    public ITextureRegion getResourcePoolsRegion() {
        return resourcePoolsRegion;
    }

    public ITextureRegion getGoldCoinParticleRegion() {
        return goldCoinParticleRegion;
    }

    public ITiledTextureRegion getManaFillingRegion() {
        return manaFillingRegion;
    }

    public ITiledTextureRegion getManaSymbolRegion() {
        return manaSymbolRegion;
    }


    public ITextureRegion getLevelCompletedBgTextureRegion() {
        return levelCompletedBgTextureRegion;
    }

    public ITextureRegion getLevelFailedBgTextureRegion() {
        return levelFailedBgTextureRegion;
    }

    public ITiledTextureRegion getButtonContinuePressedTextureRegion() {
        return buttonContinuePressedTextureRegion;
    }

    public IFont getFontTrebuchetBoldGold() {
        return fontTrebuchetBoldGold;
    }

    public ITextureRegion getSymbolX2() {
        return symbolX2;
    }

    public ITextureRegion getSymbolX3() {
        return symbolX3;
    }
    /**
     * Returns the live map. Only the keys loaded for the selected area exist, and some arrays have
     * null slots, as noted at the field.
     */
    public Map<Integer, ITextureRegion[]> getCastlesBySetMap() {
        return castlesBySetMap;
    }
    public ITextureRegion getRedParticleRegion() {
        return redParticleRegion;
    }

    public ITiledTextureRegion getCristalBigRegion() {
        return cristalBigRegion;
    }

    public ITiledTextureRegion getButtonHelpRegion() {
        return buttonHelpRegion;
    }

    public ITiledTextureRegion getButtonMenuRegion() {
        return buttonMenuRegion;
    }

    public ITextureRegion getTutorialBgRegion() {
        return tutorialBgRegion;
    }

    public ITiledTextureRegion getButtonPrevRegion() {
        return buttonPrevRegion;
    }

    public ITiledTextureRegion getButtonNextRegion() {
        return buttonNextRegion;
    }

    /**
     * Needs loadTutorialGfx first, because the cache map is created there and is null before.
     * context is used only the first time a section is requested after that.
     */
    public ITextureRegion getTutorialSectionsRegion(GameTutorial.TutorialSection section, Context context) {
        if (tutorialSectionsRegions.get(section) != null) {
            return tutorialSectionsRegions.get(section);
        }
        // Each page is a 960×1600 image loaded immediately with scale 1, then cached under its
        // section.
        switch (section) {
            case TUTORIAL_MAIN_GOAL:
                tutorialSectionsRegions.put(GameTutorial.TutorialSection.TUTORIAL_MAIN_GOAL, load("tutorial/tutorials_01.png", 960, 1600, context, false, true, 1f));
                break;
            case TUTORIAL_CRYSTAL_TILE:
                tutorialSectionsRegions.put(GameTutorial.TutorialSection.TUTORIAL_CRYSTAL_TILE, load("tutorial/tutorials_02.png", 960, 1600, context, false, true, 1f));
                break;
            case TUTORIAL_ABILITIES_MOVEHERO_CONCERT:
                tutorialSectionsRegions.put(GameTutorial.TutorialSection.TUTORIAL_ABILITIES_MOVEHERO_CONCERT, load("tutorial/tutorials_03.png", 960, 1600, context, false, true, 1f));
                break;
            case TUTORIAL_ABILITIES_EXPLODE9_COLLECT:
                tutorialSectionsRegions.put(GameTutorial.TutorialSection.TUTORIAL_ABILITIES_EXPLODE9_COLLECT, load("tutorial/tutorials_04.png", 960, 1600, context, false, true, 1f));
                break;
            case TUTORIAL_ABILITY_TILE_MISSILE:
                tutorialSectionsRegions.put(GameTutorial.TutorialSection.TUTORIAL_ABILITY_TILE_MISSILE, load("tutorial/tutorials_05.png", 960, 1600, context, false, true, 1f));
                break;
        }
        // For a section that no case handles, nothing is stored and this returns null.
        return tutorialSectionsRegions.get(section);
    }

    public ITiledTextureRegion getButtonCloseTextureRegion() {
        return buttonCloseTextureRegion;
    }

    public IFont getFontTrebuchetBoldTutorialPaging() {
        return fontTrebuchetBoldTutorialPaging;
    }

    /**
     * Returns the array itself, four animations indexed 0 to 3.
     */
    public ITiledTextureRegion[] getHeroIdleAnimations() {
        return heroIdleAnimations;
    }

    public ITiledTextureRegion getHeroShootingAnimation() {
        return heroShootingAnimation;
    }

    public ITextureRegion getMissileRegion() {
        return missileRegion;
    }

    public ITiledTextureRegion getHeroConcertAnimation() {
        return heroConcertAnimation;
    }

    public ITiledTextureRegion getParticlesConcert() {
        return particlesConcert;
    }

    public ITiledTextureRegion getParticlesSmoke() {
        return particlesSmoke;
    }

    public ITiledTextureRegion getParticlesFlame() {
        return particlesFlame;
    }

    /**
     * Returns the current list. Each loadResources run replaces it, so a list obtained earlier
     * stops reflecting new loads.
     */
    public List<Texture> getmAllTextures() {
        return mAllTextures;
    }

    public List<String> getmAllTextureNames() {
        return mAllTextureNames;
    }

    public ITextureRegion getNoMovesLeftMessage() {
        return noMovesLeftMessage;
    }

    public ITiledTextureRegion getParticlesSpark() {
        return particlesSpark;
    }

    public ITextureRegion getEffectSkill() {
        return effectSkill;
    }

    public ITextureRegion getEffectExplosion() {
        return effectExplosion;
    }

    /**
     * Returns the list itself. It stays empty unless filled through this reference.
     */
    public List<Texture> getAfterLoadTextures() {
        return afterLoadTextures;
    }

    public List<String> getAfterLoadTextureNames() {
        return afterLoadTextureNames;
    }

    public ITextureRegion getTipArrow() {
        return tipArrow;
    }

    public ITextureRegion getTipShadow() {
        return tipShadow;
    }

    /**
     * Three regions indexed 0 to 2, each with scale 1.
     */
    public ITextureRegion[] getTownJewels() {
        return townJewels;
    }

    /**
     * Five strips indexed 0 to 4, all 960×118.
     */
    public ITextureRegion[] getFrameJewels() {
        return frameJewels;
    }

    public ITextureRegion getJewelParticle() {
        return jewelParticle;
    }

    public ITextureRegion getResourcePoolsRegion2() {
        return resourcePoolsRegion2;
    }

    public ITextureRegion getImpFinger() {
        return impFinger;
    }

    public ITiledTextureRegion getButtonRateApp() {
        return buttonRateApp;
    }

    public ITextureRegion getManaRedBg() {
        return manaRedBg;
    }

    public ITextureRegion getSymbolBigCrystal() {
        return symbolBigCrystal;
    }

    public ITextureRegion getSymbolEarthquake() {
        return symbolEarthquake;
    }

    /**
     * A 35-frame tiled region with scale 1 recorded for each frame.
     */
    public ITiledTextureRegion getMovesLeftNumbers() {
        return movesLeftNumbers;
    }
}
