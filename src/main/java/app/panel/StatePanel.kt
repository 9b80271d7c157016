package app.panel

import android.view.View
import androidx.activity.OnBackPressedCallback

// A panel that closes on back press; state "r_d_l" closes it, "r_d_f" swaps its groups back (see DelayedTaskRunnable 1).
class StatePanel(val panelView: View) {
    var state = ""
    var visibleGroup: View? = null
    var hiddenGroup: View? = null
    var extraVisibleGroup: View? = null
    var extraHiddenGroup: View? = null
    val backPressedCallback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() = closePanel()
    }

    fun closePanel() {
        panelView.visibility = View.GONE
    }
}
