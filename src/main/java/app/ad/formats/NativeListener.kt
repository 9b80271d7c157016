package app.ad.formats

import android.view.ViewGroup
import androidx.datastore.preferences.protobuf.n_2

class NativeListener(
    val owner: NativeAd2
) : n_2() {
    override fun e() {
        owner.logClick()
        owner.notifyListenersClick()
    }

    override fun f() {
        BaseAd.logClose(owner)
        BaseAd.notifyListenersClosed(owner)
    }

    override fun g() {
        owner.logImpression()
    }

    override fun h(error: String?) {
        owner.loading = false
        owner.logLoadFailed("load failed! errorMsg = $error")
        owner.notifyListenersFailed()
    }

    override fun i() {
        owner.loading = false
        owner.logLoadSuccess()
        owner.notifyListenersLoaded()
        val act = owner.activityRef?.get() ?: return
        val container = owner.nativeContainer ?: return
        if (container.visibility != ViewGroup.VISIBLE) container.visibility = ViewGroup.VISIBLE
        (owner.nativeConfig as? app.ads.NativeAd)?.attachToContainer(act, container)
    }

    override fun j(success: Boolean) {
        owner.logShowResult(success)
        owner.notifyListenersShowResult(success)
    }
}
