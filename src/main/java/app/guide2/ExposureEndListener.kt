/*
 * When the animator it listens to ends, tells the fragment's page state that progress is done;
 * nothing happens if pageState is null.
 */
package app.guide2

import android.animation.Animator

class ExposureEndListener(val fragment: GuideFiveFragment) :
    Animator.AnimatorListener {

    override fun onAnimationStart(p0: Animator) {}

    override fun onAnimationRepeat(p0: Animator) {}

    override fun onAnimationEnd(p0: Animator) {
        fragment.pageState?.onProgressEnd()
    }

    override fun onAnimationCancel(p0: Animator) {}
}
