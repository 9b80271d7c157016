package unnamed;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.core.widget.NestedScrollView;

import open.chat.gpt.aichat.bot.free.app.feedback.FeedbackActivity;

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
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(text.getWindowToken(), 0);
            }
            if (scrollView != null) {
                scrollView.smoothScrollTo(0, 0);
            }
            return;
        }
        activity.finish();
    }
}
