package base

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

// Start of the history toolbar's icon switch: both icons show while they scale.
class SwitchStartListener(private val oldView: View?, private val newView: View?) : AnimatorListenerAdapter() {
    override fun onAnimationStart(animation: Animator) {
        oldView?.visibility = View.VISIBLE
        newView?.visibility = View.VISIBLE
    }
}
