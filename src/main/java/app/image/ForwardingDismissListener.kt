/*
 * Wraps an optional RateCallback and calls it first on each event, then adds its own step.
 * Positive opens the store, negative opens feedback, and dismiss clears RateDialogHelper's shown
 * state before forwarding.
 */
package app.image

import base.ActivityContext
import rate.RateDialogHelper

class ForwardingDismissListener(
    private val activity: ActivityContext,
    private val delegate: RateCallback?
) : RateCallback {

    override fun onPositive() {
        delegate?.onPositive()
        RateDialogHelper.openStore(activity)
    }

    override fun onNegative() {
        delegate?.onNegative()
        FeedbackUtil.startFeedbackActivity(activity)
    }

    override fun onDismiss() {
        RateDialogHelper.currentActivityName = ""
        RateDialogHelper.isRateDialogShown = false
        delegate?.onDismiss()
    }

}
