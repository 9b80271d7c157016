/*
 * Registers a global layout listener on the activity's decor view and holds the shared state that
 * KeyboardLayoutListener reads and updates.
 */
package app.keyboard

import android.app.Activity
import android.view.View

class KeyboardWatcher(activity: Activity) {
  var lastVisibleHeight = 0

  val decorView: View

  var listener: KeyboardListener? = null

  init {
    decorView = activity.window.decorView
    // The listener is never removed here, so it stays attached for as long as the decor view's
    // observer does.
    decorView.viewTreeObserver.addOnGlobalLayoutListener(KeyboardLayoutListener(this))
  }

  interface KeyboardListener {
    fun onKeyboardOpened()

    fun onKeyboardClosed()
  }
}
