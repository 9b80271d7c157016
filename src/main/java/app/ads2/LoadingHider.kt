package app.ads2

import adcallback.AdListenerAdapter
import app.image.Analytics
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

class LoadingHider(private val banner: HomeBannerAd, layout: LinearLayout) : AdListenerAdapter() {
    private val container: ViewGroup

    init {
        container = layout
    }

    override fun hideLoading() {
        val container: ViewGroup = this.container
        val banner: HomeBannerAd = this.banner
        try {
            banner.loadingAnimation?.c()
            container.removeView(banner.loadingView)
            banner.loadingView?.visibility = View.GONE
            banner.loadingView = null
        } catch (e: Exception) {
            Analytics.logError("hideLoading error: ${e.message}", e)
        }
    }
}
