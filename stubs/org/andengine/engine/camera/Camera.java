/* Stand-in for AndEngine (GLES2-AnchorCenter), which no registry serves: only the members the game calls. */
package org.andengine.engine.camera;

public class Camera {
    private final float mX;
    private final float mY;
    private final float mWidth;
    private final float mHeight;

    public Camera(final float pX, final float pY, final float pWidth, final float pHeight) {
        this.mX = pX;
        this.mY = pY;
        this.mWidth = pWidth;
        this.mHeight = pHeight;
    }

    /** Maps a point of a view of the given size (y down) to scene coordinates (y up). */
    public float[] getSceneCoordinates(final float pViewX, final float pViewY, final int pViewWidth, final int pViewHeight) {
        return new float[] { this.mX + pViewX * this.mWidth / pViewWidth, this.mY + this.mHeight - pViewY * this.mHeight / pViewHeight };
    }
}
