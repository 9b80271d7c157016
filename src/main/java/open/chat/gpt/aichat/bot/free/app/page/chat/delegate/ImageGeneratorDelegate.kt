/*
 * A prompts delegate that returns separate resource strings for the chat screen title and for its
 * own title, and overrides nothing else.
 */
package open.chat.gpt.aichat.bot.free.app.page.chat.delegate

import android.app.Activity

import np.NPFog

import open.chat.gpt.aichat.bot.free.app.page.chat.ChatActivity

class ImageGeneratorDelegate : PromptsDelegate {

    override fun getChatTitle(activity: ChatActivity): String {
        return activity.getString(NPFog.d(2140075404))
    }

    override fun getTitle(activity: Activity): String {
        return activity.getString(NPFog.d(2140075405))
    }
}
