/*
 * Settles one purchase flow for one product. The first returned purchase whose product list
 * contains that product's id decides the outcome, and each update ends in exactly one onFailure or
 * onSuccess call.
 */
package adapter

import app.billing.ProductOffer
import app.billing.ProductRegistry
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import listener.PurchaseFlowListener

// Ends one purchase flow: the purchase of the product asked for, or the store's error.
class PurchaseFlowAdapter(
    private val listener: PurchaseFlowListener,
    private val product: ProductRegistry,
    private val offer: ProductOffer?
) : PurchasesUpdatedListener {
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        // Purchases of other products in the same update are ignored; a null list counts as no
        // match.
        val purchase = purchases?.firstOrNull { it.products.contains(product.productId) }
        if (billingResult.responseCode != BillingClient.BillingResponseCode.OK || purchase == null) {
            listener.onFailure(billingResult.responseCode, billingResult.debugMessage)
            return
        }
        // A matching purchase not yet PURCHASED, such as a pending one, is reported as a failure
        // carrying the offer's label, or an empty label without an offer.
        if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) {
            listener.onFailure(-14, "purchase pending " + (offer?.label ?: ""))
            return
        }
        listener.onSuccess(
            product.productId, purchase.packageName, purchase.orderId, 0L,
            purchase.purchaseToken, purchase.purchaseTime, purchase.isAcknowledged
        )
    }
}
