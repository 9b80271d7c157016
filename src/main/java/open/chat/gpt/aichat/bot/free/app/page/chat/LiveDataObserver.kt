/*
 * Wraps a Kotlin function as a LiveData Observer and passes each changed value to it.
 */
package open.chat.gpt.aichat.bot.free.app.page.chat

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

class LiveDataObserver(val function: (Any?) -> Any?) : Observer<Any?>, FunctionAdapter {
    override fun getFunctionDelegate(): Function<*> = function

    override fun onChanged(t: Any?) {
        function.invoke(t)
    }

    /**
     * Equality and hash follow the wrapped function, so two adapters around the same function
     * compare equal and hash alike.
     */
    override fun equals(other: Any?): Boolean =
        other is Observer<*> &&
        other is FunctionAdapter &&
        function == other.getFunctionDelegate()

    override fun hashCode(): Int {
        return function.hashCode()
    }
}
