package open.chat.gpt.aichat.bot.free.app.notification.checkin

import android.app.Activity
import android.content.Intent
import android.os.Bundle

// Target of the check-in notification's tap: opens the app from its launcher with the notification's extras, then closes.
class CheckInNotificationTrampolineActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        packageManager.getLaunchIntentForPackage(packageName)?.let {
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            it.putExtras(intent)
            startActivity(it)
        }
        finish()
    }
}
