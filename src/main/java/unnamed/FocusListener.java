/*
 * When the watched view gains the focus, it calls the feedback screen's static scrollToInput with
 * its activity and kind; losing the focus does nothing.
 */
package unnamed;

import android.view.View;

import open.chat.gpt.aichat.bot.free.app.feedback.FeedbackActivity;

// The feedback text gets the focus: it is brought into sight.
public final class FocusListener implements View.OnFocusChangeListener {
    private final FeedbackActivity activity;
    private final int kind;

    public FocusListener(FeedbackActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            FeedbackActivity.scrollToInput(activity, kind);
        }
    }
}
