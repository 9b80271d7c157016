/*
 * Wraps one shared Play Billing client, and every public call goes through connect. connect builds
 * the client on first use. It runs the request at once if the client is ready; otherwise it starts
 * a connection and runs the request only on a successful setup, handing any failure to the
 * caller's fallback. Purchase updates for the client arrive at this object. It acknowledges
 * completed purchases that are not yet acknowledged and passes the result to the adapter of the
 * flow it last launched, held in a single slot.
 */
package payment

import adapter.PurchaseFlowAdapter
import android.app.Activity
import android.content.Context
import callback.BillingCallback
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetailsResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams

// The one Play Billing connection: connects on demand, queries products and purchases, runs the purchase flow.
class BillingController private constructor() : PurchasesUpdatedListener {
    companion object {
        /**
         * Created eagerly with the class, so every caller shares this one client and flow adapter
         * slot.
         */
        private val INSTANCE = BillingController()

        @JvmStatic
        fun getInstance(): BillingController = INSTANCE
    }

    /**
     * Built lazily by connect and kept for all later calls, with this object registered as its
     * purchases listener.
     */
    private var client: BillingClient? = null
    /**
     * Adapter of the purchase flow in progress. It is set only when a flow is launched and cleared
     * as soon as that flow's result is handed on.
     */
    private var flowAdapter: PurchaseFlowAdapter? = null

    private fun connect(context: Context, onFailed: (BillingResult) -> Unit, onReady: (BillingClient) -> Unit) {
        // Built with the application context, so the kept client does not hold the calling
        // activity.
        val billingClient = client ?: BillingClient.newBuilder(context.applicationContext).setListener(this)
            .enablePendingPurchases().build().also { client = it }
        // An already connected client skips startConnection, and the request runs straight away on
        // the calling thread.
        if (billingClient.isReady) {
            onReady(billingClient)
            return
        }
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                // Only OK runs the request. Any other setup code goes to onFailed; for example,
                // querySkuDetails then answers its listener with that result and an empty product
                // list.
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) onReady(billingClient)
                else onFailed(billingResult)
            }

            // No reconnect here; a later call finds the client not ready and starts a new
            // connection.
            override fun onBillingServiceDisconnected() {
            }
        })
    }

    fun register(context: Context, callback: BillingCallback) {
        // The failure handler does nothing, so onConnected is called only after a successful
        // setup.
        connect(context, {}) { callback.onConnected(it) }
    }

    /**
     * Each id becomes one product of the given type in a single query, and Play's answer goes to
     * the listener unchanged.
     */
    fun querySkuDetails(context: Context, productType: String, ids: ArrayList<String>, listener: ProductDetailsResponseListener) {
        connect(context, { listener.onProductDetailsResponse(it, ArrayList()) }) { billingClient ->
            val products = ids.map {
                QueryProductDetailsParams.Product.newBuilder().setProductId(it).setProductType(productType).build()
            }
            billingClient.queryProductDetailsAsync(
                QueryProductDetailsParams.newBuilder().setProductList(products).build(), listener
            )
        }
    }

    // Subscriptions and in-app purchases, answered together
    fun queryPurchase(context: Context, listener: PurchasesResponseListener) {
        // Subscriptions are queried first, and a failed subscription query is reported at once
        // with its own result. In-app purchases are queried only after subscriptions succeed. The
        // final result is the in-app one with both lists joined; for example, 1 subscription and 2
        // in-app purchases give 3 purchases.
        connect(context, { listener.onQueryPurchasesResponse(it, ArrayList()) }) { billingClient ->
            billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build()
            ) { subsResult, subs ->
                if (subsResult.responseCode != BillingClient.BillingResponseCode.OK) {
                    listener.onQueryPurchasesResponse(subsResult, subs)
                    return@queryPurchasesAsync
                }
                billingClient.queryPurchasesAsync(
                    QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build()
                ) { inAppResult, inApps ->
                    listener.onQueryPurchasesResponse(inAppResult, subs + inApps)
                }
            }
        }
    }

    fun startLaunchBillingFlow(
        activity: Activity,
        params: ArrayList<BillingFlowParams.ProductDetailsParams>,
        adapter: PurchaseFlowAdapter
    ) {
        // The adapter is stored before the launch so onPurchasesUpdated can find it; a setup
        // failure reaches the adapter as that result with null purchases.
        connect(activity, { adapter.onPurchasesUpdated(it, null) }) { billingClient ->
            flowAdapter = adapter
            val result = billingClient.launchBillingFlow(
                activity, BillingFlowParams.newBuilder().setProductDetailsParamsList(params).build()
            )
            // A launch that Play rejects clears the slot and reports the launch result itself to
            // the adapter, with null purchases.
            if (result.responseCode != BillingClient.BillingResponseCode.OK) {
                flowAdapter = null
                adapter.onPurchasesUpdated(result, null)
            }
        }
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        // Runs for every update, even with no flow in progress. Each PURCHASED purchase that is
        // not yet acknowledged is acknowledged, and the outcome is ignored; pending purchases are
        // left alone.
        purchases?.forEach { purchase ->
            if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged) {
                client?.acknowledgePurchase(
                    AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
                ) {}
            }
        }
        // Updates with no flow in progress stop here. The slot is cleared before the call, so a
        // stored adapter gets at most one update through this path.
        val adapter = flowAdapter ?: return
        flowAdapter = null
        adapter.onPurchasesUpdated(billingResult, purchases)
    }

    // Runs a request once the connection is ready (the debug screen's purchase query)
    fun connect(context: Context, onReady: (BillingClient) -> Unit) = connect(context, {}, onReady)
}
