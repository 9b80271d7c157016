package feedback

import android.os.Build
import open.chat.gpt.aichat.bot.free.app.feedback.FeedbackActivity

// The text of the feedback mail: what the user wrote, then the user's id and the device
object MailBodyBuilder {
    fun build(activity: FeedbackActivity, content: String): String =
        "$content\n\nUUID: ${activity.uuid}\nDevice: ${Build.MANUFACTURER} ${Build.MODEL}\nAndroid: ${Build.VERSION.RELEASE}"
}
