/* Stand-in for AndEngine (GLES2-AnchorCenter), which no registry serves: only the members the game calls. */
package org.andengine.opengl.font;

import java.util.ArrayList;
import java.util.List;

/** One per engine: keeps the loaded fonts. */
public class FontManager {
    private final List<Font> mFontsLoaded = new ArrayList<Font>();

    public void loadFont(final Font pFont) {
        if (pFont == null) {
            throw new IllegalArgumentException("pFont must not be null");
        }
        if (!this.mFontsLoaded.contains(pFont)) {
            this.mFontsLoaded.add(pFont);
        }
    }

    /** Would re-create the loaded fonts' glyphs; nothing is rendered here, so it has nothing to do. */
    public void onReload() {
    }

    public List<Font> getFontsLoaded() {
        return new ArrayList<Font>(this.mFontsLoaded);
    }
}
