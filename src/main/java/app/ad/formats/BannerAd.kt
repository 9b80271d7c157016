package app.ad.formats

import android.content.Context
import android.view.ViewGroup
import androidx.datastore.preferences.protobuf.n_2

abstract class BannerAd(context: Context) : BaseAd(context) {
    var loading = false
    var bannerConfig: BannerConfig? = null
    var bannerContainer: ViewGroup? = null
    val callback = object : n_2() {
        override fun e() { logClick(); notifyListenersClick() }
        override fun f() { logClose(this@BannerAd); notifyListenersClosed(this@BannerAd) }
        override fun g() { logImpression() }
        override fun h(error: String?) {
            loading = false
            logLoadFailed("load failed! errorMsg = $error")
            notifyListenersFailed()
        }
        override fun i() {
            loading = false
            logLoadSuccess()
            notifyListenersLoaded()
            val act = activityRef?.get() ?: return
            val container = bannerContainer ?: return
            if (container.visibility != ViewGroup.VISIBLE) container.visibility = ViewGroup.VISIBLE
            (bannerConfig as? app.ads.BannerAd)?.attachToContainer(act, container)
        }
        override fun j(success: Boolean) { logShowResult(success); notifyListenersShowResult(success) }
    }
}
