/* Stand-in for AndEngine (GLES2-AnchorCenter), which no registry serves: only the members the game calls. */
package org.andengine.opengl.texture.atlas.bitmap;

import java.util.ArrayList;
import java.util.List;

import org.andengine.opengl.texture.Texture;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.texture.TextureOptions;

/** A texture of a fixed size that regions are read into by BitmapTextureAtlasTextureRegionFactory. */
public class BitmapTextureAtlas extends Texture {
    private final int mWidth;
    private final int mHeight;
    /** The asset paths read into this atlas, in order. */
    private final List<String> mAssetPaths = new ArrayList<String>();

    public BitmapTextureAtlas(final TextureManager pTextureManager, final int pWidth, final int pHeight,
            final TextureOptions pTextureOptions) {
        super(pTextureManager, pTextureOptions);
        this.mWidth = pWidth;
        this.mHeight = pHeight;
    }

    int getWidth() {
        return this.mWidth;
    }

    int getHeight() {
        return this.mHeight;
    }

    void addAssetPath(final String pAssetPath) {
        this.mAssetPaths.add(pAssetPath);
    }

    /** The asset path(s) read into this atlas, or its size when none was read yet. */
    @Override
    public String toString() {
        if (this.mAssetPaths.isEmpty()) {
            return "BitmapTextureAtlas " + this.mWidth + "x" + this.mHeight;
        }
        return this.mAssetPaths.size() == 1 ? this.mAssetPaths.get(0) : this.mAssetPaths.toString();
    }
}
