/*
 * Wraps a lambda as a LiveData observer whose equality and hash follow the lambda. Two wrappers
 * around the same handler object compare equal.
 */
package open.chat.gpt.aichat.bot.free.app.page.chat.delegate.list

import androidx.lifecycle.Observer

internal class WebAnalysisObserver(private val handler: (Any?) -> Unit) : Observer<Any?> {
    override fun onChanged(t: Any?) { handler(t) }
    override fun equals(other: Any?): Boolean {
        return other is WebAnalysisObserver && handler == other.handler
    }
    override fun hashCode(): Int = handler.hashCode()
}
