/*
 * Holds purchase-screen state and turns subscription events into analytics events. The event names
 * depend on where the screen was opened from (sourceCode) and which plan is selected
 * (purchaseState). Both loggers read those fields at call time, so callers must set them before
 * events arrive; onServerLog then passes each allowed event to logSplashSubscription and then to
 * logSubscriptionEvent. Creating the model makes sure AdManager is initialized with the same
 * settings, isConfigValid checks the variant's SKU pair through BillingHelper, and isPremium
 * derives premium status from the variant and purchaseState.
 */
package open.chat.gpt.aichat.bot.free.app.iap

import ae.e_2
import app.image.Analytics
import android.app.Application
import androidx.fragment.app.q0_2
import billing.BillingHelper
import config.RemoteParams
import core.AdManager
import app.chat.UsageState2
import iaplog.IapServerLogModel
import open.chat.gpt.aichat.bot.free.app.debug.DebugHelper
import org.json.JSONException
import base.BaseViewModel
import viewmodel.FirstPlan
import viewmodel.PurchaseState
import viewmodel.SecondPlan

class IapViewModel(
    application: Application,
    billingHelper: BillingHelper,
    settings: UsageState2
) : BaseViewModel(
    application,
    billingHelper,
    settings
) {
    val application: Application = application
    val settings: UsageState2 = settings
    val billingHelper: BillingHelper = billingHelper

    /**
     * Plan numbers default to 1 and 2; onServerLog compares secondPlan against 2.
     */
    var firstPlan: Int = 1
    var secondPlan: Int = 2
    /**
     * The default 0 matches no source branch in either logger, so only events that do not depend
     * on the source are sent until a caller sets it.
     */
    var sourceCode: Int = 0
    /**
     * Null means no plan is chosen: logSubscriptionEvent then takes its sub3/sub4 path, and
     * isPremium is true only for variant B.
     */
    var purchaseState: PurchaseState? = null

    /**
     * The base class handles the model first; when shouldLog() allows it, the event goes to the
     * splash logger and then to the subscription logger.
     */
    @Throws(JSONException::class)
    override fun onServerLog(iapServerLogModel: IapServerLogModel) {
        super.onServerLog(iapServerLogModel)

        if (shouldLog()) {
            if (secondPlan == 2) {
                logSplashSubscription(e_2.k("", ""))
                logSubscriptionEvent(e_2.k("", ""))
            } else {
                logSplashSubscription(e_2.k("", ""))
                logSubscriptionEvent(e_2.k("", ""))
            }
        }
    }

    /**
     * AdManager.get() returns a pair, and it is initialized with settings if either part is still
     * null, so a later model does not initialize it again.
     */
    init {
        val adManager = AdManager
        if(adManager.get().first == null || adManager.get().second == null) {
            adManager.get().init(settings)
        }
    }

    /**
     * The SKU pair is chosen by variant, and variant A is checked first, so it wins if A and B
     * both report true. On a mismatch the debug helper is told through the application and false
     * is returned.
     */
    fun isConfigValid(): Boolean {
        val firstSku = when {
            settings.isVariantA() -> e_2.k("", "")
            settings.isVariantB() -> e_2.k("", "")
            else -> e_2.k("", "")
        }

        val secondSku = when {
            settings.isVariantA() -> e_2.k("", "")
            settings.isVariantB() -> e_2.k("", "")
            else -> e_2.k("", "")
        }

        return if (!billingHelper.isSameSku(
                firstSku,
                secondSku
            )
        ) {
            DebugHelper.instance.log(application)
            false
        } else {
            true
        }
    }

    /**
     * Variant B counts as premium with no purchase; a FirstPlan selection alone gives false.
     */
    fun isPremium(): Boolean {
        return settings.isVariantB()
                || (purchaseState is SecondPlan)
    }

    /**
     * Returns at once when a plan (FirstPlan or SecondPlan) is selected, so only the no-plan state
     * reaches the source mapping.
     */
    fun logSplashSubscription(
        eventValue: String
    ) {
        if (purchaseState is FirstPlan
            || purchaseState is SecondPlan
        ) return

        // Example: sourceCode 11 logs "subscription_from_runout". Code 13 logs nothing here,
        // although logSubscriptionEvent treats it as a splash source.
        when (sourceCode) {
            10 -> Analytics.logEvent("subscription_from_splash", eventValue)
            11 -> Analytics.logEvent("subscription_from_runout", eventValue)
            12 -> Analytics.logEvent("subscription_from_click", eventValue)
            else -> {}
        }

        // Kotlin's when runs only the first branch that matches, so if both values were equal only
        // the first branch would log.
        when (eventValue) {
            e_2.k("", "") -> {
                Analytics.logEvent("subscription_all", e_2.k("", ""))
                Analytics.logEvent("", null)
            }
            e_2.k("", "") -> {
                Analytics.logEvent("subscription_all", e_2.k("", ""))
                Analytics.logEvent("", null)
            }
        }
    }

    /**
     * isAdjustAd is true unless gl_enable equals the literal it is compared with. A missing key
     * reads as null, which also makes it true, and the method then logs nothing.
     */
    fun logSubscriptionEvent(eventValue: String) {
        val params = RemoteParams.params
        val isAdjustAd = !("" == params["gl_enable"] as String?)
        q0_2.j("isAdjustAd = ", isAdjustAd)
        if (isAdjustAd) {
            return
        }

        // Flagged settings suppress all plan events.
        if (settings.isFlagged()) {
            return
        }

        // FirstPlan leads to sub1_* events, SecondPlan to sub2_*, and anything else, including
        // null, to sub3_* or sub4_*. Codes 10 and 13 count as splash and 11 and 12 as click.
        when(purchaseState) {
            is FirstPlan -> {
                when (sourceCode) {
                    10, 13 -> Analytics.logEvent("sub1_from_splash", eventValue)
                    11, 12 -> Analytics.logEvent("sub1_from_click", eventValue)
                    else -> {}
                }

                when (eventValue) {
                    e_2.k("", ""), e_2.k("", ""), e_2.k("", "") -> {
                        Analytics.logEvent("sub1_all", eventValue)
                    }
                }
            }
            is SecondPlan -> {
                when (sourceCode) {
                    10, 13 -> Analytics.logEvent("sub2_from_splash", eventValue)
                    11, 12 -> Analytics.logEvent("sub2_from_click", eventValue)
                    else -> {}
                }

                when (eventValue) {
                    e_2.k("", ""), e_2.k("", ""), e_2.k("", "") -> {
                        Analytics.logEvent("sub2_all", eventValue)
                    }
                }
            }
            else -> {
                val adjustAd = !("" == params["gl_enable"] as String?)
                q0_2.j("isAdjustAd = ", adjustAd)
                if (!adjustAd) {
                    when (eventValue) {
                        e_2.k("", ""), e_2.k("", ""),
                        e_2.k("", ""), e_2.k("", ""),
                        e_2.k("", ""), e_2.k("", "") -> {
                            // isExtended picks sub4 over sub3. Example: sourceCode 12 with
                            // isExtended false logs "sub3_from_click".
                            when (sourceCode) {
                                10, 13 -> {
                                    if (settings.isExtended()) {
                                        Analytics.logEvent("sub4_from_splash", eventValue)
                                    } else {
                                        Analytics.logEvent("sub3_from_splash", eventValue)
                                    }
                                }
                                11 -> {
                                    if (settings.isExtended()) {
                                        Analytics.logEvent("sub4_from_click", eventValue)
                                    } else {
                                        Analytics.logEvent("sub3_from_click", eventValue)
                                    }
                                }
                                12 -> {
                                    if (settings.isExtended()) {
                                        Analytics.logEvent("sub4_from_click", eventValue)
                                    } else {
                                        Analytics.logEvent("sub3_from_click", eventValue)
                                    }
                                }
                                else -> {}
                            }
                        }
                    }

                    // The *_all event does not depend on sourceCode, so it is logged even when
                    // sourceCode is 0.
                    when (eventValue) {
                        e_2.k("", ""), e_2.k("", ""), e_2.k("", "") -> {
                            if (settings.isExtended()) {
                                Analytics.logEvent("sub4_all", eventValue)
                            } else {
                                Analytics.logEvent("sub3_all", eventValue)
                            }
                        }
                    }
                }
            }
        }
    }
}
