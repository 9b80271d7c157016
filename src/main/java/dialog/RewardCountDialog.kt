package dialog

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import open.chat.gpt.aichat.bot.free.app.R

// Tells how many free messages a rewarded ad has just granted.
object RewardCountDialog {
    fun create(activity: Activity, count: Int): AlertDialog =
        AlertDialog.Builder(activity)
            .setMessage(activity.getString(R.string.reward_count_message, count))
            .setPositiveButton(android.R.string.ok, null)
            .create()
}
