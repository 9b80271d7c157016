/*
 * Works out how far a NestedScrollView must scroll so that a descendant's bottom edge sits just
 * above the scroller's bottom padding, and only ever scrolls down.
 */
package unnamed;

import android.graphics.Rect;
import android.view.View;

import androidx.core.widget.NestedScrollView;

// Scrolls a scroll view until the target view's bottom is in sight (smoothly or at once; duration -1: default).
public final class ScrollRunnable implements Runnable {
    private final NestedScrollView scroller;
    private final View target;
    private final boolean smooth;
    private final int duration;

    public ScrollRunnable(NestedScrollView scroller, View target, boolean smooth, int duration) {
        this.scroller = scroller;
        this.target = target;
        this.smooth = smooth;
        this.duration = duration;
    }

    @Override
    public void run() {
        // The target's bounds are mapped from its own coordinates into the scroller's content
        // coordinates, the same space as getScrollY.
        Rect rect = new Rect(0, 0, target.getWidth(), target.getHeight());
        scroller.offsetDescendantRectToMyCoords(target, rect);
        int visible = scroller.getHeight() - scroller.getPaddingBottom();
        // For example, a target bottom of 900 in a 600-pixel scroller with 40 of bottom padding
        // gives y = 900 − 560 = 340.
        int y = Math.max(0, rect.bottom - visible);
        // If the view is already scrolled to y or further, nothing moves, so this never scrolls
        // back up.
        if (y <= scroller.getScrollY()) {
            return;
        }
        if (!smooth) {
            scroller.scrollTo(0, y);
        } else if (duration < 0) {
            scroller.smoothScrollTo(0, y);
        } else {
            scroller.smoothScrollTo(0, y, duration);
        }
    }
}
