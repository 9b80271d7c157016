/*
 * Callback for NativeAd2 that mirrors each ad event onto its owner. It logs the event, clears
 * owner.loading on either load result, and notifies the owner's listeners.
 */
package app.ad.formats

import android.view.ViewGroup
import androidx.datastore.preferences.protobuf.AdCallback

class NativeListener(
    val owner: NativeAd2
) : AdCallback() {
    override fun onAdClicked() {
        owner.logClick()
        owner.notifyListenersClick()
    }

    override fun onAdClosed() {
        BaseAd.logClose(owner)
        BaseAd.notifyListenersClosed(owner)
    }

    override fun onAdImpression() {
        owner.logImpression()
    }

    override fun onAdLoadFailed(error: String?) {
        owner.loading = false
        owner.logLoadFailed("load failed! errorMsg = $error")
        owner.notifyListenersFailed()
    }

    override fun onAdLoaded() {
        owner.loading = false
        owner.logLoadSuccess()
        owner.notifyListenersLoaded()
        // Display needs a still-live activity and a set nativeContainer; otherwise the load is
        // reported but nothing is shown.
        val act = owner.activityRef?.get() ?: return
        val container = owner.nativeContainer ?: return
        if (container.visibility != ViewGroup.VISIBLE) container.visibility = ViewGroup.VISIBLE
        (owner.nativeConfig as? app.ads.NativeAd)?.attachToContainer(act, container)
    }

    override fun onAdShowResult(success: Boolean) {
        owner.logShowResult(success)
        owner.notifyListenersShowResult(success)
    }
}
