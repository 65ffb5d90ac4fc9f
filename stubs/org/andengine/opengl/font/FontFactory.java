/* Stand-in for AndEngine (GLES2-AnchorCenter), which no registry serves: only the members the game calls. */
package org.andengine.opengl.font;

import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;

import org.andengine.opengl.texture.ITexture;

/** Creates fonts from TTF files at the asset root (the texture base path does not apply). */
public final class FontFactory {
    private FontFactory() {
    }

    /**
     * Opens the asset to check that it exists; a missing or unreadable file is an
     * IllegalArgumentException naming the path.
     */
    public static Font createFromAsset(final FontManager pFontManager, final ITexture pTexture,
            final AssetManager pAssetManager, final String pAssetPath, final float pSize, final boolean pAntiAlias,
            final int pColorARGB) {
        try (InputStream in = pAssetManager.open(pAssetPath)) {
            if (in.read() == -1) {
                throw new IllegalArgumentException("Empty font asset: assets/" + pAssetPath);
            }
        } catch (final IOException e) {
            throw new IllegalArgumentException("Font asset not found or unreadable: assets/" + pAssetPath, e);
        }
        return new Font(pTexture, pAssetPath, pSize, pAntiAlias, pColorARGB);
    }
}
