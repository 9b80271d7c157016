/*
 * Wraps a text callback. After the callback runs, the three-line preview is cleared and the
 * message view gets an end callback that sets the same text.
 */
package app.chat.list

import android.text.SpannableStringBuilder
import app.chat.list.ChatAdapter.LeftViewHolder

class TypewriterCallback(
    private val callback: (SpannableStringBuilder) -> Unit,
    private val holder: LeftViewHolder,
) : (SpannableStringBuilder) -> Unit {
    override fun invoke(builder: SpannableStringBuilder) {
        callback.invoke(builder)
        holder.messageTextThreeLine.setText("")
        val setTextAction = SetTextRunnable(holder, builder)
        holder.messageText.endCallback = setTextAction
    }
}
