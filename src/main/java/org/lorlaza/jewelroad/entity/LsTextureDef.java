/*
 * Describes a landscape texture: its file name, step count and size, plus an optional base texture
 * with its own file name and size. The loaded texture regions and the atlas are attached later
 * through setters.
 */
package org.lorlaza.jewelroad.entity;

import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.region.ITextureRegion;

public class LsTextureDef {	
	
	private ITextureRegion textureRegion;
	private BitmapTextureAtlas textureAtlas;
	private String textureFilename;
	private int steps;
	private int width;
	private int height;
	private String baseTextureFilename;
	private int baseWidth;
	private ITextureRegion baseTextureRegion;
	private int baseHeight;
	
	public int getWidth() {
		return width;
	}
	public ITextureRegion getTextureRegion() {
		return textureRegion;
	}
	public void setTextureRegion(ITextureRegion textureRegion) {
		this.textureRegion = textureRegion;
	}	
	
	public void setTextureAtlas(BitmapTextureAtlas textureAtlas) {
		this.textureAtlas = textureAtlas;
	}
	
	/**
	 * With this constructor, the base file name stays null and the base size stays zero.
	 */
	public LsTextureDef(String textureFilename, int steps, int width, int height) {
		super();
		this.textureFilename = textureFilename;
		this.steps = steps;
		this.width = width;
		this.height = height;
	}
	
	public String getTextureFilename() {
		return textureFilename;
	}

	public int getSteps() {
		return steps;
	}
	
	/**
	 * Calls the four-argument constructor first, then adds the base file name and size. The base
	 * region is still set only through setBaseTextureRegion.
	 */
	public LsTextureDef(String textureFilename, int steps, int width, int height, String baseTextureFilename, int baseWidth, int baseHeight) {
		this(textureFilename, steps, width, height);
		this.baseTextureFilename = baseTextureFilename;
		this.baseWidth = baseWidth;
		this.baseHeight = baseHeight;
	}
	public String getBaseTextureFilename() {
		return baseTextureFilename;
	}
	public int getBaseWidth() {
		return baseWidth;
	}
	public ITextureRegion getBaseTextureRegion() {
		return baseTextureRegion;
	}
	public void setBaseTextureRegion(ITextureRegion baseTextureRegion) {
		this.baseTextureRegion = baseTextureRegion;
	}
	public int getBaseHeight() {
		return baseHeight;
	}
	public int getHeight() {
		return height;
	}

}
