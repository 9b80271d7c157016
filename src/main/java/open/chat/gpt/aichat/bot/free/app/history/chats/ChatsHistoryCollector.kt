/*
 * Turns each list of chat messages emitted by a flow into a list of history items, one per
 * message, each paired with a title. A message whose roleMessageId is 0 gets a resource string as
 * its title and the fixed numbers 3 and 5. Any other message looks up its referenced message in
 * the database and takes that message's content, iconCode and state. The finished list is passed
 * to the view model's chatHistory through i.
 */
package open.chat.gpt.aichat.bot.free.app.history.chats

import entity.ChatMessage
import kotlinx.coroutines.flow.FlowCollector
import model.ChatHistoryItem
import np.NPFog

internal class ChatsHistoryCollector(private val viewModel: ChatsHistoryViewModel) : FlowCollector<List<ChatMessage>> {
    override suspend fun emit(value: List<ChatMessage>) {
        with(ArrayList<ChatHistoryItem>()) {
            // Null entries in the emitted list are skipped by the let below.
            value.forEach { msg ->
                msg?.let { msg ->
                    // Messages without a role reference (0) use the default title from resources
                    if (msg.roleMessageId == 0L) {
                        // iconCode % 10 keeps the last decimal digit, so 47 becomes 7.
                        add(
                            ChatHistoryItem(
                                msg.chatId,
                                msg.time,
                                viewModel.application.getString(NPFog.d(2096939291)),
                                3,
                                5,
                                msg.content,
                                msg.iconCode % 10, msg.state
                            )
                        )
                    } else {
                        // If this lookup finds no message, the chat gets no history item.
                        viewModel.database.messageDao().getMessage(msg.roleMessageId)?.let { robot ->
                            add(
                                ChatHistoryItem(
                                    msg.chatId, msg.time, robot.content,
                                    robot.iconCode % 10, robot.state,
                                    msg.content, msg.iconCode % 10, msg.state
                                )
                            )
                        }
                    }
                }
            }
            // This runs once per emission, after every message is handled, so the whole list is
            // passed on in one call.
            viewModel.chatHistory.i(this)
        }
    }
}
