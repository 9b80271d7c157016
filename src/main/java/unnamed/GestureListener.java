package unnamed;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.EditText;

import open.chat.gpt.aichat.bot.free.app.feedback.FeedbackActivity;
import util.KeyboardUtils;

// A tap on the feedback page outside the text: the text loses the focus and the keyboard closes.
public final class GestureListener extends GestureDetector.SimpleOnGestureListener {
    private final FeedbackActivity activity;
    private final int kind;

    public GestureListener(FeedbackActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        EditText text = activity.contentEditText;
        if (text != null && text.hasFocus()) {
            text.clearFocus();
            KeyboardUtils.hideKeyboard(text);
        }
        return false;
    }
}
