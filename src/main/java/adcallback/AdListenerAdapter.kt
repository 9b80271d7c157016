package adcallback

import app.ad.listeners.AdListener2

// A unit listener for the close and for the end of a load (loaded or failed), when the loading view goes.
open class AdListenerAdapter : AdListener2 {
    open fun onAdClose(closed: Boolean) {}

    open fun hideLoading() {}

    override fun onClosed(closed: Boolean) = onAdClose(closed)

    override fun onLoaded() = hideLoading()

    override fun onLoadFailed() = hideLoading()
}
