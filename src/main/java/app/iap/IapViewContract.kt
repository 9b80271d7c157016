/*
 * Defines what a purchase page view must provide, a no-op implementation, and a helper that reacts
 * to a subscription result. NoOpIapView ignores every call except onSubscriptionChanged, which it
 * forwards to IapViewHelper. It reports no visible tabs and asks for the banner. The helper shows
 * a custom toast with a success or failure message. On success it also releases each ad instance
 * it holds and closes the activity.
 */
package app.iap

import android.view.View
import android.widget.Toast
import androidx.appcompat.widget.AppCompatTextView
import app.ads2.ChatFullAd
import app.ads2.ChatNativeBannerAd
import app.ads2.HomeBannerAd
import app.ads2.SplashFullAd
import app.ads2.UnlockRewardAd
import util.Logger
import open.chat.gpt.aichat.bot.free.app.R
import open.chat.gpt.aichat.bot.free.app.page.iap.IapActivity
import open.chat.gpt.aichat.bot.free.app.page.iap.IapViewModel
import app.chat.UsageState2

interface IapViewContract {
    fun bindViewModel(activity: IapActivity, iapViewModel: IapViewModel, userDataRepo: UsageState2?)
    fun reset()
    fun onSubscriptionChanged(activity: IapActivity, isSubscribed: Boolean)
    fun setProductPrices(weekPrice: String, yearPrice: String)
    fun setLoading(isLoading: Boolean)
    fun setRestoreListener(listener: RestoreClickObserver)
    fun setFreeTrialListener(listener: FreeTrialClickObserver)
    fun isTabVisible(tabIndex: Int): Boolean
    fun shouldShowBanner(): Boolean
    fun showMessage(message: String)
    val layoutId: Int

    class NoOpIapView : IapViewContract {
        override fun bindViewModel(
            activity: IapActivity, iapViewModel: IapViewModel, userDataRepo: UsageState2?
        ) {
        }
        override fun reset() {
        }

        /**
         * Even the no-op view shows the result toast and, on success, tears down ads and closes
         * the page.
         */
        override fun onSubscriptionChanged(activity: IapActivity, isSubscribed: Boolean) {
            val mark = activity
            mark.let { pageRef ->
                IapViewHelper.handleSubscriptionState(pageRef, isSubscribed)
            }
        }

        override fun setProductPrices(weekPrice: String, yearPrice: String) {
        }

        override fun setLoading(isLoading: Boolean) {
        }

        override fun setRestoreListener(listener: RestoreClickObserver) {
        }

        override fun setFreeTrialListener(listener: FreeTrialClickObserver) {
        }

        override fun isTabVisible(tabIndex: Int): Boolean = false

        override fun shouldShowBanner(): Boolean = true

        override fun showMessage(message: String) {
        }

        override val layoutId: Int = R.layout.activity_iap
    }

    object IapViewHelper {
        @JvmStatic
        fun handleSubscriptionState(activity: IapActivity, isSubscribed: Boolean) {
            // The result chooses both the message and the toast layout. The text goes into that
            // layout's tv_content view.
            val message =
                if (isSubscribed) activity.getString(R.string.iap_success)
                else activity.getString(R.string.iap_failed)
            val toast = Toast(activity)
            val view =
                if (isSubscribed) {
                    View.inflate(activity, R.layout.toast_history_delete, null)
                } else {
                    View.inflate(activity, R.layout.toast_send_message, null)
                }
            toast.view = view
            toast.setGravity(55, 0, 0)
            toast.duration = 0
            if (message != null) {
                view.findViewById<AppCompatTextView>(R.id.tv_content).text = message
            }
            toast.show()
            if (isSubscribed) {
                // A subscribed user no longer sees ads, so all loaded ads are released
                Logger.log("#chat_ad isSubscribe  destroy Ad")
                val param = activity
                // SplashFullAd may return null, so it is destroyed only when present.
                val splashAdObj = SplashFullAd.getInstance(param)
                splashAdObj?.destroy()
                HomeBannerAd.getInstance(activity).destroy(activity)
                val chatAdObj = ChatFullAd.getInstance(activity)
                val param2 = activity
                // Listeners are cleared before the chat full-screen ad is released, and its state
                // is reset afterwards.
                chatAdObj.clearListeners()
                chatAdObj.releaseAd(param2)
                chatAdObj.resetState()
                UnlockRewardAd.getInstance(activity).releaseAd(activity)
                ChatNativeBannerAd.getInstance(activity).destroy(activity)
                // Only a successful subscription closes the page; after a failure the user stays
                // on it.
                activity.finish()
            }
        }
    }
}
