/*
 * Shows the reward-count dialog for a positive count, first dismissing the activity's current
 * dialog if it is showing. Zero or negative counts do nothing.
 */
package app.chat.unlock

import dialog.RewardCountDialog
import open.chat.gpt.aichat.bot.free.app.page.chat.suggestion.SuggestionActivity

class SuggestionCountAction(private val activity: SuggestionActivity) : (Int) -> Unit {
    override fun invoke(p1: Int) {
        if (p1 > 0) {
            if (activity.dialog?.isShowing == true) {
                activity.dialog?.dismiss()
            }
            RewardCountDialog.create(activity, p1).show()
        }
    }
}
