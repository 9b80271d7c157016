/*
 * Tracks whether the user is scrolling the chat list by hand by writing isUserScrolling and
 * lastScrollTime on the activity, which ChatScrollIdleListener reads before it auto-scrolls. A
 * drag or any upward scroll sets the flag and stamps the time. When scrolling settles while the
 * flag is set, the time is stamped again, and the flag is cleared only if the last item is fully
 * visible.
 */
package app.chat.handlers

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import open.chat.gpt.aichat.bot.free.app.page.chat.ChatActivity

internal class ChatScrollListener(
    private val activity: ChatActivity
) : RecyclerView.OnScrollListener() {
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        when (newState) {
            RecyclerView.SCROLL_STATE_IDLE -> {
                if (activity.isUserScrolling) {
                    activity.lastScrollTime = System.currentTimeMillis()
                    // Position of the last completely visible item, or -1
                    val lastVisibleItemPosition =
                        (recyclerView.layoutManager as? LinearLayoutManager)
                            ?.findLastCompletelyVisibleItemPosition()
                            ?: -1
                    // With 10 items the flag clears only when item 9 is completely visible. With
                    // no adapter the target is -1, so a layout manager that is not linear (also
                    // -1) counts as being at the end.
                    if (lastVisibleItemPosition == (activity.chatAdapter?.itemCount ?: 0) - 1) {
                        activity.isUserScrolling = false
                    }
                }
            }
            RecyclerView.SCROLL_STATE_DRAGGING -> {
                activity.isUserScrolling = true
                activity.lastScrollTime = System.currentTimeMillis()
            }
        }
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        // Only a negative dy, meaning movement toward earlier items, sets the flag here. Scrolling
        // toward the end never sets it, and only settling at the last item clears it.
        if (dy < 0) {
            activity.isUserScrolling = true
            activity.lastScrollTime = System.currentTimeMillis()
        }
    }
}
