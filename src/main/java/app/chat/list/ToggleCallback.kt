/*
 * Handles a boolean outcome for a message row: success reports the answer start only when the
 * message is in state 7, and failure shows the error state.
 */
package app.chat.list

import app.message.cache.MessageEntity

class ToggleCallback(
    private val position: Int,
    private val message: MessageEntity,
    private val adapter: ChatAdapter,
) : (Boolean) -> Unit {
    override fun invoke(success: Boolean) {
        val msg = message
        val pos = position
        if (success) {
            if (msg.state == 7) {
                adapter.itemListener?.onAnswerStart(pos)
            }
        } else {
            ChatAdapter.showErrorState(pos, msg, adapter)
        }
        // The ad visibility listener receives the result in both cases.
        adapter.scrollListener?.onAdVisibilityChanged(success)
    }
}
