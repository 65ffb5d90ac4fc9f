/* Stand-in for AndEngine (GLES2-AnchorCenter), which no registry serves: only the members the game calls. */
package org.andengine.opengl.texture;

/** Filtering and alpha options of a texture; only named here, since nothing is drawn. */
public class TextureOptions {
    public static final TextureOptions DEFAULT = new TextureOptions("DEFAULT");
    public static final TextureOptions BILINEAR = new TextureOptions("BILINEAR");
    public static final TextureOptions BILINEAR_PREMULTIPLYALPHA = new TextureOptions("BILINEAR_PREMULTIPLYALPHA");

    private final String mName;

    private TextureOptions(final String pName) {
        this.mName = pName;
    }

    @Override
    public String toString() {
        return this.mName;
    }
}
