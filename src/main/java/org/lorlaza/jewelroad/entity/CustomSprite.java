package org.lorlaza.jewelroad.entity;

import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.lorlaza.jewelroad.entity.sprite.ScaledSprite;

/**
 * Single-image tile art: the 100x110 tile regions are drawn at the default scale of 2 so they
 * fill the 200x220 tile box.
 */
public class CustomSprite extends ScaledSprite {

    public CustomSprite(float pX, float pY, ITextureRegion pTextureRegion,
                        VertexBufferObjectManager pVertexBufferObjectManager) {
        // No scale argument, unlike CustomButtonSprite, so the drawn size follows ScaledSprite's
        // default.
        super(pX, pY, pTextureRegion, pVertexBufferObjectManager);
    }
}
