/*
 * Nested scroll view that keeps its content pinned to the bottom on every layout until the user
 * first touches it, and never fades its bottom edge. While scrollToBottomOnLayout is true,
 * onLayout scrolls to the child's full height, which scrollTo clamps to the maximum offset.
 * onTouchEvent clears the flag on the first ACTION_DOWN, so later layouts keep the user's
 * position.
 */
package open.chat.gpt.aichat.bot.free.app.commonlib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.widget.NestedScrollView;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class TopFadeNestedScrollView extends NestedScrollView {

    public boolean scrollToBottomOnLayout= true;


    public TopFadeNestedScrollView(Context context) {
        this(context,null);
    }

    public TopFadeNestedScrollView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public TopFadeNestedScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs,defStyleAttr);
    }

    @Override
    public float getBottomFadingEdgeStrength() {
        return 0.0f;
    }


    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (this.scrollToBottomOnLayout) {
            View child = this.getChildAt(0);
            // A 1200-pixel child in a 500-pixel viewport scrolls to 700, the largest offset; with
            // no child the target is 0.
            this.scrollTo(0, child != null ? child.getHeight() : 0);
        }

    }


    @Override
    public final boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == 0) {
            this.scrollToBottomOnLayout = false;
        }

        return super.onTouchEvent(ev);
    }


    public TopFadeNestedScrollView(Context context, AttributeSet attrs, int defStyleAttr, int mask, DefaultConstructorMarker markers) {
        // Bit 2 of mask replaces attrs with null and bit 4 replaces defStyleAttr with 0.
        this(context, (mask & 2) != 0 ? null : attrs, (mask & 4) != 0 ? 0 : defStyleAttr);
    }
}
