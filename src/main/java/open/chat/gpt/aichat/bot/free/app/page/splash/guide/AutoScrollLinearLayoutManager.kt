/*
 * Vertical layout manager that replaces the default smooth scroll with a LinearSmoothScroller
 * running at a fixed, slow per-inch speed. The scroll's total duration depends only on how far it
 * travels and on the screen density.
 */
package open.chat.gpt.aichat.bot.free.app.page.splash.guide

import android.content.Context
import android.util.DisplayMetrics
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

/**
 * Custom LinearLayoutManager that overrides auto-scroll speed.
 */
class AutoScrollLinearLayoutManager(
    activity: FragmentActivity
) : LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false) {

    val context: Context = activity
    
    override fun smoothScrollToPosition(
        recyclerView: RecyclerView,
        state: RecyclerView.State,
        position: Int
    ) {
        val linearSmoothScroller = object : LinearSmoothScroller(context) {
            override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
                // MILLISECONDS_PER_INCH: Adjust to control scroll speed.
                // Smaller value = faster speed; larger value = slower speed.
                val MILLISECONDS_PER_INCH = 3500f
                // This gives milliseconds per pixel. At densityDpi 440 it is 3500 / 440 ≈ 7.95 ms,
                // so a 1000-pixel scroll takes about 8 seconds.
                return MILLISECONDS_PER_INCH / displayMetrics.densityDpi
            }
        }
        
        // The target has to be set before startSmoothScroll, so the scroller knows which view to
        // seek and stop on.
        linearSmoothScroller.targetPosition = position
        startSmoothScroll(linearSmoothScroller)
    }
}
