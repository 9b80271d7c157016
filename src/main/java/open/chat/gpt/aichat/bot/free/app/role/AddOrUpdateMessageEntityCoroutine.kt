/*
 * Optionally suspends on deferred, then stamps the message with the view model's pending item id
 * and last response time and inserts it through the message DAO.
 */
package open.chat.gpt.aichat.bot.free.app.role

import db.ChatMessage
import ye.g1_2

suspend fun addOrUpdateMessageEntityCoroutine(
    roleViewModel: RoleViewModel,
    messageEntity: ChatMessage,
    deferred: g1_2?
) {
    // Wait for the preceding work before writing.
    deferred?.v()
    // Null fields fall back to 1 and -1; the id returned by insert is written back onto the
    // entity.
    messageEntity.pendingItemId = roleViewModel.pendingItemId?.toLong() ?: 1L
    messageEntity.lastResponseTime = roleViewModel.lastResponseTime ?: -1L
    messageEntity.id = roleViewModel.appDatabase.messageDao().insert(messageEntity)
}
