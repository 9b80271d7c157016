/*
 * Prepares a left chat holder's FadeInTextView with charIndex and the built text. It then starts
 * the view with two actions: one only notifies the adapter callback, and the other sets the final
 * markdown and then notifies.
 */
package app.chat.adapter

import android.text.SpannableStringBuilder
import androidx.recyclerview.widget.RecyclerView
import open.chat.gpt.aichat.bot.free.app.page.chat.view.FadeInTextView

class FadeInTextAction(
    private val holder: RecyclerView.ViewHolder,
    private val charIndex: Int,
    unusedTextSize: Float,
    private val adapter: RoleChatAdapter
) : (SpannableStringBuilder) -> Unit {
    override fun invoke(ssb: SpannableStringBuilder) {
        val view = (holder as RoleChatAdapter.LeftChatViewHolder).chatText

        view.prepareSpannable(charIndex, ssb)

        view.startWithCallbacks(
            NotifyListenerAction(adapter),
            CopyAndNotifyAction(adapter, holder, ssb)
        )
    }
}
