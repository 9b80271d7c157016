package unnamed;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import open.chat.gpt.aichat.bot.free.app.feedback.FeedbackActivity;

// Touch handling by kind (1: a tap in the feedback text brings the text into sight, 2: touches go to a gesture detector).
public final class TouchListener implements View.OnTouchListener {
    private final Object owner;
    private final int kind;

    public TouchListener(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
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
