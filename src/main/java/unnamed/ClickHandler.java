package unnamed;

import android.view.View;
import android.view.ViewGroup;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

// Insets for a button at the screen's top edge (kind 0): it moves below the status bar.
public final class ClickHandler implements OnApplyWindowInsetsListener {
    private final int kind;
    private int baseTopMargin = -1;

    public ClickHandler(int kind) {
        this.kind = kind;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.statusBars());
        ViewGroup.LayoutParams params = v.getLayoutParams();
        if(params instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) params;
            if(baseTopMargin < 0) {
                baseTopMargin = margins.topMargin;
            }
            margins.topMargin = baseTopMargin + bars.top;
            v.setLayoutParams(margins);
        }
        return insets;
    }
}
