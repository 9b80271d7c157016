/*
 * Forwards only the end of an animation to the lambda; start, repeat and cancel events are
 * ignored.
 */
package app.guide2

import android.animation.Animator

class AnimationEndCallbackA(val callback: (Animator) -> Unit) : Animator.AnimatorListener {
    override fun onAnimationStart(p0: Animator) {}

    override fun onAnimationRepeat(p0: Animator) {}

    override fun onAnimationEnd(p0: Animator) {
        callback.invoke(p0)
    }

    override fun onAnimationCancel(p0: Animator) {}
}
