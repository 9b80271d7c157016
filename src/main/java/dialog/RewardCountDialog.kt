package dialog

import android.app.Activity
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import base.BaseDialog
import open.chat.gpt.aichat.bot.free.app.R
import util.setOnClick

// Tells the user how many free messages a rewarded ad has just granted.
class RewardCountDialog(activity: Activity, private val count: Int) : BaseDialog(activity) {

    companion object {
        fun create(activity: Activity, count: Int): RewardCountDialog = RewardCountDialog(activity, count)
    }

    override fun getLayoutId(): Int = R.layout.dialog_reward_count

    override fun bindViews() {
        findViewById<AppCompatTextView>(R.id.tv_reward_count).text =
            context.getString(R.string.reward_count_message, count)
        findViewById<View>(R.id.tv_reward_ok).setOnClick { dismiss() }
    }
}
