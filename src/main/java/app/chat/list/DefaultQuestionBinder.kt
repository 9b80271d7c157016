/*
 * Fills a suggested-question row with the text at index num and makes a tap on the row run
 * DefaultQuestionClick for that same index.
 */
package app.chat.list

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.chat.attachment.ChatDelegate
import util.setOnClick
import open.chat.gpt.aichat.bot.free.app.R
import open.chat.gpt.aichat.bot.free.app.page.chat.ChatActivity
import open.chat.gpt.aichat.bot.free.app.page.chat.ChatViewModel

class DefaultQuestionBinder(
	val chatViewModel: ChatViewModel,
	val activity: ChatActivity,
	val callback: ChatDelegate?
) {

	fun bindQuestions(
		itemView: ConstraintLayout,
		num: Int,
		questions: ArrayList<String>
	) {
		// questions[num] throws when num is outside the list, so callers must pass a valid index.
		itemView.findViewById<AppCompatTextView>(R.id.tv_robots_pre_question).text = questions[num]
		itemView.setOnClick(DefaultQuestionClick(this, questions, num))
	}
}
