/*
 * Shows the fourth guide page. The page has a gradient title, three rounded and outlined images
 * loaded through Glide, and four cards revealed by one animation set. Each card fades in and
 * slides up for 500 ms, with start delays of 334, 417, 500 and 500 ms. BlurFadeListener is
 * attached to the whole set. When the set ends at about 1000 ms, it makes the four blur views
 * fully opaque. The animations start from initView, not onPageShow. onPageShow only logs the show
 * event.
 */
package app.guide

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import net.center.blurview.ShapeBlurView
import open.chat.gpt.aichat.bot.free.app.R
import anim.AnimationHelper
import navigation.GuideState
import app.image.Analytics
import app.image.GradientText
import app.image.RoundedCornersTransform
import androidx.core.content.ContextCompat
import base.BaseFragment

class GuideFourPageFragment : BaseFragment() {

    /**
     * Read only in onPageShow; when it is null the event falls back to guide type 4 and flag
     * false.
     */
    var settings: GuideState? = null

    val animHelper = AnimationHelper()

    override fun getLayoutId(): Int {
        return R.layout.fragment_guide_a_page_4
    }

    override fun onPageShow(activity: FragmentActivity) {
        Analytics.logEvent(
            settings?.getGuideType() ?: 4,
            "guide4_show",
            settings?.getGuideFlag() ?: false
        )
    }

    override fun initView(activity: FragmentActivity) {
        // Any exception from the animations is discarded without logging, and the title and image
        // setup below still run.
        runCatching {
            startAnimations()
        }

        requireView().findViewById<TextView>(R.id.tv_title).text = GradientText.applyGradient(
            text = getString(R.string.generate_art_images_gpt),
            colors = intArrayOf(
                activity.getColor(R.color.color_green_FF06CE9E),
                activity.getColor(R.color.color_green_FF06CE9E)
            ),
            positions = floatArrayOf(0f, 1f)
        )

        loadGlideImage(activity, requireView().findViewById<ImageView>(R.id.iv_guide_a_4_1), R.drawable.ic_guide_a_4_1)
        loadGlideImage(activity, requireView().findViewById<ImageView>(R.id.iv_guide_a_4_3), R.drawable.ic_guide_a_4_3)
        loadGlideImage(activity, requireView().findViewById<ImageView>(R.id.iv_guide_a_4_4), R.drawable.ic_guide_a_4_4)
    }

    /**
     * CenterCrop runs first, so the corner radius of dp_16 and the dp_1 stroke are drawn on the
     * cropped bitmap. That places them on the edges the view shows.
     */
    fun loadGlideImage(activity: FragmentActivity, view: ImageView, imageRes: Int) {
        Glide.with(activity)
            .load(imageRes)
            .apply(
                RequestOptions().transform(
                    MultiTransformation(
                        CenterCrop(),
                        RoundedCornersTransform(
                            resources.getDimensionPixelSize(R.dimen.dp_16).toFloat(),
                            resources.getDimensionPixelSize(R.dimen.dp_1).toFloat(),
                            ContextCompat.getColor(activity, R.color.color_white_shape_stroke_1AF5FAFF)
                        )
                    )
                )
            ).into(view)
    }

    fun startAnimations() {
        val card1View = requireView().findViewById<View>(R.id.card_1)
        val card2View = requireView().findViewById<View>(R.id.card_2)
        val card3View = requireView().findViewById<View>(R.id.card_3)
        val card4View = requireView().findViewById<View>(R.id.card_4)

        val blurView1 = requireView().findViewById<ShapeBlurView>(R.id.shape_blur_view_1)
        val blurView2 = requireView().findViewById<ShapeBlurView>(R.id.shape_blur_view_2)
        val blurView3 = requireView().findViewById<ShapeBlurView>(R.id.shape_blur_view_3)
        val blurView4 = requireView().findViewById<ShapeBlurView>(R.id.shape_blur_view_4)

        // All four cards slide the same distance, dp_25 converted to pixels.
        val moveUpDistance = resources.getDimensionPixelSize(R.dimen.dp_25).toFloat()

        val allSet = AnimatorSet()
        /***** 前置卡片渐显&上移动画 *****/
        // card 1
        allSet.play(
            fadeIn(card1View)
                .setDuration(500)
        ).with(
            animHelper.moveUp(card1View, moveUpDistance)
                .setDuration(500)
        ).after(334)


        // card2
        allSet.play(
            fadeIn(card2View)
                .setDuration(500)
        ).with(
            animHelper.moveUp(card2View, moveUpDistance)
                .setDuration(500)
        ).after(417)

        // card3
        allSet.play(
            fadeIn(card3View)
                .setDuration(500)
        ).with(
            animHelper.moveUp(card3View, moveUpDistance)
                .setDuration(500)
        ).after(500)

        // card4
        allSet.play(
            fadeIn(card4View)
                .setDuration(500)
        ).with(
            animHelper.moveUp(card4View, moveUpDistance)
                .setDuration(500)
        ).after(500)


        // blur
        allSet.addListener(BlurFadeListener(blurView1, blurView2, blurView3, blurView4))


        // Card 1 ends at 834 ms and cards 3 and 4 end together at 1000 ms. The blur listener fires
        // only after the last of them finishes.
        allSet.start()
    }

    // 渐显动画
    fun fadeIn(view: View): ObjectAnimator {
        // Thin wrapper so every card uses the helper's fade-in; the caller sets the duration.
        return animHelper.viewFadeInAnim(view)
    }

    // 渐隐动画
    fun fadeOut(view: View): ObjectAnimator {
        return animHelper.viewFadeOutAnim(view)
    }

    /**
     * Holds the four blur views and changes their alpha only when the animation set it listens to
     * finishes.
     */
    class BlurFadeListener(
        private val blur1: ShapeBlurView,
        private val blur2: ShapeBlurView,
        private val blur3: ShapeBlurView,
        private val blur4: ShapeBlurView
    ) : Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator) {
        }

        /**
         * Sets every blur view to full opacity together once the whole set ends.
         */
        override fun onAnimationEnd(animation: Animator) {
            blur1.alpha = 1f
            blur2.alpha = 1f
            blur3.alpha = 1f
            blur4.alpha = 1f
        }

        override fun onAnimationCancel(animation: Animator) {
        }

        override fun onAnimationRepeat(animation: Animator) {
        }
    }
}
