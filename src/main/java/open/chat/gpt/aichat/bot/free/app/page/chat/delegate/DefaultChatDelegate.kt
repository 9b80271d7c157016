/*
 * A chat delegate with no prompts and no lifecycle behaviour: it only supplies a title read from a
 * string resource on the activity, while its page-selected, view-created, resume and pause hooks
 * all do nothing.
 */
package open.chat.gpt.aichat.bot.free.app.page.chat.delegate

import android.os.Bundle

import np.NPFog

import open.chat.gpt.aichat.bot.free.app.page.chat.ChatActivity
import open.chat.gpt.aichat.bot.free.app.page.chat.ChatViewModel

class DefaultChatDelegate(override val data: DelegateData) : ChatDelegate {
    override val prompts: List<String>
        get() = emptyList()

    override fun getTitle(activity: ChatActivity): String {
        return activity.getString(NPFog.d(2140075114))
    }

    override fun onPageSelected(position: Int) {}

    override fun onViewCreated(activity: ChatActivity, chatViewModel: ChatViewModel, savedInstanceState: Bundle?) {}

    override fun onResume() {}

    override fun onPause() {}
}
