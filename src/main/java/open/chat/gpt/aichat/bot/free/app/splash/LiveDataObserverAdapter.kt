/*
 * Lets a StepChangeHandler observe LiveData: each emitted value is cast to Int and passed on, and
 * equals and hashCode defer to the wrapped handler, so any two adapters around one handler match.
 */
package open.chat.gpt.aichat.bot.free.app.splash

import ae.LogUtil
import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

class LiveDataObserverAdapter(private val function: StepChangeHandler) :
    Observer<Any?>, FunctionAdapter {
    init {
        LogUtil.k("", "")
    }

    override fun onChanged(p0: Any?) {
        // A null or non-Int emission makes this cast throw.
        function.invoke((p0 as Int))
    }

    override fun getFunctionDelegate(): kotlin.Function<*> = function

    override fun equals(other: Any?): Boolean {
        val thatValue = other
        var result: Boolean

        result = if ((thatValue is Observer<*>) && (thatValue is FunctionAdapter)) {
            `function` == thatValue.functionDelegate
        } else {
            false
        }

        return result
    }

    override fun hashCode(): Int {
        return function.hashCode()
    }
}
