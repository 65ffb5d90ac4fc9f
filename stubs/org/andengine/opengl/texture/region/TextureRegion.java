/* Stand-in for AndEngine (GLES2-AnchorCenter), which no registry serves: only the members the game calls. */
package org.andengine.opengl.texture.region;

import org.andengine.opengl.texture.ITexture;

/** A rectangle of a texture. Its toString() names the asset it was read from. */
public class TextureRegion implements ITextureRegion {
    private final ITexture mTexture;
    /** Where the region sits in its texture; kept for completeness, nothing is drawn. */
    private final float mTextureX;
    private final float mTextureY;
    private final float mWidth;
    private final float mHeight;
    private final String mName;

    /**
     * @param pName what toString() returns: the asset path, with the tile index for a tile
     */
    public TextureRegion(final ITexture pTexture, final float pTextureX, final float pTextureY,
            final float pWidth, final float pHeight, final String pName) {
        this.mTexture = pTexture;
        this.mTextureX = pTextureX;
        this.mTextureY = pTextureY;
        this.mWidth = pWidth;
        this.mHeight = pHeight;
        this.mName = pName;
    }

    @Override
    public float getWidth() {
        return this.mWidth;
    }

    @Override
    public float getHeight() {
        return this.mHeight;
    }

    @Override
    public ITexture getTexture() {
        return this.mTexture;
    }

    @Override
    public String toString() {
        return this.mName;
    }
}
