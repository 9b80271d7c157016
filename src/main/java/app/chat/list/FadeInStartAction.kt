/*
 * Receives the built text for a left-side message and prepares it on that row's fade-in text view
 * at the given position. It then starts the animation with two callbacks: at the start, one
 * notifies the item listener; at the end, another stores the text as markdown and notifies the
 * listener again.
 */
package app.chat.list

import android.text.SpannableStringBuilder
import androidx.recyclerview.widget.RecyclerView
import app.chat.list.ChatAdapter.LeftViewHolder
import open.chat.gpt.aichat.bot.free.app.page.chat.view.FadeInTextView

// itemCount is accepted but not used.
class FadeInStartAction(
    private val holder: RecyclerView.ViewHolder,
    private val position: Int,
    itemCount: Float,
    private val adapter: ChatAdapter,
) : (SpannableStringBuilder) -> Unit {
    override fun invoke(builder: SpannableStringBuilder) {
        // The holder must be a LeftViewHolder; any other type makes this cast throw.
        val left = holder as LeftViewHolder
        val textView = left.messageText
        textView.prepareSpannable(position, builder)
        val startAction = NotifyListenerAction(adapter)
        val endAction = SaveAndNotifyAction(adapter, holder, builder)
        textView.startWithCallbacks(startAction, endAction)
    }
}
