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
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The feedback screen sends the text and the picked reasons by mail; without a reason it refuses.
 *  Its layout id is hidden (NPFog), so onCreate stops at setContentView: the test gives the send listener
 *  the views it reads and checks its rules on the screen as the app opens it. */
@RunWith(RobolectricTestRunner::class)
class FeedbackActivityTest {
    private fun open(): FeedbackActivity {
        val host = Robolectric.buildActivity(SuggestionActivity::class.java).setup().get()
        FeedbackUtil.startFeedbackActivity(host)
        // the app-open ad may be started too: take the feedback screen's intent
        val intent = started(host).first { it.component?.className == FeedbackActivity::class.java.name }
        val controller = Robolectric.buildActivity(FeedbackActivity::class.java, intent)
        assertTrue(runCatching { controller.create() }.isFailure)
        started(host)
        return controller.get().apply {
            contentEditText = EditText(this)
            warningView = View(this).apply { visibility = View.GONE }
            reasonAdapter = ReasonAdapter(ArrayList(feedbackReasonList.map { ReasonItem(it as Int) }), null)
        }
    }

    private fun started(activity: android.app.Activity) = generateSequence { shadowOf(activity).nextStartedActivity }.toList()

    // One test: FileProvider keeps the first test's files dir for the authority, so a second open() would fail
    @Test
    fun sendRefusesWithoutReasonThenMailsTextAndReasons() {
        val screen = open()
        val send = FeedbackSendClickListener(screen, 1)
        screen.contentEditText!!.setText("The answer was cut off")
        send.onClick(View(screen))
        assertEquals(View.VISIBLE, screen.warningView!!.visibility)
        assertTrue(started(screen).none { it.action == Intent.ACTION_SEND_MULTIPLE })
        assertFalse(screen.hasSentFeedback)

        screen.reasonAdapter!!.items[0].selected = true
        send.onClick(View(screen))
        val mail = started(screen).single { it.action == Intent.ACTION_SEND_MULTIPLE }
        assertEquals("support@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!![0])
        val text = mail.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(text.startsWith("The answer was cut off\n"))
        assertTrue(text.contains(screen.getString(screen.reasonAdapter!!.items[0].reasonResId)))
        assertTrue(screen.hasSentFeedback)
    }
}
