/*
 * Each tile gets the same gap on all four sides, 8 dp converted to pixels once when the decoration
 * is built, so two neighbouring tiles end up 16 dp apart.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

// The gap around each tile of the premium-features grid.
public final class PremiumItemDecoration extends BaseItemDecoration {
    private final int gap;

    public PremiumItemDecoration(Activity activity) {
        gap = (int) (8 * activity.getResources().getDisplayMetrics().density);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(gap, gap, gap, gap);
    }
}
