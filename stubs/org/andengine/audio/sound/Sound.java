/* Stand-in for AndEngine (GLES2-AnchorCenter), which no registry serves: only the members the game calls. */
package org.andengine.audio.sound;

/**
 * Keeps the state of a sound effect without any audio output: its volume (any value is accepted)
 * and how often it was played.
 */
public class Sound {
    private final String mAssetPath;
    private float mVolume = 1f;
    private int mPlayCount;

    Sound(final String pAssetPath) {
        this.mAssetPath = pAssetPath;
    }

    public void setVolume(final float pVolume) {
        this.mVolume = pVolume;
    }

    public float getVolume() {
        return this.mVolume;
    }

    public void play() {
        // Only counted; AndEngine plays it through a SoundPool.
        this.mPlayCount++;
    }

    /** Stops the effect if it is still sounding; a later play() starts it from the beginning. */
    public void stop() {
    }

    /** How many times play() was called. */
    public int getPlayCount() {
        return this.mPlayCount;
    }

    @Override
    public String toString() {
        return this.mAssetPath;
    }
}
