/*
 * Greeting content for the photo enhancement chat: the title comes from the activity's benefit
 * text, then a fixed greeting, an empty subtitle and three suggestion strings. A click on a listed
 * position logs an analytics event in the "photoplus" category.
 */
package app.chat.attachment

import android.app.Activity
import app.image.Analytics
import open.chat.gpt.aichat.bot.free.app.R
import open.chat.gpt.aichat.bot.free.app.page.chat.ChatActivity

class PhotoDesignGreetings : ChatGuide {
    override val isPro: Boolean get() {
        return false
    }

    override fun getTitle(activity: Activity): String {
        return activity.getBenefitText()
    }

    override fun getGreeting(activity: Activity): String {
        return activity.getString(R.string.greet_title_text_photo_enhance)
    }

    override fun getSubtitle(activity: Activity): String {
        return ""
    }

    override fun onItemClick(activity: ChatActivity, position: Int) {
        // Event suffixes are 1-based: position 0 logs default_questions_click1. Positions beyond 2
        // log nothing.
        when(position) {
            0 -> Analytics.logEvent("photoplus", "default_questions_click1")
            1 -> Analytics.logEvent("photoplus", "default_questions_click2")
            2 -> Analytics.logEvent("photoplus", "default_questions_click3")
        }
    }

    override fun getSuggestions(activity: ChatActivity): List<String> {
        // Three entries, matching the three positions that onItemClick logs.
        return listOf(
            activity.getString(R.string.greet_subtitle_text_photo_enhance_item1),
            activity.getString(R.string.greet_subtitle_text_photo_enhance_item2),
            activity.getString(R.string.greet_subtitle_text_photo_enhance_item3),
        )
    }
}
