/*
 * Receives built text and passes it to the clipboard helper as markdown tied to the row's message
 * view.
 */
package app.chat.list

import android.text.SpannableStringBuilder
import app.chat.list.ChatAdapter.LeftViewHolder

class SaveTextCallback(private val adapter: ChatAdapter, private val holder: LeftViewHolder) : (SpannableStringBuilder) -> Unit {
    override fun invoke(builder: SpannableStringBuilder) {
        adapter.clipboardHelper.setMarkdown(holder.messageText, builder.toString())
    }
}
