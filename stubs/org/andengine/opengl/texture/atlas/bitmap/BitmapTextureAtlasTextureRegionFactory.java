/* Stand-in for AndEngine (GLES2-AnchorCenter), which no registry serves: only the members the game calls. */
package org.andengine.opengl.texture.atlas.bitmap;

import android.content.Context;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;

/**
 * Creates regions from asset images. The asset path is the global base path plus the given path,
 * strictly (the base path defaults to "" and is never normalised). A region's size is the image's
 * size, read from the asset; a missing asset or an image that does not fit in the atlas is an
 * IllegalArgumentException.
 */
public final class BitmapTextureAtlasTextureRegionFactory {
    private static String sAssetBasePath = "";

    private BitmapTextureAtlasTextureRegionFactory() {
    }

    /**
     * Any non-null string is accepted, including one without a trailing slash; AndEngine instead
     * throws unless the path is empty or ends with '/'.
     */
    public static void setAssetBasePath(final String pAssetBasePath) {
        if (pAssetBasePath == null) {
            throw new IllegalArgumentException("pAssetBasePath must not be null");
        }
        sAssetBasePath = pAssetBasePath;
    }

    public static String getAssetBasePath() {
        return sAssetBasePath;
    }

    public static TextureRegion createFromAsset(final BitmapTextureAtlas pBitmapTextureAtlas, final Context pContext,
            final String pAssetPath, final int pTextureX, final int pTextureY) {
        final String assetPath = sAssetBasePath + pAssetPath;
        // Only the image's size is read and its path recorded; no pixels are kept for the atlas,
        // while AndEngine decodes the bitmap into the texture when the atlas is loaded.
        final int[] size = placeInAtlas(pBitmapTextureAtlas, pContext, assetPath, pTextureX, pTextureY);
        return new TextureRegion(pBitmapTextureAtlas, pTextureX, pTextureY, size[0], size[1], assetPath);
    }

    public static TiledTextureRegion createTiledFromAsset(final BitmapTextureAtlas pBitmapTextureAtlas,
            final Context pContext, final String pAssetPath, final int pTextureX, final int pTextureY,
            final int pTileColumns, final int pTileRows) {
        final String assetPath = sAssetBasePath + pAssetPath;
        final int[] size = placeInAtlas(pBitmapTextureAtlas, pContext, assetPath, pTextureX, pTextureY);
        if (pTileColumns < 1 || pTileRows < 1) {
            throw new IllegalArgumentException("A tiled region needs at least one column and one row: "
                    + pTileColumns + "x" + pTileRows + " for assets/" + assetPath);
        }
        return new TiledTextureRegion(pBitmapTextureAtlas, pTextureX, pTextureY, size[0] / pTileColumns,
                size[1] / pTileRows, pTileColumns, pTileRows, assetPath);
    }

    /** Reads the image's size and checks that it fits in the atlas at the given place. */
    private static int[] placeInAtlas(final BitmapTextureAtlas pBitmapTextureAtlas, final Context pContext,
            final String pAssetPath, final int pTextureX, final int pTextureY) {
        final int[] size = readImageSize(pContext, pAssetPath);
        if (pTextureX < 0 || pTextureY < 0 || pTextureX + size[0] > pBitmapTextureAtlas.getWidth()
                || pTextureY + size[1] > pBitmapTextureAtlas.getHeight()) {
            throw new IllegalArgumentException("Supplied pTextureAtlasSource must not exceed bounds of Texture.");
        }
        pBitmapTextureAtlas.addAssetPath(pAssetPath);
        return size;
    }

    /** {width, height} of the asset image: from the PNG or JPEG header, else from BitmapFactory. */
    private static int[] readImageSize(final Context pContext, final String pAssetPath) {
        final byte[] data;
        try (InputStream in = pContext.getAssets().open(pAssetPath)) {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            final byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            data = out.toByteArray();
        } catch (final IOException e) {
            // A missing or unreadable asset throws here; AndEngine instead logs the failure and
            // goes on with a source whose size is zero.
            throw new IllegalArgumentException("Asset not found or unreadable: assets/" + pAssetPath, e);
        }
        int[] size = readPngSize(data);
        if (size == null) {
            size = readJpegSize(data);
        }
        if (size == null) {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            if (options.outWidth > 0 && options.outHeight > 0) {
                size = new int[] { options.outWidth, options.outHeight };
            }
        }
        if (size == null || size[0] <= 0 || size[1] <= 0) {
            throw new IllegalArgumentException("Not a readable image: assets/" + pAssetPath);
        }
        return size;
    }

    private static int[] readPngSize(final byte[] pData) {
        final int[] signature = { 0x89, 'P', 'N', 'G', 0x0D, 0x0A, 0x1A, 0x0A };
        if (pData.length < 24) {
            return null;
        }
        for (int i = 0; i < signature.length; i++) {
            if ((pData[i] & 0xFF) != signature[i]) {
                return null;
            }
        }
        /* The first chunk is IHDR: length(4) type(4) width(4) height(4), big-endian. */
        if (pData[12] != 'I' || pData[13] != 'H' || pData[14] != 'D' || pData[15] != 'R') {
            return null;
        }
        return new int[] { readInt(pData, 16), readInt(pData, 20) };
    }

    private static int[] readJpegSize(final byte[] pData) {
        if (pData.length < 4 || (pData[0] & 0xFF) != 0xFF || (pData[1] & 0xFF) != 0xD8) {
            return null;
        }
        int offset = 2;
        while (offset + 4 <= pData.length) {
            if ((pData[offset] & 0xFF) != 0xFF) {
                return null;
            }
            final int marker = pData[offset + 1] & 0xFF;
            if (marker == 0xFF) {
                /* Fill byte. */
                offset++;
                continue;
            }
            if (marker == 0xD8 || marker == 0x01 || (marker >= 0xD0 && marker <= 0xD7)) {
                /* Markers without a length. */
                offset += 2;
                continue;
            }
            final int length = ((pData[offset + 2] & 0xFF) << 8) | (pData[offset + 3] & 0xFF);
            final boolean startOfFrame = marker >= 0xC0 && marker <= 0xCF
                    && marker != 0xC4 && marker != 0xC8 && marker != 0xCC;
            if (startOfFrame) {
                /* length(2) precision(1) height(2) width(2). */
                if (offset + 9 > pData.length) {
                    return null;
                }
                final int height = ((pData[offset + 5] & 0xFF) << 8) | (pData[offset + 6] & 0xFF);
                final int width = ((pData[offset + 7] & 0xFF) << 8) | (pData[offset + 8] & 0xFF);
                return new int[] { width, height };
            }
            if (marker == 0xD9 || marker == 0xDA) {
                /* End of image or start of scan before any frame header. */
                return null;
            }
            offset += 2 + length;
        }
        return null;
    }

    private static int readInt(final byte[] pData, final int pOffset) {
        return ((pData[pOffset] & 0xFF) << 24) | ((pData[pOffset + 1] & 0xFF) << 16)
                | ((pData[pOffset + 2] & 0xFF) << 8) | (pData[pOffset + 3] & 0xFF);
    }
}
