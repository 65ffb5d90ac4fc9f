/*
 * Tiled sprite with the same base-scale scheme as the other scaled sprites: setters multiply by
 * initScale and getScaleX divides by it, so callers think in unscaled units.
 */
package org.lorlaza.jewelroad.entity.sprite;

import org.andengine.entity.sprite.TiledSprite;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.lorlaza.jewelroad.constants.IConstants;

public class ScaledTiledSprite extends TiledSprite {
	
	private float initScale = 2.0f;

	public ScaledTiledSprite(float pX, float pY, float pWidth, float pHeight,
			ITiledTextureRegion pTextureRegion,
			VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, pWidth, pHeight, pTextureRegion, pVertexBufferObjectManager);
		
		// With an explicit size, the base scale comes only from the map, falling back to 2.0.
		Float defaultScale = IConstants.textureScales.get(pTextureRegion);
		if (defaultScale != null) {
				initScale = defaultScale;
		}
		
		setScale(1);
	}

	public ScaledTiledSprite(float pX, float pY, ITiledTextureRegion pTiledTextureRegion,
			VertexBufferObjectManager pVertexBufferObjectManager, Float textureScale) {
		super(pX, pY, pTiledTextureRegion, pVertexBufferObjectManager);
		
		// An explicit scale wins; the map is read only when textureScale is null.
		if (textureScale != null) {
			initScale = textureScale;
		} else if (IConstants.textureScales != null){
			Float defaultScale = IConstants.textureScales.get(pTiledTextureRegion);
			if (defaultScale != null) {
				initScale = defaultScale;
			}
		}
		
		setScale(1);
	}

	public ScaledTiledSprite (float pX, float pY, ITiledTextureRegion pTiledTextureRegion,
			VertexBufferObjectManager pVertexBufferObjectManager) {
		// Delegating with 2.0 skips the map in the called constructor, so the map is read here
		// instead. An entry replaces 2.0, and the scale is reset to 1 again after the factor may
		// have changed.
		this(pX, pY, pTiledTextureRegion, pVertexBufferObjectManager, 2.0f);
		Float defaultScale = IConstants.textureScales.get(pTiledTextureRegion);
		if (defaultScale != null) {
			initScale = defaultScale;
		}
		
		setScale(1);
	}
	
	@Override
	public void setScaleX(float pScaleX) {
		super.setScaleX(initScale * pScaleX);
	} 
	
	@Override
	public float getScaleX() {
		// For example, with initScale 2.0, a stored 4.0 reads back as 2.0.
		return super.getScaleX() / initScale;
	}
	

	@Override
	public void setScale(float pScaleX, float pScaleY) {
		super.setScale(initScale * pScaleX, initScale * pScaleY);
	}
}
