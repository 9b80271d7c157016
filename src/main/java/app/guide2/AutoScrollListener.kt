package app.guide2

import androidx.recyclerview.widget.RecyclerView

class AutoScrollListener : RecyclerView.r_2() {
    override fun a(newState: Int, rv: RecyclerView) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            rv.d0(Int.MAX_VALUE - 1)
        }
    }
}
