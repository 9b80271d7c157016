/*
 * Logs a reward analytics event when called with a view that is currently visible; views that are
 * invisible or gone log nothing.
 */
package open.chat.gpt.aichat.bot.free.app.chat

import util.LogUtil
import android.view.View
import analytics.AnalyticsHelper

object RewardViewHandler : (View) -> Unit {
    override fun invoke(view: View) {
        if (view.visibility == View.VISIBLE) {
            val originalRewardName = LogUtil.decode("QmUQbwpkeV8JaBd3", "HFac8t3U")
            LogUtil.log("AnalyticsHelper_rewardEvent Reword:$originalRewardName")
            AnalyticsHelper.logEvent("Reword", originalRewardName)
        }
    }
}
