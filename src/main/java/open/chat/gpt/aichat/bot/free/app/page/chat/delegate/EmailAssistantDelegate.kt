package open.chat.gpt.aichat.bot.free.app.page.chat.delegate

import android.app.Activity

import np.NPFog

import unnamed.AnalyticsLogger
import unnamed.StringObfuscator

class EmailAssistantDelegate : PromptsDelegate {
    override fun getTitle(activity: Activity): String {
        return activity.getString(NPFog.d(2140075489))
    }

    /**
     * Builds a new list of exactly five resource strings, in this fixed order, on every call.
     */
    override fun getPrompts(activity: Activity): List<String> {
        return listOf(
            activity.getString(NPFog.d(2140075488)),
            activity.getString(NPFog.d(2140075491)),
            activity.getString(NPFog.d(2140075490)),
            activity.getString(NPFog.d(2140075493)),
            activity.getString(NPFog.d(2140075492)),
        )
    }

    override fun trackStep(activity: Activity, step: Int) {
        // Any step outside 0 to 4, such as 5 or -1, matches no branch, so nothing is logged.
        when (step) {
            0 -> {
                AnalyticsLogger.logEvent("email_assistant", StringObfuscator.decode("JmVeYTdsP18WdR1zMmkkbhRfFWwIYx4x", "3oB8BK99"))
            }
            1 -> {
                AnalyticsLogger.logEvent("email_assistant", StringObfuscator.decode("I2UuYQBsH18WdR1zMmkkbhRfFWwIYx4y", "fHGHuker"))
            }
            2 -> {
                AnalyticsLogger.logEvent("email_assistant", StringObfuscator.decode("MWU-YQNsAF8EdRJzQGkFbhxfMWwvY1oz", "oHyOV0KC"))
            }
            3 -> {
                AnalyticsLogger.logEvent("email_assistant", StringObfuscator.decode("MmUVYRNsPV8adRVzFWknbj5fAWw-Yxw0", "fiXk8tNY"))
            }
            4 -> {
                AnalyticsLogger.logEvent("email_assistant", StringObfuscator.decode("MmUVYRNsPV8adRVzFWknbj5fAWw-Yxw1", "3cNJIuRP"))
            }
        }
    }
}
