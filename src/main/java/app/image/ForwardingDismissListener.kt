package app.image

import base.ActivityContext
import app.core.ColorResolver
import app.rate.AskDialogCallback

class ForwardingDismissListener(
    private val activity: ActivityContext,
    private val delegate: RateCallback?
) : AskDialogCallback {

    override fun onPositive() {
        delegate?.onPositive()
        ColorResolver.openStore(activity)
    }

    override fun onNegative() {
        delegate?.onNegative()
        FeedbackUtil.startFeedbackActivity(activity)
    }

    override fun onDismiss() {
        ColorResolver.rateText = ""
        ColorResolver.askShown = false
        delegate?.onDismiss()
    }

}
