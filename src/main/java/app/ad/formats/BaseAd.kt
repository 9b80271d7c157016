/*
 * Shared base for the ad formats. It keeps a weak reference to the current activity, a listener
 * list that the notify methods fan each event out to, and log helpers tagged with the subclass's
 * getAdName(). The companion holds process-wide throttle state: the last show time, loaded lazily
 * from preferences, and a minimum interval that isWithinInterval checks against a clock that never
 * runs backwards.
 */
package app.ad.formats

import android.app.Activity
import android.content.Context
import app.ad.listeners.AdListener2
import util.Logger
import prefs.PrefsStore
import util.DrawableUtils
import java.lang.ref.WeakReference
import kotlin.math.abs

abstract class BaseAd(context: Context) {
    /**
     * Held weakly so a held ad does not keep a finished activity alive; callbacks skip
     * activity-bound work once it is cleared.
     */
    var activityRef: WeakReference<Activity>? = null
    /**
     * Copy-on-write, so a listener may add or remove itself during a notify loop without a
     * ConcurrentModificationException.
     */
    val listeners: MutableList<AdListener2> = java.util.concurrent.CopyOnWriteArrayList()
    open fun addListener(l: AdListener2?) {
        if (l == null) return
        if (!listeners.contains(l)) listeners.add(l)
    }
    fun removeListener(l: AdListener2?) { listeners.remove(l) }
    fun clearListeners() { listeners.clear() }
    fun notifyListenersLoaded() { listeners.forEach { it.onLoaded() } }
    fun notifyListenersFailed() { listeners.forEach { it.onLoadFailed() } }
    fun notifyListenersClick() { listeners.forEach { it.onClick() } }
    /**
     * Dispatches onLoadStart to each listener; NativeAd2.loadAd calls it as a load begins.
     */
    fun notifyListenersImpression() { listeners.forEach { it.onLoadStart() } }
    fun notifyListenersShowResult(success: Boolean) { listeners.forEach { it.onShowResult(success) } }
    abstract fun isReady(): Boolean
    abstract fun getAdUnitId(context: Context): String
    abstract fun getAdName(): String

    fun logLoadedState() { Logger.log("AdLog ${getAdName()} load state: loaded!") }
    fun logLoadingState() { Logger.log("AdLog ${getAdName()} load state: loading!") }
    fun logStartLoad() { Logger.log("AdLog ${getAdName()} start load!") }
    fun logImpression() { Logger.log("AdLog ${getAdName()} Impression!") }
    fun logLoadSuccess() { Logger.log("AdLog ${getAdName()} load success!") }
    fun logLoadFailed(msg: String) { Logger.log("AdLog ${getAdName()} load failed! $msg") }
    fun logShowedNoAd() { Logger.log("AdLog ${getAdName()} ad showed but no ad!") }
    fun logClick() { Logger.log("AdLog ${getAdName()} ad click!") }
    fun logDestroy() { Logger.log("AdLog ${getAdName()} destroy!") }
    fun logShowResult(success: Boolean) { Logger.log("AdLog ${getAdName()} ad showed ${if (success) "success" else "failed"}!") }
    fun logRewardResult(success: Boolean) { Logger.log("AdLog ${getAdName()} reward ${if (success) "success" else "failed"}") }

    companion object Throttle {
        @JvmField
        var lastShowTime: Long? = null
        @JvmField
        var minIntervalMs = 0L

        @JvmStatic
        fun logClose(ad: BaseAd) { Logger.log("AdLog ${ad.getAdName()} ad close!") }
        @JvmStatic
        fun notifyListenersClosed(ad: BaseAd) { ad.listeners.forEach { it.onClosed(true) } }

        fun isWithinInterval(context: Context): Boolean {
            var now = System.currentTimeMillis()
            // The shared clock only moves forward, by one millisecond if the system time did not
            if (now > DrawableUtils.lastTimestamp) {
                DrawableUtils.lastTimestamp = now
            } else {
                now = DrawableUtils.lastTimestamp + 1
                DrawableUtils.lastTimestamp = now
            }
            // Read from preferences under "ad_pl_lsft" only while the cached value is null; after
            // that the cached value is used.
            if (lastShowTime == null) lastShowTime = PrefsStore.PrefsStoreHolder.getInstance(context).getLong(0L, "ad_pl_lsft")
            // Example: now 10_000, lastShowTime 4_000 and minIntervalMs 5_000 give 6_000 < 5_000,
            // which is false. Because of abs, a stored time ahead of now also counts.
            return abs(now - lastShowTime!!) < minIntervalMs
        }
    }
}
