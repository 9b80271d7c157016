/*
 * Hands CustomFCMService a RemoteMessage built from a Bundle with an action and reads what the
 * shadow NotificationManager recorded. The daily-reminder action posts one notification whose
 * content intent targets CheckInNotificationTrampolineActivity with
 * extra_from_check_in_notification set. An unknown action, and the tomorrow-preview action on a
 * fresh state, post none.
 */
package open.chat.gpt.aichat.bot.free.app.notification.fcm

import android.app.NotificationManager
import android.content.Context
import android.os.Bundle
import com.google.firebase.messaging.RemoteMessage
import open.chat.gpt.aichat.bot.free.app.notification.checkin.CheckInNotificationTrampolineActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A push message given to the messaging service posts the check-in notification, whose tap opens the trampoline. */
@RunWith(RobolectricTestRunner::class)
class CustomFCMServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    private val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    private fun receive(action: String) {
        // Each message gets a newly created service, and create() runs its onCreate first, as the
        // system would.
        val service = Robolectric.buildService(CustomFCMService::class.java).create().get()
        service.onMessageReceived(RemoteMessage(Bundle().apply { putString("google.message_id", "m1"); putString("action", action) }))
    }

    @Test
    fun dailyReminderIsPostedWithItsTapTarget() {
        receive("fcm_checkin_daily_reminder")
        val posted = shadowOf(manager).allNotifications
        assertEquals(1, posted.size)
        // savedIntent is the Intent the PendingIntent was made from, so the tap target is read
        // without firing it.
        val tap = shadowOf(posted[0].contentIntent).savedIntent
        assertEquals(CheckInNotificationTrampolineActivity::class.java.name, tap.component!!.className)
        assertTrue(tap.getBooleanExtra("extra_from_check_in_notification", false))
    }

    @Test
    fun unknownActionOrTomorrowPreviewBeforeCheckInPostsNothing() {
        receive("something_else")
        receive("fcm_checkin_tomorrow_preview")
        assertEquals(0, shadowOf(manager).allNotifications.size)
    }
}
