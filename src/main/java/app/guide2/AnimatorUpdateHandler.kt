/*
 * Applies each frame of a float ValueAnimator to one view, and type chooses how: as a percent
 * label, as an even scale, or as SpotView progress. The target must be the class that its type
 * casts to.
 */
package app.guide2

import android.animation.ValueAnimator
import android.view.View
import android.widget.TextView
import open.chat.gpt.aichat.bot.free.app.page.iap.view.SpotView

class AnimatorUpdateHandler(val target: View, val type: Int) :
    ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        when (type) {
            0 -> {
                // Example: 0.456 times 100 gives 45, shown as "45%".
                val percent = (animation.animatedValue as Float * 100).toInt()
                (target as TextView).text = "$percent%"
            }
            1 -> {
                (target as TextView).scaleX = animation.animatedValue as Float
                target.scaleY = animation.animatedValue as Float
            }
            else -> {
                (target as SpotView).progress = animation.animatedValue as Float
                target.postInvalidate()
            }
        }
    }
}
