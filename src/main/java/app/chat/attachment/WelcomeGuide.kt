/*
 * The only guide here with isPro set to true. It has the same title as getBenefitText, a fixed
 * greeting, a blank subtitle, no suggestions and inert clicks.
 */
package app.chat.attachment

import android.app.Activity
import open.chat.gpt.aichat.bot.free.app.R
import open.chat.gpt.aichat.bot.free.app.page.chat.ChatActivity

class WelcomeGuide: ChatGuide {
    override val isPro = true
    /**
     * Reads the same resource as getBenefitText, but without the helper.
     */
    override fun getTitle(activity: Activity) = activity.getString(R.string.chatgpt_guide1_benefit2_2)
    override fun getGreeting(activity: Activity) = activity.getString(R.string.chatgpt_sug_hi)
    override fun getSubtitle(activity: Activity) = ""
    override fun getSuggestions(activity: ChatActivity) = emptyList<Any>()
    override fun onItemClick(activity: ChatActivity, position: Int) = Unit
}
