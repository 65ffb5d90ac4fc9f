/* Stand-in for AndEngine (GLES2-AnchorCenter), which no registry serves: only the members the game calls. */
package org.andengine.audio.music;

import java.util.ArrayList;
import java.util.List;

/** One per engine: keeps the music it created. */
public class MusicManager {
    private final List<Music> mMusics = new ArrayList<Music>();

    void add(final Music pMusic) {
        this.mMusics.add(pMusic);
    }

    public List<Music> getMusics() {
        return new ArrayList<Music>(this.mMusics);
    }
}
