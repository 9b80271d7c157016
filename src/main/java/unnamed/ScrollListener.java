/*
 * Records the feedback screen's scroll offset on the activity and turns it into the toolbar
 * background's alpha.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.view.View;

import open.chat.gpt.aichat.bot.free.app.feedback.FeedbackActivity;

// The feedback screen's scroll: the toolbar's background fades in over the toolbar's height.
public final class ScrollListener implements View.OnScrollChangeListener {
    private final FeedbackActivity activity;

    public ScrollListener(FeedbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // Stored before the null check, so the offset is kept even while the toolbar views are
        // missing.
        activity.scrollOffset = scrollY;
        Drawable background = activity.toolbarBackground;
        View toolbar = activity.toolbarLayout;
        if (background == null || toolbar == null) {
            return;
        }
        // The floor of 1 avoids dividing by zero before layout. For example, at height 200,
        // scrollY 100 gives alpha 127, and scrollY 300 gives 382, which is clamped to 255.
        int height = Math.max(1, toolbar.getHeight());
        background.setAlpha(Math.min(255, Math.max(0, scrollY * 255 / height)));
    }
}
