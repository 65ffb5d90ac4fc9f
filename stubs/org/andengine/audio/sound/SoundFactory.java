/* Stand-in for AndEngine (GLES2-AnchorCenter), which no registry serves: only the members the game calls. */
package org.andengine.audio.sound;

import android.content.Context;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/** Creates sounds from files at the asset root (no base path). */
public final class SoundFactory {
    private SoundFactory() {
    }

    /** Opens the asset to check that it exists; a missing file is an IOException naming the path. */
    public static Sound createSoundFromAsset(final SoundManager pSoundManager, final Context pContext,
            final String pAssetPath) throws IOException {
        // Ignores any asset base path, which AndEngine prepends.
        try (InputStream in = pContext.getAssets().open(pAssetPath)) {
            in.read();
        } catch (final IOException e) {
            final FileNotFoundException notFound = new FileNotFoundException("Sound asset not found or unreadable: assets/" + pAssetPath);
            notFound.initCause(e);
            throw notFound;
        }
        final Sound sound = new Sound(pAssetPath);
        if (pSoundManager != null) {
            pSoundManager.add(sound);
        }
        return sound;
    }
}
