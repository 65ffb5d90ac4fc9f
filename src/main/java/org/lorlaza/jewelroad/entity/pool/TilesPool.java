/*
 * Keeps static stacks of reusable board sprites so they can be recycled instead of rebuilt. Tiles
 * are filed by landscape style, and other sprites by the texture region they draw. Each get method
 * pops from the matching stack, or builds a new sprite and bumps a counter when that stack is
 * empty or missing. The push methods reset scale, alpha or tile state and file the sprite back
 * under the same key. The stack methods are synchronized statics sharing the class lock.
 */
package org.lorlaza.jewelroad.entity.pool;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.sprite.TiledSprite;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.lorlaza.jewelroad.constants.LandscapeType;
import org.lorlaza.jewelroad.constants.TileState;
import org.lorlaza.jewelroad.entity.AbilityTileSprite;
import org.lorlaza.jewelroad.entity.BigCrystalTileSprite;
import org.lorlaza.jewelroad.entity.CrystalTileSprite;
import org.lorlaza.jewelroad.entity.TileSprite;
import org.lorlaza.jewelroad.entity.sprite.ScaledSprite;
import org.lorlaza.jewelroad.entity.sprite.ScaledTiledSprite;
import org.lorlaza.jewelroad.logic.controller.level.LevelController;
import org.lorlaza.jewelroad.profile.GameProfile;
import org.lorlaza.jewelroad.resources.ResourceManager;
import org.lorlaza.jewelroad.screens.MainBoardScreen;

public class TilesPool {
	
	/**
	 * Idle tiles per style; a style's stack is created on the first push for that style.
	 */
	static Map<LandscapeType, Stack<TileSprite>> tilesPool =  new HashMap<LandscapeType, Stack<TileSprite>>();
	/**
	 * Idle non-tile sprites, keyed by the texture region object they were built for, so lookup
	 * follows that region's equals and hashCode.
	 */
	static Map<Object, Stack<Sprite>> entitiesPool =  new HashMap<Object, Stack<Sprite>>();
	
	/**
	 * Counts of sprites built rather than reused: tiles, other sprites and ability tiles.
	 */
	static int createdTiles = 0;
	static int createdObjects = 0;
	static int createdAbilityTiles = 0;
	
	
	/**
	 * get sprite for tile entity
	 */
	public synchronized static TileSprite getSpriteForStyle(LandscapeType style, int col,
			int row) {
		TileSprite new_tile_sprite = null;
		
		// A pooled tile is returned as it was pushed, keeping its last position; col and row
		// are only used when a new tile is built.
		Stack<TileSprite> toStack = tilesPool.get(style);
		if(toStack != null && toStack.size() > 0) {
			new_tile_sprite = toStack.pop();
		} else {
			if (style == LandscapeType.CRYSTAL){
				new_tile_sprite = new CrystalTileSprite(col, row, ResourceManager.getInstance()
						.getMagicTileTextureRegion(), MainBoardScreen.getScm().getVertexBufferObjectManager());
			}  else if (style == LandscapeType.BIGCRYSTAL){
				new_tile_sprite = new BigCrystalTileSprite(col, row, ResourceManager.getInstance()
						.getCristalBigRegion(), MainBoardScreen.getScm().getVertexBufferObjectManager());
			} else { 
			new_tile_sprite = new TileSprite(col, row,
					ResourceManager.getInstance().getTileTextureRegion(style),
					MainBoardScreen.getScm().getVertexBufferObjectManager());
			}
			createdTiles++;
			// The style is stored on a new tile because pushToStack files tiles by getStyle(); a
			// pooled tile already carries its style.
			new_tile_sprite.setStyle(style);
		}
		
		return new_tile_sprite;
	}
	
	
	/**
	 * Clears the tiles pool
	 */
	public static void clearPool() {
		// Only the tile stacks are dropped; the entity stacks and the counters stay as they are.
		tilesPool = new HashMap<LandscapeType, Stack<TileSprite>>();
	}
	
	/**
	 * returns Tile to stack
	 */
	public synchronized static void pushToStack(TileSprite tile) {
		Stack<TileSprite> toStack = tilesPool.get(tile.getStyle());
		// The state and scale are reset before the tile is pooled so that the next caller gets a normal tile.
		tile.setState(TileState.STATE_NORMAL);
		tile.getTile().setScale(1);
		
		if (toStack == null) {
			toStack = new Stack<TileSprite>();
			tilesPool.put(tile.getStyle(), toStack);		
		}
		toStack.push(tile);			
	}

	
	/**
	 * get entity for texture  
	 */
	public synchronized static Sprite getEntityForTexture(ITextureRegion textureRegion,VertexBufferObjectManager vertexBufferObjectManager) {
		
		Sprite new_sprite = null;
		
		// The region object itself is the key, so only sprites pushed with that region come back.
		Stack<Sprite> toStack = entitiesPool.get(textureRegion);
		if(toStack != null && toStack.size() > 0) {
			new_sprite = toStack.pop();
		} else {
			// A tiled region gets a ScaledTiledSprite, which is a TiledSprite; that is what lets
			// getEntityForTiledTexture cast the result.
			if (textureRegion instanceof ITiledTextureRegion){
				ITiledTextureRegion tiledTextureRegion = (ITiledTextureRegion)textureRegion;
				new_sprite = new ScaledTiledSprite(0, 0, tiledTextureRegion.getWidth(), tiledTextureRegion.getHeight(),
						tiledTextureRegion, vertexBufferObjectManager);				
			} else {
				new_sprite = new ScaledSprite(0, 0, textureRegion.getWidth(), textureRegion.getHeight(),
						textureRegion, vertexBufferObjectManager);
			}
			createdObjects++;
		}
		
		return new_sprite;
	}
	
	public synchronized static Sprite getEntityForTexture(ITextureRegion textureRegion) {		
		return getEntityForTexture(textureRegion, MainBoardScreen.getScm()
				.getVertexBufferObjectManager());
	}
	
	public synchronized static TiledSprite getEntityForTiledTexture(
			ITiledTextureRegion textureRegion) {

		// The cast holds for a newly built sprite; a pooled one is whatever sprite was pushed with
		// this region.
		return (TiledSprite)getEntityForTexture(textureRegion);
	}

	public synchronized static void pushEntityToStack(Sprite sprite) {
		Stack<Sprite> toStack = entitiesPool.get(sprite.getTextureRegion());
		if(toStack == null){
			toStack = new Stack<Sprite>();
			entitiesPool.put(sprite.getTextureRegion(), toStack);
		}
		// Scale and alpha are reset so the next taker does not get a shrunk or faded sprite.
		sprite.setScale(1);
		sprite.setAlpha(1);
		toStack.push(sprite);			
	}


	public static TileSprite getSpriteForCrystalTile(int col,int row) {
		// The cast relies on the CRYSTAL stack holding crystal tiles; new ones are always built as
		// CrystalTileSprite. The animation is restarted on every fetch, whether the tile is pooled
		// or new.
		CrystalTileSprite tileSprite = (CrystalTileSprite)getSpriteForStyle(LandscapeType.CRYSTAL, col, row);
		tileSprite.restartAnimation();
		return tileSprite;
	}

	public static TileSprite getSpriteForBigCrystalTile(int col,int row) {
		BigCrystalTileSprite tileSprite = (BigCrystalTileSprite)getSpriteForStyle(LandscapeType.BIGCRYSTAL, col, row);
		tileSprite.restartAnimation();
		return tileSprite;
	}


	public static TileSprite getSpriteForAbilityTile(int col, int row) {
		AbilityTileSprite tileSprite;
		LandscapeType style = LandscapeType.CRYSTAL_ABILITY;
		
		boolean isCurrentTown = LevelController.getTimeLine().getCurrentLandscape().getLandscapeType().allowsConcerts();
		boolean hasConcerts = false;
		int reachedTownIndex = GameProfile.getCurrentLevelProfile().getReachedTownIndex();
		// A negative index means no town has been reached, so there are no concerts; for example,
		// -1 leads to a random ability tile.
		if (reachedTownIndex >=0) {
			hasConcerts = GameProfile.getCurrentLevelProfile().getRemainingConcertsByTown().get(reachedTownIndex)>0;
		}
		
		// A concert tile is chosen only when the current landscape allows concerts and the reached
		// town has at least one concert left.
		if ( isCurrentTown && hasConcerts ) {
			tileSprite = AbilityTileSprite.getPlayConcertTileSprite(col,row);
		} else {
			tileSprite = AbilityTileSprite.getRandomAbilityTileSprite(col, row);	
		}
		
		createdAbilityTiles++;
		tileSprite.setStyle(style);
		tileSprite.restartAnimation();
		return tileSprite;
	}
}
