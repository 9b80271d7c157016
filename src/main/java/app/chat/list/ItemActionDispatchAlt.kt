/*
 * Same routing as ItemActionDispatch: state 6 calls onLinkClick, state 8 calls onRetry with the
 * stored position.
 */
package app.chat.list

import app.message.cache.MessageEntity

class ItemActionDispatchAlt(
    private val position: Int,
    private val message: MessageEntity,
    private val adapter: ChatAdapter,
) : () -> Unit {
    override fun invoke() {
        // Dispatch by message state code.
        when (message.state) {
            6 -> adapter.itemListener?.onLinkClick()
            // Other states, such as 7, fall through with no action.
            8 -> adapter.itemListener?.onRetry(position)
        }
    }
}
