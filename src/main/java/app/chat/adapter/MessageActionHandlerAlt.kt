/*
 * Same state dispatch as MessageActionHandler: 6 reconnects and 8 retries this position. Any other
 * state does nothing.
 */
package app.chat.adapter

import app.message.cache.MessageEntity

class MessageActionHandlerAlt(
    private val position: Int,
    private val data: MessageEntity,
    private val owner: RoleChatAdapter
) : () -> Unit {

    override fun invoke() {
        when (data.state) {
            6 -> owner.actionListener?.onReconnect()
            8 -> owner.actionListener?.onRetry(position)
        }
    }
}
