/* Stand-in for AndEngine (GLES2-AnchorCenter), which no registry serves: only the members the game calls. */
package org.andengine.opengl.texture.region;

import org.andengine.opengl.texture.ITexture;

/**
 * Equal tiles of a texture, indexed row-major. Its width and height are those of ONE tile. The
 * tile regions are built once, so getTextureRegion(i) returns the same object every time; an index
 * out of range throws ArrayIndexOutOfBoundsException (no clamping or wrapping).
 */
public class TiledTextureRegion implements ITiledTextureRegion {
    private final ITexture mTexture;
    private final TextureRegion[] mTextureRegions;
    private final int mTileColumns;
    private final int mTileRows;
    private final String mName;

    /**
     * @param pTileWidth, pTileHeight the size of one tile
     * @param pName the asset path; the tiles are named pName + "#" + index
     */
    public TiledTextureRegion(final ITexture pTexture, final float pTextureX, final float pTextureY,
            final float pTileWidth, final float pTileHeight, final int pTileColumns, final int pTileRows,
            final String pName) {
        if (pTileColumns < 1 || pTileRows < 1) {
            throw new IllegalArgumentException("A tiled region needs at least one column and one row: "
                    + pTileColumns + "x" + pTileRows + " for " + pName);
        }
        this.mTexture = pTexture;
        this.mTileColumns = pTileColumns;
        this.mTileRows = pTileRows;
        this.mName = pName;
        this.mTextureRegions = new TextureRegion[pTileColumns * pTileRows];
        for (int row = 0; row < pTileRows; row++) {
            for (int column = 0; column < pTileColumns; column++) {
                final int index = row * pTileColumns + column;
                this.mTextureRegions[index] = new TextureRegion(pTexture, pTextureX + column * pTileWidth,
                        pTextureY + row * pTileHeight, pTileWidth, pTileHeight, pName + "#" + index);
            }
        }
    }

    @Override
    public ITextureRegion getTextureRegion(final int pTileIndex) {
        return this.mTextureRegions[pTileIndex];
    }

    @Override
    public int getTileCount() {
        return this.mTextureRegions.length;
    }

    @Override
    public float getWidth() {
        return this.mTextureRegions[0].getWidth();
    }

    @Override
    public float getHeight() {
        return this.mTextureRegions[0].getHeight();
    }

    @Override
    public ITexture getTexture() {
        return this.mTexture;
    }

    @Override
    public String toString() {
        return this.mName + " [" + this.mTileColumns + "x" + this.mTileRows + " tiles]";
    }
}
