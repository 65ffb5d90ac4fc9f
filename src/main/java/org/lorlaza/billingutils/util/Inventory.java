/* The game's own in-app billing classes (source missing, rewritten from the calls in LoggedSimpleBaseGameActivity). */
package org.lorlaza.billingutils.util;

import java.util.LinkedHashMap;
import java.util.Map;

/** The items the store reports as owned, by sku. */
public class Inventory {
    /**
     * Keeps the store's order; adding a sku again replaces its Purchase but keeps its first
     * position.
     */
    private final Map<String, Purchase> purchases = new LinkedHashMap<String, Purchase>();

    /**
     * Package-private, so only the billing helper classes build an Inventory.
     */
    Inventory() {
    }

    public boolean hasPurchase(String sku) {
        return purchases.containsKey(sku);
    }

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }

    void addPurchase(Purchase purchase) {
        purchases.put(purchase.getSku(), purchase);
    }
}
