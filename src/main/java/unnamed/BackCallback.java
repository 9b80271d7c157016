package unnamed;

import android.widget.EditText;

import androidx.core.widget.NestedScrollView;

import open.chat.gpt.aichat.bot.free.app.feedback.FeedbackActivity;
import util.KeyboardUtils;

// Back on the feedback screen: while the text is being typed, the keyboard closes and the page goes back
// to its top; else the screen closes.
public final class BackCallback implements Runnable {
    private final int kind;
    private final FeedbackActivity activity;
    private final NestedScrollView scrollView;

    public BackCallback(int kind, FeedbackActivity activity, NestedScrollView scrollView) {
        this.kind = kind;
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public void run() {
        EditText text = activity.contentEditText;
        if (text != null && text.hasFocus()) {
            text.clearFocus();
            KeyboardUtils.hideKeyboard(text);
            if (scrollView != null) {
                scrollView.smoothScrollTo(0, 0);
            }
            return;
        }
        activity.finish();
    }
}
