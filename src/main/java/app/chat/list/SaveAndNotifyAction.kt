/*
 * End-of-animation action that stores the finished text as markdown on the left row's message
 * view, then notifies the item listener of changed content.
 */
package app.chat.list

import android.text.SpannableStringBuilder
import androidx.recyclerview.widget.RecyclerView
import app.chat.list.ChatAdapter.LeftViewHolder

class SaveAndNotifyAction(private val adapter: ChatAdapter, private val holder: RecyclerView.ViewHolder, private val text: SpannableStringBuilder) : () -> Unit {
    override fun invoke() {
        // Requires a LeftViewHolder; another holder type fails this cast.
        adapter.clipboardHelper.setMarkdown((holder as LeftViewHolder).messageText, text.toString())
        adapter.itemListener?.onContentChanged()
    }
}
