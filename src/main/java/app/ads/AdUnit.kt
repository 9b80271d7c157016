package app.ads

import android.content.Context
import androidx.datastore.preferences.protobuf.AdCallback
import com.google.android.gms.ads.appopen.AppOpenAd

// One app-open unit over the SDK's AppOpenAd: the ad it holds and its loading and showing state.
abstract class AdUnit : AdBase() {
    open val name: String = ""

    @JvmField
    var appOpenAd: AppOpenAd? = null
    var isLoading: Boolean = false
    var isShowing: Boolean = false

    // The owner's callback (the app-open screen's)
    var adCallback: AdCallback?
        get() = listener
        set(value) { listener = value }

    val isAdReady: Boolean get() = appOpenAd != null

    override fun getAdKey(): String = "OpenAd"

    // The daily ad-click limit reached
    fun isTimeLimited(context: Context): Boolean = isClickLimited(context)

    fun clearAd(context: Context) {
        appOpenAd = null
        isLoading = false
        onLoadFailed(context)
    }

    fun resetAd(context: Context) {
        appOpenAd?.fullScreenContentCallback = null
        appOpenAd = null
        isShowing = false
    }
}
