/*
 * Drives the five-page onboarding guide. Each step number selects a branch that logs a page-show
 * event and hides that page's items. It then runs a staggered AnimatorSet of fades and slides on
 * views found through GuideActivity, posts delayed runnables, installs the click handler that
 * leads onward and calls showGuideStep. Any number outside 1 to 5 ends the guide and opens
 * MainActivity. The handler keeps no state of its own: everything it reads or changes lives on the
 * activity, and the order of pages comes from the caller and from the action each page binds to
 * the next button.
 */
package open.chat.gpt.aichat.bot.free.app.page.splash

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import androidx.core.content.ContextCompat
import com.airbnb.lottie.LottieAnimationView
import util.Logger
import util.setOnClick
import app.page.onboarding.GuideBenefitRunnable
import app.page.onboarding.GuideGradientRunnable
import app.page.onboarding.GuideImageRunnable
import app.page.onboarding.GuidePage5Click1Action
import app.page.onboarding.GuidePage5Click2Action
import app.page.onboarding.GuidePage5Click3Action
import app.page.onboarding.GuidePage5Click4Action
import app.page.onboarding.GuidePage5Click5Action
import app.page.onboarding.GuidePage5Click6Action
import app.page.onboarding.GuideSetPage2Action
import app.page.onboarding.GuideSetPage3Action
import app.page.onboarding.GuideSetPage4Action
import app.page.onboarding.GuideSkipToPage5Action
import app.page.onboarding.GuideTextUpdateRunnable
import open.chat.gpt.aichat.bot.free.app.AppApplication
import open.chat.gpt.aichat.bot.free.app.R
import open.chat.gpt.aichat.bot.free.app.page.main.MainActivity
import app.image.Analytics
import app.image.GradientText
import util.ThreadUtil

/**
 * Shaped as (Int) -> Unit so it can be wrapped by FunctionObserver and called with each step
 * value; its only field is the activity reference.
 */
class GuideStepHandler(private val guideActivity: GuideActivity) : (Int) -> Unit {
    override fun invoke(step: Int) {
        // Each branch builds a fresh AnimatorSet. Separate play() groups in one set are
        // independent, and each starts at the set's start plus its own after() delay, so every
        // delay below is an offset from the moment start() is called, not from the previous group.
        when (step) {
            1 -> {
                Analytics.logEvent("guide_page", "page1_show")
                // Items 2 to 4 get alpha 0 before the set starts because their fades begin only
                // after a delay, which keeps them hidden until their own animation runs. Item 1
                // starts at 0 ms and is not pre-hidden. A null view is skipped.
                val firstGuideItem2 = guideActivity.firstGuideItem2
                if (firstGuideItem2 != null) {
                    firstGuideItem2.setAlpha(0f)
                }

                val firstGuideItem3 = guideActivity.firstGuideItem3
                if (firstGuideItem3 != null) {
                    firstGuideItem3.setAlpha(0f)
                }

                val firstGuideItem4 = guideActivity.firstGuideItem4
                if (firstGuideItem4 != null) {
                    firstGuideItem4.setAlpha(0f)
                }
                // The robot, next button, title and item 1 all start at 0 ms and run for 500 ms.
                // Items 2, 3 and 4 follow at 80, 160 and 240 ms, so the last one ends at 240 + 500
                // = 740 ms.
                val a = AnimatorSet()
                a.play(guideActivity.fadeIn(R.id.iv_first_guide_robot)
                    .setDuration(500L))
                    .with(guideActivity.fadeIn(R.id.tv_guide_next)
                    .setDuration(500L))
                    .with(guideActivity.fadeIn(R.id.tv_new_guide_title)
                        .setDuration(500L))
                    .with(guideActivity.slideInFromRight(R.id.tv_new_guide_title)
                        .setDuration(500L))
                    .with(guideActivity.fadeIn(R.id.tv_first_guide_item_1)
                        .setDuration(500L))
                    .with(guideActivity.slideInFromRight(R.id.tv_first_guide_item_1)
                        .setDuration(500L))
                a.play(guideActivity.fadeIn(R.id.tv_first_guide_item_2)
                    .setDuration(500.toLong()))
                    .with(guideActivity.slideInFromRight(R.id.tv_first_guide_item_2)
                        .setDuration(500L))
                    .after(80L)
                a.play(guideActivity.fadeIn(R.id.tv_first_guide_item_3)
                    .setDuration(500L))
                    .with(guideActivity.slideInFromRight(R.id.tv_first_guide_item_3)
                        .setDuration(500L))
                    .after(160L)
                a.play(guideActivity.fadeIn(R.id.tv_first_guide_item_4)
                    .setDuration(500L))
                    .with(guideActivity.slideInFromRight(R.id.tv_first_guide_item_4)
                        .setDuration(500L))
                    .after(240L)
                a.start()

                // The gradient title is applied only when the title view is bound; with no view,
                // the plain layout text stays.
                val titleView = guideActivity.newGuideTitle
                if (titleView != null) {
                    val text = guideActivity.getString(R.string.chatgpt_guide1_1)
                    val colors = intArrayOf(
                        ContextCompat.getColor(guideActivity, R.color.color_yellow_welcome_gradient_start_FFFA6B),
                        ContextCompat.getColor(guideActivity, R.color.color_green_welcome_gradient_mid_0AF2AC),
                        ContextCompat.getColor(guideActivity, R.color.color_blue_welcome_gradient_end_00FCEC)
                    )
                    // Stops pair with colours by index: the start colour at 0.2, the mid colour at
                    // 0.6 and the end colour at 0.8. Both arrays hold three entries, so every
                    // colour has a stop.
                    val positions = floatArrayOf(0.2f, 0.6f, 0.8f)
                    val spannable = GradientText.applyGradient(text, colors, positions)
                    titleView.setText(spannable)
                }

                val item1View = guideActivity.firstGuideItem1
                if (item1View != null) {
                    // View.post defers the runnable instead of running it inline. The index is 0
                    // here and 1 on page 4, the only two values this handler passes to
                    // GuideBenefitRunnable.
                    item1View.post(GuideBenefitRunnable(guideActivity, 0))
                }

                val nextBtn = guideActivity.nextButton
                if (nextBtn != null) {
                    // Every page binds the next button to the action named after the page that
                    // follows: SetPage2, SetPage3 and SetPage4, then GuideSkipToPage5Action on
                    // page 4. Nothing is bound when the button is null.
                    setOnClick(nextBtn, GuideSetPage2Action(guideActivity))
                }
                
                // Every branch calls showGuideStep last, after its animations, runnables and click
                // handlers are already in place.
                guideActivity.showGuideStep(1)
            }
            2 -> {
                Analytics.logEvent("guide_page", "page2_show")
                // The second page is a Lottie view. It is made visible and given guide_2.json plus
                // the guide/images folder for its image assets; both paths are relative to the
                // app's assets.
                val guideView = guideActivity.findViewById<LottieAnimationView>(R.id.ll_second_guide)
                guideView.setVisibility(View.VISIBLE)
                guideView.setAnimation("guide/guide_2.json")
                guideView.setImageAssetsFolder("guide/images")
                guideView.playAnimation()
                // GuideGradientRunnable index 0 waits a fixed 250 ms through ThreadUtil, while
                // page 4 posts index 1 through View.post instead.
                ThreadUtil.postDelayed(GuideGradientRunnable(guideActivity, 0), 250L)
                val nextBtn = guideActivity.nextButton
                if (nextBtn != null) {
                    setOnClick(nextBtn, GuideSetPage3Action(guideActivity))
                }
                guideActivity.showGuideStep(2)
            }
            3 -> {
                Analytics.logEvent("guide_page", "page3_show")
                // All three third-page items fade in only after at least 160 ms, so they are
                // hidden first; any view that is null is skipped.
                val item3Text1 = guideActivity.thirdGuideItem1
                if (item3Text1 != null) {
                    item3Text1.setAlpha(0f)
                }
                
                val item3Text2 = guideActivity.thirdGuideItem2
                if (item3Text2 != null) {
                    item3Text2.setAlpha(0f)
                }
                
                val item3Text3 = guideActivity.thirdGuideItem3
                if (item3Text3 != null) {
                    item3Text3.setAlpha(0f)
                }
                
                val animatorSet = AnimatorSet()
                
                // 隐藏第二页
                val secondGuide = guideActivity.findViewById<LottieAnimationView>(R.id.ll_second_guide)
                // GONE removes page 2's view from layout entirely, so it takes no space under page
                // 3. Nothing happens if the view is not found.
                if (secondGuide != null) {
                    secondGuide.cancelAnimation()
                    secondGuide.setVisibility(View.GONE)
                }
                
                // 逐个显示文本项，每个文本项之间有160ms延迟
                animatorSet.play(guideActivity.fadeIn(R.id.rv_third_guide_item_1)
                    .setDuration(500L))
                    .with(guideActivity.slideInFromRight(R.id.rv_third_guide_item_1)
                        .setDuration(500L))
                    .after(160L)
                
                animatorSet.play(guideActivity.fadeIn(R.id.rv_third_guide_item_2)
                    .setDuration(500L))
                    .with(guideActivity.slideInFromRight(R.id.rv_third_guide_item_2)
                        .setDuration(500L))
                    .after(320L)  // 160ms + 160ms
                
                animatorSet.play(guideActivity.fadeIn(R.id.rv_third_guide_item_3)
                    .setDuration(500L))
                    .with(guideActivity.slideInFromRight(R.id.rv_third_guide_item_3)
                        .setDuration(500L))
                    .after(480L)  // 320ms + 160ms
                
                // The items start at 160, 320 and 480 ms and run 500 ms each, so the third ends at
                // 980 ms.
                animatorSet.start()
                
                // Fires at 250 ms, after item 1 has begun fading in at 160 ms but before item 2
                // starts at 320 ms.
                ThreadUtil.postDelayed(GuideTextUpdateRunnable(guideActivity, 0), 250L)
                
                val thirdGuideItem1View = guideActivity.thirdGuideItem1
                if (thirdGuideItem1View != null) {
                    // Index 0 of GuideImageRunnable goes through item 1's View.post; the closing
                    // branch posts index 1 with a 15 ms delay instead.
                    thirdGuideItem1View.post(GuideImageRunnable(guideActivity, 0))
                }
                
                // nextButton is read twice, once to change its label and once to rebind its click,
                // and each use is skipped on its own if the button is null.
                val nextButton = guideActivity.nextButton
                if (nextButton != null) {
                    nextButton.setText(guideActivity.getString(2131820597))
                }
                
                val nextButton2 = guideActivity.nextButton
                if (nextButton2 != null) {
                    setOnClick(nextButton2, GuideSetPage4Action(guideActivity))
                }
                
                guideActivity.showGuideStep(3)
            }
            4 -> {
                Analytics.logEvent("guide_page", "page4_show")
                // 从第三页切换到第四页
                val thirdGuide = guideActivity.findViewById<View>(R.id.ll_third_guide)
                thirdGuide.setVisibility(View.VISIBLE)
                
                // 设置第四页初始状态
                guideActivity.findViewById<View>(R.id.cl_fourth_guide_item_1)?.setAlpha(0f)
                guideActivity.findViewById<View>(R.id.cl_fourth_guide_item_2)?.setAlpha(0f)
                guideActivity.findViewById<View>(R.id.cl_fourth_guide_item_3)?.setAlpha(0f)
                guideActivity.findViewById<View>(R.id.cl_fourth_guide_item_4)?.setAlpha(0f)
                guideActivity.findViewById<View>(R.id.cl_fourth_guide_item_5)?.setAlpha(0f)
                
                val animatorSet = AnimatorSet()
                
                // 淡出第三页的所有内容
                animatorSet.play(
                    ObjectAnimator.ofFloat(guideActivity.newGuideTitle, "alpha", 1f, 0.3f, 1f)
                        .setDuration(500L))
                        .with(guideActivity.fadeOut(R.id.rv_third_guide_item_1)
                        .setDuration(500L))
                        .with(guideActivity.slideOutToLeft(R.id.rv_third_guide_item_1)
                        .setDuration(500L))
                
                animatorSet.play(
                    guideActivity.fadeOut(R.id.rv_third_guide_item_2)
                        .setDuration(500L))
                        .with(guideActivity.slideOutToLeft(R.id.rv_third_guide_item_2)
                        .setDuration(500L))
                    .after(160L)
                
                animatorSet.play(
                    guideActivity.fadeOut(R.id.rv_third_guide_item_3)
                        .setDuration(500L))
                        .with(guideActivity.slideOutToLeft(R.id.rv_third_guide_item_3)
                        .setDuration(500L))
                    .after(240L)
                
                // 淡入第四页第一个项目
                animatorSet.play(
                    guideActivity.fadeIn(R.id.cl_fourth_guide_item_1)
                        .setDuration(500L))
                        .with(guideActivity.slideInFromRight(R.id.cl_fourth_guide_item_1)
                        .setDuration(500L))
                    .after(240L)
                
                // Fourth-page items enter with no overlap at 240, 740, 1240, 1740 and 2240 ms.
                // Each start equals the previous start plus its 500 ms duration, so item 5 ends at
                // 2740 ms. Item 1 starts together with the exit of third item 3.
                animatorSet.play(
                    guideActivity.fadeIn(R.id.cl_fourth_guide_item_2)
                        .setDuration(500L))
                        .with(ObjectAnimator.ofFloat(guideActivity.findViewById<View>(R.id.cl_fourth_guide_item_2), "translationX", -guideActivity.screenWidth, 0f)
                        .setDuration(500L))
                    .after(740L)
                
                animatorSet.play(
                    guideActivity.fadeIn(R.id.cl_fourth_guide_item_3)
                        .setDuration(500L))
                        .with(guideActivity.slideInFromRight(R.id.cl_fourth_guide_item_3)
                        .setDuration(500L))
                    .after(1240L)
                
                // Items 2 and 4 animate translationX from -screenWidth to 0, so they begin a full
                // screen width to the left. Items 1 and 3 use slideInFromRight, and item 5 only
                // fades.
                animatorSet.play(
                    guideActivity.fadeIn(R.id.cl_fourth_guide_item_4)
                        .setDuration(500L))
                        .with(ObjectAnimator.ofFloat(guideActivity.findViewById<View>(R.id.cl_fourth_guide_item_4), "translationX", -guideActivity.screenWidth, 0f)
                        .setDuration(500L))
                    .after(1740L)
                
                animatorSet.play(
                    guideActivity.fadeIn(R.id.cl_fourth_guide_item_5)
                        .setDuration(500L))
                    .after(2240L)
                
                animatorSet.start()
                
                // Both runnables use index 1, the page-4 variants. The benefit runnable fires at
                // 250 ms, at the title's dimmest point, and the gradient runnable goes through
                // View.post on fourthGuideItem1Text, which is skipped when that view is null.
                ThreadUtil.postDelayed(GuideBenefitRunnable(guideActivity, 1), 250L)
                val benefitText1 = guideActivity.fourthGuideItem1Text
                if (benefitText1 != null) {
                    benefitText1.post(GuideGradientRunnable(guideActivity, 1))
                }
                
                val nextButton3 = guideActivity.nextButton
                if (nextButton3 != null) {
                    setOnClick(nextButton3, GuideSkipToPage5Action(guideActivity))
                }
                
                guideActivity.showGuideStep(4)
            }
            5 -> {
                Analytics.logEvent("guide_page", "page5_show")
                val fifthGuide = guideActivity.findViewById<View>(R.id.ll_fourth_guide)
                fifthGuide.setVisibility(View.VISIBLE)
                
                // 设置第五页初始状态为透明
                guideActivity.findViewById<View>(R.id.tv_fifth_guide_item_1)?.setAlpha(0f)
                guideActivity.findViewById<View>(R.id.tv_fifth_guide_item_2)?.setAlpha(0f)
                guideActivity.findViewById<View>(R.id.tv_fifth_guide_item_3)?.setAlpha(0f)
                guideActivity.findViewById<View>(R.id.tv_fifth_guide_item_4)?.setAlpha(0f)
                guideActivity.findViewById<View>(R.id.tv_fifth_guide_item_5)?.setAlpha(0f)
                guideActivity.findViewById<View>(R.id.tv_fifth_guide_item_6)?.setAlpha(0f)
                
                val animatorSet = AnimatorSet()
                
                // The first group starts at 0 ms. The title dips over 500 ms, the next button and
                // fourth item 5 fade out in 250 ms, half as long, and fourth item 1 fades and
                // slides out over 500 ms.
                animatorSet.play(
                    ObjectAnimator.ofFloat(guideActivity.newGuideTitle, "alpha", 1f, 0.3f, 1f)
                        .setDuration(500L)
                ).with(
                    guideActivity.fadeOut(R.id.tv_guide_next)
                        .setDuration(250L)
                ).with(
                    guideActivity.fadeOut(R.id.cl_fourth_guide_item_5)
                        .setDuration(250L)
                ).with(
                    guideActivity.fadeOut(R.id.cl_fourth_guide_item_1)
                        .setDuration(500L))
                        .with(guideActivity.slideOutToLeft(R.id.cl_fourth_guide_item_1)
                        .setDuration(500L))
                
                // The remaining fourth-page items leave at 160, 240 and 320 ms, so the last exit
                // ends at 820 ms.
                animatorSet.play(
                    guideActivity.fadeOut(R.id.cl_fourth_guide_item_2)
                        .setDuration(500L))
                        .with(guideActivity.slideOutToLeft(R.id.cl_fourth_guide_item_2)
                        .setDuration(500L))
                    .after(160L)
                
                animatorSet.play(
                    guideActivity.fadeOut(R.id.cl_fourth_guide_item_3)
                        .setDuration(500L))
                        .with(guideActivity.slideOutToLeft(R.id.cl_fourth_guide_item_3)
                        .setDuration(500L))
                    .after(240L)
                
                animatorSet.play(
                    guideActivity.fadeOut(R.id.cl_fourth_guide_item_4)
                        .setDuration(500L))
                        .with(guideActivity.slideOutToLeft(R.id.cl_fourth_guide_item_4)
                        .setDuration(500L))
                    .after(320L)
                
                // Fifth-page items 1 to 5 enter at 160, 240, 320, 400 and 400 ms. Items 4 and 5
                // start together, and all of these overlap the fourth-page exits that run until
                // 820 ms.
                animatorSet.play(
                    guideActivity.fadeIn(R.id.tv_fifth_guide_item_1)
                        .setDuration(500L))
                        .with(guideActivity.slideInFromRight(R.id.tv_fifth_guide_item_1)
                        .setDuration(500L))
                    .after(160L)
                
                animatorSet.play(
                    guideActivity.fadeIn(R.id.tv_fifth_guide_item_2)
                        .setDuration(500L))
                        .with(guideActivity.slideInFromRight(R.id.tv_fifth_guide_item_2)
                        .setDuration(500L))
                    .after(240L)
                
                animatorSet.play(
                    guideActivity.fadeIn(R.id.tv_fifth_guide_item_3)
                        .setDuration(500L))
                        .with(guideActivity.slideInFromRight(R.id.tv_fifth_guide_item_3)
                        .setDuration(500L))
                    .after(320L)
                
                animatorSet.play(
                    guideActivity.fadeIn(R.id.tv_fifth_guide_item_4)
                        .setDuration(500L))
                        .with(guideActivity.slideInFromRight(R.id.tv_fifth_guide_item_4)
                        .setDuration(500L))
                    .after(400L)
                
                animatorSet.play(
                    guideActivity.fadeIn(R.id.tv_fifth_guide_item_5)
                        .setDuration(500L))
                        .with(guideActivity.slideInFromRight(R.id.tv_fifth_guide_item_5)
                        .setDuration(500L))
                    .after(400L)
                
                // Item 6 fades alone for 300 ms, starting at 900 ms, exactly when items 4 and 5
                // end, so it finishes at 1200 ms.
                animatorSet.play(
                    guideActivity.fadeIn(R.id.tv_fifth_guide_item_6)
                        .setDuration(300L))
                    .after(900L)
                
                animatorSet.start()
                
                // Index 1 fires at 250 ms, midway through the title dip, while fifth items 1 and 2
                // are already animating.
                ThreadUtil.postDelayed(GuideTextUpdateRunnable(guideActivity, 1), 250L)
                
                // Each of the six fifth-page items gets its own click action. The next button is
                // not rebound in this branch, and it has already started fading out.
                val item1 = guideActivity.findViewById<View>(R.id.tv_fifth_guide_item_1)
                setOnClick(item1, GuidePage5Click1Action(guideActivity))
                
                val item2 = guideActivity.findViewById<View>(R.id.tv_fifth_guide_item_2)
                setOnClick(item2, GuidePage5Click2Action(guideActivity))
                
                val item3 = guideActivity.findViewById<View>(R.id.tv_fifth_guide_item_3)
                setOnClick(item3, GuidePage5Click3Action(guideActivity))
                
                val item4 = guideActivity.findViewById<View>(R.id.tv_fifth_guide_item_4)
                setOnClick(item4, GuidePage5Click4Action(guideActivity))
                
                val item5 = guideActivity.findViewById<View>(R.id.tv_fifth_guide_item_5)
                setOnClick(item5, GuidePage5Click5Action(guideActivity))
                
                val item6 = guideActivity.findViewById<View>(R.id.tv_fifth_guide_item_6)
                setOnClick(item6, GuidePage5Click6Action(guideActivity))
                
                guideActivity.showGuideStep(5)
            }
            else -> {
                // 所有引导页面都已完成，跳转到主页
                guideActivity.userDataRepo.markSwShown()
                // Both outcomes start MainActivity. Only when there is no active subscription does
                // the code mark the application initialized, schedule GuideImageRunnable index 1
                // after 15 ms and log sub_page_show.
                if (guideActivity.viewModel.hasActiveSubscription()) {
                    MainActivity.start(guideActivity)
                } else {
                    MainActivity.start(guideActivity)
                    AppApplication.instance?.isInitialized = true
                    ThreadUtil.postDelayed(GuideImageRunnable(guideActivity, 1), 15L)
                    Analytics.logEvent("guide_page", "sub_page_show")
                }
                // finish() runs right away in both cases, so the 15 ms runnable executes after the
                // activity has already been asked to finish.
                guideActivity.finish()
            }
        }
    }
}
