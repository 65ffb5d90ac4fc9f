/*
 * A mana tile drawn as an animated crystal inside a 200 by 220 container entity. The container is
 * placed by projecting the tile's column and row through TileBoardTransform. A match yields 3
 * mana.
 */
package org.lorlaza.jewelroad.entity;

import org.andengine.entity.Entity;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.lorlaza.jewelroad.entity.sprite.ScaledAnimatedSprite;
import org.lorlaza.jewelroad.logic.controller.board.transform.TileBoardTransform;
import org.lorlaza.jewelroad.util.Logger;

public class CrystalTileSprite extends ManaIncreasingTile{
	
	private static final Logger LOG = new Logger(CrystalTileSprite.class);

	public CrystalTileSprite(int col, int row,
			ITextureRegion magicTileTextureRegion,
			VertexBufferObjectManager vertexBufferObjectManager) {
		super(col, row, magicTileTextureRegion, vertexBufferObjectManager);

	}

	@Override
	public Entity createTileEntity(int col, int row,
			ITextureRegion magicTileTextureRegion, VertexBufferObjectManager vertexBufferObjectManager) {

		// Column and row are multiplied by 93.20388, converted to screen coordinates and adjusted
		// for sprites. The same projection is computed twice, once for x (index 0) and once for y
		// (index 1).
		Entity tileContainer = new Entity((int) TileBoardTransform.getSpriteAdjustedScreenCoords(TileBoardTransform.getScreenCoords(col * 93.20388f, row * 93.20388f))[0],
				(int) TileBoardTransform.getSpriteAdjustedScreenCoords(TileBoardTransform.getScreenCoords( col * 93.20388f, row * 93.20388f))[1], 200 , 220){
			
			@Override
			public String toString() {
				return "entity:TileGroundContainer"+":"+getStyle().toString();
			}
		};

        // An anchor of (0, 1) makes the computed point the container's top-left corner.
        tileContainer.setAnchorCenter(0, 1);
		
		// The crystal sits at (100, 110), the center of the 200 by 220 container, with a center
		// anchor. The region is cast to ITiledTextureRegion, so a non-tiled region throws
		// ClassCastException.
		AnimatedSprite crystal = new ScaledAnimatedSprite(100, 110,
				(ITiledTextureRegion) magicTileTextureRegion, vertexBufferObjectManager);
        crystal.setAnchorCenter(0.5f, 0.5f);

		// Frames advance every 50 ms, and getAnimationListener receives the region's frame count.
		crystal.animate(50, getAnimationListener(((ITiledTextureRegion)magicTileTextureRegion).getTileCount()));
		
		tileContainer.attachChild(crystal);

        setLsSprite(crystal);
		
		return tileContainer;
	}

	@Override
	public int getManaAmountForMatch() {
		return 3;
	}

}
