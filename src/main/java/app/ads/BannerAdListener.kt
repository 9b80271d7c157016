/*
 * Receives AdMob banner callbacks for one AdView created by BannerAd.load and keeps the owning
 * BannerAd's state in step. A successful load publishes the view into owner.adView, clears loading
 * and registers a paid-event listener; a failure only clears loading. Each callback is passed to
 * owner.listener when it is set, and logged under the ad key. Clicks go through recordClick and
 * then isClickLimited, so a banner that reaches the cap is removed and destroyed.
 */
package app.ads

import android.content.Context
import android.view.ViewGroup
import androidx.datastore.preferences.protobuf.AdCallback
import banner.BannerAdBase
import listeners.BannerPaidEventListener
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import tracking.AdAnalytics

class BannerAdListener(
    ownerAd: BannerAdBase, 
    @JvmField val targetAdView: AdView, 
    @JvmField val appContext: Context
) : AdListener() {

    @JvmField
    val owner: BannerAd = ownerAd as BannerAd
    /**
     * Always null as declared, so onAdLoaded never attaches the view itself; callers must use
     * attachToContainer.
     */
    @JvmField
    val targetContainer: ViewGroup? = null


    /**
     * The view becomes owner.adView only here, which is what later lets attachToContainer and
     * destroy act on it.
     */
    override fun onAdLoaded() {
        owner.adView = targetAdView
        owner.loading = false
        targetAdView.descendantFocusability = 393216
        super.onAdLoaded()
        if (targetContainer != null) {
            owner.attachToContainer(appContext, targetContainer)
        }
        val adLoadListener: AdCallback? = owner.listener
        adLoadListener?.onAdLoaded()
        val adLog = AdAnalytics.adLog
        val sb = StringBuilder()
        sb.append((owner as BannerAdBase).adKey)
        sb.append(":onAdLoaded")
        AdAnalytics.log(appContext, sb.toString())
        // The paid-event listener is registered only after a successful load, with the owner and
        // this view.
        targetAdView.setOnPaidEventListener(BannerPaidEventListener(owner, appContext, targetAdView, 2))
    }

    /**
     * Clears loading so load can be retried. adView stays null, so there is nothing to attach.
     */
    override fun onAdFailedToLoad(adError: LoadAdError) {
        super.onAdFailedToLoad(adError)
        owner.loading = false
        val adLoadListener: AdCallback? = owner.listener
        val message = adError.message
        adLoadListener?.onAdLoadFailed(message)
        val adLog = AdAnalytics.adLog
        val sb = StringBuilder()
        sb.append((owner as BannerAdBase).adKey)
        sb.append(":onAdFailedToLoad errorCode ")
        sb.append(adError.code)
        sb.append(" $message")
        AdAnalytics.log(appContext, sb.toString())
    }

    override fun onAdOpened() {
        super.onAdOpened()
        val adLog = AdAnalytics.adLog
        val sb = StringBuilder()
        sb.append((owner as BannerAdBase).adKey)
        sb.append(":onAdOpened")
        AdAnalytics.log(appContext, sb.toString())
    }

    override fun onAdClosed() {
        super.onAdClosed()
        val adLoadListener: AdCallback? = owner.listener
        adLoadListener?.onAdClosed()
        val adLog = AdAnalytics.adLog
        val sb = StringBuilder()
        sb.append((owner as BannerAdBase).adKey)
        sb.append(":onAdClosed")
        AdAnalytics.log(appContext, sb.toString())
    }

    /**
     * Counts the click first and then checks the cap, so the click that reaches the limit tears
     * the banner down at once. Example: with a limit of 10 and 9 earlier clicks, this click stores
     * 10, isClickLimited returns true, and the view is removed from its parent and destroyed.
     */
    override fun onAdClicked() {
        super.onAdClicked()
        val context = appContext
        owner.recordClick(context)
        val adLog = AdAnalytics.adLog
        val sb = StringBuilder()
        sb.append((owner as BannerAdBase).adKey)
        sb.append(":onAdClicked")
        AdAnalytics.log(context, sb.toString())
        owner.listener?.onAdClicked()
        owner.isClickLimited(context).let { limited ->
            if (limited) {
                // Removal errors are only printed, so destroy still runs.
                try {
                    owner.adView?.let { view ->
                        (view.parent as ViewGroup?)?.removeView(view)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                owner.destroy(context)
            }
        }
    }

    override fun onAdImpression() {
        super.onAdImpression()
        owner.listener?.onAdImpression()
        val adLog = AdAnalytics.adLog
        val sb = StringBuilder()
        sb.append((owner as BannerAdBase).adKey)
        sb.append("::onAdImpression")
        AdAnalytics.log(appContext, sb.toString())
    }
}
