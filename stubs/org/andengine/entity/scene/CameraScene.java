/* Stand-in for AndEngine (GLES2-AnchorCenter), which no registry serves: only the members the game calls. */
package org.andengine.entity.scene;

import org.andengine.engine.camera.Camera;

/**
 * A scene laid over the camera (the loading overlay, the HUD). The camera here shows the scene space
 * itself (origin at 0, 0), so its coordinates are the scene's.
 */
public class CameraScene extends Scene {
    private Camera mCamera;
    private boolean mBackgroundEnabled;

    public CameraScene() {
        this(null);
    }

    public CameraScene(final Camera pCamera) {
        super();
        // Unused, while AndEngine draws through the camera.
        this.mCamera = pCamera;
    }

    /** Stored only: nothing is drawn. */
    public void setBackgroundEnabled(final boolean pEnabled) {
        this.mBackgroundEnabled = pEnabled;
    }
}
