package anim

import android.animation.ObjectAnimator
import android.content.Context
import android.view.View

// The guide pages' animators: fade in / out, rise into place, slide in sideways (unstarted, without duration).
class AnimationHelper {
    var context: Context? = null

    fun viewFadeInAnim(view: View): ObjectAnimator = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f)

    fun viewFadeOutAnim(view: View): ObjectAnimator = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f)

    fun moveUp(view: View, distance: Float): ObjectAnimator =
        ObjectAnimator.ofFloat(view, "translationY", distance, 0f)

    fun viewShiftInAnim(view: View, fromX: Float): ObjectAnimator =
        ObjectAnimator.ofFloat(view, "translationX", fromX, 0f)
}
