package role.callbacks

import callback.ImageResultCallback
import app.helper.DaggerProviderHelper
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
        DaggerProviderHelper.logValue("#chatsize chatSendSize=", viewModel.chatSendSize)
        DaggerProviderHelper.logValue("#chatsize chatResponse=", viewModel.chatResponseSize)
        DaggerProviderHelper.logValue("#chatsize chatTotalSize=", viewModel.chatSendSize + viewModel.chatResponseSize)
    }
}
