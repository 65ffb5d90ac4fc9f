/* Stand-in for AndEngine (GLES2-AnchorCenter), which no registry serves: only the members the game calls. */
package org.andengine.opengl.texture;

/** A texture that can be loaded into its engine's TextureManager. Nothing is uploaded anywhere. */
public abstract class Texture implements ITexture {
    private final TextureManager mTextureManager;
    private final TextureOptions mTextureOptions;
    private boolean mLoadedToHardware;

    protected Texture(final TextureManager pTextureManager, final TextureOptions pTextureOptions) {
        this.mTextureManager = pTextureManager;
        this.mTextureOptions = pTextureOptions;
    }

    public TextureOptions getTextureOptions() {
        return this.mTextureOptions;
    }

    /** Loads the texture into its TextureManager; it is loaded to hardware at once. */
    public void load() {
        if (this.mTextureManager != null) {
            this.mTextureManager.loadTexture(this);
        } else {
            // Without a manager AndEngine would throw a NullPointerException; here the texture is
            // simply marked loaded.
            this.mLoadedToHardware = true;
        }
    }

    @Override
    public boolean isLoadedToHardware() {
        return this.mLoadedToHardware;
    }

    void setLoadedToHardware(final boolean pLoadedToHardware) {
        this.mLoadedToHardware = pLoadedToHardware;
    }
}
