/*
 * Makes smoothScrollToPosition use a slow scroller: each call builds a fresh SpeedSmoothScroller
 * aimed at the requested position and starts it. The scroll speed depends only on screen density,
 * not on the distance covered.
 */
package open.chat.gpt.aichat.bot.free.app.splash.guide

import android.content.Context
import android.util.DisplayMetrics
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

class AutoScrollLinearLayoutManager(activity: FragmentActivity, orientation: Int) : LinearLayoutManager(activity, orientation, false) {

    val context: Context = activity

    override fun smoothScrollToPosition(
        recyclerView: RecyclerView, state: RecyclerView.State,
        position: Int
    ) {
        val linearSmoothScroller = SpeedSmoothScroller(context)
        linearSmoothScroller.targetPosition = position

        startSmoothScroll(linearSmoothScroller)

    }

    class SpeedSmoothScroller(context: Context) : LinearSmoothScroller(context) {
        // Milliseconds per pixel, scaled by screen density for a slow auto scroll
        override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
            // At 420 dpi this gives 3500 / 420 ≈ 8.33 ms per pixel, so a 1000 px scroll takes
            // about 8.3 seconds.
            return 3500f / displayMetrics.densityDpi
        }
    }
}
