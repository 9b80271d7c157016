/*
 * Handles a boolean outcome for a message row: success reports the answer starting at the stored
 * position, and failure shows the adapter's error state for that message.
 */
package app.chat.list

import app.message.cache.MessageEntity

class ResultCallback(
    private val position: Int,
    private val message: MessageEntity,
    private val adapter: ChatAdapter,
) : (Boolean) -> Unit {
    override fun invoke(success: Boolean) {
        val pos = position
        if (success) {
            adapter.itemListener?.onAnswerStart(pos)
        } else {
            ChatAdapter.showErrorState(pos, message, adapter)
        }
    }
}
