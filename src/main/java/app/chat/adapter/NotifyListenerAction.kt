/*
 * Notifies the adapter's callback of a content change. It does nothing when the callback is null.
 */
package app.chat.adapter

class NotifyListenerAction(private val owner: RoleChatAdapter) : () -> Unit {
    override fun invoke() {
        val listener = owner.callback
        listener?.onContentChanged()
    }
}
