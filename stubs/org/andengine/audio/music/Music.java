/* Stand-in for AndEngine (GLES2-AnchorCenter), which no registry serves: only the members the game calls. */
package org.andengine.audio.music;

/**
 * Keeps the state of a piece of music without any audio output. It never ends by itself, so a
 * played piece stays playing until paused or stopped; a volume of 0 mutes it but it keeps playing.
 * Any call but isReleased() after release() throws IllegalStateException.
 */
public class Music {
    private final MusicManager mMusicManager;
    private final String mAssetPath;
    private float mVolume = 1f;
    private boolean mLooping;
    private boolean mPlaying;
    private boolean mReleased;

    Music(final MusicManager pMusicManager, final String pAssetPath) {
        this.mMusicManager = pMusicManager;
        this.mAssetPath = pAssetPath;
    }

    public void setVolume(final float pVolume) {
        assertNotReleased();
        // Stored as given; AndEngine plays at this volume times the MusicManager's master volume.
        this.mVolume = pVolume;
    }

    public float getVolume() {
        assertNotReleased();
        return this.mVolume;
    }

    public void setLooping(final boolean pLooping) {
        assertNotReleased();
        this.mLooping = pLooping;
    }

    public boolean isLooping() {
        assertNotReleased();
        return this.mLooping;
    }

    /** Starts playing (from the start unless it was paused). */
    public void play() {
        assertNotReleased();
        this.mPlaying = true;
    }

    public void pause() {
        assertNotReleased();
        this.mPlaying = false;
    }

    /** Continues from where it was paused; resuming a playing piece keeps it playing. */
    public void resume() {
        assertNotReleased();
        this.mPlaying = true;
    }

    public void stop() {
        assertNotReleased();
        this.mPlaying = false;
    }

    public boolean isPlaying() {
        assertNotReleased();
        return this.mPlaying;
    }

    public boolean isReleased() {
        return this.mReleased;
    }

    public void release() {
        assertNotReleased();
        this.mPlaying = false;
        this.mReleased = true;
    }

    private void assertNotReleased() {
        if (this.mReleased) {
            throw new IllegalStateException("Music already released: " + this.mAssetPath);
        }
    }

    @Override
    public String toString() {
        return this.mAssetPath;
    }
}
