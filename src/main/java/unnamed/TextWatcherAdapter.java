/*
 * After each edit, if the content field exists and is focused, asks the activity to bring the
 * input into sight, passing kind through as scrollToInput's flag.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

import open.chat.gpt.aichat.bot.free.app.feedback.FeedbackActivity;

// The feedback text changes: the line being typed stays in sight.
public final class TextWatcherAdapter implements TextWatcher {
    private final FeedbackActivity activity;
    private final int kind;

    public TextWatcherAdapter(FeedbackActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    /**
     * Only afterTextChanged acts; the two earlier callbacks are empty.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The focus check keeps text set on an unfocused field from scrolling the screen.
        if (activity.contentEditText != null && activity.contentEditText.hasFocus()) {
            FeedbackActivity.scrollToInput(activity, kind);
        }
    }
}
