/*
 * A mutable holder that links a landscape type to its sprite, an optional town note entity and a
 * basement sprite. Every field starts null and is filled only through the setters.
 */
package org.lorlaza.jewelroad.entity;

import org.andengine.entity.Entity;
import org.andengine.entity.sprite.Sprite;
import org.lorlaza.jewelroad.constants.IConstants;
import org.lorlaza.jewelroad.constants.LandscapeType;

public class LandscapeItem implements IConstants{

	/**
	 * Stays null until setLandscapeType is called, so readers must handle an item that has no
	 * type.
	 */
	private LandscapeType landscapeType = null;
	private LandscapeSprite landscapeSprite;
    private Entity townNote;

    private Sprite lsBasementSprite;

	public LandscapeType getLandscapeType() {
		return landscapeType;
	}

	public void setLandscapeType(LandscapeType landscapeType) {
		this.landscapeType = landscapeType;
	}

	public void setLandscapeSprite(LandscapeSprite landscapeSprite) {

		this.landscapeSprite = landscapeSprite;
	}

	public LandscapeSprite getLandscapeSprite() {
		return landscapeSprite;
	}

    public Entity getTownNote() {
        return townNote;
    }

    public void setTownNote(Entity townNote) {
        this.townNote = townNote;
    }

    public Sprite getLsBasementSprite() {
        return lsBasementSprite;
    }

    public void setLsBasementSprite(Sprite lsBasementSprite) {
        this.lsBasementSprite = lsBasementSprite;
    }

}
