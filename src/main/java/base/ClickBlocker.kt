package base

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View

// Keeps touches on a background view from reaching the views behind it.
class ClickBlocker : View.OnTouchListener {
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean = true
}
