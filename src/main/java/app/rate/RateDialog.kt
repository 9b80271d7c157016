package app.rate

import android.app.Dialog
import android.content.Context

// The star-rating dialog; its click listener switches it between states 3 and 4.
class RateDialog(context: Context) : Dialog(context) {
    private var currentState = 0

    val state: Int
        get() = currentState

    fun setState(value: Int) {
        currentState = value
    }
}
