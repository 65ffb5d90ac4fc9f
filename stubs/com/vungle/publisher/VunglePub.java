/* Stand-in for the Vungle ads SDK, which no registry serves: only the members the game calls. */
package com.vungle.publisher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Process-wide ad player. Before init no ad is playable; after init one always is. playAd
 * records the ad and then reports, on the main looper, onAdStart, onVideoView(true, d, d) and
 * onAdEnd(false) to the listeners set at that moment. No video is shown.
 */
public class VunglePub {
    private static final String TAG = "VunglePub";

    /** Length reported for every played ad, in milliseconds. */
    public static final int AD_DURATION_MILLIS = 15000;

    private static final VunglePub INSTANCE = new VunglePub();

    private final List<EventListener> listeners = new CopyOnWriteArrayList<EventListener>();
    private final List<AdConfig> playedAds = Collections.synchronizedList(new ArrayList<AdConfig>());
    private volatile boolean initialized;
    private volatile String appId;
    private volatile boolean paused;

    private VunglePub() {
    }

    public static VunglePub getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appId) {
        this.appId = appId;
        this.initialized = true;
        Log.i(TAG, "init, app id " + appId);
    }

    public void onResume() {
        paused = false;
    }

    public void onPause() {
        paused = true;
    }

    public void clearEventListeners() {
        listeners.clear();
    }

    /** Replaces the current listeners with the given ones. */
    public void setEventListeners(EventListener... eventListeners) {
        listeners.clear();
        if (eventListeners != null) {
            for (EventListener listener : eventListeners) {
                if (listener != null) {
                    listeners.add(listener);
                }
            }
        }
    }

    public boolean isAdPlayable() {
        // Playable as soon as init ran; in the Vungle SDK an ad becomes playable once one is
        // downloaded, which onAdPlayableChanged reports.
        return initialized;
    }

    public void playAd(AdConfig config) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        if (!initialized) {
            Log.i(TAG, "playAd before init: no ad");
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (EventListener listener : listeners) {
                        listener.onAdUnavailable("VunglePub is not initialized");
                    }
                }
            });
            return;
        }
        playedAds.add(config);
        Log.i(TAG, "playAd " + config);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                List<EventListener> current = new ArrayList<EventListener>(listeners);
                for (EventListener listener : current) {
                    listener.onAdStart();
                }
                for (EventListener listener : current) {
                    listener.onVideoView(true, AD_DURATION_MILLIS, AD_DURATION_MILLIS);
                }
                for (EventListener listener : current) {
                    listener.onAdEnd(false);
                }
            }
        });
    }

    // ---- for tests ----

    /** The configs of every ad played since start (or since resetForTest), in order. */
    public List<AdConfig> getPlayedAds() {
        synchronized (playedAds) {
            return new ArrayList<AdConfig>(playedAds);
        }
    }

    public int getPlayedAdCount() {
        return playedAds.size();
    }

    public boolean isInitialized() {
        return initialized;
    }

    public String getAppId() {
        return appId;
    }

    public boolean isPaused() {
        return paused;
    }

    public List<EventListener> getEventListeners() {
        return Arrays.asList(listeners.toArray(new EventListener[0]));
    }

    /** Back to the state before init: no listeners, no played ads. */
    public void resetForTest() {
        initialized = false;
        appId = null;
        paused = false;
        listeners.clear();
        playedAds.clear();
    }
}
