/*
 * When the chat interstitial closes, records a new last-show time in BaseAd and in preferences,
 * using the same timestamp rule as ChatFullAd.showAd.
 */
package app.ads2

import adcallback.AdListenerAdapter
import util.Logger
import android.app.Activity
import app.ad.formats.BaseAd
import prefs.PrefsStore
import util.DrawableUtils

class ChatAdCloseListener(private val activity: Activity) : AdListenerAdapter() {

    override fun onAdClose(closed: Boolean) {
        // Keeps show timestamps strictly increasing
        var newShowTime = System.currentTimeMillis()
        val lastTimestamp = DrawableUtils.lastTimestamp
        if (newShowTime > lastTimestamp) {
            DrawableUtils.lastTimestamp = newShowTime
        } else {
            // If the clock has not passed the last stamp, for example both at 1000, the new time
            // becomes 1001, so a close never repeats an earlier stamp.
            newShowTime = lastTimestamp + 1
            DrawableUtils.lastTimestamp = newShowTime
        }
        val context = activity
        BaseAd.lastShowTime = newShowTime
        PrefsStore.putLong(PrefsStore.getInstance(context), "ad_pl_lsft", newShowTime)
        Logger.logInfo("#chat_ad onAdClose")
    }
}
