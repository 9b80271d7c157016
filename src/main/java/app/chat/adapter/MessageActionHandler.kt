/*
 * Maps a message's state to a listener call. State 6 requests a reconnect, and state 8 retries
 * this position. Other states, or a null listener, do nothing.
 */
package app.chat.adapter

import app.message.cache.MessageEntity

class MessageActionHandler(
    private val position: Int,
    private val data: MessageEntity,
    private val owner: RoleChatAdapter
) : () -> Unit {

    override fun invoke() {
        val entity = data
        val adapter = owner
        val pos = position
        when (entity.state) {
            6 -> {
                val l = adapter.actionListener
                l?.onReconnect()
            }
            8 -> {
                val l = adapter.actionListener
                l?.onRetry(pos)
            }
        }
    }
}
