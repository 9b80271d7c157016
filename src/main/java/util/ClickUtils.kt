package util

import android.os.SystemClock
import android.view.View

// One click helper: a click within CLICK_INTERVAL_MS of the last accepted one is dropped.
const val CLICK_INTERVAL_MS = 500L

private var lastClickTime = 0L

fun View.setOnClick(action: () -> Unit) {
    setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        if (now - lastClickTime >= CLICK_INTERVAL_MS) {
            lastClickTime = now
            action()
        }
    }
}

@JvmName("setOnClickOf")
fun setOnClick(view: View, action: () -> Unit) = view.setOnClick(action)
