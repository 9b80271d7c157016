package app.image

// The rate-us dialog's answers to the screen that showed it.
interface RateCallback {
    fun onPositive()
    fun onNegative()
    fun onDismiss()
}

// The star-rating dialog's answer: the stars given, then its closing.
interface RateDialogCallback {
    fun onRate(rating: Int)
    fun onClosed()
}
