/*
 * Non-pro guide with the shared benefit title and a fixed greeting. The subtitle is blank, there
 * are no suggestions, and a click at any position does nothing.
 */
package app.chat.attachment

import android.app.Activity
import open.chat.gpt.aichat.bot.free.app.R
import open.chat.gpt.aichat.bot.free.app.page.chat.ChatActivity

class GreetingGuide : ChatGuide {
    override val isPro = false
    override fun getTitle(activity: Activity) = activity.getBenefitText()
    override fun getGreeting(activity: Activity) = activity.getString(R.string.deepseek_r1_greeting_gpt)
    override fun getSubtitle(activity: Activity) = ""
    override fun getSuggestions(activity: ChatActivity) = emptyList<Any>()
    override fun onItemClick(activity: ChatActivity, position: Int) = Unit
}
