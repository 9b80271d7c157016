/*
 * Supplies the greeting texts for a chat screen opened in one of the ChatType modes, choosing
 * strings by the mode given at construction. As a ChatGuide it is asked for a title, greeting,
 * subtitle and suggestions, and each text is read from the given activity's string resources. It
 * reports itself as non-pro, offers an empty suggestion list and does nothing on item clicks.
 */
package app.chat.attachment

import android.app.Activity
import open.chat.gpt.aichat.bot.free.app.R
import open.chat.gpt.aichat.bot.free.app.page.chat.ChatActivity

/**
 * chatType is typed as ChatMode, so the when blocks compare it with the ChatType objects
 * themselves rather than their codes; any other ChatMode value reaches the else branch.
 */
class ChatGreetings(val chatType: ChatMode) : ChatGuide {
    override val isPro: Boolean get() {
        return false
    }

    override fun getTitle(activity: Activity): String {
        return activity.getBenefitText()
    }

    override fun getGreeting(activity: Activity): String {
        // Greeting and subtitle use the same mode-to-resource mapping: HealthyDiet, for example,
        // gives greet_title_text_diet here and greet_subtitle_text_diet below. A new mode
        // therefore needs a branch in both when blocks, or it falls back to the analysis texts in
        // both.
        return when (chatType) {
            ChatType.Analysis -> {
                activity.getString(R.string.greet_title_text_analysis)
            }
            ChatType.DataParsing -> {
                activity.getString(R.string.greet_title_text_data)
            }
            ChatType.Extraction -> {
                activity.getString(R.string.greet_title_text_extraction)
            }
            ChatType.QAndA -> {
                activity.getString(R.string.greet_title_text_qna)
            }
            ChatType.InteriorDesign -> {
                activity.getString(R.string.greet_title_text_interior_design)
            }
            ChatType.HealthyDiet -> {
                activity.getString(R.string.greet_title_text_diet)
            }
            ChatType.ImageToCode -> {
                activity.getString(R.string.greet_title_text_image)
            }
            ChatType.UserRequests -> {
                activity.getString(R.string.greet_title_text_user)
            }
            else -> {
                activity.getString(R.string.greet_title_text_analysis)
            }
        }

    }

    override fun getSubtitle(activity: Activity): String {
        return when (chatType) {
            ChatType.Analysis -> {
                activity.getString(R.string.greet_subtitle_text_analysis)
            }
            ChatType.DataParsing -> {
                activity.getString(R.string.greet_subtitle_text_data)
            }
            ChatType.Extraction -> {
                activity.getString(R.string.greet_subtitle_text_extraction)
            }
            ChatType.QAndA -> {
                activity.getString(R.string.greet_subtitle_text_qna)
            }
            ChatType.InteriorDesign -> {
                activity.getString(R.string.greet_subtitle_text_interior_design)
            }
            ChatType.HealthyDiet -> {
                activity.getString(R.string.greet_subtitle_text_diet)
            }
            ChatType.ImageToCode -> {
                activity.getString(R.string.greet_subtitle_text_image)
            }
            ChatType.UserRequests -> {
                activity.getString(R.string.greet_subtitle_text_user)
            }
            else -> {
                // Same fallback as the greeting, which keeps the two texts describing the same
                // mode.
                activity.getString(R.string.greet_subtitle_text_analysis)
            }
        }
    }

    /**
     * Taps on items trigger nothing for these modes; the empty suggestion list below leaves
     * nothing to tap through this guide.
     */
    override fun onItemClick(activity: ChatActivity, position: Int) {

    }

    override fun getSuggestions(activity: ChatActivity): List<String> {
        return emptyList()
    }
}
