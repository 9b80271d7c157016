/*
 * Keeps the app's billing state in one process-wide object: cached subscription and one-time
 * product details, the ids of owned products, and listener lists. Product and purchase queries go
 * through BillingController, with adapters wrapping the callbacks defined here. Their results
 * update the caches and then reach listeners on the main dispatcher through scope. Owned ids are
 * saved as a JSON array in PrefsStore on each change and reloaded in init, so they survive
 * restarts and can outlast a failed store query for up to a day. Purchase launches look products
 * up in the caches, so queryProductDetails must have succeeded first.
 */
package app.iap.repo

import adapter.ProductDetailsAdapter
import adapter.PurchaseCheckAdapter
import adapter.PurchaseFlowAdapter
import adapter.PurchaseQueryAdapter
import app.image.Analytics
import android.app.Activity
import android.content.Context
import app.billing.ProductOffer
import app.billing.ProductRegistry
import base.ViewingConditions
import callback.ActivityComponentParent
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import listener.IapErrorListener
import listener.IapListener
import listener.IapPurchaseListener
import listener.ProductQueryListener
import listener.PurchaseQueryListener
import org.json.JSONArray
import payment.BillingController
import prefs.PrefsStore
import java.util.Collections
import kotlin.math.abs

class IapRepo(val context: Context) : ViewingConditions() {
    companion object Factory {
        @Volatile
        private var INSTANCE: IapRepo? = null

        /**
         * Linear scan that returns the first entry whose productId equals the given one, or null.
         * A null productId matches only an entry whose own productId is null. Entries must be
         * non-null, because the !! throws on a null element.
         */
        fun findProduct(
            productId: String?,
            products: List<ProductRegistry?>
        ): ProductRegistry? {
            for (product in products) {
                if (product!!.productId == productId) {
                    return product
                }
            }
            return null
        }

        fun getInstance(context: Context): IapRepo {
            var instance = INSTANCE
            if (instance == null) {
                synchronized(this) {
                    instance = INSTANCE
                    if (instance == null) {
                        instance = IapRepo(context.applicationContext)
                        INSTANCE = instance
                    }
                }
            }
            return instance!!
        }
    }


    /**
     * Each cache is replaced as a whole by a queryProductDetails result and is read through
     * findProduct lookups.
     */
    val subProducts: MutableList<ProductRegistry?> = Collections.synchronizedList(ArrayList())
    val inAppProducts: MutableList<ProductRegistry?> =
        Collections.synchronizedList(ArrayList())

    /**
     * Owned product ids, in the order the last successful query returned them; savePurchasedIds
     * mirrors them to preferences.
     */
    val purchasedIds = ArrayList<String>()
    /**
     * Listeners are called on the main dispatcher. Product listeners get onReady/onWarning,
     * purchased-info listeners get refreshPremium/onFailure, and purchase listeners get
     * onError/onPurchaseSuccess.
     */
    val productInfoListeners = ArrayList<IapListener>()
    val purchasedInfoListeners = ArrayList<IapPurchaseListener>()
    val purchaseListeners = ArrayList<IapErrorListener>()

    /**
     * Starts true and is overwritten by SubscriptionSupportCallback; launchPurchaseFlow is the
     * only reader shown.
     */
    var subscriptionSupported = true

    init {
        val prefs = PrefsStore.getInstance(context)
        // Purchased product ids are cached as a JSON array string
        val ds = prefs.getString("iap_ps_ppil", "")
        // A parse failure is logged instead of thrown, so a corrupt cache does not fail
        // construction; ids added before the failure stay in the list.
        try {
            if (ds!!.isNotEmpty()) {
                val jsonArray = JSONArray(ds)
                val size = jsonArray.length()
                for (i in 0 until size) {
                    purchasedIds.add(jsonArray.getString(i))
                }
            }
        } catch (e: Throwable) {
            Analytics.logException("iari", e)
        }
        ViewingConditions.checkContext(context)
    }

    /**
     * Subscriptions are searched first, so if an id is in both caches the subscription entry
     * answers; returns false when the id is in neither.
     */
    fun hasOffer(productId: String, offerLabel: String): Boolean {
        var product = findProduct(productId, subProducts)
        if (product != null) {
            return product.containsProduct(offerLabel)
        }
        product = findProduct(productId, inAppProducts)
        if (product != null) {
            return product.containsProduct(offerLabel)
        }
        return false
    }

    /**
     * Posts the work onto the main dispatcher. One try surrounds the whole loop, so a listener
     * that throws stops the remaining listeners for that event, and the error is logged.
     */
    fun notifyPurchaseFailed(code: Int, msg: String) {
        scope.launch(Dispatchers.Main) {
            try {
                for (listener in purchaseListeners) {
                    listener.onError(code, msg)
                }
            } catch (e: Throwable) {
                Analytics.logException("iarncpf", e)
            }
        }
    }

    /**
     * The val purchasedIds already generates a JVM getter named getPurchasedIds, so this method
     * needs another JVM name. It returns a copy, so callers cannot change the live list.
     */
    @JvmName("copyPurchasedIds")
    fun getPurchasedIds(): ArrayList<String> {
        return ArrayList(purchasedIds)
    }

    /**
     * Same subscription-first lookup as hasOffer; returns null when the id is in neither cache.
     */
    fun getPrice(productId: String, offerLabel: String): String? {
        var product = findProduct(productId, subProducts)
        if (product != null) {
            return product.getFormattedPrice(offerLabel)
        }
        product = findProduct(productId, inAppProducts)
        if (product != null) {
            return product.getFormattedPrice(offerLabel)
        }
        return null
    }

    /**
     * Starts up to two independent queries, one per product type, that share one callback. When
     * both lists are non-empty, listeners can get onReady twice, once for each result.
     */
    fun queryProductDetails(subProductIds: ArrayList<String>, inAppProductIds: ArrayList<String>) {
        if (subProductIds.isEmpty() && inAppProductIds.isEmpty()) return

        val callback = object : ProductQueryListener {
            override fun onSuccess(products: ArrayList<ProductRegistry?>) {
                ViewingConditions.checkContext(context)
                // An empty result keeps the old cache, but listeners still get onReady.
                if (products.isNotEmpty()) {
                    // The product type of the first result decides which cache is replaced
                    val targetList: MutableList<ProductRegistry?> =
                        if (products.first()!!.productType == BillingClient.ProductType.SUBS) {
                            subProducts
                        } else {
                            inAppProducts
                        }
                    // clear and addAll are two separately synchronized calls, so a reader between
                    // them can see an empty list.
                    targetList.clear()
                    targetList.addAll(products)
                }
                scope.launch(Dispatchers.Main) {
                    try {
                        for (listener in productInfoListeners) {
                            listener.onReady()
                        }
                    } catch (e: Throwable) {
                        Analytics.logException("iarncqqpri", e)
                    }
                }
            }

            // The caches are left unchanged, and a null msg becomes an empty warning.
            override fun onFailure(code: Int, msg: String?) {
                scope.launch(Dispatchers.Main) {
                    try {
                        for (listener in productInfoListeners) {
                            listener.onWarning(msg ?: "")
                        }
                    } catch (e: Throwable) {
                        Analytics.logException("iarncqqprif", e)
                    }
                }
            }
        }

        if (subProductIds.isNotEmpty()) {
            BillingController.getInstance()
                .querySkuDetails(
                    context,
                    BillingClient.ProductType.SUBS,
                    subProductIds,
                    ProductDetailsAdapter(callback)
                )
        }

        if (inAppProductIds.isNotEmpty()) {
            BillingController.getInstance()
                .querySkuDetails(
                    context,
                    BillingClient.ProductType.INAPP,
                    inAppProductIds,
                    ProductDetailsAdapter(callback)
                )
        }
    }

    /**
     * Re-reads owned purchases; PurchaseQueryCallback below updates purchasedIds and notifies the
     * purchased-info listeners.
     */
    fun refreshPurchases() {
        val callback = PurchaseQueryCallback(this)
        BillingController.getInstance()
            .queryPurchase(
                context,
                PurchaseQueryAdapter(callback)
            )
    }

    /**
     * Unlike refreshPurchases, results go to the given callback through PurchaseCheckAdapter and
     * do not touch purchasedIds here.
     */
    fun queryPurchase(type: String?, callback: ActivityComponentParent?) {
        BillingController.getInstance()
            .queryPurchase(context, PurchaseCheckAdapter(context, callback, type))
    }

    /**
     * Failures are checked in this order. -12 means the product is a cached subscription but
     * subscriptions are unsupported. -11 means the id is in neither cache; the message holds both
     * sizes, e.g. "sub 0 inApp 0" if details never loaded. -13 means product details or a
     * subscription offer are missing.
     */
    fun launchPurchaseFlow(
        activity: Activity,
        productId: String?,
        subsProductId: String?,
        offerLabel: String?
    ) {
        var product = findProduct(productId, subProducts)
        if (product == null) {
            product = findProduct(productId, inAppProducts)
        }
        if (!subscriptionSupported && product != null && product.productType == BillingClient.ProductType.SUBS) {
            notifyPurchaseFailed(
                -12,
                "iap subscribe not support!"
            )
            return
        }
        if (product == null) {
            notifyPurchaseFailed(
                -11,
                "sub " + subProducts.size + " inApp " + inAppProducts.size
            )
            return
        }

        val listener = PurchaseFlowCallback(this)
        if (product.client == null) {
            listener.onFailure(
                -13,
                "product details null!"
            )
        } else {
            // Only subscriptions pick an offer. For one-time products, offer stays null and the
            // params are built without an offer token.
            var offer: ProductOffer? = null
            if (product.productType == BillingClient.ProductType.SUBS) {
                // An offer carrying the requested label wins over a single-tag offer for the product
                if (!offerLabel.isNullOrEmpty()) {
                    for (o in product.offers) {
                        if (o!!.productIds.contains(offerLabel)) {
                            offer = o
                            break
                        }
                    }
                }
                // The fallback takes an offer whose productIds is exactly [subsProductId]. For
                // example, with offers A [x, y] and B [s]: offerLabel x picks A, offerLabel q with
                // subsProductId s picks B, and subsProductId y alone picks nothing, because A has
                // two ids.
                if (offer == null && !subsProductId.isNullOrEmpty()) {
                    for (o in product.offers) {
                        if (o!!.productIds.size == 1 && o.productIds.contains(subsProductId)) {
                            offer = o
                            break
                        }
                    }
                }
            }


            // The chosen offer's label is the value passed to setOfferToken below.
            val finalOfferLabel: String? = offer?.label


            if (product.productType == BillingClient.ProductType.SUBS && finalOfferLabel == null) {
                listener.onFailure(
                    -13,
                    "can not get offer tag!"
                )
            } else {
                val flowParams = if (finalOfferLabel.isNullOrEmpty()) {
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(product.client!!)
                        .build()
                } else {
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(product.client!!)
                        .setOfferToken(finalOfferLabel)
                        .build()
                }

                // PurchaseFlowAdapter receives the product and offer along with the callback, and
                // the outcome is reported through PurchaseFlowCallback.
                BillingController.getInstance()
                    .startLaunchBillingFlow(
                        activity,
                        arrayListOf(flowParams),
                        PurchaseFlowAdapter(listener, product, offer)
                    )
            }
        }
    }

    /**
     * Serialises the list in its given order; a null list throws. Callers pass the new list or a
     * copy, so the stored array matches purchasedIds after the update.
     */
    fun savePurchasedIds(list: ArrayList<String>?) {
        val jsonArray = JSONArray()
        for (s in list!!) {
            jsonArray.put(s)
        }
        val prefs = PrefsStore.getInstance(context)
        prefs["iap_ps_ppil", jsonArray.toString()] = true
    }

    internal class PurchaseQueryCallback(private val repo: IapRepo) : PurchaseQueryListener {
        override fun onSuccess(purchaseIds: ArrayList<String>) {
            ViewingConditions.checkContext(repo.context)
            val oldList = repo.purchasedIds
            // The comparison depends on order: [a, b] against [b, a] counts as changed and
            // rewrites preferences. An identical list skips the write.
            var changed = oldList.size != purchaseIds.size
            if (!changed) {
                for (i in oldList.indices) {
                    if (oldList[i] != purchaseIds[i]) {
                        changed = true
                        break
                    }
                }
            }
            if (changed) {
                repo.savePurchasedIds(purchaseIds)
                oldList.clear()
                oldList.addAll(purchaseIds)
            }
            // Listeners are notified even when nothing changed.
            repo.scope.launch(Dispatchers.Main) {
                try {
                    for (listener in repo.purchasedInfoListeners) {
                        listener.refreshPremium()
                    }
                } catch (e: Throwable) {
                    Analytics.logException("iarncqpi", e)
                }
            }
        }

        override fun onFailure(code: Int, msg: String?) {
            val local = repo.purchasedIds
            if (local.isNotEmpty()) {
                val prefs = PrefsStore.getInstance(repo.context)
                val sp = PrefsStore.getTimeKey("iap_ps_ppil")
                // Drop the cached ids once they are more than a day old
                if (abs(System.currentTimeMillis() - prefs.getLong(0, sp!!)) > 24 * 60 * 60 * 1000L) {
                    local.clear()
                    prefs["iap_ps_ppil", ""] = true
                }
            }
            repo.scope.launch(Dispatchers.Main) {
                try {
                    for (listener in repo.purchasedInfoListeners) {
                        listener.onFailure(msg ?: "")
                    }
                } catch (e: Throwable) {
                    Analytics.logException("iarncqpif", e)
                }
            }
        }
    }
}
