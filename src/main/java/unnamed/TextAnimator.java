/*
 * Holds back the text fitting until the listened view has had a layout, since the fitting measures
 * view widths.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import java.util.List;

// Waits for the first step's layout, then sizes the steps' text (TextAnimatorRunnable).
public final class TextAnimator implements View.OnLayoutChangeListener {
    private final TextView anchor;
    private final TextAnimatorRunnable runnable;

    public TextAnimator(float minSp, float maxSp, TextView anchor, List views) {
        this.anchor = anchor;
        this.runnable = new TextAnimatorRunnable(minSp, maxSp, anchor, views);
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight,
            int oldBottom) {
        // Removed first so the fitting runs once, not on every later layout change. Posting to the
        // anchor runs it on a later main-thread turn.
        v.removeOnLayoutChangeListener(this);
        anchor.post(runnable);
    }
}
