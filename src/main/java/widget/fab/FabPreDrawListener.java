/*
 * Before each draw, compares the rotation reported by q with the value held in j. Only when they
 * differ does it store the new rotation in j and call m().
 */
package widget.fab;

import android.view.ViewTreeObserver;

import com.google.android.material.floatingactionbutton.FloatingActionButtonImpl;

/**
 * Pre-draw listener that stores the view's new rotation in the {@link FloatingActionButtonImpl}
 * and lets it react when the rotation changed.
 */
public final class FabPreDrawListener implements ViewTreeObserver.OnPreDrawListener {

		public final FloatingActionButtonImpl button;

		public FabPreDrawListener(FloatingActionButtonImpl btn) {
				this.button = btn;
		}

		@Override
		public boolean onPreDraw() {
				FloatingActionButtonImpl btn = button;
				final float rotation = btn.q.getRotation();
				if (btn.j != rotation) {
						btn.j = rotation;
						btn.m();
				}
				// Returning true lets the draw proceed.
				return true;
		}
}
