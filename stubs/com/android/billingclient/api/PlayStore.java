// Stand-in for Google Play Billing, which no registry here serves: it answers unpaid (see PlayStore).
package com.android.billingclient.api;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ServiceLoader;

/**
 * Where the stand-in BillingClient gets its answers (not part of Play Billing). The built-in store sells
 * nothing: no product details, no purchases, and a purchase flow that the user leaves (USER_CANCELED).
 * Another store can only come from the test class path: a class named in
 * src/test/resources/META-INF/services/com.android.billingclient.api.PlayStore.
 */
public interface PlayStore {
    List<ProductDetails> queryProductDetails(String productType, List<String> productIds);

    List<Purchase> queryPurchases(String productType);

    /** The purchase that completes a flow for this product and offer, or null when the user leaves it. */
    Purchase purchase(ProductDetails productDetails, String offerToken);

    PlayStore UNPAID = new PlayStore() {
        @Override
        public List<ProductDetails> queryProductDetails(String productType, List<String> productIds) { return Collections.emptyList(); }

        @Override
        public List<Purchase> queryPurchases(String productType) { return Collections.emptyList(); }

        @Override
        public Purchase purchase(ProductDetails productDetails, String offerToken) { return null; }
    };

    static PlayStore current() {
        Iterator<PlayStore> stores = ServiceLoader.load(PlayStore.class, PlayStore.class.getClassLoader()).iterator();
        return stores.hasNext() ? stores.next() : UNPAID;
    }
}
