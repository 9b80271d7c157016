/*
 * Non-pro guide with the shared benefit title and a greeting read by a numeric resource id. The
 * subtitle is blank, there are no suggestions, and clicks do nothing.
 */
package app.chat.attachment

import android.app.Activity
import open.chat.gpt.aichat.bot.free.app.page.chat.ChatActivity

class ProcessingGuide : ChatGuide {
    override val isPro = false
    override fun getTitle(activity: Activity) = activity.getBenefitText()

    // string resource of the processing assistant's greeting
    override fun getGreeting(activity: Activity) = activity.getString(2131820727)
    /**
     * Blank subtitle and no suggestions, so only the title and greeting carry text.
     */
    override fun getSubtitle(activity: Activity) = ""
    override fun getSuggestions(activity: ChatActivity) = emptyList<Any>()
    override fun onItemClick(activity: ChatActivity, position: Int) = Unit
}
