/* Stand-in for AndEngine (GLES2-AnchorCenter), which no registry serves: only the members the game calls. */
package org.andengine.audio.music;

import android.content.Context;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/** Creates music from files at the asset root (no base path). */
public final class MusicFactory {
    private MusicFactory() {
    }

    /** Opens the asset to check that it exists; a missing file is an IOException naming the path. */
    public static Music createMusicFromAsset(final MusicManager pMusicManager, final Context pContext,
            final String pAssetPath) throws IOException {
        // Ignores any asset base path, which AndEngine prepends.
        try (InputStream in = pContext.getAssets().open(pAssetPath)) {
            in.read();
        } catch (final IOException e) {
            final FileNotFoundException notFound = new FileNotFoundException("Music asset not found or unreadable: assets/" + pAssetPath);
            notFound.initCause(e);
            throw notFound;
        }
        final Music music = new Music(pMusicManager, pAssetPath);
        if (pMusicManager != null) {
            pMusicManager.add(music);
        }
        return music;
    }
}
