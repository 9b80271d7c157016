/*
 * Click action for a preset question. When the view model allows sending, it sends the question
 * text read from the anchor view and hides the hint; otherwise it opens the unlock page.
 */
package app.chat.list

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import open.chat.gpt.aichat.bot.free.app.R

class RobotQuestionAction(private val adapter: ChatAdapter, private val anchorView: View, private val hintView: View, private val position: Int) : () -> Unit {
    override fun invoke() {
        if (adapter.viewModel.canSendMessage()) {
            val question = anchorView.findViewById<AppCompatTextView>(R.id.tv_robots_pre_question).text.toString()
            adapter.viewModel.sendText(question, emptyList())
            hintView.visibility = View.GONE
        } else {
            adapter.activity.showUnlockPage()
        }
        // The preset-question click is reported in both branches.
        adapter.presetQuestions?.onItemClick(adapter.activity, position)
    }
}
