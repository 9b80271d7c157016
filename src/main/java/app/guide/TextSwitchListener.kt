/*
 * Uses the owner's textState as a shared step counter that each animation end reads and advances.
 * States 0, 1, 2, 3 and 4 each write their own title and subtitle and then move to the next state.
 * State 4 wraps back to 0. After every step, owner.refresh is called to continue the sequence.
 */
package app.guide

import android.animation.Animator
import android.widget.TextView

// Cycles the two text views through five title/subtitle pairs, then refreshes the owner
class TextSwitchListener(
    private val owner: GuideTextFragment,
    private val titleView: TextView,
    private val subtitleView: TextView,

    ) : Animator.AnimatorListener {
    override fun onAnimationStart(p0: Animator) = Unit

    override fun onAnimationCancel(p0: Animator) = Unit

    override fun onAnimationRepeat(p0: Animator) = Unit

    /**
     * A textState outside 0 to 4 matches no branch. The text and state then stay unchanged, but
     * refresh is still called.
     */
    override fun onAnimationEnd(p0: Animator) {
        // getString can throw once the owner fragment is detached. Any such exception is printed
        // and refresh is skipped.
        try {
            when (owner.textState) {
                0 -> {
                    titleView.text = owner.getString(2131820789)
                    subtitleView.text = owner.getString(2131820790)
                    owner.textState = 1
                }

                1 -> {
                    titleView.text = owner.getString(2131820791)
                    subtitleView.text = owner.getString(2131820792)
                    owner.textState = 2
                }

                2 -> {
                    titleView.text = owner.getString(2131820793)
                    subtitleView.text = owner.getString(2131820794)
                    owner.textState = 3
                }

                3 -> {
                    titleView.text = owner.getString(2131820795)
                    subtitleView.text = owner.getString(2131820796)
                    owner.textState = 4
                }

                4 -> {
                    titleView.text = owner.getString(2131820797)
                    subtitleView.text = owner.getString(2131820798)
                    owner.textState = 0
                }
            }

            owner.refresh()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
