/*
 * Stamps the message with the view model's pending item id and last response time, then inserts it
 * on the caller's thread without waiting on anything.
 */
package open.chat.gpt.aichat.bot.free.app.role

import db.ChatMessage

fun updateMessageEntityCoroutine(roleViewModel: RoleViewModel, messageEntity: ChatMessage) {
    messageEntity.pendingItemId = roleViewModel.pendingItemId?.toLong() ?: 1L
    messageEntity.lastResponseTime = roleViewModel.lastResponseTime ?: -1L
    // The id returned by insert replaces the entity's id.
    messageEntity.id = roleViewModel.appDatabase.messageDao().insert(messageEntity)
}
