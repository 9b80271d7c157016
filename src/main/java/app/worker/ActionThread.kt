/*
 * Wraps a no-argument action so that start() runs it on a separate thread.
 */
package app.worker

import kotlin.jvm.functions.Function0

class ActionThread(val action: Function0<Unit>) : Thread() {
    override fun run() {
        action.invoke()
    }
}
