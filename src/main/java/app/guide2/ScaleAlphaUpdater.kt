/*
 * Drives a TextView from a float animator: type 0 scales it evenly on both axes, and any other
 * type sets its alpha.
 */
package app.guide2

import android.animation.ValueAnimator
import android.widget.TextView

class ScaleAlphaUpdater(val target: TextView, val type: Int) :
    ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        when (type) {
            0 -> {
                target.scaleX = animation.animatedValue as Float
                target.scaleY = animation.animatedValue as Float
            }
            else -> {
                target.alpha = animation.animatedValue as Float
            }
        }
    }
}
