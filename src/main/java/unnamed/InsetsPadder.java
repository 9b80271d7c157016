/*
 * Each time insets are applied, it reads the system-bar and keyboard insets, stores the bottom bar
 * inset on the activity, and pads the title bar, the scroll view and the activity's thanks view.
 * The sides it does not change keep their current padding. The insets are returned unchanged, so
 * they are not consumed here.
 */
package unnamed;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import open.chat.gpt.aichat.bot.free.app.feedback.FeedbackActivity;

// The feedback page keeps clear of the system bars and the keyboard: the toolbar below the status bar,
// the scrolled content above the navigation bar or the keyboard (extra: dp kept below the content).
public final class InsetsPadder implements OnApplyWindowInsetsListener {
    private final int extra;
    private final FeedbackActivity activity;
    private final View scrollView;
    private final View titleBar;

    public InsetsPadder(int extra, FeedbackActivity activity, View scrollView, View titleBar) {
        this.extra = extra;
        this.activity = activity;
        this.scrollView = scrollView;
        this.titleBar = titleBar;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        Insets ime = insets.getInsets(WindowInsetsCompat.Type.ime());
        activity.bottomPadding = bars.bottom;
        if (titleBar != null) {
            titleBar.setPadding(titleBar.getPaddingLeft(), bars.top, titleBar.getPaddingRight(), titleBar.getPaddingBottom());
        }
        if (scrollView != null) {
            // extra is in dp. For example, 16 at density 2.5 gives 40 px, which is added below the
            // larger of the navigation-bar and keyboard insets: max(48, 700) + 40 = 740.
            int gap = (int) (extra * v.getResources().getDisplayMetrics().density);
            scrollView.setPadding(scrollView.getPaddingLeft(), scrollView.getPaddingTop(), scrollView.getPaddingRight(),
                    Math.max(bars.bottom, ime.bottom) + gap);
        }
        View thanks = activity.thanksView;
        if (thanks != null) {
            // The thanks view keeps clear of the navigation bar only, not the keyboard.
            thanks.setPadding(thanks.getPaddingLeft(), thanks.getPaddingTop(), thanks.getPaddingRight(), bars.bottom);
        }
        return insets;
    }
}
