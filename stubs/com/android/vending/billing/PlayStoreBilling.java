/* Stand-in for the Play Store's in-app billing service, which no registry serves: a process-wide store that answers "unpaid". */
package com.android.vending.billing;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The process-wide store the game's IabHelper obtains with bind(Context). Billing is supported;
 * nothing is owned; every purchase request is declined (ITEM_UNAVAILABLE, or ITEM_ALREADY_OWNED
 * for an owned sku). Only a test's own calls record an item as owned (ownForTest) or make the
 * store accept purchases (acceptPurchasesForTest), which then owns the bought sku.
 */
public final class PlayStoreBilling implements InAppBillingService {
    private static final String TAG = "PlayStoreBilling";

    private static final PlayStoreBilling INSTANCE = new PlayStoreBilling();

    private final Set<String> ownedSkus = new LinkedHashSet<String>();
    private final List<String> purchaseRequests = new ArrayList<String>();
    private boolean acceptPurchases;

    private PlayStoreBilling() {
    }

    /** The store's billing service, as a helper binding to it gets it. */
    public static InAppBillingService bind(Context context) {
        return INSTANCE;
    }

    @Override
    public int isBillingSupported(String itemType) {
        // This always returns RESULT_OK, whatever the item type. The Play Store can answer
        // RESULT_BILLING_UNAVAILABLE where billing is not available.
        return RESULT_OK;
    }

    @Override
    public synchronized List<String> getOwnedSkus(String itemType) {
        return new ArrayList<String>(ownedSkus);
    }

    @Override
    public synchronized int requestPurchase(String sku, String itemType, String developerPayload) {
        purchaseRequests.add(sku);
        if (ownedSkus.contains(sku)) {
            Log.i(TAG, "purchase of " + sku + " declined: already owned");
            return RESULT_ITEM_ALREADY_OWNED;
        }
        if (acceptPurchases) {
            Log.i(TAG, "purchase of " + sku + " accepted");
            ownedSkus.add(sku);
            return RESULT_OK;
        }
        Log.i(TAG, "purchase of " + sku + " declined: item unavailable");
        return RESULT_ITEM_UNAVAILABLE;
    }

    // ---- for tests ----

    /** Records a sku as owned by the user: the only way anything becomes owned. */
    public static void ownForTest(String sku) {
        synchronized (INSTANCE) {
            INSTANCE.ownedSkus.add(sku);
        }
    }

    /** Makes the store accept the next purchase requests, as a paying user would. */
    public static void acceptPurchasesForTest() {
        synchronized (INSTANCE) {
            INSTANCE.acceptPurchases = true;
        }
    }

    /** The skus purchases were requested for, in order. */
    public static List<String> getPurchaseRequests() {
        synchronized (INSTANCE) {
            return new ArrayList<String>(INSTANCE.purchaseRequests);
        }
    }

    /** Nothing owned, no requests, purchases declined. */
    public static void resetForTest() {
        synchronized (INSTANCE) {
            INSTANCE.acceptPurchases = false;
            INSTANCE.ownedSkus.clear();
            INSTANCE.purchaseRequests.clear();
        }
    }
}
