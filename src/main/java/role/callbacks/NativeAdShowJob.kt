package role.callbacks

import open.chat.gpt.aichat.bot.free.app.page.role.RoleViewModel

internal class NativeAdShowJob(private val viewModel: RoleViewModel) {
    fun run() {
        viewModel.uiState.value = 6
    }
}
