/*
 * Draws a level progress bar as a frame over a fill line and stretches the line horizontally as
 * the hero advances through the timeline's level items. All state is static: initProgressBar must
 * run first and create both sprites on the given layer before setPosition can animate the line.
 */
package org.lorlaza.jewelroad.logic.controller.env;

import org.andengine.entity.Entity;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.lorlaza.jewelroad.constants.IConstants;
import org.lorlaza.jewelroad.entity.sprite.ScaledSprite;
import org.lorlaza.jewelroad.logic.controller.level.LevelController;
import org.lorlaza.jewelroad.resources.ResourceManager;

public class ProgressBar implements IConstants {
  static private Entity landscapeProgressBarLayer;
  static private Entity progressBarBg;
  static private Entity progressBarLine;
  static private VertexBufferObjectManager vertexBufferObjectManager;
  static private int castleWidth = 34;
  static private int heroWidth = 20;

  static private int PROGRESS_BAR_WIDTH = 960;
  static private float PROGRESS_BAR_BOTTOM_Y = 1365;

  public static void setPosition(int currentTileIndex) {
    float levelWidth = PROGRESS_BAR_WIDTH - (castleWidth * 2) - 10;
    float stepWidth = levelWidth/LevelController.getTimeLine().getLevelItems().size();
    float heroX = castleWidth + 5 + (currentTileIndex * stepWidth) -heroWidth/2;
    // Fraction of items passed, e.g. tile 30 of 120 items gives 0.25; the line eases from its
    // current x scale to that value over 0.25 seconds while the y scale stays 1.
    float scale = (float) currentTileIndex/ LevelController.getTimeLine().getLevelItems().size();
    progressBarLine.registerEntityModifier(new ScaleModifier(0.25f, progressBarLine.getScaleX(),scale,1, 1));

  }

  public static void initProgressBar(Entity progressBarLayer, VertexBufferObjectManager vertexBufferObjectManager) {
    ProgressBar.landscapeProgressBarLayer = progressBarLayer;
    ProgressBar.vertexBufferObjectManager = vertexBufferObjectManager;
    progressBarLine = new ScaledSprite(0, 1600,
        ResourceManager.getInstance().getProgressBarLineRegion(), vertexBufferObjectManager);
    progressBarBg = new ScaledSprite(0, 1600,
        ResourceManager.getInstance().getProgressBarFrameRegion(),vertexBufferObjectManager);
    // Anchoring at the left top keeps the left edge fixed, so x scaling grows the line to the
    // right; the line starts at scale 0, and the frame is attached after it so it draws on top.
    progressBarBg.setAnchorCenter(0,1);
    progressBarLine.setAnchorCenter(0, 1);
    progressBarLine.setScaleX(0);
    landscapeProgressBarLayer.attachChild(progressBarLine);
    landscapeProgressBarLayer.attachChild(progressBarBg);
  }
}
