/* Stand-in for AndEngine (GLES2-AnchorCenter), which no registry serves: only the members the game calls. */
package org.andengine.entity.shape;

import org.andengine.entity.IEntity;

/** A drawable entity (Sprite, Rectangle, Text). Nothing is drawn here, so the blend function is only stored. */
public interface IShape extends IEntity {
    void setBlendFunction(int pBlendFunctionSource, int pBlendFunctionDestination);
}
