/*
 * Supplies the image generator's chat guide. It is marked as not pro, takes its title from the
 * activity's benefit text, and loads its greeting and subtitle from string resources.
 */
package app.chat.attachment

import android.app.Activity
import open.chat.gpt.aichat.bot.free.app.page.chat.ChatActivity

class ImageGeneratorAssistantConfig: ChatGuide {
    override val isPro: Boolean get() {
        return false
    }

    override fun getTitle(activity: Activity): String {
        return activity.getBenefitText()
    }

    override fun getGreeting(activity: Activity): String {
        return activity.getString(2131820826)
    }

    override fun getSubtitle(activity: Activity): String {
        return activity.getString(2131820827)
    }

    /**
     * Clicks do nothing here, and getSuggestions returns no items.
     */
    override fun onItemClick(activity: ChatActivity, index: Int) {

    }

    override fun getSuggestions(activity: ChatActivity): List<String> {
        return emptyList()
    }


}
