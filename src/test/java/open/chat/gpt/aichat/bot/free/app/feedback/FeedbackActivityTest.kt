package open.chat.gpt.aichat.bot.free.app.feedback

import android.content.Intent
import android.view.View
import android.widget.EditText
import app.handlers.FeedbackSendClickListener
import app.image.FeedbackUtil
import feedback.ReasonAdapter
import feedback.ReasonItem
import open.chat.gpt.aichat.bot.free.app.page.chat.suggestion.SuggestionActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Issue 8: the feedback screen sends the text and the picked reasons by mail; without a reason it refuses.
 *  Its layout id is hidden (NPFog), so onCreate stops at setContentView: the test gives the send listener
 *  the views it reads and checks its rules on the screen as the app opens it. */
@RunWith(RobolectricTestRunner::class)
class FeedbackActivityTest {
    private fun open(): FeedbackActivity {
        val host = Robolectric.buildActivity(SuggestionActivity::class.java).setup().get()
        FeedbackUtil.startFeedbackActivity(host)
        val intent = shadowOf(host).nextStartedActivity
        assertEquals(FeedbackActivity::class.java.name, intent.component!!.className)
        val controller = Robolectric.buildActivity(FeedbackActivity::class.java, intent)
        assertTrue(runCatching { controller.create() }.isFailure)
        return controller.get().apply {
            contentEditText = EditText(this)
            warningView = View(this).apply { visibility = View.GONE }
            reasonAdapter = ReasonAdapter(ArrayList(feedbackReasonList.map { ReasonItem(it as Int) }), null)
        }
    }

    @Test
    fun sendMailsTextAndReasons() {
        val screen = open()
        screen.contentEditText!!.setText("The answer was cut off")
        screen.reasonAdapter!!.items[0].selected = true
        FeedbackSendClickListener(screen, 1).onClick(View(screen))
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
        FeedbackSendClickListener(screen, 1).onClick(View(screen))
        assertEquals(View.VISIBLE, screen.warningView!!.visibility)
        assertNull(shadowOf(screen).nextStartedActivity)
        assertFalse(screen.hasSentFeedback)
    }
}
