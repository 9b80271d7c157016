/*
 * Observer forwarding each changed value to a wrapped function. Equality and hash come from that
 * function, so any observer adapter wrapping an equal function counts as equal.
 */
package open.chat.gpt.aichat.bot.free.app.history

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

class FunctionObserver(private val block: (Any?) -> Unit) : Observer<Any?>, FunctionAdapter {
    override val functionDelegate: (Any?) -> Unit
        get() = block

    override fun onChanged(value: Any?) {
        block.invoke(value)
    }

    override fun equals(other: Any?): Boolean {
        return if (other is Observer<*> && other is FunctionAdapter) {
            block == other.functionDelegate
        } else false
    }

    override fun hashCode(): Int {
        return block.hashCode()
    }
}
