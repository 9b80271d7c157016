/*
 * Adapts a ResultDialogListener into a LiveData Observer that passes every changed value to it.
 * Equality and hashing use the wrapped function, so two adapters around equal functions compare
 * equal and hash alike.
 */
package open.chat.gpt.aichat.bot.free.app.iap

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

class ObserverAdapter(function: ResultDialogListener) : Observer<Any?>,
    FunctionAdapter {

    val function: Function1<Any?, Unit> = function

    public override fun equals(other: Any?): Boolean {
        val equal: Boolean
        if (other is Observer<*> && other is FunctionAdapter) {
            equal = this.function == other.getFunctionDelegate()
        } else {
            equal = false
        }
        return equal
    }

    override fun getFunctionDelegate(): Function1<Any?, Unit> {
        return function
    }

    override fun onChanged(value: Any?) {
        function.invoke(value)
    }

    override fun hashCode(): Int {
        return function.hashCode()
    }
}
