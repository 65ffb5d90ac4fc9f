package org.lorlaza.jewelroad.constants;

import org.andengine.opengl.texture.region.ITextureRegion;

import java.util.HashMap;
import java.util.Map;

/**
 * Fields here are implicitly public static final. That fixes only the references: textureScales is
 * one mutable map for the whole process. MAP_FILLING has 60 cells, columns holding 1, 3, 5, 7, 9,
 * 9, 8, 7, 6, 5.
 */
public interface IConstants {

    /**
     * Scale at which a region is drawn relative to its pixel size: 1 for full-size art, 2 for
     * half-resolution art. Filled by the loaders; regions without an entry are drawn at 2.
     */
    Map<ITextureRegion, Float> textureScales = new HashMap<ITextureRegion, Float>();

    /**
     * Board mask indexed [col][row]: 1 where a cell exists. Every cell lies on the 960-wide
     * screen and below the castle line, and every row and column is one run.
     */
    int[][] MAP_FILLING = {
            {0, 0, 0, 0, 1, 0, 0, 0, 0, 0},
            {0, 0, 0, 1, 1, 1, 0, 0, 0, 0},
            {0, 0, 1, 1, 1, 1, 1, 0, 0, 0},
            {0, 1, 1, 1, 1, 1, 1, 1, 0, 0},
            {1, 1, 1, 1, 1, 1, 1, 1, 1, 0},
            {0, 1, 1, 1, 1, 1, 1, 1, 1, 1},
            {0, 0, 1, 1, 1, 1, 1, 1, 1, 1},
            {0, 0, 0, 1, 1, 1, 1, 1, 1, 1},
            {0, 0, 0, 0, 1, 1, 1, 1, 1, 1},
            {0, 0, 0, 0, 0, 1, 1, 1, 1, 1}
    };
}
