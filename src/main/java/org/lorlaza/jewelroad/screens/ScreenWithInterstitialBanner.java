package org.lorlaza.jewelroad.screens;

import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;

import com.vungle.publisher.AdConfig;
import com.vungle.publisher.EventListener;
import com.vungle.publisher.Orientation;
import com.vungle.publisher.VunglePub;
import com.vungle.publisher.c;

import org.andengine.util.system.SystemUtils;
import org.lorlaza.jewelroad.util.Logger;

/**
 * Base activity for screens that show Vungle video ads; subclasses must assign vunglePub before
 * any displayInterstitial call, since every path past the version check dereferences it.
 */
public abstract class ScreenWithInterstitialBanner extends LoggedSimpleBaseGameActivity {
    private static final Logger LOG = new Logger(ScreenWithInterstitialBanner.class);

    protected VunglePub vunglePub;
    private boolean adFailedToLoad = false;

    @Override
    protected void onSetContentView() {
        // Both branches call super.onSetContentView(); the frame layout built on newer versions is
        // never attached to any view, so the content view is the same on all versions.
        if(SystemUtils.isAndroidVersionOrLower(8)) {
            super.onSetContentView();
        } else {
            super.onSetContentView();
            FrameLayout frameLayout = new FrameLayout(this);
            FrameLayout.LayoutParams frameLayoutLayoutParams =
                    new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, Gravity.BOTTOM);
        }
    }

    /**
     * Displays an unrewarded interstitial video.
     * @param actionAfterBannerClosed action performed after the interstitial ends or when no ad is playable
     */
    public void displayInterstitial(final Runnable actionAfterBannerClosed) {
        // Passing a null reward action routes to the plain, unrewarded video path.
        displayInterstitial(actionAfterBannerClosed, null, null, null, null);
    }

    /**
     * if rewardAction is not null, then displays video with reward, else - usual interstitial
     * @param actionAfterBannerClosed - action performed after the interstitial ends or when no ad is playable
     * @param rewardAction - if not null, interstitial is rewarded
     * @param enableButtons - action to enable buttons
     * @param disableButtons - action to disable buttons
     * @param rewardText - text description of the reward, shown in the cancel dialog
     */
    public void displayInterstitial(final Runnable actionAfterBannerClosed, final Runnable rewardAction, Runnable enableButtons, Runnable disableButtons, String rewardText) {
        LOG.i("Android version " + Build.VERSION.SDK_INT);
        // Both probes only log a failure to load or construct the Vungle class and then carry on,
        // so a missing class never stops the flow here.
        try {
            Class.forName ("com.vungle.publisher.c");
        } catch (Throwable t) {
            LOG.e("Class forname error 1", t);
        }
        try {
            new c();
        } catch (Throwable t) {
            LOG.e("Class forname error 2", t);
        }
        // On Android API 8 or lower no ad is tried and the follow-up action runs at once, so
        // callers still continue.
        if(SystemUtils.isAndroidVersionOrLower(8)) {
            // no interstitial ads on this roid
            actionAfterBannerClosed.run();
        } else if (rewardAction != null) {
            displayVungleVideoAdWithReward(actionAfterBannerClosed, rewardAction, enableButtons, disableButtons, rewardText);
        } else {
            displayVungleVideoAd(actionAfterBannerClosed);
        }
    }
    /**
     * Replaces all listeners first so that onAdEnd runs only this call's actionAfterBannerClosed
     * and not one left over from an earlier call.
     */
    private void displayVungleVideoAd(final Runnable actionAfterBannerClosed) {
        vunglePub.clearEventListeners();
        vunglePub.setEventListeners(createVungleEventListener(actionAfterBannerClosed, null, null));
        // When no ad is ready the follow-up action runs right away, so the caller is never left
        // waiting for an ad that will not start.
        if (vunglePub.isAdPlayable()) {
            AdConfig overrideConfig = new AdConfig();
            overrideConfig.setOrientation(Orientation.autoRotate);
            overrideConfig.setSoundEnabled(false);
            overrideConfig.setBackButtonImmediatelyEnabled(false);
            overrideConfig.setPlacement("StoreFront");
            vunglePub.playAd(overrideConfig);
        } else {
            Log.i("lorlaza", "vungle ad not playable!");
            actionAfterBannerClosed.run();
        }
    }

    /**
     * Holds the reward for the most recent rewarded request; the listener reads it when a
     * completed view is reported.
     */
    private Runnable rewardAction = null;
    /**
     * Unlike the plain path this does not reset the listeners, so onAdEnd and onVideoView go to
     * whichever listener is currently set; enableButtons and disableButtons are not passed on
     * here.
     */
    private void displayVungleVideoAdWithReward(final Runnable actionAfterBannerClosed, final Runnable thisRewardAction, Runnable enableButtons, Runnable disableButtons, String rewardText) {
        rewardAction = thisRewardAction;

        if (vunglePub.isAdPlayable()) {
            AdConfig overrideConfig = new AdConfig();
            overrideConfig.setOrientation(Orientation.autoRotate);
            overrideConfig.setSoundEnabled(false);
            overrideConfig.setBackButtonImmediatelyEnabled(false);
            overrideConfig.setIncentivized(true);
            // A null rewardText shows up as the word "null" in the dialog body.
            overrideConfig.setIncentivizedCancelDialogBodyText("If you close the video you will not get the " + rewardText + ".");
            overrideConfig.setIncentivizedCancelDialogCloseButtonText("Close anyway");
            overrideConfig.setIncentivizedCancelDialogKeepWatchingButtonText("Continue watching");
            overrideConfig.setIncentivizedCancelDialogTitle("Are you sure?");
            vunglePub.playAd(overrideConfig);
        } else {
            Log.i("lorlaza", "vungle ad not playable!");
            actionAfterBannerClosed.run();
        }
    }

    /**
     * The listener wraps the given actions; actionAfterBannerClosed must not be null because
     * onAdEnd calls it without a check.
     */
    protected final com.vungle.publisher.EventListener createVungleEventListener(final Runnable actionAfterBannerClosed, final Runnable enableButtons, final Runnable disableButtons) {
        return new EventListener() {

            /**
             * Runs the pending reward action if the view was completed.
             * @param isCompletedView <code>true</code> if the view counts as completed; <code>false</code> otherwise.
             * @param watchedMillis
             * @param videoDurationMillis
             */
            @Override
            public void onVideoView(boolean isCompletedView, int watchedMillis, int videoDurationMillis) {
                // The reward is cleared after each view, so a later completed view, even of a
                // plain ad, does not run it again.
                if (isCompletedView && (rewardAction != null)) {
                    rewardAction.run();
                }
                rewardAction = null;
            }

            /**
             * Called when the video has started.
             */
            @Override
            public void onAdStart() {
                LOG.i("vungle1 onAdStart ");
            }

            /**
             * Called when an ad could not be provided.
             * @param reason the reason for the failure
             */
            @Override
            public void onAdUnavailable(String reason) {
                LOG.i("vungle1 onAdUnavailable reason " + reason);
            }

            /**
             * Called when the ad is dismissed; runs the action after the banner closed.
             * @param isCallToActionClicked <code>true</code> if the call-to-action button was clicked; <code>false</code> otherwise.
             */
            @Override
            public void onAdEnd(boolean isCallToActionClicked) {
                LOG.i("vungle1 onAdEnd ");
                actionAfterBannerClosed.run();
            }

            /**
             * Called every time the value of {@link com.vungle.publisher.VunglePub#isAdPlayable()} changes.
             * @param isAdPlayable the updated value of {@link com.vungle.publisher.VunglePub#isAdPlayable()}
             */
            @Override
            public void onAdPlayableChanged(boolean isAdPlayable) {
                LOG.i("vungle1 onAdPlayableChanged " + isAdPlayable);
                // Buttons follow ad availability; either action may be null, and that change is
                // then skipped.
                if (isAdPlayable) {
                    if (enableButtons != null) {
                        enableButtons.run();
                    }
                } else {
                    if (disableButtons != null) {
                        disableButtons.run();
                    }
                }
            }
        };
    }
}
