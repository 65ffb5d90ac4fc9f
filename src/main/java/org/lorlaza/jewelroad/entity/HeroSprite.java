package org.lorlaza.jewelroad.entity;

import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/**
 * An animated sprite that multiplies requested scales by initScale.
 */
public class HeroSprite extends AnimatedSprite {
	
	/**
	 * The factor 2 is applied by the two-argument setScale and by setScaleX. For example,
	 * setScale(1.5f, 1.5f) yields an actual scale of 3. setScaleY is not overridden.
	 */
	private float initScale = 2;

	public HeroSprite(float pX, float pY,
			ITiledTextureRegion pTiledTextureRegion,
			VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, pTiledTextureRegion, pVertexBufferObjectManager);
		
		setScale(1);
	}

	@Override
	public void setScaleX(float pScaleX) {		
		super.setScaleX(initScale * pScaleX);
	}	
	
	@Override
	public void setScale(float pScaleX, float pScaleY) {
		super.setScale(initScale*pScaleX, initScale*pScaleY);
	}
	

}
