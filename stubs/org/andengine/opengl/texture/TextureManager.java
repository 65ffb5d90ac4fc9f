/* Stand-in for AndEngine (GLES2-AnchorCenter), which no registry serves: only the members the game calls. */
package org.andengine.opengl.texture;

import java.util.ArrayList;
import java.util.List;

/** One per engine. Loading a texture marks it loaded to hardware at once. */
public class TextureManager {
    private final List<ITexture> mTexturesLoaded = new ArrayList<ITexture>();

    public void loadTexture(final ITexture pTexture) {
        if (pTexture == null) {
            throw new IllegalArgumentException("pTexture must not be null");
        }
        if (!this.mTexturesLoaded.contains(pTexture)) {
            this.mTexturesLoaded.add(pTexture);
        }
        // AndEngine queues the texture for the next GL update; here it is loaded at once.
        if (pTexture instanceof Texture) {
            ((Texture) pTexture).setLoadedToHardware(true);
        }
    }

    /** The textures loaded so far, in load order. */
    public List<ITexture> getTexturesLoaded() {
        return new ArrayList<ITexture>(this.mTexturesLoaded);
    }
}
