/*
 * Supplies the web search prompt text from a string resource, read through the given activity.
 */
package open.chat.gpt.aichat.bot.free.app.page.chat.delegate

import android.app.Activity
import open.chat.gpt.aichat.bot.free.app.R

class WebSearchPromptDelegate : PromptsDelegate {
    override fun getPrompt(activity: Activity): String {
        return activity.getString(R.string.prompt_web_search_p1)
    }
}
