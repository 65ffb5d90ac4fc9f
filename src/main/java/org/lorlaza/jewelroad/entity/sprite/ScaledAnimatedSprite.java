/*
 * Animated sprite that hides a per-texture base scale: setScaleX and setScale(x, y) multiply by
 * initScale, and getScaleX divides it back out, so callers work in unscaled units.
 */
package org.lorlaza.jewelroad.entity.sprite;

import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.lorlaza.jewelroad.constants.IConstants;

public class ScaledAnimatedSprite extends AnimatedSprite {
	
	/**
	 * Base factor, taken from an explicit textureScale, else from IConstants.textureScales for the
	 * region, else left at 2.0.
	 */
	private float initScale = 2.0f;

	public ScaledAnimatedSprite(float pX, float pY,
			ITiledTextureRegion pTiledTextureRegion,
			VertexBufferObjectManager pVertexBufferObjectManager,
			Float textureScale) {
		super(pX, pY, pTiledTextureRegion, pVertexBufferObjectManager);
		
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

	public ScaledAnimatedSprite(float pX, float pY,
			ITiledTextureRegion pTiledTextureRegion,
			VertexBufferObjectManager pVertexBufferObjectManager) {
		// Passes 2.0 explicitly, so the map lookup in the main constructor is skipped.
		this(pX, pY, pTiledTextureRegion, pVertexBufferObjectManager, 2.0f);
	}
	
	@Override
	public void setScaleX(float pScaleX) {
		super.setScaleX(initScale * pScaleX);
	} 
	
	@Override
	public float getScaleX() {
		// For example, with initScale 2.0, setScaleX(1.5) stores 3.0, and this returns 3.0 / 2.0 =
		// 1.5.
		return super.getScaleX() / initScale;
	}
	

	@Override
	public void setScale(float pScaleX, float pScaleY) {
		super.setScale(initScale * pScaleX, initScale * pScaleY);
	}
}
