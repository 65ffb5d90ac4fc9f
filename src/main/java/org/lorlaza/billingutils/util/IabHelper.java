/* The game's own in-app billing classes (source missing, rewritten from the calls in LoggedSimpleBaseGameActivity). */
package org.lorlaza.billingutils.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.vending.billing.InAppBillingService;
import com.android.vending.billing.PlayStoreBilling;

/**
 * Talks to the Play Store's billing service for one activity. Setup, the inventory query and the
 * purchase flow answer their listeners asynchronously on the main looper. No method throws a
 * checked exception; misuse (before setup, after dispose, while another operation runs) is
 * reported to the listener as a failure. No buy screen is ever started: the store accepts or
 * declines a purchase at once, so handleActivityResult never claims a result. Purchase signatures
 * are not checked; the public key is only kept.
 */
public class IabHelper {
    /**
     * Tag for every message written through debug.
     */
    private static final String TAG = "IabHelper";

    public static final String ITEM_TYPE_INAPP = "inapp";

    /**
     * These codes mirror the billing service's own codes, so a caller can compare
     * IabResult.getResponse against them without importing the service class.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = InAppBillingService.RESULT_OK;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = InAppBillingService.RESULT_USER_CANCELED;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = InAppBillingService.RESULT_BILLING_UNAVAILABLE;
    public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = InAppBillingService.RESULT_ITEM_UNAVAILABLE;
    public static final int BILLING_RESPONSE_RESULT_ERROR = InAppBillingService.RESULT_ERROR;
    public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = InAppBillingService.RESULT_ITEM_ALREADY_OWNED;

    /** The helper's own codes, all negative. The game matches -1005 (the user cancelled) itself. */
    public static final int IABHELPER_USER_CANCELLED = -1005;
    /**
     * Returned by refuse when setup has not succeeded yet or the helper was disposed.
     */
    public static final int IABHELPER_NOT_SET_UP = -1101;
    /**
     * Returned by refuse while a query or purchase still holds the single operation slot.
     */
    public static final int IABHELPER_ASYNC_IN_PROGRESS = -1102;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    /**
     * Every listener call goes through this handler, so each public method returns before its
     * listener runs, even when the call is refused at once.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Context context;
    private final String base64PublicKey;
    /**
     * Bound inside startSetup's posted runnable and set to null by dispose; the query and purchase
     * runnables use it only after refuse has let them through.
     */
    private InAppBillingService service;
    private boolean debugLogging;
    /**
     * The flags are volatile because refuse reads them on the caller's thread while the posted
     * runnables and dispose write them, possibly on the main thread.
     */
    private volatile boolean setupDone;
    private volatile boolean disposed;
    /**
     * One operation at a time: refuse sets this pair, and flagEndAsync clears it again.
     */
    private volatile boolean asyncInProgress;
    private volatile String asyncOperation = "";

    public IabHelper(Context ctx, String base64PublicKey) {
        // Keeps the application context when there is one, so the helper does not hold on to the
        // calling activity; otherwise it falls back to ctx itself.
        this.context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        this.base64PublicKey = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        this.debugLogging = enable;
    }

    /**
     * setupDone becomes true only when the posted runnable runs. A queryInventoryAsync made right
     * after this call, before the listener has fired, is therefore refused with
     * IABHELPER_NOT_SET_UP, so callers should wait for onIabSetupFinished.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        debug("Starting in-app billing setup.");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // If dispose ran first, the listener is never called.
                if (disposed) {
                    return;
                }
                service = PlayStoreBilling.bind(context);
                // Any response other than OK leaves setupDone false, so every later query or
                // purchase is refused with -1101.
                int response = service.isBillingSupported(ITEM_TYPE_INAPP);
                IabResult result;
                if (response == BILLING_RESPONSE_RESULT_OK) {
                    setupDone = true;
                    result = new IabResult(response, "Setup successful.");
                } else {
                    result = new IabResult(response, "Billing unavailable: " + describe(response));
                }
                debug("Setup finished: " + result);
                // Only the setup listener may be null; the query and purchase listeners are called
                // without a check.
                if (listener != null) {
                    listener.onIabSetupFinished(result);
                }
            }
        });
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        // The slot is claimed now, on the caller's thread; the refusal or the inventory is
        // delivered later on the main looper.
        final IabResult refused = refuse("queryInventory");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // dispose has already cleared the slot through flagEndAsync, so returning here
                // without a callback leaves nothing held.
                if (disposed) {
                    return;
                }
                // A refused call never claimed the slot, so there is nothing to release here.
                if (refused != null) {
                    listener.onQueryInventoryFinished(refused, null);
                    return;
                }
                Inventory inventory = new Inventory();
                // Each owned sku becomes a Purchase with an empty payload. Inventory is keyed by
                // sku, so if a sku is reported twice, only one entry is kept.
                for (String sku : service.getOwnedSkus(ITEM_TYPE_INAPP)) {
                    inventory.addPurchase(new Purchase(ITEM_TYPE_INAPP, sku, ""));
                }
                // The slot is released before the listener runs, so the listener can start a
                // purchase from inside the callback without being refused as ASYNC_IN_PROGRESS.
                flagEndAsync();
                IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
                debug("Inventory query finished: " + result);
                listener.onQueryInventoryFinished(result, inventory);
            }
        });
    }

    public void launchPurchaseFlow(Activity act, final String sku, int requestCode,
            final OnIabPurchaseFinishedListener listener, final String extraData) {
        final IabResult refused = refuse("launchPurchaseFlow");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (disposed) {
                    return;
                }
                if (refused != null) {
                    listener.onIabPurchaseFinished(refused, null);
                    return;
                }
                debug("Requesting purchase of " + sku);
                // The store answers synchronously, so the result is known before this runnable
                // ends.
                int response = service.requestPurchase(sku, ITEM_TYPE_INAPP, extraData);
                IabResult result;
                Purchase purchase = null;
                // Only OK yields a Purchase, which carries extraData as its payload. For any other
                // code the purchase stays null, and the message names the code; for example, the
                // store's user-cancelled code gives "Unable to buy item: User cancelled".
                if (response == BILLING_RESPONSE_RESULT_OK) {
                    result = new IabResult(response, "Success");
                    purchase = new Purchase(ITEM_TYPE_INAPP, sku, extraData);
                } else {
                    result = new IabResult(response, "Unable to buy item: " + describe(response));
                }
                // Released before the listener runs, for the same reason as in
                // queryInventoryAsync.
                flagEndAsync();
                debug("Purchase finished: " + result);
                listener.onIabPurchaseFinished(result, purchase);
            }
        });
    }

    /** The helper never starts a store screen, so no activity result is its own. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Logged only when debug logging is on.
        debug("Activity result " + requestCode + " " + resultCode + " is not a billing result.");
        return false;
    }

    /** Ends the current asynchronous operation, so another can start. */
    public void flagEndAsync() {
        // Public so the caller can also free the slot itself.
        asyncInProgress = false;
        asyncOperation = "";
    }

    public void dispose() {
        debug("Disposing.");
        // With disposed set, runnables that are still queued return without calling their
        // listeners. With setupDone false, any later refuse answers IABHELPER_NOT_SET_UP.
        disposed = true;
        setupDone = false;
        service = null;
        flagEndAsync();
    }

    /** Starts an asynchronous operation, or returns why it cannot start. */
    private synchronized IabResult refuse(String operation) {
        // Not being set up is checked before the busy slot, so a disposed helper always reports
        // -1101.
        if (disposed || !setupDone) {
            return new IabResult(IABHELPER_NOT_SET_UP, "In-app billing is not set up (" + operation + ").");
        }
        if (asyncInProgress) {
            return new IabResult(IABHELPER_ASYNC_IN_PROGRESS, "Cannot start " + operation + ": "
                    + asyncOperation + " is in progress.");
        }
        asyncInProgress = true;
        asyncOperation = operation;
        return null;
    }

    /**
     * Turns a code into text for result messages. Any other code, including the helper's negative
     * ones, becomes "Response " plus the number; for example, -1101 gives "Response -1101".
     */
    private static String describe(int response) {
        switch (response) {
            case BILLING_RESPONSE_RESULT_OK:
                return "OK";
            case BILLING_RESPONSE_RESULT_USER_CANCELED:
                return "User cancelled";
            case BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE:
                return "Billing unavailable";
            case BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE:
                return "Item unavailable";
            case BILLING_RESPONSE_RESULT_ERROR:
                return "Error";
            case BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED:
                return "Item already owned";
            default:
                return "Response " + response;
        }
    }

    /**
     * Off unless enableDebugLogging(true) was called.
     */
    private void debug(String message) {
        if (debugLogging) {
            Log.d(TAG, message);
        }
    }
}
