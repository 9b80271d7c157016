package app.ad.formats

import android.content.Context
import androidx.datastore.preferences.protobuf.n_2

abstract class InterstitialAd2(context: Context) : BaseAd(context) {
    var loading = false
    var shown = false
    var interstitialConfig: InterstitialConfig? = null
    val callback = object : n_2() {
        override fun e() { logClick(); notifyListenersClick() }
        override fun f() { logClose(this@InterstitialAd2); notifyListenersClosed(this@InterstitialAd2); releaseAd(activityRef?.get() ?: return) }
        override fun g() { logImpression() }
        override fun h(error: String?) {
            loading = false
            logLoadFailed("load failed! errorMsg = $error")
            notifyListenersFailed()
        }
        override fun i() {
            shown = false
            loading = false
            logLoadSuccess()
            notifyListenersLoaded()
        }
        override fun j(success: Boolean) { logShowResult(success); notifyListenersShowResult(success) }
    }
    open fun canShow(context: Context): Boolean {
        return this.isReady() && interstitialConfig?.interstitialAd != null && !shown
    }
    fun releaseAd(context: Context) {
        interstitialConfig?.listener = null
        interstitialConfig?.destroy()
        interstitialConfig = null
        loading = false
    }
}
