/*
 * Callback contracts of the billing code, one for each request: product and purchase queries, the
 * purchase flow and the subscription-support check. Three more listeners serve the purchase
 * screen.
 */
package listener

import app.billing.ProductRegistry
import app.billing.PurchaseRecord

/**
 * Entries in the product list may be null. A failure carries a code and an optional message.
 */
interface ProductQueryListener {
    fun onSuccess(products: ArrayList<ProductRegistry?>)
    fun onFailure(code: Int, msg: String?)
}

interface PurchaseQueryListener {
    fun onSuccess(purchaseIds: ArrayList<String>)
    fun onFailure(code: Int, msg: String?)
}

/**
 * Unlike the query listeners, a failure here always comes with a non-null message.
 */
interface PurchaseFlowListener {
    fun onFailure(code: Int, errorMsg: String)
    fun onSuccess(
        productId: String,
        packageName: String?,
        orderId: String?,
        purchaseIdExpiryTime: Long,
        purchaseToken: String?,
        purchaseTime: Long,
        acknowledged: Boolean
    )
}

interface SubscriptionSupportListener {
    fun onResult(supported: Boolean)
}

// Product details queried
interface IapListener {
    fun onReady()
    fun onWarning(errorMessage: String)
}

// Purchases queried
interface IapPurchaseListener {
    fun refreshPremium()
    fun onFailure(errorMessage: String)
}

// Purchase flow ended
interface IapErrorListener {
    fun onError(errorCode: Int, errorMsg: String)
    fun onPurchaseSuccess(iapServerLogModel: PurchaseRecord)
}
