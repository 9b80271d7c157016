/*
 * Each time the list comes to rest, starts a new smooth scroll toward position Int.MAX_VALUE - 1.
 */
package app.guide2

import androidx.recyclerview.widget.RecyclerView

class AutoScrollListener : RecyclerView.OnScrollListener() {
    override fun onScrollStateChanged(rv: RecyclerView, newState: Int) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            rv.smoothScrollToPosition(Int.MAX_VALUE - 1)
        }
    }
}
