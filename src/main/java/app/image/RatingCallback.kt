/*
 * Handles the rating chosen in the dialog. The rating goes to the optional listener, then into the
 * shared UsageState and under the "pi_rate_rr" preference when it differs from getRateRequests().
 * After that it routes the user: ratings below five go to feedback, and five goes to the store.
 */
package app.image

import app.ads2.OpenAdManager
import base.ActivityContext
import app.chat.UsageState
import rate.RateDialogHelper
import prefs.PrefsStore
import kotlin.jvm.internal.Ref

class RatingCallback(
    private val ratingListener: ValueCallback<Int>?,
    private val ratingHolderRef: Ref.ObjectRef<UsageState?>,
    private val activity: ActivityContext
) : RateDialogCallback {

    override fun onRate(rating: Int) {
        ratingListener?.accept(rating)
        ratingHolderRef.element?.let {
            if (it.getRateRequests() != rating) {
                it.setRateResult(rating)
                PrefsStore.putInt(it.prefs, "pi_rate_rr", rating)
            }
        }
        if (rating < 5) {
            FeedbackUtil.startFeedbackActivity(activity)
        } else {
            // OpenAdManager is told to skip its next show before the app opens the store.
            OpenAdManager.getInstance(activity).ignoreNextShow = true
            RateDialogHelper.openStore(activity)
        }
    }

    /**
     * Closing the dialog clears the shared activity name and the feedback-dialog flag.
     */
    override fun onClosed() {
        RateDialogHelper.currentActivityName = ""
        RateDialogHelper.isFeedbackDialogShown = false
    }

}
