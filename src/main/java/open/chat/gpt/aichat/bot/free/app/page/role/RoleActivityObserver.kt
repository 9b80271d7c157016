/*
 * Adapts a Kotlin lambda into an Observer: onChanged passes each value to the lambda, and equality
 * and hashing go through that same lambda, so two adapters wrapping one function compare equal.
 */
package open.chat.gpt.aichat.bot.free.app.page.role

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

class RoleActivityObserver(
    private val function: (Any?) -> Unit):
 Observer<Any?>, FunctionAdapter {

    override fun equals(other: Any?): Boolean {
        // Only objects that are both an Observer and a FunctionAdapter can match; anything else,
        // null included, is unequal.
        return if (other is Observer<*> && other is FunctionAdapter) {
            function == other.getFunctionDelegate()
        } else {
            false
        }
    }

    override fun hashCode(): Int {
        return this.function.hashCode()
    }

    override fun onChanged(value: Any?) {
        function.invoke(value)
    }

    override fun getFunctionDelegate(): Function<*> {
        return function
    }
}
