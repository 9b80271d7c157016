/*
 * Adapts a plain (Int) -> Unit function into a LiveData Observer. Equality and hashCode follow the
 * wrapped function, so two wrappers around the same function count as the same observer.
 */
package open.chat.gpt.aichat.bot.free.app.page.splash

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

class FunctionObserver(private val handler: (Int) -> kotlin.Unit) : Observer<Int>, FunctionAdapter {
    override fun getFunctionDelegate(): Function<*> {
        return this.handler
    }

    override fun onChanged(value: Int) {
        handler(value)
    }

    override fun equals(other: Any?): Boolean {
        return other is Observer<*> && other is FunctionAdapter && this.handler == other.functionDelegate
    }

    override fun hashCode(): Int {
        return this.handler.hashCode()
    }
}
