/*
 * Scrolls the chat to the bottom when the adapter reports that an ad became visible. This happens
 * only if the user is not scrolling and more than autoScrollInterval milliseconds have passed
 * since their last scroll.
 */
package app.chat.handlers

import app.chat.list.ChatAdapter
import open.chat.gpt.aichat.bot.free.app.page.chat.ChatActivity

internal class ChatScrollIdleListener(private val activity: ChatActivity) : ChatAdapter.AdVisibilityListener {
    override fun onAdVisibilityChanged(visible: Boolean) {
        // Example: with an interval of 3000, a scroll that ended 2000 ms ago blocks the scroll,
        // while one that ended 4000 ms ago allows it.
        if (visible && !activity.isUserScrolling &&
            System.currentTimeMillis() - activity.lastScrollTime > activity.autoScrollInterval
        ) {
            activity.scrollToBottom(false)
        }
    }
}
