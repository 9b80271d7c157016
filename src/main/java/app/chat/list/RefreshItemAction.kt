/*
 * Sets the holder's message to state 7, redraws the row and then reports its adapter position;
 * with no message it does nothing.
 */
package app.chat.list

class RefreshItemAction(
	val holder: ChatImageViewHolder,
	val position: Int,
	val callback: ChatAdapter.Listener?
): () -> Unit {
	override fun invoke() {
		val message = holder.message ?: return
		message.state = 7

		holder.refreshItem(
			item = message,
			position = position,
			callback = callback
		)

		holder.positionCallback?.invoke(holder.bindingAdapterPosition)
	}
}
