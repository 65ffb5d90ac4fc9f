/* Stand-in for AndEngine (GLES2-AnchorCenter), which no registry serves: only the members the game calls. */
package org.andengine.opengl.font;

import org.andengine.opengl.texture.ITexture;

/** A font read from an asset TTF; it keeps its size and colour. No glyph is rendered. */
public class Font implements IFont {
    private final ITexture mTexture;
    private final String mAssetPath;
    private final float mSize;
    private final boolean mAntiAlias;
    private final int mColorARGB;

    Font(final ITexture pTexture, final String pAssetPath, final float pSize, final boolean pAntiAlias,
            final int pColorARGB) {
        this.mTexture = pTexture;
        this.mAssetPath = pAssetPath;
        this.mSize = pSize;
        this.mAntiAlias = pAntiAlias;
        this.mColorARGB = pColorARGB;
    }

    public ITexture getTexture() {
        return this.mTexture;
    }

    /** The size in pixels it was created with. */
    public float getSize() {
        return this.mSize;
    }

    /** The colour it was created with, as ARGB. */
    public int getColor() {
        return this.mColorARGB;
    }

    public boolean isAntiAlias() {
        return this.mAntiAlias;
    }

    @Override
    public String toString() {
        return this.mAssetPath + " " + this.mSize + "px #" + String.format("%08x", this.mColorARGB);
    }
}
