/*
 * When invoked, wraps the stored string in a new SpannableStringBuilder and passes it to the
 * callback.
 */
package app.chat.list

import android.text.SpannableStringBuilder

class SpanBuilderAction(
    private val callback: (SpannableStringBuilder) -> Unit,
    private val text: String,
) : () -> Unit {
    override fun invoke() {
        val builder = SpannableStringBuilder(text)
        callback.invoke(builder)
    }
}
