/*
 * Deferred form of SetTextAction. It keeps the text given at construction and assigns it to the
 * holder's view when invoked.
 */
package app.chat.adapter

import android.text.SpannableStringBuilder

class SetTextRunnable(
    private val holder: RoleChatAdapter.LeftChatViewHolder,
    private val ssb: SpannableStringBuilder
) : () -> Unit {
    override fun invoke() {
        holder.chatText.text = ssb
    }
}
