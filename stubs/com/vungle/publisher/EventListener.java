/* Stand-in for the Vungle ads SDK, which no registry serves: only the members the game calls. */
package com.vungle.publisher;

/** Ad events, delivered by VunglePub on the main looper to the listeners currently set. */
public interface EventListener {
    void onVideoView(boolean isCompletedView, int watchedMillis, int videoDurationMillis);

    void onAdStart();

    void onAdUnavailable(String reason);

    void onAdEnd(boolean isCallToActionClicked);

    void onAdPlayableChanged(boolean isAdPlayable);
}
