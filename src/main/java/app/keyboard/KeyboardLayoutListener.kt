/*
 * Tracks the window's visible height and reports the keyboard as opened or closed when that height
 * shrinks or grows by more than 200 px compared with the last stored height.
 */
package app.keyboard

import android.graphics.Rect
import android.view.ViewTreeObserver

class KeyboardLayoutListener(private val watcher: KeyboardWatcher) :
  ViewTreeObserver.OnGlobalLayoutListener {
  override fun onGlobalLayout() {
    val r = Rect()
    watcher.decorView.getWindowVisibleDisplayFrame(r)
    val heightDiff = r.height()
    // The first layout only records a baseline and reports nothing.
    if (watcher.lastVisibleHeight == 0) {
      watcher.lastVisibleHeight = heightDiff
    } else if (watcher.lastVisibleHeight == heightDiff) {
    } else if (watcher.lastVisibleHeight - heightDiff > 200) {
      watcher.listener?.onKeyboardOpened()
      watcher.lastVisibleHeight = heightDiff
    } else if (heightDiff - watcher.lastVisibleHeight > 200) {
      watcher.listener?.onKeyboardClosed()
      watcher.lastVisibleHeight = heightDiff
    }
  }
}
