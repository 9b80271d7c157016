/*
 * A prompts delegate that always reports itself enabled and reads both its title and its
 * description from string resources on the given activity.
 */
package open.chat.gpt.aichat.bot.free.app.page.chat.delegate

import android.app.Activity

import np.NPFog

import open.chat.gpt.aichat.bot.free.app.page.chat.ChatActivity

class DefaultPromptsDelegate : PromptsDelegate {
    override val isEnabled: Boolean
        get() = true

    override fun getTitle(activity: Activity): String = activity.getString(NPFog.d(2140075090))

    override fun getDescription(activity: ChatActivity): String {
        return activity.getString(NPFog.d(2140075130))
    }
}
