/* Stand-in for AndEngine (GLES2-AnchorCenter), which no registry serves: only the members the game calls. */
package org.andengine.entity.sprite;

import java.util.Arrays;

import org.andengine.opengl.texture.region.ITiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/**
 * A tiled sprite that steps through frames on its updates.
 * <p>
 * animate(..) shows the first frame at once and restarts any running animation (the old listener
 * hears nothing more). On the next update of the sprite the listener gets onAnimationStarted (loop
 * count -1 when looping, 0 when played once); each frame is then shown for its duration, and every
 * frame change calls onAnimationFrameChanged(old, new) with positions in the frame sequence,
 * including the wrap from the last frame to the first, which a looping animation announces first
 * with onAnimationLoopFinished(-1, -1). An animation played once stays on its last frame and calls
 * onAnimationFinished when that frame's duration is over. The listener may be null.
 */
public class AnimatedSprite extends TiledSprite {
    public interface IAnimationListener {
        void onAnimationStarted(AnimatedSprite pAnimatedSprite, int pInitialLoopCount);

        void onAnimationFrameChanged(AnimatedSprite pAnimatedSprite, int pOldFrameIndex, int pNewFrameIndex);

        void onAnimationLoopFinished(AnimatedSprite pAnimatedSprite, int pRemainingLoopCount, int pInitialLoopCount);

        void onAnimationFinished(AnimatedSprite pAnimatedSprite);
    }

    private static final int LOOP_CONTINUOUSLY = -1;

    private boolean mAnimationRunning;
    private boolean mAnimationStarted;
    /** Bumped by every animate/stop, so callbacks that restart or stop the animation end the old run. */
    private int mAnimationGeneration;
    private long[] mFrameDurations;
    private int[] mFrames;
    private boolean mLoop;
    private IAnimationListener mListener;
    private int mCurrentFrameIndex;
    private double mFrameMillisElapsed;

    public AnimatedSprite(final float pX, final float pY, final ITiledTextureRegion pTiledTextureRegion,
            final VertexBufferObjectManager pVertexBufferObjectManager) {
        super(pX, pY, pTiledTextureRegion, pVertexBufferObjectManager);
    }

    /** Every tile in order, pFrameDurationEach ms each, looping. */
    public void animate(final long pFrameDurationEach) {
        this.animate(pFrameDurationEach, true, null);
    }

    /** Every tile in order, pFrameDurationEach ms each, looping. */
    public void animate(final long pFrameDurationEach, final IAnimationListener pAnimationListener) {
        this.animate(pFrameDurationEach, true, pAnimationListener);
    }

    /** Every tile in order, pFrameDurationEach ms each, looping or once. */
    public void animate(final long pFrameDurationEach, final boolean pLoop, final IAnimationListener pAnimationListener) {
        final long[] durations = new long[this.getTiledTextureRegion().getTileCount()];
        Arrays.fill(durations, pFrameDurationEach);
        this.start(durations, null, pLoop, pAnimationListener);
    }

    /** Tiles 0..n-1 with the given durations (ms). */
    public void animate(final long[] pFrameDurations, final boolean pLoop) {
        this.start(pFrameDurations, null, pLoop, null);
    }

    /** The given tiles in the given order with the given durations (ms). */
    public void animate(final long[] pFrameDurations, final int[] pFrames, final boolean pLoop) {
        if (pFrames.length != pFrameDurations.length) {
            throw new IllegalArgumentException("pFrameDurations and pFrames must have the same length");
        }
        this.start(pFrameDurations, pFrames, pLoop, null);
    }

    /** Stops the animation (no listener call) and shows tile pTileIndex. */
    public void stopAnimation(final int pTileIndex) {
        this.mAnimationRunning = false;
        this.mAnimationGeneration++;
        this.setCurrentTileIndex(pTileIndex);
    }

    private void start(final long[] pFrameDurations, final int[] pFrames, final boolean pLoop, final IAnimationListener pAnimationListener) {
        if (pFrameDurations.length == 0) {
            throw new IllegalArgumentException("An animation needs at least one frame");
        }
        this.mAnimationGeneration++;
        this.mFrameDurations = pFrameDurations.clone();
        this.mFrames = pFrames == null ? null : pFrames.clone();
        this.mLoop = pLoop;
        this.mListener = pAnimationListener;
        this.mCurrentFrameIndex = 0;
        this.mFrameMillisElapsed = 0;
        this.mAnimationStarted = false;
        this.mAnimationRunning = true;
        this.setCurrentTileIndex(this.tileOf(0));
    }

    private int tileOf(final int pFrameIndex) {
        return this.mFrames == null ? pFrameIndex : this.mFrames[pFrameIndex];
    }

    @Override
    protected void onManagedUpdate(final float pSecondsElapsed) {
        if (this.mAnimationRunning) {
            this.updateAnimation(pSecondsElapsed);
        }
        super.onManagedUpdate(pSecondsElapsed);
    }

    private void updateAnimation(final float pSecondsElapsed) {
        final int generation = this.mAnimationGeneration;
        final IAnimationListener listener = this.mListener;
        final int initialLoopCount = this.mLoop ? LOOP_CONTINUOUSLY : 0;

        if (!this.mAnimationStarted) {
            this.mAnimationStarted = true;
            if (listener != null) {
                listener.onAnimationStarted(this, initialLoopCount);
                if (generation != this.mAnimationGeneration) {
                    return;
                }
            }
        }

        final int frameCount = this.mFrameDurations.length;
        long totalMillis = 0;
        for (final long duration : this.mFrameDurations) {
            totalMillis += Math.max(0, duration);
        }
        // Frames of zero length would otherwise spin forever: at most one pass per update then.
        int stepsLeft = totalMillis > 0 ? Integer.MAX_VALUE : frameCount;

        this.mFrameMillisElapsed += pSecondsElapsed * 1000.0;
        while (stepsLeft-- > 0 && this.mFrameMillisElapsed >= this.mFrameDurations[this.mCurrentFrameIndex]) {
            this.mFrameMillisElapsed -= Math.max(0, this.mFrameDurations[this.mCurrentFrameIndex]);
            final int oldFrameIndex = this.mCurrentFrameIndex;
            final int newFrameIndex;
            if (oldFrameIndex + 1 < frameCount) {
                newFrameIndex = oldFrameIndex + 1;
            } else if (this.mLoop) {
                if (listener != null) {
                    listener.onAnimationLoopFinished(this, LOOP_CONTINUOUSLY, initialLoopCount);
                    if (generation != this.mAnimationGeneration) {
                        return;
                    }
                }
                newFrameIndex = 0;
            } else {
                this.mAnimationRunning = false;
                this.mFrameMillisElapsed = 0;
                if (listener != null) {
                    listener.onAnimationFinished(this);
                }
                return;
            }
            this.mCurrentFrameIndex = newFrameIndex;
            this.setCurrentTileIndex(this.tileOf(newFrameIndex));
            if (listener != null) {
                listener.onAnimationFrameChanged(this, oldFrameIndex, newFrameIndex);
                if (generation != this.mAnimationGeneration) {
                    return;
                }
            }
        }
        if (stepsLeft < 0) {
            this.mFrameMillisElapsed = 0;
        }
    }
}
