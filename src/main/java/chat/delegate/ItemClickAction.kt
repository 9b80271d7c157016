/*
 * Forwards a row click to the adapter's optional listener, reading the holder's position at click
 * time.
 */
package chat.delegate

class ItemClickAction(
    val adapter: DocumentToolsDelegateImpl.DocumentAdapter,
    val holder: DocumentToolsDelegateImpl.DocumentAdapter.DocumentViewHolder
) : () -> Unit {

    override fun invoke() {
        adapter.onItemClick?.invoke(
            holder.bindingAdapterPosition
        )
    }
}
