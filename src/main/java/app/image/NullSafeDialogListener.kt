/*
 * Forwards each RateCallback event to an optional delegate, and does nothing when the delegate is
 * null.
 */
package app.image


class NullSafeDialogListener(private val delegate: RateCallback?) : RateCallback {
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
