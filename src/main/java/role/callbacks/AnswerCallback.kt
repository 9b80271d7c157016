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
        viewModel.handleAnswer(null, cause, message)
    }

    override fun onSuccess(code: Int, text: String) {
        viewModel.handleAnswer(text, null, message)
        viewModel.chatResponseSize += text.length
        Logger.logValue("#chatsize chatSendSize=", viewModel.chatSendSize)
        Logger.logValue("#chatsize chatResponse=", viewModel.chatResponseSize)
        Logger.logValue("#chatsize chatTotalSize=", viewModel.chatSendSize + viewModel.chatResponseSize)
    }
}
