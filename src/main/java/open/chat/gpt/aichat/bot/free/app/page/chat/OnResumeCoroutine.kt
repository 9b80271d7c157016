/*
 * On resume, starts a new session stamped with the current time and resets the chat list to one
 * suggestion entity. It then starts the chat strategy and binds it to the view model.
 */
package open.chat.gpt.aichat.bot.free.app.page.chat

class OnResumeCoroutine(
    private val activity: ChatActivity
) {

    fun invokeSuspend() {
        activity.viewModel.sessionId = System.currentTimeMillis()

        val suggestionEntity = activity.viewModel.createSuggestionEntity(activity)

        activity.viewModel.chatList.setValue(
            arrayListOf(
                suggestionEntity
            )
        )

        activity.chatStrategy?.onStart()

        // Both strategy calls are skipped when chatStrategy is null.
        activity.chatStrategy?.bindViewModel(activity, activity.viewModel)
    }
}
