package unnamed;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import open.chat.gpt.aichat.bot.free.app.feedback.FeedbackActivity;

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
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(text.getWindowToken(), 0);
            }
        }
        return false;
    }
}
