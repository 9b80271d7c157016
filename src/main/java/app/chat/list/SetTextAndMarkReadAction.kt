/*
 * Sets a row's message text, then clears the fold flag on the message at that row's position.
 */
package app.chat.list

import androidx.recyclerview.widget.RecyclerView
import app.chat.list.ChatAdapter.LeftViewHolder

class SetTextAndMarkReadAction(
    private val holder: LeftViewHolder,
    private val text: String,
    private val adapter: ChatAdapter,
) : () -> Unit {
    override fun invoke() {
        holder.messageText.setText(text)
        val pos = holder.adapterPosition
        // Skips the update when the holder is detached (NO_POSITION) or the list has shrunk below
        // its position, which avoids an out-of-range index.
        if (pos != RecyclerView.NO_POSITION && pos < adapter.messages.size) {
            adapter.messages[pos].needFold = false
        }
    }
}
