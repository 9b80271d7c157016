/*
 * Moves the background ScrollView by the same deltas the robot list scrolls, keeping both layers
 * aligned.
 */
package app.robots

import androidx.recyclerview.widget.RecyclerView

class ScrollSyncListener(val owner: RobotsFragment) : RecyclerView.OnScrollListener() {

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        owner.backgroundScroll?.scrollBy(dx, dy)
    }
}
