/* Stand-in for AndEngine (GLES2-AnchorCenter), which no registry serves: only the members the game calls. */
package org.andengine.audio.sound;

import java.util.ArrayList;
import java.util.List;

/** One per engine: keeps the sounds it created. */
public class SoundManager {
    private final List<Sound> mSounds = new ArrayList<Sound>();

    void add(final Sound pSound) {
        this.mSounds.add(pSound);
    }

    public List<Sound> getSounds() {
        return new ArrayList<Sound>(this.mSounds);
    }
}
