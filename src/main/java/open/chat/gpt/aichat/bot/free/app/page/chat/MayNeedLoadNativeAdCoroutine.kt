package open.chat.gpt.aichat.bot.free.app.page.chat

import androidx.lifecycle.viewModelScope
import app.chat.handlers.WaitNativeAdTimeOutJob
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import open.chat.gpt.aichat.bot.free.app.debug.PrefsCache

class MayNeedLoadNativeAdCoroutine(
    private val viewModel: ChatViewModel
) {

    /**
     * Marks the request as started, waits for the native ad in the background and emits an empty state.
     */
    fun invokeSuspend() {
        viewModel.isRequesting = true
        PrefsCache.getInstance(viewModel.application)

        viewModel.viewModelScope.launch(Dispatchers.IO) {
            WaitNativeAdTimeOutJob(6000L, viewModel).run()
        }

        viewModel.scrollEvents.setValue(ChatViewModel.UiState.Empty)
    }
}
