/*
 * Runs a deferred action chosen by kind. It either forwards target, payload and the enabled flag
 * to A3, Y1 or w6_2, or scrolls a chat RecyclerView to its last item. For the scroll, enabled
 * decides whether the final scroll step runs at once or is posted to the view.
 */
package app.handlers

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.inmobi.media.A3
import com.inmobi.media.A4
import com.inmobi.media.Ib
import com.inmobi.media.Y1
import com.inmobi.media.w6_2
import com.inmobi.media.y6_2
import open.chat.gpt.aichat.bot.free.app.page.chat.ChatActivity
import util.Logger

class DeferredAction(
    val kind: Int,
    val target: Any?,
    val payload: Any?,
    val enabled: Boolean
) : Runnable {

    /**
     * Fixes kind to 1, so run passes the string target, the flag and the A4 payload to Y1.c.
     */
    constructor(target: String?, enabled: Boolean, payload: A4?) : this(
        1,
        target,
        payload,
        enabled
    )

    override fun run() {
        when (kind) {
            0 -> A3.a(target as A3?, payload as Ib?, enabled)
            1 -> Y1.c(target as String?, enabled, payload as A4?)
            2 -> w6_2.a(target as w6_2?, payload as y6_2?, enabled)
            else -> {
                val view = target as RecyclerView
                val activity = payload as ChatActivity
                val layoutManager = view.layoutManager
                val linearLayoutManager = layoutManager as? LinearLayoutManager
                if (linearLayoutManager == null) {
                    Logger.log("#ChatActivity, scrollChatList layoutManager is not LinearLayoutManager")
                    return
                }
                // This is the last index, not the count: 10 items give 9 and an empty adapter
                // gives -1. Only a missing adapter gives 0.
                val itemCount = view.getAdapter()?.getItemCount()?.minus(1) ?: 0
                // True when the last item is already shown above the bottom padding of the chat list
                val needsExtraScroll = linearLayoutManager.findLastVisibleItemPosition() >= itemCount &&
                        (
                            (activity.chatList?.layoutManager as? LinearLayoutManager)?.let {
                                // The check reads the activity's chatList, which is not
                                // necessarily the same view as view. A missing chatList or a
                                // non-linear layout manager counts as fitting.
                                val lastPosition = activity.chatList?.getAdapter()?.getItemCount()?.minus(1) ?: 0
                                // A last item that has not been laid out yields 0 and so counts as
                                // fitting. Example: a chatList bottom of 1200 with padding 100
                                // gives 1100, and a last item bottom of 1150 fails the check and
                                // forces a scroll.
                                val height = it.findViewByPosition(lastPosition)?.getBottom() ?: 0
                                val parentHeight = (activity.chatList?.getBottom() ?: 0) - (activity.chatList?.getPaddingBottom() ?: 0)

                                height <= parentHeight
                            } ?: true
                        )
                // Despite its name, true means the end is already visible, and nothing is
                // scrolled.
                if (needsExtraScroll) {
                    Logger.log("#ChatActivity, scrollChatList lastVisibleItemPosition >= lastItemPosition, no need to scroll")
                    return
                }
                Logger.log("#ChatActivity, scrollChatList lastVisibleItemPosition < lastItemPosition || lastCompletelyVisibleItemPosition < lastItemPosition need scroll")
                // Puts the last item at the top edge before ChatActivity's follow-up scroll runs.
                linearLayoutManager.scrollToPositionWithOffset(itemCount, 0)
                if (enabled) {
                    ChatActivity.scrollChatListTo(linearLayoutManager, view, itemCount)
                } else {
                    // With enabled false, the follow-up scroll waits in the view's message queue
                    // until the current work finishes.
                    view.post { ChatActivity.scrollChatListTo(linearLayoutManager, view, itemCount) }
                }
            }
        }
    }
}
