/*
 * Adapts a Kotlin function to an Observer that forwards each value. Equality and hashing go by the
 * wrapped function, so two wrappers of one function count as the same observer.
 */
package open.chat.gpt.aichat.bot.free.app.role

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

class FunctionObserver(private val function: Function1<Any?, Unit>) : Observer<Any?>, FunctionAdapter {
    override val functionDelegate: Function1<Any?, Unit>
        get() = function

    override fun onChanged(value: Any?) {
        function.invoke(value)
    }

    override fun equals(other: Any?): Boolean {
        // Any Observer that is also a FunctionAdapter is compared by its delegate, whatever its
        // class.
        return if (other is Observer<*> && other is FunctionAdapter) {
            function == other.functionDelegate
        } else {
            false
        }
    }

    override fun hashCode(): Int {
        return function.hashCode()
    }
}
