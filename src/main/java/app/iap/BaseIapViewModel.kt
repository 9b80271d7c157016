/*
 * Shared billing logic for purchase screens. The model joins the repo's listener lists and starts
 * product and purchase queries. It derives premium status from the purchased ids. On a successful
 * purchase it publishes an event to two LiveData streams, sends a JSON message to the Flutter
 * bridge and builds a server log record on an IO coroutine. Product ids come from one of two
 * families, chosen by userDataRepo.isAdjustAd(). registerListeners adds the model to the repo's
 * lists and onCleared takes it out again.
 */
package app.iap

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import ads.AdState
import app.billing.PurchaseRecord
import ads.bridge.AdsPlugin
import callback.BillingCallback
import app.image.Analytics
import app.image.IapServerLogUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import listener.IapErrorListener
import listener.IapListener
import listener.IapPurchaseListener
import util.Logger
import open.chat.gpt.aichat.bot.free.app.debug.DebugSettings
import org.json.JSONObject
import app.iap.repo.IapRepo
import app.iap.repo.SubscriptionSupportCallback
import app.chat.EventLiveData
import app.chat.PremiumStatus
import app.chat.UsageState2
import payment.BillingController

abstract class BaseIapViewModel(
    val application: Application,
    val iapRepo: IapRepo,
    val userDataRepo: UsageState2
) : ViewModel(),
    IapListener,
    IapErrorListener,
    IapPurchaseListener {

    /**
     * Starts false. onError sets it to true for every error except code -15 or a message
     * containing "Service unavailable", and nothing here sets it back.
     */
    val premiumState = MutableLiveData(false)
    /**
     * Read by onPurchaseSuccess to choose the event flag, price and tag. With the default empty
     * id, a purchase logs price 0 and an empty tag.
     */
    var productId = ""
    /**
     * Holds no value until the first successful purchase posts a PurchaseSuccessEvent.
     */
    val purchaseState = MutableLiveData<PurchaseSuccessEvent>()

    final override fun onError(errorCode: Int, errorMsg: String) {
        if (errorCode != -15 && !errorMsg.contains("Service unavailable")) {
            premiumState.setValue(true)
        }
        // Every error is logged, whether or not it changed premiumState.
        Analytics.logEvent("subscription_error", "$errorCode : $errorMsg")
        Logger.log("IapError= " + errorCode + " : " + errorMsg)
    }

    /**
     * Re-derives premium status from the purchased ids and publishes it to the shared
     * PremiumStatus stream. LiveData.setValue must be called on the main thread.
     */
    final override fun refreshPremium() {
        DebugSettings.initialize(application)
        PremiumStatus.premiumStatus.setValue(hasActiveSubscription())
    }

    /**
     * These three callbacks are final and empty, so subclasses cannot react to them.
     */
    final override fun onReady() {
    }

    final override fun onWarning(errorMessage: String) {
    }

    /**
     * Must run on the main thread because it calls setValue. The UI and bridge updates happen at
     * once, while the server log is sent from a GlobalScope coroutine that is not cancelled when
     * the model is cleared.
     */
    override fun onPurchaseSuccess(iapServerLogModel: PurchaseRecord) {
        PremiumStatus.premiumStatus.setValue(hasActiveSubscription())
        val orderId = iapServerLogModel.orderId
        val token = iapServerLogModel.token
        val purchaseTime = iapServerLogModel.purchaseTime
        val jsonObject = JSONObject()
        jsonObject.put("cate", "iap")
        jsonObject.put("action", "pay")
        jsonObject.put("order_id", orderId)
        jsonObject.put("purchase_token", token)
        jsonObject.put("purchase_time", purchaseTime)
        // The "s" field is the send time in milliseconds, not the purchase time.
        jsonObject.put("s", System.currentTimeMillis())
        AdsPlugin.sendToFlutter("0", jsonObject.toString())

        // True only for the six weekly ids listed; both lifetime ids and "pro2-baseyear" give
        // false.
        val isLifetime = productId in setOf(
            "weeklybasic", "weeklyfree3d",
            "pro1-baseweek", "pro1-week-free-3d",
            "pro2-baseweek", "pro2-week-free-3d"
        )

        val iapEvent = PurchaseSuccessEvent(isLifetime, productId)
        purchaseState.setValue(iapEvent)
        // The same event object goes to this model's purchaseState and to the shared chat event
        // stream.
        EventLiveData.chatEvents.setValue(iapEvent)

        GlobalScope.launch(Dispatchers.IO) {
            val context = application
            val orderId = iapServerLogModel.orderId
            val iapId = iapServerLogModel.productId
            val service = iapServerLogModel.packageName
            val startTime = iapServerLogModel.purchaseTime
            // Read when the coroutine runs, so it takes the field's value at that moment. The
            // record's own product id is sent separately as subscriptionId.
            val productId = this@BaseIapViewModel.productId
            // Fixed USD price per id; any id not listed, including an empty one, gives 0.0.
            val price = when (productId) {
                "weeklyfree3d", "weeklybasic" -> {
                    4.99
                }
                "openchat_lifetime_premium" -> {
                    39.99
                }
                "pro1-baseweek", "pro1-week-free-3d" -> {
                    6.99
                }
                "openchat_lifetime_pro_1" -> {
                    39.99
                }
                "pro2-baseweek", "pro2-week-free-3d" -> {
                    6.99
                }
                "pro2-baseyear" -> {
                    39.99
                }
                else -> 0.0
            }
            // Converts to micros: 4.99 becomes 4990000 and 39.99 becomes 39990000.
            val priceMicros = (price * 1_000_000.0).toLong()
            val token = iapServerLogModel.token
            val isAcknowledged = iapServerLogModel.acknowledged
            val productId2 = this@BaseIapViewModel.productId
            // Unknown ids give an empty tag.
            val productIdTag = when (productId2) {
                "weeklybasic" -> "subs_week_b"
                "weeklyfree3d" -> "subs_week3d"
                "pro1-baseweek" -> "subs_pro1_week_b"
                "pro1-week-free-3d" -> "subs_pro1_week3d"
                "pro2-baseweek" -> "subs_pro2_week_b"
                "pro2-week-free-3d" -> "subs_pro2_week3d"
                "pro2-baseyear" -> "subs_pro2_year"
                "openchat_lifetime_premium" -> "subs_life"
                "openchat_lifetime_pro_1" -> "subs_life_pro_1"
                else -> ""
            }
            val countryCode = Logger.getCountryCode(context)
            // Install source values outside 0 to 4 become "others".
            val channelName = when (AdState.currentSource()) {
                0 -> "organic"
                1 -> "google_ad"
                2 -> "pre_inst"
                3 -> "meta"
                4 -> "applovin"
                else -> "others"
            }
            // value and valueUSD carry the same micros because every price here is USD. isFree is
            // true for ids containing "free", such as "weeklyfree3d".
            val serverInfo = IapServerLogUtil.IapServerLogModel(
                subscriptionId = iapId,
                token = token,
                orderId = orderId,
                value = priceMicros,
                valueUSD = priceMicros,
                currency = "USD",
                isFree = productId.contains("free"),
                type = channelName,
                country = countryCode,
                tag = productIdTag
            )
            IapServerLogUtil.sendIapEvent(context, 1, serverInfo)
        }
    }

    final override fun onFailure(errorMessage: String) {
    }

    /**
     * Each removal has its own try block, so a failure on one list is logged and the other lists
     * are still cleaned.
     */
    public final override fun onCleared() {
        val repo = iapRepo
        try {
            repo.purchaseListeners.remove(this)
        } catch (e: Throwable) {
            Logger.warn("iarpc", e)
        }
        try {
            repo.productInfoListeners.remove(this)
        } catch (e: Throwable) {
            Logger.warn("iarrqpic", e)
        }
        try {
            repo.purchasedInfoListeners.remove(this)
        } catch (e: Throwable) {
            Logger.warn("iarqpic", e)
        }
    }

    /**
     * Year id for isAdjustAd users, lifetime id otherwise.
     */
    fun getPrimaryProductId(): String {
        return if (userDataRepo.isAdjustAd()) "pro2-baseyear"
        else "openchat_lifetime_premium"
    }

    /**
     * Type 1 asks the repo for the long-term price and type 2 for the weekly price. When the repo
     * returns null a fixed string is used, and any other type gives an empty string.
     */
    fun getPrice(priceType: Int): String {
        val repo = iapRepo
        return when (priceType) {
            1 -> {
                val lifetimeSku = if (userDataRepo.isAdjustAd()) {
                    "openchat_pro_2"
                } else {
                    "openchat_lifetime_premium"
                }
                // Falls back to "$39.99" for both product families.
                repo.getPrice(lifetimeSku, getPrimaryProductId()) ?: "$39.99"
            }
            2 -> {
                // Falls back to "$6.99" for isAdjustAd users and "$4.99" otherwise, the same
                // weekly prices logged on purchase.
                repo.getPrice(getPrimarySku(), getWeeklySku()) ?: if (userDataRepo.isAdjustAd()) {
                    "$6.99"
                } else {
                    "$4.99"
                }
            }
            else -> ""
        }
    }

    /**
     * Used as the first id of the weekly price lookup in getPrice.
     */
    fun getPrimarySku(): String {
        return if (userDataRepo.isAdjustAd()) "openchat_pro_2"
        else "openchat_premium"
    }

    fun getWeeklySku(): String {
        return if (userDataRepo.isAdjustAd()) "pro2-baseweek"
        else "weeklybasic"
    }

    /**
     * Both ids contain "free", so purchases of them are logged with isFree true.
     */
    fun getWeeklyFreeTrialSku(): String {
        return if (userDataRepo.isAdjustAd()) "pro2-week-free-3d"
        else "weeklyfree3d"
    }

    /**
     * True when any of six subscription or lifetime ids is among the purchased ids; an empty list
     * gives false. The list is fetched again for each check.
     */
    fun hasActiveSubscription(): Boolean {
        DebugSettings.initialize(application)
        val repo = iapRepo
        return when {
            repo.getPurchasedIds().contains("chatgpt_subscription") -> true
            repo.getPurchasedIds().contains("openchat_premium") -> true
            repo.getPurchasedIds().contains("openchat_lifetime_premium") -> true
            else -> {
                repo.getPurchasedIds().contains("openchat_pro_1") ||
                repo.getPurchasedIds().contains("openchat_lifetime_pro_1") ||
                repo.getPurchasedIds().contains("openchat_pro_2")
            }
        }
    }

    /**
     * Adds the model to the product-info and purchased-info lists, then registers a billing
     * callback with the shared controller. Only after that does it start the queries, so the model
     * is in both lists when they begin.
     */
    fun registerListeners() {
        val repo = iapRepo
        val productInfoListeners = repo.productInfoListeners
        try {
            // The contains check stops repeated calls from adding the model twice.
            if (!productInfoListeners.contains(this)) {
                productInfoListeners.add(this)
            }
        } catch (e: Throwable) {
            Logger.warn("iaraqpic", e)
        }
        val purchasedInfoListeners = iapRepo.purchasedInfoListeners
        try {
            if (!purchasedInfoListeners.contains(this)) {
                purchasedInfoListeners.add(this)
            }
        } catch (e: Throwable) {
            Logger.warn("iaaqpicb", e)
        }
        val billingRepo = iapRepo
        // Subscriptions and one-time products are queried as separate lists. Together they are the
        // same six ids that hasActiveSubscription checks.
        val subscriptionIds =
            arrayListOf(
                "chatgpt_subscription",
                "openchat_premium",
                "openchat_pro_1",
                "openchat_pro_2"
            )
        val inAppIds =
            arrayListOf(
                "openchat_lifetime_premium",
                "openchat_lifetime_pro_1"
            )
        val context = billingRepo.context
        val internalListener = SubscriptionSupportCallback(billingRepo)
        val manager = BillingController.getInstance()
        val listener = BillingCallback(internalListener)
        // Holds the controller's lock, so registration does not overlap other code synchronized on
        // the same instance.
        synchronized(manager) {
            manager.register(context, listener)
        }
        billingRepo.queryProductDetails(subscriptionIds, inAppIds)
        billingRepo.refreshPurchases()
    }
}
