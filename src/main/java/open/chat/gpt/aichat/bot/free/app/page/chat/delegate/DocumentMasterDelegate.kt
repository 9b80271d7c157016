/*
 * A prompts delegate that overrides only its title, which is read from a string resource.
 */
package open.chat.gpt.aichat.bot.free.app.page.chat.delegate

import android.app.Activity

import np.NPFog

class DocumentMasterDelegate: PromptsDelegate {
    override fun getTitle(activity: Activity): String {
        return activity.getString(NPFog.d(2140075028))
    }
}
