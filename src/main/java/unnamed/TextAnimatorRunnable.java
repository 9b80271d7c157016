/*
 * Finds one shared sp size by stepping down from maxSp in 0.5 sp steps. At each step it measures
 * every view's text with a copy of the anchor's paint, then applies the result to every non-null
 * view.
 */
package unnamed;

import android.graphics.Paint;
import android.util.TypedValue;
import android.widget.TextView;

import java.util.List;

// Gives the permission guide's steps one text size: the largest between minSp and maxSp at which every step's
// text fits its line.
public final class TextAnimatorRunnable implements Runnable {
    private final float minSp;
    private final float maxSp;
    private final TextView anchor;
    private final List<TextView> views;

    public TextAnimatorRunnable(float minSp, float maxSp, TextView anchor, List views) {
        this.minSp = minSp;
        this.maxSp = maxSp;
        this.anchor = anchor;
        this.views = views;
    }

    @Override
    public void run() {
        // Converts sp to pixels for measuring, following the user's font scale.
        float scale = anchor.getResources().getDisplayMetrics().scaledDensity;
        float size = maxSp;
        // A copy, so trying sizes never changes the anchor's own paint.
        Paint paint = new Paint(anchor.getPaint());
        // Stops at the first size that fits, or once size is no longer above minSp. For example,
        // with max 16 and min 12.3, a failed check at 12.5 ends at 12.0, below minSp and
        // unchecked.
        while(size > minSp && !fitsAll(paint, size * scale)) {
            size -= 0.5F;
        }
        for(TextView view : views) {
            if(view != null) {
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
            }
        }
    }

    private boolean fitsAll(Paint paint, float px) {
        paint.setTextSize(px);
        for(TextView view : views) {
            if(view == null) {
                continue;
            }
            // A view not yet laid out has a width of 0 or less and counts as fitting.
            int width = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
            // The text is measured as a single line, with no wrapping.
            if(width > 0 && paint.measureText(String.valueOf(view.getText())) > width) {
                return false;
            }
        }
        return true;
    }
}
