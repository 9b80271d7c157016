/*
 * Tells the adapter's item listener its content changed, if a listener is set.
 */
package app.chat.list

class NotifyListenerAction(private val adapter: ChatAdapter) : () -> Unit {
    override fun invoke() {
        adapter.itemListener?.onContentChanged()
    }
}
