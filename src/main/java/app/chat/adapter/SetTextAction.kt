/*
 * Assigns the given builder directly as a left chat holder's text, with no markdown rendering or
 * fade, unlike FadeInTextAction.
 */
package app.chat.adapter

import android.text.SpannableStringBuilder

class SetTextAction(private val holder: RoleChatAdapter.LeftChatViewHolder) : (SpannableStringBuilder) -> Unit {
    override fun invoke(ssb: SpannableStringBuilder) {
        holder.chatText.text = ssb
    }
}
