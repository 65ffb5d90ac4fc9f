/* Stand-in for the Google Play services client, which no registry serves: only the members the game and the GameHelper stand-in call. */
package com.google.android.gms.common.api;

/** Connection of the one local player to the Play Games stand-in; GameHelper connects and disconnects it. */
public class GoogleApiClient {
    private volatile boolean connected;

    public GoogleApiClient() {
    }

    public boolean isConnected() {
        return connected;
    }

    public void connect() {
        // Connected at once here; the Play services client connects asynchronously and reports the
        // result through callbacks.
        connected = true;
    }

    public void disconnect() {
        connected = false;
    }
}
