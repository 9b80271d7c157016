/*
 * Saves one message entity once an optional job has finished. It links the entity to the view
 * model's current pending message and fills in a missing chat type from the chat client's delegate
 * type. It then inserts the entity and makes it the new pending entity.
 */
package open.chat.gpt.aichat.bot.free.app.page.chat

import kotlinx.coroutines.Job
import app.message.cache.MessageEntity
import app.message.cache.MessageTypeRegistry

class AddOrUpdateMessageCoroutine(
    private val job: Job?,
    private val viewModel: ChatViewModel,
    private val entity: MessageEntity
) {

    suspend fun invokeSuspend() {
        // Joining first means pendingEntity is read only after the job completes. A null job skips
        // the wait.
        job?.join()
        viewModel.pendingEntity?.let { pendingEntity ->
            entity.linkedMessageId = pendingEntity.messageId
        }

        viewModel.pendingEntity?.let { pendingEntity ->
            entity.linkedMessageId = pendingEntity.messageId
        }
        // A chat type of 0 counts as unset. It stays 0 if there is no delegate data or the
        // registry has no entry for the type's class.
        if(entity.chatType == 0L) {
            entity.chatType = viewModel.chatClient?.delegateData?.let {
                MessageTypeRegistry.typeIdByClass[it.type::class]
            } ?: 0L
        }
        // The returned row id is stored on the entity, so the next message saved here links to it
        // through pendingEntity.
        val id = viewModel.appDatabase.messageDao().insert(entity)
        entity.messageId = id
        viewModel.pendingEntity = entity
    }
}
