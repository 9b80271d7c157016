package app.robots

import androidx.recyclerview.widget.RecyclerView

class ScrollSyncListener(val owner: RobotsFragment) : RecyclerView.r_2() {

    override fun b(recyclerView: RecyclerView, dx: Int, dy: Int) {
        owner.backgroundScroll?.scrollBy(dx, dy)
    }
}
