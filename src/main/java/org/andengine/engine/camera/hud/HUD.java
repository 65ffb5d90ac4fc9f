/*
 * An empty CameraScene subclass, so all of its behavior comes from CameraScene.
 */
package org.andengine.engine.camera.hud;

import org.andengine.entity.scene.CameraScene;

public class HUD extends CameraScene {

}
