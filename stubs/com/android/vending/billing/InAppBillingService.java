/* Stand-in for the Play Store's in-app billing service, which no registry serves: the small interface the game's IabHelper talks to. */
package com.android.vending.billing;

import java.util.List;

/** The store side of in-app billing, as the game's IabHelper uses it. Answers are billing response codes. */
public interface InAppBillingService {
    int RESULT_OK = 0;
    int RESULT_USER_CANCELED = 1;
    int RESULT_BILLING_UNAVAILABLE = 3;
    int RESULT_ITEM_UNAVAILABLE = 4;
    int RESULT_ERROR = 6;
    int RESULT_ITEM_ALREADY_OWNED = 7;

    /** Whether billing for this item type ("inapp") is available: a response code. */
    int isBillingSupported(String itemType);

    /** The skus of this item type that the user owns. */
    List<String> getOwnedSkus(String itemType);

    /** Asks the store to sell a sku: the store's response code. */
    int requestPurchase(String sku, String itemType, String developerPayload);
}
