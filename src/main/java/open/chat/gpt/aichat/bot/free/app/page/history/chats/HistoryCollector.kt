/*
 * Turns each database emission of messages into display rows that pair an answer with its question
 * and publishes them on the view model's items. For each non-null message it either uses the
 * localized greeting as the question or looks up the question row by id through the message DAO.
 * Messages whose question no longer exists are dropped. The whole list is rebuilt on every
 * emission.
 */
package open.chat.gpt.aichat.bot.free.app.page.history.chats

import app.message.cache.MessageEntity
import kotlinx.coroutines.flow.FlowCollector
import open.chat.gpt.aichat.bot.free.app.R
import zf.ChatItem

class HistoryCollector(val viewModel: ChatsHistoryViewModel) : FlowCollector<List<MessageEntity?>> {

    override suspend fun emit(value: List<MessageEntity?>) {
        val items = ArrayList<ChatItem>()
        // Null entries are skipped. Types are reduced to their last decimal digit, so a type of 23
        // is stored as 3.
        for (message in value) {
            if (message != null) {
                // A message without a question is shown as the answer to the default greeting
                if (message.linkedMessageId == 0L) {
                    val greeting = viewModel.application.getString(R.string.chatgpt_sug_hi)
                    items.add(
                        ChatItem(
                            message.id, message.chatBeginTimestamp, greeting, 3, 5,
                            message.text, message.type % 10, message.state, message.timestamp
                        )
                    )
                    continue
                }
                // One lookup per answer. If the question row no longer exists, this answer
                // produces no row.
                val question = viewModel.database.messageDao().getById(message.linkedMessageId)
                if (question != null) {
                    items.add(
                        ChatItem(
                            message.id, message.chatBeginTimestamp, question.text, question.type % 10, question.state,
                            message.text, message.type % 10, message.state, message.timestamp
                        )
                    )
                }
            }
        }
        // Replaces the previous list with a fresh one, so an emission of only nulls publishes an
        // empty list.
        viewModel.items.value = items
    }
}
