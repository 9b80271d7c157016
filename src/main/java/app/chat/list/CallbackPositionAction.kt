/*
 * Reports the ViewHolder's current adapter position to removeListener; nothing happens when no
 * listener is set.
 */
package app.chat.list

class CallbackPositionAction(
	val holder: ImageListAdapter,
	val callback: ImageListAdapter.ViewHolder
): () -> Unit {
	override fun invoke() {
		val onItemClick = holder.removeListener ?: return
		onItemClick.invoke(callback.bindingAdapterPosition)
	}
}
