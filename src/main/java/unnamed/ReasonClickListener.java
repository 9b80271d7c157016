package unnamed;

import android.view.View;

import feedback.ReasonAdapter;
import feedback.ReasonItem;
import open.chat.gpt.aichat.bot.free.app.feedback.FeedbackActivity;

// The feedback screen's answer to a reason being picked: the "pick a reason" warning goes away.
public final class ReasonClickListener implements ReasonAdapter.OnReasonSelectedListener {
    private final FeedbackActivity activity;

    public ReasonClickListener(FeedbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReasonSelected(ReasonItem item) {
        if (item.getSelected() && activity.warningView != null) {
            activity.warningView.setVisibility(View.GONE);
        }
    }
}
