/*
 * Receives the reward view. When it is visible, the handler logs a reward show event; otherwise it
 * asks the activity to update its bottom layout.
 */
package role.callbacks

import android.view.View
import open.chat.gpt.aichat.bot.free.app.page.role.RoleActivity
import app.image.Analytics
import util.Logger

class RewardViewHandler(private val activity: RoleActivity) : (View) -> Unit {
    override fun invoke(it: View) {
        if (it.visibility == View.VISIBLE) {
            val message = "Reword" to "reword1_show"
            Logger.i("AnalyticsHelper_rewardEvent ${message.first}:${message.second}")
            Analytics.logEvent(message.first, message.second)
        } else {
            activity.updateBottomLayout()
        }
    }
}
