package role.callbacks

import open.chat.gpt.aichat.bot.free.app.page.role.RoleViewModel

// the answer uses up a free message; the ad callback's 6 then shows it (AdLoadFinishedCallback)
internal class WhenGetAnswerJob(private val viewModel: RoleViewModel) {
    fun run() {
        viewModel.refreshFreeCount()
    }
}
