/* The game's own in-app billing classes (source missing, rewritten from the calls in LoggedSimpleBaseGameActivity). */
package org.lorlaza.billingutils.util;

/** An item the store reports as owned. */
public class Purchase {
    private final String itemType;
    private final String sku;
    private final String developerPayload;

    /**
     * Package-private, so only the billing helper classes create purchases; those from the
     * inventory query carry an empty payload.
     */
    Purchase(String itemType, String sku, String developerPayload) {
        this.itemType = itemType;
        this.sku = sku;
        this.developerPayload = developerPayload;
    }

    public String getItemType() {
        return itemType;
    }

    public String getSku() {
        return sku;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    @Override
    public String toString() {
        // The payload is left out of the text.
        return "Purchase(type:" + itemType + "): sku " + sku;
    }
}
