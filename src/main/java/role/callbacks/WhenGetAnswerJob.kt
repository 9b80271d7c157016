package role.callbacks

import open.chat.gpt.aichat.bot.free.app.page.role.RoleViewModel

internal class WhenGetAnswerJob(private val viewModel: RoleViewModel) {
    fun run() {
        viewModel.refreshFreeCount()
        viewModel.progressState.value = 6
    }
}
