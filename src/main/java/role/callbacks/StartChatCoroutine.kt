/*
 * Loads the messages for the given ids, using an empty MessageEntity for any id not found. It
 * takes the conversation id from the first message's begin time and publishes the list and its
 * size on the main thread.
 */
package role.callbacks

import app.message.cache.MessageEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import open.chat.gpt.aichat.bot.free.app.page.role.RoleViewModel

suspend fun startChatCoroutine(ids: List<Long>, viewModel: RoleViewModel) {
    val messages: ArrayList<MessageEntity> = ArrayList()
    ids.forEach { messageId ->
        messages.add(viewModel.appDatabase.messageDao().loadMessageById(messageId) ?: MessageEntity())
    }
    // With at most one id, a placeholder message at the chat start time is appended
    if (ids.size <= 1) {
        val startTime = viewModel.conversationId
        messages.add(MessageEntity(4, "", startTime, 5, startTime))
    }
    // With no ids, messages[0] is the placeholder built from the old conversationId, and a null
    // begin time falls back to now.
    val focusTimestamp = messages[0].chatBeginTimestamp ?: System.currentTimeMillis()
    viewModel.conversationId = focusTimestamp
    withContext(Dispatchers.Main) {
        viewModel.chatList.value = messages
        viewModel.chatListSize.value = messages.size
    }
}
