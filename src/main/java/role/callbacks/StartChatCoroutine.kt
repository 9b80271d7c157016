package role.callbacks

import app.message.cache.MessageEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import open.chat.gpt.aichat.bot.free.app.page.role.RoleViewModel

suspend fun startChatCoroutine(ids: List<Long>, viewModel: RoleViewModel) {
    val messages: MutableList<MessageEntity?> = mutableListOf()
    ids.forEach { messageId ->
        messages.add(viewModel.db.messageDao().loadMessageById(messageId) ?: MessageEntity())
    }
    // With at most one id, a placeholder message at the chat start time is appended
    if (ids.size <= 1) {
        val startTime = viewModel.chatStartTime
        messages.add(MessageEntity(4, null, startTime, 5, startTime))
    }
    val focusTimestamp = messages[0]?.chatBeginTimestamp ?: System.currentTimeMillis()
    viewModel.chatStartTime = focusTimestamp
    withContext(Dispatchers.Main) {
        viewModel.messageList.i(messages.toMutableList())
        viewModel.messageCount.i(messages.size)
    }
}
