package app.image

import android.content.Intent
import android.net.Uri
import app.chat.UsageState
import logging.LogFileHelper
import open.chat.gpt.aichat.bot.free.app.feedback.FeedbackActivity
import open.chat.gpt.aichat.bot.free.app.page.chat.suggestion.SuggestionActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import prefs.PrefsStore
import kotlin.jvm.internal.Ref

/** The star rating: under 5 stars opens the feedback screen with the app's log attached, 5 stars the store; the stars are kept. */
@RunWith(RobolectricTestRunner::class)
class RatingCallbackTest {
    @Test
    fun underFiveStarsOpensFeedbackWithTheLogFiveTheStore() {
        val activity = Robolectric.buildActivity(SuggestionActivity::class.java).setup().get()
        val state = Ref.ObjectRef<UsageState?>().apply { element = UsageState(activity, PrefsStore.getInstance(activity)) }
        val rating = RatingCallback(null, state, activity)
        // the app-open ad's page may be started too: look for the one wanted
        fun started() = generateSequence { shadowOf(activity).nextStartedActivity }.toList()

        rating.onRate(3)
        val feedback = started().single { it.component?.className == FeedbackActivity::class.java.name }
        val log = feedback.getParcelableArrayListExtra<Uri>("fileList")!!.single()
        assertEquals("${activity.packageName}.provider", log.authority)
        assertTrue(log.path!!.endsWith(LogFileHelper.getLogFile(activity)!!.name))
        assertTrue(LogFileHelper.getLogFile(activity)!!.readText().contains("UUID:"))
        assertEquals(3, UsageState(activity, PrefsStore.getInstance(activity)).getRateResult())

        rating.onRate(5)
        val store = started().single { it.action == Intent.ACTION_VIEW }
        assertEquals("market://details?id=${activity.packageName}", store.dataString)
        assertEquals(5, UsageState(activity, PrefsStore.getInstance(activity)).getRateResult())
    }
}
