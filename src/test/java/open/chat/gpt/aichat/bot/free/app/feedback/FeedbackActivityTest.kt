package open.chat.gpt.aichat.bot.free.app.feedback

import android.content.Intent
import android.view.View
import feedback.FeedbackRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Issue 8: the feedback screen sends the text and the picked reasons by mail; without a reason it refuses. */
@RunWith(RobolectricTestRunner::class)
class FeedbackActivityTest {
    private fun open(): FeedbackActivity {
        val app = RuntimeEnvironment.getApplication()
        val request = FeedbackRequest(app).apply {
            email = "support@mail.example"
            title = "Feedback"
            categories = arrayListOf(app.resources.getIdentifier("app_name", "string", app.packageName))
        }
        FeedbackActivity.start(app, request)
        val intent = shadowOf(app).nextStartedActivity
        return Robolectric.buildActivity(FeedbackActivity::class.java, intent).setup().get()
    }

    @Test
    fun sendMailsTextAndReasons() {
        val screen = open()
        screen.contentEditText!!.setText("The answer was cut off")
        screen.reasonAdapter!!.items[0].selected = true
        screen.submitButton!!.performClick()
        val mail = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.action)
        assertEquals("support@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!![0])
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("The answer was cut off\n"))
        assertTrue(screen.hasSentFeedback)
    }

    @Test
    fun noReasonShowsWarningAndSendsNothing() {
        val screen = open()
        screen.contentEditText!!.setText("text")
        screen.submitButton!!.performClick()
        assertEquals(View.VISIBLE, screen.warningView!!.visibility)
        assertNull(shadowOf(screen).nextStartedActivity)
    }
}
