/*
 * Handles the end of a native ad load for a role chat answer by clearing the loading flag, marking
 * the answer for folding on success and setting the progress state to 6.
 */
package role.callbacks

import androidx.lifecycle.viewModelScope
import open.chat.gpt.aichat.bot.free.app.page.role.RoleViewModel
import app.message.cache.MessageEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class AdLoadFinishedCallback(
    private val viewModel: RoleViewModel,
    private val answerMessage: MessageEntity,
) : (Boolean) -> Unit {
    override fun invoke(success: Boolean) {
        viewModel.isLoadingAd = false //reset flag
        if (success) {
            answerMessage.needFold = true //set flag, native ad loaded
        }
        // The progress update is posted to the main dispatcher, so it runs after invoke returns,
        // even when invoke is called on the main thread.
        viewModel.viewModelScope.launch(Dispatchers.Main) {
            viewModel.progressState.value = 6
        }
    }
}
