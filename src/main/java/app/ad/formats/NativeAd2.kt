/*
 * Native ad wrapper. loadAd guards against duplicate work, lazily creates a NativeConfig wired to
 * a NativeListener, and builds a Google Mobile Ads AdLoader for it. NativeListener receives the
 * results and, on success, attaches the ad to nativeContainer. canShow means the wrapper is ready
 * and an ad is present.
 */
package app.ad.formats

import android.content.Context
import android.view.ViewGroup
import app.ads.NativeLoadCallback
import app.adsetup.AdSetup
import base.BaseActivity
import app.image.Analytics
import com.google.android.gms.ads.AdLoader
import java.lang.ref.WeakReference

abstract class NativeAd2(context: Context, val layoutId: Int) : BaseAd(context) {
    val displayCount: Int? = null
    val listener = NativeListener(this@NativeAd2)
    var nativeContainer: ViewGroup? = null
    var nativeConfig: NativeConfig? = null
    var loading: Boolean = false

    fun canShow(context: Context): Boolean =
        isReady() && nativeConfig?.nativeAd != null

    /**
     * The guards run in this order: not ready, already loaded, loading here, then the config's own
     * loading flag or held ad, then the click limit. At the click limit a failure is reported
     * through the config instead of loading.
     */
    fun loadAd(activity: BaseActivity) {
        if (!isReady()) return
        activityRef = WeakReference(activity)
        if (canShow(activity)) {
            logLoadedState()
            return
        }
        if (loading) {
            logLoadingState()
            return
        }
        logStartLoad()
        notifyListenersImpression()
        if (!this.isReady()) return
        loading = true
        if (nativeConfig == null) {
            nativeConfig = NativeConfig(getAdUnitId(activity), layoutId).apply {
                this.listener = this@NativeAd2.listener
                this@NativeAd2.displayCount?.let { displayCount = it }
            }
        }
        val config = nativeConfig ?: return
        val tag = config.tag
        AdSetup.prepare(activity)
        if (config.loading || config.nativeAd != null) return
        val applicationContext = activity.applicationContext
        if (config.isClickLimited(applicationContext)) {
            config.onLoadFailed(applicationContext)
            return
        }
        try {
            // config.loading becomes true only if building and configuring do not throw. On an
            // exception, the failure goes to the config's listener tagged with config.tag and is
            // logged to Analytics.
            val builder = AdLoader.Builder(applicationContext, config.adUnitId)
            builder.withAdListener(NativeLoadCallback(config, activity.applicationContext))
            config.configureBuilder(activity, builder)
            Analytics.logEvent(applicationContext, "$tag load")
            config.loading = true
        } catch (e: Exception) {
            e.printStackTrace()
            config.loading = false
            config.listener?.onAdLoadFailed("$tag:${e.message}")
            Analytics.logException(applicationContext, e)
        }
    }
}
