/*
 * Banner ad wrapper. Its callback turns load, click, impression, close and show events into log
 * lines and listener notifications. After a successful load it makes the container visible and
 * attaches the banner to it.
 */
package app.ad.formats

import android.content.Context
import android.view.ViewGroup
import androidx.datastore.preferences.protobuf.AdCallback

abstract class BannerAd(context: Context) : BaseAd(context) {
    var loading = false
    var bannerConfig: BannerConfig? = null
    var bannerContainer: ViewGroup? = null
    val callback = object : AdCallback() {
        override fun onAdClicked() { logClick(); notifyListenersClick() }
        override fun onAdClosed() { logClose(this@BannerAd); notifyListenersClosed(this@BannerAd) }
        override fun onAdImpression() { logImpression() }
        override fun onAdLoadFailed(error: String?) {
            loading = false
            logLoadFailed("load failed! errorMsg = $error")
            notifyListenersFailed()
        }
        override fun onAdLoaded() {
            loading = false
            logLoadSuccess()
            notifyListenersLoaded()
            // Attaching needs a live activity, held weakly, and a set container. If either is
            // gone, listeners still hear about the load but nothing is displayed.
            val act = activityRef?.get() ?: return
            val container = bannerContainer ?: return
            if (container.visibility != ViewGroup.VISIBLE) container.visibility = ViewGroup.VISIBLE
            (bannerConfig as? app.ads.BannerAd)?.attachToContainer(act, container)
        }
        override fun onAdShowResult(success: Boolean) { logShowResult(success); notifyListenersShowResult(success) }
    }
}
