package unnamed;

import android.view.View;
import android.view.ViewTreeObserver;

import androidx.core.view.ViewCompat;

import open.chat.gpt.aichat.bot.free.app.feedback.FeedbackActivity;

// Once, before the feedback page is first drawn: the insets are asked for again now that the views are measured.
public final class PreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    private final View root;
    private final FeedbackActivity activity;

    public PreDrawListener(View root, FeedbackActivity activity) {
        this.root = root;
        this.activity = activity;
    }

    @Override
    public boolean onPreDraw() {
        root.getViewTreeObserver().removeOnPreDrawListener(this);
        ViewCompat.requestApplyInsets(root);
        return true;
    }
}
