/* Stand-in for AndEngine (GLES2-AnchorCenter), which no registry serves: only the members the game calls. */
package org.andengine.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import java.io.IOException;

import org.andengine.engine.Engine;
import org.andengine.engine.options.EngineOptions;
import org.andengine.engine.options.resolutionpolicy.IResolutionPolicy;
import org.andengine.entity.scene.Scene;
import org.andengine.opengl.font.FontManager;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/**
 * An activity running one Engine. onCreate builds the engine from onCreateEngineOptions() and puts
 * the engine's view on screen. After the first onResume (posted to the main looper, as a surface
 * would appear) the game is created: onCreateResources(), onCreateScene() (the engine's scene),
 * onResumeGame(), and the engine starts. Later resumes call onResumeGame() and restart the engine;
 * onPause stops it. Nothing is drawn: the view is blank and only passes its touches to the engine.
 */
public abstract class SimpleBaseGameActivity extends Activity {
    protected Engine mEngine;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private boolean mResumed;
    private boolean mGameCreated;
    private boolean mGameCreationPosted;

    private final Runnable mCreateGame = new Runnable() {
        @Override
        public void run() {
            SimpleBaseGameActivity.this.mGameCreationPosted = false;
            if (!SimpleBaseGameActivity.this.mResumed || SimpleBaseGameActivity.this.mGameCreated
                    || isFinishing() || isDestroyed()) {
                return;
            }
            SimpleBaseGameActivity.this.mGameCreated = true;
            onCreateGame();
        }
    };

    public abstract EngineOptions onCreateEngineOptions();

    protected abstract void onCreateResources() throws IOException;

    protected abstract Scene onCreateScene();

    @Override
    protected void onCreate(final Bundle pSavedInstanceState) {
        super.onCreate(pSavedInstanceState);
        this.mEngine = new Engine(onCreateEngineOptions());
        onSetContentView();
    }

    /** Puts the engine's view on screen, centred and sized by the resolution policy (letterboxing). */
    protected void onSetContentView() {
        final EngineOptions engineOptions = this.mEngine.getEngineOptions();
        final View view = new EngineView(this, engineOptions == null ? null : engineOptions.getResolutionPolicy());
        view.setOnTouchListener(this.mEngine);
        final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        setContentView(view, layoutParams);
    }

    @Override
    public synchronized void onResume() {
        super.onResume();
        this.mResumed = true;
        if (this.mGameCreated) {
            onResumeGame();
            this.mEngine.start();
        } else if (!this.mGameCreationPosted) {
            this.mGameCreationPosted = true;
            this.mMainHandler.post(this.mCreateGame);
        }
    }

    /** Hook called each time the game resumes, after the game is created on the first resume. */
    public synchronized void onResumeGame() {
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.mResumed = false;
        if (this.mEngine != null) {
            this.mEngine.stop();
        }
    }

    @Override
    protected void onDestroy() {
        // Unlike AndEngine, which also destroys the engine and the game's resources here, this
        // stub only stops the engine.
        super.onDestroy();
        this.mMainHandler.removeCallbacks(this.mCreateGame);
        if (this.mEngine != null) {
            this.mEngine.stop();
        }
    }

    private void onCreateGame() {
        try {
            onCreateResources();
        } catch (final IOException e) {
            throw new IllegalStateException("onCreateResources failed", e);
        }
        this.mEngine.setScene(onCreateScene());
        onResumeGame();
        this.mEngine.start();
    }

    public Engine getEngine() {
        return this.mEngine;
    }

    public VertexBufferObjectManager getVertexBufferObjectManager() {
        return this.mEngine.getVertexBufferObjectManager();
    }

    public TextureManager getTextureManager() {
        return this.mEngine.getTextureManager();
    }

    public FontManager getFontManager() {
        return this.mEngine.getFontManager();
    }

    public void runOnUpdateThread(final Runnable pRunnable) {
        this.mEngine.runOnUpdateThread(pRunnable);
    }

    /** The blank surface: it takes the policy's size within its parent and shows nothing. */
    private static final class EngineView extends View {
        private final IResolutionPolicy mResolutionPolicy;

        EngineView(final Context pContext, final IResolutionPolicy pResolutionPolicy) {
            super(pContext);
            this.mResolutionPolicy = pResolutionPolicy;
        }

        @Override
        protected void onMeasure(final int pWidthMeasureSpec, final int pHeightMeasureSpec) {
            if (this.mResolutionPolicy == null) {
                super.onMeasure(pWidthMeasureSpec, pHeightMeasureSpec);
                return;
            }
            final int[] size = this.mResolutionPolicy.measure(MeasureSpec.getSize(pWidthMeasureSpec),
                    MeasureSpec.getSize(pHeightMeasureSpec));
            setMeasuredDimension(size[0], size[1]);
        }
    }
}
