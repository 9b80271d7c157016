// Stand-in for Google Play Billing, which no registry here serves: it answers unpaid (see PlayStore).
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
