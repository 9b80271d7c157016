package unnamed;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import open.chat.gpt.aichat.bot.free.app.feedback.FeedbackActivity;
import open.chat.gpt.aichat.bot.free.app.page.solve.scan.CameraScanActivity;

// Touch handling by kind (0: a tap on the camera preview focuses the camera there, 1: a tap in the feedback text
// brings the text into sight, 2: touches go to a gesture detector).
public final class TouchListener implements View.OnTouchListener {
    private final Object owner;
    private final int kind;

    public TouchListener(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (kind == 0) {
            CameraScanActivity activity = (CameraScanActivity) owner;
            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                if (activity.cameraScanner != null) {
                    activity.cameraScanner.focus(event.getX(), event.getY());
                }
                v.performClick();
            }
            return true;
        }
        if (kind == 1) {
            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                FeedbackActivity.scrollToInput((FeedbackActivity) owner, 1);
            }
            return false;
        }
        ((GestureDetector) owner).onTouchEvent(event);
        return false;
    }
}
