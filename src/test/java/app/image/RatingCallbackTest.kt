/*
 * Drives the rate dialog twice on a SuggestionActivity. rate shows the dialog, clicks its Yes
 * button, sets the star bar and confirms. started drains every activity started since the last
 * drain. Three stars must start FeedbackActivity with the log file shared through the app's
 * provider, five stars must open the store's market link, and each time the stars are kept as the
 * rate result.
 */
package app.image

import android.content.Intent
import android.net.Uri
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RatingBar
import androidx.appcompat.app.AlertDialog
import app.chat.UsageState
import logging.LogFileHelper
import open.chat.gpt.aichat.bot.free.app.R
import open.chat.gpt.aichat.bot.free.app.feedback.FeedbackActivity
import open.chat.gpt.aichat.bot.free.app.page.chat.suggestion.SuggestionActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import prefs.PrefsStore
import rate.RateDialogHelper

/** The rate dialog's star rating: under 5 stars opens the feedback screen with the app's log attached, 5 stars the store; the stars are kept. */
@RunWith(RobolectricTestRunner::class)
class RatingCallbackTest {
    @Test
    fun underFiveStarsOpensFeedbackWithTheLogFiveTheStore() {
        val activity = Robolectric.buildActivity(SuggestionActivity::class.java).setup().get()
        // A depth-first search of a view tree for the first view of the given type that passes
        // wanted; it returns null when no view does.
        fun <T : View> View.find(type: Class<T>, wanted: (T) -> Boolean = { true }): T? =
            if (type.isInstance(this) && wanted(type.cast(this))) type.cast(this)
            else (this as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { group.getChildAt(it).find(type, wanted) } }
        // the rate dialog's Yes opens the stars; the stars' Rate hands them to RatingCallback
        fun rate(stars: Int) {
            RateDialogHelper.showRateDialog(activity)
            ShadowDialog.getLatestDialog().window!!.decorView
                .find(Button::class.java) { it.text == activity.getString(R.string.rate_ask_yes) }!!.performClick()
            ShadowLooper.idleMainLooper()
            val starDialog = ShadowDialog.getLatestDialog() as AlertDialog
            starDialog.window!!.decorView.find(RatingBar::class.java)!!.rating = stars.toFloat()
            starDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            ShadowLooper.idleMainLooper() // a dialog button's answer is posted
        }
        // the app-open ad's page may be started too: look for the one wanted
        fun started() = generateSequence { shadowOf(activity).nextStartedActivity }.toList()

        // Other started pages, such as the app-open ad's, are filtered out, but single still fails
        // if FeedbackActivity was started zero times or twice.
        rate(3)
        val feedback = started().single { it.component?.className == FeedbackActivity::class.java.name }
        val log = feedback.getParcelableArrayListExtra<Uri>("fileList")!!.single()
        assertEquals("${activity.packageName}.provider", log.authority)
        assertTrue(log.path!!.endsWith(LogFileHelper.getLogFile(activity)!!.name))
        // The attached log file has been written before it is shared, and it carries a UUID: line.
        assertTrue(LogFileHelper.getLogFile(activity)!!.readText().contains("UUID:"))
        assertEquals(3, UsageState(activity, PrefsStore.getInstance(activity)).getRateResult())

        // started() already drained the earlier starts, so only the starts from this rating are
        // seen here.
        rate(5)
        val store = started().single { it.action == Intent.ACTION_VIEW }
        assertEquals("market://details?id=${activity.packageName}", store.dataString)
        // The rate result is overwritten by each rating rather than keeping the first value.
        assertEquals(5, UsageState(activity, PrefsStore.getInstance(activity)).getRateResult())
    }
}
