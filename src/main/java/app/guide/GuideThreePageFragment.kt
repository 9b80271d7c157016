/*
 * Shows the third guide page, which has a gradient title and four cards that fade in and slide up
 * one after another. Each call to onPageShow logs the show event and replays the card animations.
 * Any failure is printed rather than thrown. The cards are split between two animation sets
 * started back to back. With their delays, the cards begin at 0, 500, 1000 and 1500 ms and run 500
 * ms each. The last card settles at about 2000 ms.
 */
package app.guide

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import open.chat.gpt.aichat.bot.free.app.R
import anim.AnimationHelper
import navigation.GuideState
import app.image.Analytics
import app.image.GradientText
import base.BaseFragment

class GuideThreePageFragment : BaseFragment() {

    var settings: GuideState? = null

    val animHelper = AnimationHelper()

    override fun getLayoutId(): Int {
        return R.layout.fragment_guide_a_page_3
    }

    override fun onPageShow(activity: FragmentActivity) {
        Analytics.logEvent(
            settings?.getGuideType() ?: 4,
            "guide3_show",
            settings?.getGuideFlag() ?: false
        )

        // Errors from looking up views or starting animators are printed and do not stop the page
        // show.
        runCatching { startAnimations() }
            .onFailure { it.printStackTrace() }
    }

    override fun initView(activity: FragmentActivity) {
        requireView().findViewById<TextView>(R.id.tv_title).text = GradientText.applyGradient(
            text = getString(R.string.more_smart_tool_gpt),
            colors = intArrayOf(
                activity.getColor(R.color.color_green_FF06CE9E),
                activity.getColor(R.color.color_green_FF06CE9E)
            ),
            positions = floatArrayOf(0f, 1f)
        )
    }

    fun startAnimations() {
        val card1 = requireView().findViewById<View>(R.id.card_1)
        val card2 = requireView().findViewById<View>(R.id.card_2)
        val card3 = requireView().findViewById<View>(R.id.card_3)
        val card4 = requireView().findViewById<View>(R.id.card_4)

        // Every card slides by dp_25 converted to pixels.
        val moveUpDistance = resources.getDimensionPixelSize(R.dimen.dp_25).toFloat()
        // 卡片1/2 渐显+上移
        val set1 = AnimatorSet()
        val animCard1 = fadeIn(card1).setDuration(500)
        val animCard1Up = animHelper.moveUp(card1, moveUpDistance).setDuration(500)
        set1.play(animCard1).with(animCard1Up)
        val animCard2 = fadeIn(card2).setDuration(500)
        val animCard2Up = animHelper.moveUp(card2, moveUpDistance).setDuration(500)
        // Card 2 waits 500 ms, the length of card 1's animation, so it begins as card 1 finishes.
        set1.play(animCard2).with(animCard2Up).after(500)

        set1.start()

        // 卡片3/4 渐显+上移
        val set2 = AnimatorSet()
        val animCard3 = fadeIn(card3).setDuration(500)
        val animCard3Up = animHelper.moveUp(card3, moveUpDistance).setDuration(500)
        // set2 starts at the same moment as set1, so these delays count from the same zero. Card 3
        // begins at 1000 ms and card 4 at 1500 ms.
        set2.play(animCard3).with(animCard3Up).after(1000)

        val animCard4 = fadeIn(card4).setDuration(500)
        val animCard4Up = animHelper.moveUp(card4, moveUpDistance).setDuration(500)
        set2.play(animCard4).with(animCard4Up).after(1500)
        set2.start()
    }

    // 渐显动画
    fun fadeIn(view: View): ObjectAnimator {
        return animHelper.viewFadeInAnim(view)
    }

    // 渐隐动画
    fun fadeOut(view: View): ObjectAnimator {
        return animHelper.viewFadeOutAnim(view)
    }
}
