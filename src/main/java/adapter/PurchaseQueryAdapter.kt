/*
 * Reports the product ids the user owns. A non-OK result goes to onFailure; otherwise the products
 * of every PURCHASED purchase are gathered into one list for onSuccess.
 */
package adapter

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import listener.PurchaseQueryListener

// Hands on the product ids of the completed purchases.
class PurchaseQueryAdapter(private val listener: PurchaseQueryListener) : PurchasesResponseListener {
    override fun onQueryPurchasesResponse(billingResult: BillingResult, purchases: MutableList<Purchase>) {
        if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
            listener.onFailure(billingResult.responseCode, billingResult.debugMessage)
            return
        }
        val ids = ArrayList<String>()
        for (purchase in purchases) {
            // Pending purchases are skipped, and ids are not deduplicated, so an id in two
            // purchases appears twice.
            if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) ids.addAll(purchase.products)
        }
        listener.onSuccess(ids)
    }
}
