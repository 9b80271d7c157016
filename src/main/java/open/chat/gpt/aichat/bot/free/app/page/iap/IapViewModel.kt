/*
 * View model for the subscription page that, after the base class handles a purchase, sends
 * analytics events chosen by the selected plan, the entry point in pageFrom and the remote
 * "gl_enable" flag. On construction it asks ServerDataSync for an anonymous login when any of
 * three cached counters is null, then calls registerListeners. The host sets pageFrom,
 * selectedPlan and subscriptionState, and the logging helpers read them when they run, so these
 * must be set before a purchase completes. logSub2Event, logSubEvent and the "sub_all" events are
 * skipped whenever isAdjustAd is true.
 */
package open.chat.gpt.aichat.bot.free.app.page.iap

import android.app.Application
import app.billing.PurchaseRecord
import app.chat.ServerDataSync
import app.chat.UsageState2
import app.chat.RemoteConfig
import app.iap.BaseIapViewModel
import app.iap.IapPageView
import app.iap.IapViewContract
import app.image.Analytics
import open.chat.gpt.aichat.bot.free.app.debug.PrefsCache
import org.json.JSONException
import app.iap.repo.IapRepo
import util.TimeFormatter

class IapViewModel(
    private val appContext: Application,
    iapRepo: IapRepo,
    userDataRepo: UsageState2,
) : BaseIapViewModel(appContext, iapRepo, userDataRepo) {

    /**
     * Entry point code read by the logging helpers: 10 and 13 count as splash, 11 as runout and 12
     * as click; any other value logs no source event.
     */
    var pageFrom: Int = 0
    var pageType: Int = 1
    /**
     * When this is an IapPageView, logSubscriptionFrom logs nothing, logSub2Event is allowed to
     * log, and isProSubscriber can be true even when isAdjustAd is true.
     */
    var subscriptionState: IapViewContract? = null
    var defaultPlan: Int = 1
    /**
     * 2 takes the weekly branch in onPurchaseSuccess; any other value is reported with the
     * lifetime and yearly event names.
     */
    var selectedPlan: Int = 2


    init {
        // A single null counter is enough to trigger the login; for example, freeChatTimes set but
        // rewardAdShowCount null still logs in.
        if (ServerDataSync.getInstance()
                .freeChatTimes == null || ServerDataSync.getInstance()
                .noFreeDialogShowCount == null || ServerDataSync.getInstance()
                .rewardAdShowCount == null
        ) {
            ServerDataSync.getInstance().anonymousLogin(userDataRepo)
        }
        registerListeners()
    }

    @Throws(JSONException::class)
    override fun onPurchaseSuccess(iapServerLogModel: PurchaseRecord) {

        super.onPurchaseSuccess(iapServerLogModel)

        // The base class runs first, so this check sees any state it updated; a purchase that
        // leaves no active subscription logs nothing.
        if (!hasActiveSubscription()) {
            return
        }
        if (selectedPlan == 2) {
            logSubscriptionFrom("weekly2_sub")
            logSub2Event("weekly_success")
            when (pageFrom) {
                10, 13 -> {
                    // The acknowledged flag chooses between the "1" and "2" suffixes, here and
                    // again for the "sub_all" and sub events below.
                    if (iapServerLogModel.acknowledged) {
                        Analytics.logGuideEvent(
                            userDataRepo.getGuideType(),
                            "weekly_success1",
                            checkPremium()
                        )

                    } else {
                        Analytics.logGuideEvent(
                            userDataRepo.getGuideType(),
                            "weekly_success2",
                            checkPremium()
                        )

                    }
                }

                else -> {

                }
            }
            if (iapServerLogModel.acknowledged) {
                if (!isAdjustAd()) {
                    Analytics.logEvent("sub_all", "weekly_success1")
                }

                logSubEvent("weekly_success1")
            } else {
                if (!isAdjustAd()) {
                    Analytics.logEvent("sub_all", "weekly_success2")
                }
                logSubEvent("weekly_success2")
            }
        } else {
            logSubscriptionFrom("lifetime_sub")
            logSub2Event("lifetime_success")
            when (pageFrom) {
                10, 13 -> {
                    Analytics.logGuideEvent(userDataRepo.getGuideType(), "yearly_success", checkPremium())
                }

                else -> {

                }
            }
            if (!isAdjustAd()) {
                Analytics.logEvent("sub_all", "yearly_success")
            }
            logSubEvent("yearly_success")
        }
    }

    private fun checkPremium(): Boolean {
        // With isAdjustAd false, isProSubscriber is true, so the SKU checked is always
        // "openchat_pro_2"; each call reads the remote flag again.
        val sku = if (isProSubscriber) "openchat_pro_2" else "openchat_premium"
        val offer = if (isProSubscriber) "" else ""
        return if (iapRepo.hasOffer(sku, offer)) {
            true
        } else {
            TimeFormatter.format("", "")
            PrefsCache.getInstance(appContext)
            false
        }
    }

    // Reads the remote "gl_enable" flag; anything other than "Y" counts as adjust ad.
    private fun isAdjustAd(): Boolean {
        val adjustAd = "Y" != RemoteConfig.configMap["gl_enable"]
        com.bytedance.sdk.component.adexpress.dynamic.CJ.a_2.k("isAdjustAd = ", adjustAd)
        return adjustAd
    }


    // The weekly plan offers its free trial
    fun hasFreeTrial(): Boolean = iapRepo.hasOffer(getPrimarySku(), getWeeklyFreeTrialSku())

    fun isEligibleForSubscription(): Boolean = hasFreeTrial()

    // The links on the page take the dim colour in night mode
    fun isDarkMode(): Boolean =
        (appContext.resources.configuration.uiMode and android.content.res.Configuration.UI_MODE_NIGHT_MASK) == android.content.res.Configuration.UI_MODE_NIGHT_YES

    /**
     * True whenever the flag equals "Y"; otherwise true only for an IapPageView state. It is
     * recomputed on every read, so a change to the remote config applies at once.
     */
    private val isProSubscriber: Boolean
        get() = if (!isAdjustAd()) {
            true
        } else subscriptionState is IapPageView

    fun logSubscriptionFrom(offerId: String) {
        // Unlike the sub and sub2 helpers, this method is not gated by isAdjustAd; pageFrom 13
        // logs no source event here.
        if (subscriptionState is IapPageView) {
            return
        }

        when (pageFrom) {
            10 -> {
                Analytics.logEvent("subscription_from_splash", offerId)
            }

            11 -> {
                Analytics.logEvent("subscription_from_runout", offerId)
            }

            12 -> {
                Analytics.logEvent("subscription_from_click", offerId)
            }


            else -> {

            }
        }

        if (offerId == "lifetime_sub") {
            Analytics.logEvent("", null)
        } else if (offerId == "weekly2_sub") {
            Analytics.logEvent("iap_suc_week2", null)
        }
    }

    //订阅统计
    fun logSub2Event(event: String) {
        // Three gates in order: the flag must equal "Y", the long read from prefs under "pl_fiav"
        // must be at least 29, and subscriptionState must be an IapPageView. For example, a stored
        // 28 stops here.
        if (isAdjustAd()) {
            return
        }
        val af5 =
            userDataRepo.prefs.getLong(0L, "pl_fiav")
        if (af5 < 29) {
            return
        }
        if (subscriptionState is IapPageView) {
            when (pageFrom) {
                10, 13 -> Analytics.logEvent("sub2_from_splash", event)

                // Both 11 and 12 map to the same click event here, whereas logSubscriptionFrom
                // keeps 11 separate as runout.
                11 -> Analytics.logEvent("sub2_from_click", event)
                12 -> Analytics.logEvent("sub2_from_click", event)

                else -> {}
            }
            // Only these three event names are also added to the "sub2_all" total.
            when (event) {
                "page_show", "weekly_success", "lifetime_success" ->
                    Analytics.logEvent("sub2_all", event)


                else -> {}
            }
        }
    }

    fun logSubEvent(event: String) {
        // There is no subscriptionState check here, and pageFrom 11 logs nothing, unlike in
        // logSub2Event.
        if (isAdjustAd()) {
            return
        }
        when (pageFrom) {
            10, 13 -> Analytics.logEvent("sub_from_splash", event)
            12 -> Analytics.logEvent("sub_from_click", event)
            else -> {

            }
        }
    }

}
