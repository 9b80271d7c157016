package unnamed;

import android.view.View;
import android.view.animation.DecelerateInterpolator;

// Once a view is laid out: it slides up from below its own height.
public final class LayoutListener implements View.OnLayoutChangeListener {

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        v.removeOnLayoutChangeListener(this);
        v.setTranslationY(v.getHeight());
        v.animate().translationY(0.0F).setDuration(250L).setInterpolator(new DecelerateInterpolator()).start();
    }
}
