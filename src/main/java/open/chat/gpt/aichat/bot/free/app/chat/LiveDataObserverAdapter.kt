/*
 * Turns a plain function into a LiveData observer that passes each changed value straight to it.
 */
package open.chat.gpt.aichat.bot.free.app.chat

import util.LogUtil
import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

class LiveDataObserverAdapter(private val function: (Any?) -> Unit) :
    Observer<Any?>, FunctionAdapter {
    override fun getFunctionDelegate(): (Any?) -> Unit = function

    init {
        LogUtil.decode("L3UlYwxpCG4=", "7jIKxgpw")
    }

    override fun onChanged(value: Any?) {
        function.invoke(value)
    }

    /**
     * Equality rests on the wrapped function alone, as hashCode does, so adapters around one
     * function count as the same observer.
     */
    override fun equals(other: Any?): Boolean {
        if (!(other is Observer<*> && other is FunctionAdapter)) return false
        return this.function == other.getFunctionDelegate()
    }

    override fun hashCode(): Int = function.hashCode()
}
