/*
 * Deferred action that puts the given spannable text into a left row's message view.
 */
package app.chat.list

import android.text.SpannableStringBuilder
import app.chat.list.ChatAdapter.LeftViewHolder

class SetTextRunnable(private val holder: LeftViewHolder, private val text: SpannableStringBuilder) : () -> Unit {

    override fun invoke() {
        holder.messageText.setText(text)
    }

}
