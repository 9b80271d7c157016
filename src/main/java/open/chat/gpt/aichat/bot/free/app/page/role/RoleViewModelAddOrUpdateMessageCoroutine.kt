package open.chat.gpt.aichat.bot.free.app.page.role

import app.message.cache.MessageEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

class RoleViewModelAddOrUpdateMessageCoroutine(
    private val job: Job?,
    private val message: MessageEntity,
    private val model: RoleViewModel):
 suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // wait for a pending job before saving, if there is one
        job?.join()
        // chat type defaults to 1 and page id to -1 when unset
        message.chatType = (model.chatType ?: 1).toLong()
        message.rolePageId = model.rolePageId ?: -1L
        message.id = model.appDatabase.messageDao().insertOrUpdate(message)
    }
}
