package app.image

import app.rate.AskDialogCallback

class NullSafeDialogListener(private val delegate: RateCallback?) : AskDialogCallback {
    override fun onPositive() {
        delegate?.onPositive()
    }

    override fun onNegative() {
        delegate?.onNegative()
    }

    override fun onDismiss() {
        delegate?.onDismiss()
    }
}
