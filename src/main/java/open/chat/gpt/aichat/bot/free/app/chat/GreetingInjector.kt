/*
 * Builds a greeting chat message timed to the moment of the call and hands it, as a one-element
 * list, to the activity's view model messages.
 */
package open.chat.gpt.aichat.bot.free.app.chat

import extensions.ViewExtensions
import kotlinx.coroutines.CoroutineScope
import model.ChatMessage
import np.NPFog

class GreetingInjector(private val activity: ChatActivity) : suspend (CoroutineScope) -> Unit {

    /**
     * greetingTime is set before the message is built, so both time fields of the message equal
     * the stored greeting time.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        // 获取应用上下文
        val applicationContext = activity.applicationContext

        // 初始化变量
        activity.viewModel.greetingTime = System.currentTimeMillis()

        // 获取问候消息
        val greetingMessage = applicationContext.getString(NPFog.d(2096939291))

        // 获取当前时间
        val currentTime = activity.viewModel.greetingTime

        // 创建 ChatMessage 对象
        val chatMessage = ChatMessage(3, greetingMessage, currentTime, 0, currentTime, 32689)

        // 更新livedata
        activity.viewModel.messages.i(ViewExtensions.toList(arrayOf(chatMessage)))
    }
}
