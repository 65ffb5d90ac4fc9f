/* Stand-in for AndEngine (GLES2-AnchorCenter), which no registry serves: only the members the game calls. */
package org.andengine.engine.options;

/** The type returned by EngineOptions.getAudioOptions(); the game never names it. */
public class AudioOptions {
    private boolean mNeedsSound;
    private boolean mNeedsMusic;

    public AudioOptions setNeedsSound(final boolean pNeedsSound) {
        this.mNeedsSound = pNeedsSound;
        return this;
    }

    public AudioOptions setNeedsMusic(final boolean pNeedsMusic) {
        this.mNeedsMusic = pNeedsMusic;
        return this;
    }

    public boolean needsSound() {
        return this.mNeedsSound;
    }

    public boolean needsMusic() {
        return this.mNeedsMusic;
    }
}
