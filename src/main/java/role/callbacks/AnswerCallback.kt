/*
 * Passes a request result back to RoleViewModel for one answer message: errors pass the cause with
 * null text, and successes pass the text and then update and log the character tallies.
 */
package role.callbacks

import callback.ImageResultCallback
import util.Logger
import app.message.cache.MessageEntity
import open.chat.gpt.aichat.bot.free.app.page.role.RoleViewModel

class AnswerCallback(
    private val viewModel: RoleViewModel,
    private val message: MessageEntity
) : ImageResultCallback {

    override fun onError(msg: String, cause: Exception?) {
        RoleViewModel.onRegenerateResult(viewModel, null, cause, message)
    }

    override fun onSuccess(code: Int, text: String) {
        RoleViewModel.onRegenerateResult(viewModel, text, null, message)
        // Only successful replies add to receivedCharCount, so the combined total logged below is
        // sentCharCount plus this running sum.
        viewModel.receivedCharCount += text.length
        Logger.logValue("#chatsize sentCharCount=", viewModel.sentCharCount)
        Logger.logValue("#chatsize chatResponse=", viewModel.receivedCharCount)
        Logger.logValue("#chatsize chatTotalSize=", viewModel.sentCharCount + viewModel.receivedCharCount)
    }
}
