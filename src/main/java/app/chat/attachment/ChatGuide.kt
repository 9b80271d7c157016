/*
 * Texts and suggestion handling for a chat tool's intro screen, plus the shared title string.
 */
package app.chat.attachment

import android.app.Activity
import open.chat.gpt.aichat.bot.free.app.R
import open.chat.gpt.aichat.bot.free.app.page.chat.ChatActivity

interface ChatGuide {
    val isPro: Boolean
    fun getTitle(activity: Activity): String
    fun getGreeting(activity: Activity): String
    fun getSubtitle(activity: Activity): String
    fun getSuggestions(activity: ChatActivity): List<Any>
    fun onItemClick(activity: ChatActivity, position: Int)
}

/**
 * The title that GreetingGuide and ProcessingGuide show. WelcomeGuide reads the same resource
 * directly.
 */
internal fun Activity.getBenefitText() = getString(R.string.chatgpt_guide1_benefit2_2)
