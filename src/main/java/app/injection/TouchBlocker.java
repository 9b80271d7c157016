/*
 * This touch listener returns true for every event, so each event counts as handled and the view's
 * own touch handling is skipped.
 */
package app.injection;

import android.view.MotionEvent;
import android.view.View;

import open.chat.gpt.aichat.bot.free.app.page.main.MainActivity;

public final class TouchBlocker implements View.OnTouchListener {
  // Consumes every touch event.
  @Override
  public final boolean onTouch(View view, MotionEvent event) {
    int zero = MainActivity.ZERO;
    return true;
  }
}
