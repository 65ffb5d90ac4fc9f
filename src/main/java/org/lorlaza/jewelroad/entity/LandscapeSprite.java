package org.lorlaza.jewelroad.entity;

import org.andengine.entity.modifier.MoveXModifier;
import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/**
 * A sprite that multiplies requested scales by initScale.
 */
public class LandscapeSprite extends Sprite {

	MoveXModifier lastModifier = null;
	/**
	 * The factor 2 is applied by the two-argument setScale and by setScaleX. For example,
	 * setScale(0.5f, 0.5f) produces an actual scale of 1. setScaleY is not overridden.
	 */
	private float initScale = 2;
	
	float moveDuration = 0;
	
	public LandscapeSprite(float pCellX, float pCellY,
			ITextureRegion pTextureRegion,
			VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pCellX, pCellY, pTextureRegion, pVertexBufferObjectManager);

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
