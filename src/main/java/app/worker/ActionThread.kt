package app.worker

import callback.Callback0

class ActionThread(val action: Callback0<Unit>) : Thread() {
    override fun run() {
        action.invoke()
    }
}
