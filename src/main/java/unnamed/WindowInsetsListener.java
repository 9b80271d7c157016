package unnamed;

import androidx.core.view.WindowInsetsAnimationCompat;
import androidx.core.view.WindowInsetsCompat;

import java.util.List;

import open.chat.gpt.aichat.bot.free.app.feedback.FeedbackActivity;

// The keyboard's open/close animation on the feedback screen: when it ends with the text focused,
// the text is brought into sight (kind: the scrollToInput flags).
public final class WindowInsetsListener extends WindowInsetsAnimationCompat.Callback {
    private final int kind;
    private final FeedbackActivity activity;

    public WindowInsetsListener(int kind, FeedbackActivity activity) {
        super(DISPATCH_MODE_CONTINUE_ON_SUBTREE);
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public WindowInsetsCompat onProgress(WindowInsetsCompat insets, List<WindowInsetsAnimationCompat> runningAnimations) {
        return insets;
    }

    @Override
    public void onEnd(WindowInsetsAnimationCompat animation) {
        if (activity.contentEditText != null && activity.contentEditText.hasFocus()) {
            FeedbackActivity.scrollToInput(activity, kind);
        }
    }
}
