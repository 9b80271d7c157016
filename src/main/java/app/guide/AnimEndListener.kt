/*
 * Calls the owner's refresh each time an animation ends; the start, cancel and repeat callbacks do
 * nothing.
 */
package app.guide

import android.animation.Animator

class AnimEndListener(private val owner: GuideTextFragment) : Animator.AnimatorListener {
    override fun onAnimationStart(p0: Animator) {
    }

    override fun onAnimationEnd(p0: Animator) {
        owner.refresh()
    }

    override fun onAnimationCancel(p0: Animator) {
    }

    override fun onAnimationRepeat(p0: Animator) {
    }
}
