/*
 * Runs the rate-us flow. A first dialog asks for a rating; a positive answer opens a star dialog
 * whose choice goes to RatingCallback. The object's fields record which screen opened the flow and
 * which dialog is up. Opening the flow also marks in UsageState that the prompt was shown this
 * open.
 */
package rate

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.widget.RatingBar
import androidx.appcompat.app.AlertDialog
import app.chat.UsageState
import app.rate.AskRateDialog
import app.image.RatingCallback
import base.ActivityContext
import app.image.RateCallback
import open.chat.gpt.aichat.bot.free.app.R
import prefs.PrefsStore
import kotlin.jvm.internal.Ref

// The rate-us dialog and its state for this open: which screen shows it and whether it (or feedback) shows now.
object RateDialogHelper {
    var currentActivityName = ""
    var isRateDialogShown = false
    var isFeedbackDialogShown = false

    fun showRateDialog(activity: Activity, callback: RateCallback? = null) {
        val rateState = UsageState(activity.applicationContext, PrefsStore.getInstance(activity))
        currentActivityName = activity::class.java.simpleName
        // Set before the dialog appears and cleared in its onDismiss.
        isRateDialogShown = true
        rateState.setShowRateThisOpen(true)
        // The caller's callback is optional; each of the three events is forwarded to it only when
        // it is present.
        val dialog = AskRateDialog(activity, object : RateCallback {
            override fun onPositive() {
                callback?.onPositive()
                // This cast needs the activity to implement ActivityContext; otherwise a positive
                // answer throws ClassCastException.
                showStarDialog(activity as ActivityContext, rateState)
            }

            override fun onNegative() {
                callback?.onNegative()
            }

            override fun onDismiss() {
                isRateDialogShown = false
                callback?.onDismiss()
            }
        })
        dialog.prepare()
        dialog.show()
    }

    // The stars: RatingCallback keeps them and sends under 5 to feedback, 5 to the store.
    private fun showStarDialog(activity: ActivityContext, rateState: UsageState) {
        val rating = RatingCallback(null, Ref.ObjectRef<UsageState?>().apply { element = rateState }, activity)
        // stepSize 1 allows whole stars only, so 4 stars give 4.0, passed on as 4; no stars gives
        // 0.
        val stars = RatingBar(activity).apply { numStars = 5; stepSize = 1f }
        isFeedbackDialogShown = true
        // The rate button calls onRate first, and the dialog then closes, so onClosed follows on
        // that path as well as on any other dismiss.
        AlertDialog.Builder(activity)
            .setTitle(R.string.rate_us_message)
            .setView(stars)
            .setPositiveButton(R.string.rate_us_rate) { _, _ -> rating.onRate(stars.rating.toInt()) }
            .setOnDismissListener { rating.onClosed() }
            .show()
    }

    var isRateAskShown = false

    fun showRateThanksDialog(activity: Activity) {
        AlertDialog.Builder(activity)
            .setMessage(R.string.rate_thanks_message)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }

    fun openStore(activity: Activity) {
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.packageName)))
        } catch (_: ActivityNotFoundException) {
        }
    }
}
