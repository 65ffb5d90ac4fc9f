/* Stand-in for the Play Games sign-in helper (BaseGameUtils' GameHelper), which no registry serves: only the members the game calls. */
package com.google.example.games.basegameutils;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Signs one local player in and out. Sign-in always succeeds: it connects the client and then
 * calls onSignInSucceeded, both on the main looper. onStart signs in automatically only when
 * connect-on-start is on and the maximum of automatic attempts is above 0; otherwise the player
 * stays signed out and no callback comes. onStop and signOut disconnect without a callback.
 */
public class GameHelper {
    private static final String TAG = "GameHelper";

    public interface GameHelperListener {
        void onSignInFailed();

        void onSignInSucceeded();
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final GoogleApiClient apiClient = new GoogleApiClient();
    private final int clientsToUse;
    private Activity activity;
    private GameHelperListener listener;
    private int maxAutoSignInAttempts = 1;
    private boolean connectOnStart = true;
    private boolean debugLog;
    private volatile boolean started;

    public GameHelper(Activity activity, int clientsToUse) {
        this.activity = activity;
        // clientsToUse is kept but never read here; the BaseGameUtils helper builds its client
        // with the APIs it selects.
        this.clientsToUse = clientsToUse;
    }

    public void setMaxAutoSignInAttempts(int max) {
        this.maxAutoSignInAttempts = max;
    }

    public void setConnectOnStart(boolean connectOnStart) {
        this.connectOnStart = connectOnStart;
    }

    public void enableDebugLog(boolean enabled) {
        this.debugLog = enabled;
    }

    public void setup(GameHelperListener listener) {
        this.listener = listener;
    }

    public void onStart(Activity activity) {
        this.activity = activity;
        started = true;
        if (connectOnStart && maxAutoSignInAttempts > 0) {
            debug("onStart: automatic sign-in");
            signIn(true);
        } else {
            debug("onStart: no automatic sign-in, staying signed out");
        }
    }

    public void onStop() {
        started = false;
        debug("onStop: disconnecting");
        apiClient.disconnect();
    }

    public void beginUserInitiatedSignIn() {
        debug("user-initiated sign-in");
        signIn(false);
    }

    public void signOut() {
        debug("sign-out");
        apiClient.disconnect();
    }

    public boolean isSignedIn() {
        return apiClient.isConnected();
    }

    public void reconnectClient() {
        debug("reconnecting the client");
        apiClient.disconnect();
        signIn(false);
    }

    /** Nothing is resolved through activities here, so results are only logged. */
    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
        debug("onActivityResult " + requestCode + " " + responseCode);
    }

    public GoogleApiClient getApiClient() {
        return apiClient;
    }

    /** An automatic sign-in is dropped if onStop came before it ran. */
    private void signIn(final boolean automatic) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (automatic && !started) {
                    return;
                }
                // Never fails here; the BaseGameUtils helper can fail and call onSignInFailed.
                apiClient.connect();
                debug("signed in");
                if (listener != null) {
                    listener.onSignInSucceeded();
                }
            }
        });
    }

    private void debug(String message) {
        if (debugLog) {
            Log.d(TAG, message);
        }
    }
}
