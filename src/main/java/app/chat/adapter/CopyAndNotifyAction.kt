/*
 * Renders the built text as markdown into a left chat holder's text view, then tells the adapter
 * callback the content changed.
 */
package app.chat.adapter

import android.text.SpannableStringBuilder
import androidx.recyclerview.widget.RecyclerView

class CopyAndNotifyAction(
    private val owner: RoleChatAdapter,
    private val holder: RecyclerView.ViewHolder,
    private val ssb: SpannableStringBuilder
) : () -> Unit {
    override fun invoke() {
        // Any holder other than LeftChatViewHolder makes this cast throw.
        val view = (holder as RoleChatAdapter.LeftChatViewHolder).chatText
        owner.feedbackHelper.setMarkdown(view, ssb.toString())
        val listener = owner.callback
        listener?.onContentChanged()
    }
}
