/*
 * Sprite that hides a per-texture base scale: setScaleX and setScale(x, y) multiply by initScale,
 * and getScaleX divides it out again, so a scale of 1 means the texture's intended size.
 */
package org.lorlaza.jewelroad.entity.sprite;

import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.lorlaza.jewelroad.constants.IConstants;
import org.lorlaza.jewelroad.util.Logger;

public class ScaledSprite extends Sprite {
	
	/**
	 * Stays 2.0 unless a constructor finds another value.
	 */
	private float initScale = 2.0f;
	
	private static Logger LOG = new Logger(ScaledSprite.class);

	public ScaledSprite(float pX, float pY, float pWidth, float pHeight,
			ITextureRegion pTextureRegion,
			VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, pWidth, pHeight, pTextureRegion, pVertexBufferObjectManager);
		
		// When the map is null, or has no entry for this region, the default 2.0 is kept.
		if (IConstants.textureScales != null) {
			Float defaultScale = IConstants.textureScales.get(pTextureRegion);
			if (defaultScale != null) {
				initScale = defaultScale;
			}
		}
		
		setScale(1);
	}

	public ScaledSprite(float pX, float pY, ITextureRegion pTextureRegion,
			VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, pTextureRegion, pVertexBufferObjectManager);
		
		if (IConstants.textureScales != null) {
			Float defaultScale = IConstants.textureScales.get(pTextureRegion);
			if (defaultScale != null) {
				initScale = defaultScale;
			}
		}
		
		setScale(1);
	}
	
	public ScaledSprite(float pX, float pY, ITextureRegion pTextureRegion,
			VertexBufferObjectManager pVertexBufferObjectManager, Float textureScale) {
		super(pX, pY, pTextureRegion, pVertexBufferObjectManager);
		
		LOG.i("scale param in constructor="+textureScale);
		
		// An explicit scale wins over the map; the map is consulted only when textureScale is
		// null.
		if (textureScale != null) {
			initScale = textureScale;
		} else if (IConstants.textureScales != null){
			Float defaultScale = IConstants.textureScales.get(pTextureRegion);
			LOG.i("got scale from map="+defaultScale);
			if (defaultScale != null) {
				initScale = defaultScale;
			}
		}
		
		setScale(1);
	}
	
	@Override
	public void setScaleX(float pScaleX) {
		super.setScaleX(initScale * pScaleX);
	} 
	
	@Override
	public float getScaleX() {
		// For example, with initScale 1.5, a stored scale of 3.0 reads back as 2.0.
		return super.getScaleX() / initScale;
	}
	

	@Override
	public void setScale(float pScaleX, float pScaleY) {
		super.setScale(initScale * pScaleX, initScale * pScaleY);
	}
}
