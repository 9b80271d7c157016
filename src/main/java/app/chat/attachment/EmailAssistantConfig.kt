/*
 * Supplies the email assistant's chat guide. It is marked as not pro, takes its title from the
 * activity's benefit text, and loads its greeting and five suggestions from string resources,
 * logging an analytics event when a suggestion index is clicked.
 */
package app.chat.attachment

import android.app.Activity
import app.image.Analytics
import open.chat.gpt.aichat.bot.free.app.page.chat.ChatActivity

class EmailAssistantConfig: ChatGuide {
    override val isPro: Boolean get() {
        return false
    }

    override fun getTitle(activity: Activity): String {
        return activity.getBenefitText()
    }

    override fun getGreeting(activity: Activity): String {
        return activity.getString(2131820735)
    }

    override fun getSubtitle(activity: Activity): String {
        return ""
    }

    override fun onItemClick(activity: ChatActivity, index: Int) {
        // Indices 0 to 4 log click1 to click5 under the email_assistant event; any other index
        // logs nothing.
        when (index) {
            0 -> Analytics.logEvent("email_assistant", "default_questions_click1")
            1 -> Analytics.logEvent("email_assistant", "default_questions_click2")
            2 -> Analytics.logEvent("email_assistant", "default_questions_click3")
            3 -> Analytics.logEvent("email_assistant", "default_questions_click4")
            4 -> Analytics.logEvent("email_assistant", "default_questions_click5")
        }
    }

    override fun getSuggestions(activity: ChatActivity): List<String> {
        // Five entries, the same count as the indices onItemClick logs.
        return listOf(
            activity.getString(2131820736),
            activity.getString(2131820737),
            activity.getString(2131820738),
            activity.getString(2131820739),
            activity.getString(2131820740),
        )
    }


}
