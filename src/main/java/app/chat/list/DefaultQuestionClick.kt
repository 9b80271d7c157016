/*
 * Sends the chosen default question through the optional delegate, then logs one analytics event
 * for each index from 0 to 3.
 */
package app.chat.list

import app.image.Analytics

class DefaultQuestionClick(
	val binder: DefaultQuestionBinder,
	val questions: List<String>,
	val num: Int
): () -> Unit {
	override fun invoke() {
		val activity = binder.activity
		val viewModel = binder.chatViewModel

		binder.callback?.let {
			val string = questions[num]
			// The second flag is true only for index 3: num 3 gives (true, true) and num 1 gives
			// (true, false).
			val segmentPair = Pair(true, num == 3)
			it.sendPrompt(activity, viewModel, string, segmentPair)
		}

		// This is logged even without a delegate; indices above 3 log nothing.
		if (num == 0) {
			Analytics.logEvent("document", "default_questions_click1")
		} else if (num == 1) {
			Analytics.logEvent("document", "default_questions_click2")
		} else if (num == 2) {
			Analytics.logEvent("document", "default_questions_click3")
		} else if (num == 3) {
			Analytics.logEvent("document", "default_questions_other")
		}
	}
}
