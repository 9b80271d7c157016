package util

import android.os.SystemClock
import android.view.View

// One click helper: a click within CLICK_INTERVAL_MS of the last accepted one is dropped.
const val CLICK_INTERVAL_MS = 500L

private var lastClickTime = 0L

fun View.setOnClick(action: () -> Unit) {
    setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        // only a click that follows the last one by less than the interval is dropped (a clock set back, as
        // between tests, drops nothing)
        if (now - lastClickTime !in 0 until CLICK_INTERVAL_MS) {
            lastClickTime = now
            action()
        }
    }
}

@JvmName("setOnClickOf")
fun setOnClick(view: View, action: () -> Unit) = view.setOnClick(action)
