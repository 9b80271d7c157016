/*
 * Drives the onboarding screens of GuideActivity from a step number and serves as the body of
 * LiveDataObserverAdapter. Steps 1 to 5 each log an analytics event, record the step in the
 * activity's view model and animate that step's views: an AnimatorSet in steps 1, 3, 4 and 5, and
 * a Lottie animation in step 2. Each of these steps then schedules helper tasks, attaches click
 * actions and calls showStep with its own number. Any other value ends the guide: it checks the
 * app signature, marks the guide complete, starts MainActivity and finishes the activity. The
 * handler keeps no state of its own, and every view and flag it touches belongs to the activity
 * passed in.
 */
package open.chat.gpt.aichat.bot.free.app.splash

import ae.LogUtil
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import androidx.core.content.ContextCompat
import com.airbnb.lottie.LottieAnimationView
import gh.FifthStepFifthOptionClick
import gh.FifthStepFirstOptionClick
import gh.FifthStepFourthOptionClick
import gh.FifthStepSecondOptionClick
import gh.FifthStepSixthOptionClick
import gh.FifthStepThirdOptionClick
import gh.FirstFourthStepTask
import gh.SecondFourthStepTask
import gh.StepFourNextClick
import gh.StepOneNextClick
import gh.StepThreeNextClick
import gh.StepTwoNextClick
import gh.ThirdFifthStepTask
import gh.ThirdStepFinishTask
import kh.Analytics
import kh.GradientText
import util.ThreadUtil
import np.NPFog
import open.chat.gpt.aichat.bot.free.app.AppApplication
import open.chat.gpt.aichat.bot.free.app.R
import open.chat.gpt.aichat.bot.free.app.home.MainActivity
import r3.ViewExtensions
import tb.Integrity
import za.SecurityCheck
import java.util.Arrays

/**
 * Implements (Int) -> Unit so it can be passed wherever a step callback is expected. Values 1 to 5
 * map to screens, and anything else is treated as the end of the guide.
 */
class StepChangeHandler(private val guideActivity: GuideActivity) : (Int) -> Unit {
    override fun invoke(step: Int) {
        val activity = guideActivity
        when (step) {
            1 -> {
                Analytics.logEvent("guide_page", LogUtil.k("", ""))
                activity.viewModel().setStep(LogUtil.k("", ""))
                // Hidden first so the fade-in below starts from full transparency instead of the
                // views showing at full opacity.
                activity.firstStepFadeView1?.alpha = 0f
                activity.firstStepFadeView2?.alpha = 0f
                activity.firstStepFadeView3?.alpha = 0f

                val animatorSet = AnimatorSet()
                // AnimatorSet.Builder.after(delay) starts a group that many milliseconds after the
                // set starts, so the four lines are staggered by 80 ms: 0 to 500, 80 to 580, 160
                // to 660 and 240 to 740 ms. Each group pairs a fade with a slide on the same view.
                animatorSet.play(activity.fadeInAnimator(R.id.iv_first_guide_robot).setDuration(500L))
                    .with(activity.fadeInAnimator(R.id.tv_guide_next).setDuration(500L))
                    .with(activity.fadeInAnimator(R.id.tv_new_guide_title).setDuration(500L))
                    .with(activity.slideInAnimator(R.id.tv_new_guide_title).setDuration(500L))
                    .with(activity.fadeInAnimator(R.id.tv_first_guide_item_1).setDuration(500L))
                    .with(activity.slideInAnimator(R.id.tv_first_guide_item_1).setDuration(500L))
                animatorSet.play(activity.fadeInAnimator(R.id.tv_first_guide_item_2).setDuration(500L))
                    .with(activity.slideInAnimator(R.id.tv_first_guide_item_2).setDuration(500L))
                    .after(80L)
                animatorSet.play(activity.fadeInAnimator(R.id.tv_first_guide_item_3).setDuration(500L))
                    .with(activity.slideInAnimator(R.id.tv_first_guide_item_3).setDuration(500L))
                    .after(160L)
                animatorSet.play(activity.fadeInAnimator(R.id.tv_first_guide_item_4).setDuration(500L))
                    .with(activity.slideInAnimator(R.id.tv_first_guide_item_4).setDuration(500L))
                    .after(240L)
                animatorSet.start()

                // The title text is rebuilt with three colours at stops 0.2, 0.6 and 0.8.
                val titleView = activity.titleView
                if (titleView != null) {
                    val string: String = activity.getString(NPFog.d(2096939459))
                    titleView.text = GradientText.build(
                        string,
                        intArrayOf(
                            ContextCompat.getColor(activity, R.color.color_yellow_welcome_gradient_start_FFFA6B),
                            ContextCompat.getColor(activity, R.color.color_green_welcome_gradient_mid_0AF2AC),
                            ContextCompat.getColor(activity, R.color.color_blue_welcome_gradient_end_00FCEC)
                        ),
                        floatArrayOf(0.2f, 0.6f, 0.8f)
                    )
                }
                // Posted to the view's queue instead of running inline. Step 4 reuses the same
                // task class with 1 instead of 0.
                activity.firstStepAnchorView?.post(FirstFourthStepTask(activity, 0))
                // The next button's action is reassigned on every step, so whichever step ran last
                // decides what a press does.
                activity.nextButton?.let { ViewExtensions.setClickAction(it, StepOneNextClick(activity)) }

                activity.showStep(1)
            }

            2 -> {
                Analytics.logEvent("guide_page", LogUtil.k("", ""))
                activity.viewModel().setStep(LogUtil.k("", ""))
                // Declared non-null, so a missing view throws here. Step 3 looks it up with the
                // same argument and null-checks it before stopping it.
                val lottieView: LottieAnimationView = activity.findViewById(NPFog.d(2095366234))
                lottieView.visibility = View.VISIBLE
                lottieView.setAnimation(LogUtil.k("", ""))
                lottieView.setImageAssetsFolder(LogUtil.k("", ""))
                lottieView.playAnimation()
                ThreadUtil.postDelayed(SecondFourthStepTask(activity, 0), 250L)
                activity.nextButton?.let { ViewExtensions.setClickAction(it, StepTwoNextClick(activity)) }

                activity.showStep(2)
            }

            3 -> {
                Analytics.logEvent("guide_page", LogUtil.k("", ""))
                activity.viewModel().setStep(LogUtil.k("", ""))
                activity.thirdStepFadeView1?.alpha = 0f
                activity.thirdStepFadeView2?.alpha = 0f
                activity.thirdStepFadeView3?.alpha = 0f

                val animatorSet = AnimatorSet()
                // Stops and hides the Lottie animation started in step 2 so it does not keep
                // playing behind this step's list.
                val lottieView = activity.findViewById<LottieAnimationView>(NPFog.d(2095366234))
                if (lottieView != null) {
                    lottieView.cancelAnimation()
                    lottieView.visibility = View.GONE
                }
                // Item groups start at 160, 320 and 480 ms and each lasts 500 ms, so the last item
                // settles at 980 ms.
                animatorSet.play(activity.fadeInAnimator(R.id.rv_third_guide_item_1).setDuration(500L))
                    .with(activity.slideInAnimator(R.id.rv_third_guide_item_1).setDuration(500L))
                    .after(160L)
                animatorSet.play(activity.fadeInAnimator(R.id.rv_third_guide_item_2).setDuration(500L))
                    .with(activity.slideInAnimator(R.id.rv_third_guide_item_2).setDuration(500L))
                    .after(320L)
                animatorSet.play(activity.fadeInAnimator(R.id.rv_third_guide_item_3).setDuration(500L))
                    .with(activity.slideInAnimator(R.id.rv_third_guide_item_3).setDuration(500L))
                    .after(480L)
                animatorSet.start()

                ThreadUtil.postDelayed(ThirdFifthStepTask(activity, 0), 250L)
                // The end-of-guide branch reuses this task class with 1 instead of 0.
                activity.thirdStepFadeView1?.post(ThirdStepFinishTask(activity, 0))
                // The label is changed here and is not reset by steps 4 or 5.
                activity.nextButton?.text = activity.getString(NPFog.d(2096939401))
                activity.nextButton?.let { ViewExtensions.setClickAction(it, StepThreeNextClick(activity)) }

                activity.showStep(3)
            }

            4 -> {
                Analytics.logEvent("guide_page", LogUtil.k("", ""))
                activity.viewModel().setStep(LogUtil.k("", ""))
                // The page lookup is declared non-null and must succeed, while the item lookups
                // below are null-safe.
                val page: View = activity.findViewById(NPFog.d(2095366226))
                page.visibility = View.VISIBLE
                activity.findViewById<View>(NPFog.d(2095366422))?.alpha = 0f
                activity.findViewById<View>(NPFog.d(2095366423))?.alpha = 0f
                activity.findViewById<View>(NPFog.d(2095366416))?.alpha = 0f
                activity.findViewById<View>(NPFog.d(2095366417))?.alpha = 0f
                activity.findViewById<View>(R.id.cl_fourth_guide_item_5)?.alpha = 0f

                val animatorSet = AnimatorSet()
                // Pulses one title property from 1.0 down to 0.3 and back over 500 ms, together
                // with the first outgoing step-3 item.
                animatorSet.play(
                    ObjectAnimator.ofFloat(
                        activity.titleView, LogUtil.k("", ""), 1.0f, 0.3f, 1.0f
                    ).setDuration(500L)
                )
                    .with(activity.fadeOutAnimator(R.id.rv_third_guide_item_1).setDuration(500L))
                    .with(activity.slideOutAnimator(R.id.rv_third_guide_item_1).setDuration(500L))
                // Old items leave at 0, 160 and 240 ms. New items arrive every 500 ms from 240 ms
                // (240, 740, 1240, 1740, 2240), so each starts as the previous one ends, and the
                // last finishes at 2740 ms.
                animatorSet.play(activity.fadeOutAnimator(R.id.rv_third_guide_item_2).setDuration(500L))
                    .with(activity.slideOutAnimator(R.id.rv_third_guide_item_2).setDuration(500L))
                    .after(160L)
                animatorSet.play(activity.fadeOutAnimator(R.id.rv_third_guide_item_3).setDuration(500L))
                    .with(activity.slideOutAnimator(R.id.rv_third_guide_item_3).setDuration(500L))
                    .after(240L)
                animatorSet.play(activity.fadeInAnimator(R.id.cl_fourth_guide_item_1).setDuration(500L))
                    .with(activity.slideInAnimator(R.id.cl_fourth_guide_item_1).setDuration(500L))
                    .after(240L)
                // Items 2 and 4 use slideInOppositeAnimator while items 1 and 3 use
                // slideInAnimator, alternating the two.
                animatorSet.play(activity.fadeInAnimator(R.id.cl_fourth_guide_item_2).setDuration(500L))
                    .with(activity.slideInOppositeAnimator(R.id.cl_fourth_guide_item_2).setDuration(500L))
                    .after(740L)
                animatorSet.play(activity.fadeInAnimator(R.id.cl_fourth_guide_item_3).setDuration(500L))
                    .with(activity.slideInAnimator(R.id.cl_fourth_guide_item_3).setDuration(500L))
                    .after(1240L)
                animatorSet.play(activity.fadeInAnimator(R.id.cl_fourth_guide_item_4).setDuration(500L))
                    .with(activity.slideInOppositeAnimator(R.id.cl_fourth_guide_item_4).setDuration(500L))
                    .after(1740L)
                // Item 5 only fades in, and step 5 fades it out again over 250 ms.
                animatorSet.play(activity.fadeInAnimator(R.id.cl_fourth_guide_item_5).setDuration(500L))
                    .after(2240L)
                animatorSet.start()

                // These calls reuse the task classes from steps 1 and 2, now with 1 instead of 0.
                ThreadUtil.postDelayed(FirstFourthStepTask(activity, 1), 250L)
                activity.fourthStepAnchorView?.post(SecondFourthStepTask(activity, 1))
                activity.nextButton?.let { ViewExtensions.setClickAction(it, StepFourNextClick(activity)) }

                activity.showStep(4)
            }

            5 -> {
                Analytics.logEvent("guide_page", LogUtil.k("", ""))
                activity.viewModel().setStep(LogUtil.k("", ""))
                val page: View = activity.findViewById(NPFog.d(2095366246))
                page.visibility = View.VISIBLE
                // The first three option ids are kept in locals because each is reused for the
                // alpha reset, the animation and the click binding.
                val firstOptionId = NPFog.d(2095366712)
                activity.findViewById<View>(firstOptionId)?.alpha = 0f
                val secondOptionId = NPFog.d(2095366713)
                activity.findViewById<View>(secondOptionId)?.alpha = 0f
                val thirdOptionId = NPFog.d(2095366714)
                activity.findViewById<View>(thirdOptionId)?.alpha = 0f
                activity.findViewById<View>(NPFog.d(2095366715))?.alpha = 0f
                activity.findViewById<View>(NPFog.d(2095366708))?.alpha = 0f
                activity.findViewById<View>(NPFog.d(2095366709))?.alpha = 0f

                val animatorSet = AnimatorSet()
                // The title pulses over 500 ms while the next button and item 5 fade out in 250
                // ms. Step 5 sets no next-button action and relies on its six options instead.
                animatorSet.play(
                    ObjectAnimator.ofFloat(
                        activity.titleView, LogUtil.k("", ""), 1.0f, 0.3f, 1.0f
                    ).setDuration(500L)
                )
                    .with(activity.fadeOutAnimator(R.id.tv_guide_next).setDuration(250L))
                    .with(activity.fadeOutAnimator(R.id.cl_fourth_guide_item_5).setDuration(250L))
                    .with(activity.fadeOutAnimator(R.id.cl_fourth_guide_item_1).setDuration(500L))
                    .with(activity.slideOutAnimator(R.id.cl_fourth_guide_item_1).setDuration(500L))
                // Step-4 items leave at 0, 160, 240 and 320 ms. Options enter at 160, 240, 320,
                // 400 and 400 ms, so the two groups overlap. The sixth item only fades, from 900
                // to 1200 ms.
                animatorSet.play(activity.fadeOutAnimator(R.id.cl_fourth_guide_item_2).setDuration(500L))
                    .with(activity.slideOutAnimator(R.id.cl_fourth_guide_item_2).setDuration(500L))
                    .after(160L)
                animatorSet.play(activity.fadeOutAnimator(R.id.cl_fourth_guide_item_3).setDuration(500L))
                    .with(activity.slideOutAnimator(R.id.cl_fourth_guide_item_3).setDuration(500L))
                    .after(240L)
                animatorSet.play(activity.fadeOutAnimator(R.id.cl_fourth_guide_item_4).setDuration(500L))
                    .with(activity.slideOutAnimator(R.id.cl_fourth_guide_item_4).setDuration(500L))
                    .after(320L)
                animatorSet.play(activity.fadeInAnimator(firstOptionId).setDuration(500L))
                    .with(activity.slideInAnimator(firstOptionId).setDuration(500L))
                    .after(160L)
                animatorSet.play(activity.fadeInAnimator(secondOptionId).setDuration(500L))
                    .with(activity.slideInAnimator(secondOptionId).setDuration(500L))
                    .after(240L)
                animatorSet.play(activity.fadeInAnimator(thirdOptionId).setDuration(500L))
                    .with(activity.slideInAnimator(thirdOptionId).setDuration(500L))
                    .after(320L)
                animatorSet.play(activity.fadeInAnimator(R.id.tv_fifth_guide_item_4).setDuration(500L))
                    .with(activity.slideInAnimator(R.id.tv_fifth_guide_item_4).setDuration(500L))
                    .after(400L)
                animatorSet.play(activity.fadeInAnimator(R.id.tv_fifth_guide_item_5).setDuration(500L))
                    .with(activity.slideInAnimator(R.id.tv_fifth_guide_item_5).setDuration(500L))
                    .after(400L)
                animatorSet.play(activity.fadeInAnimator(R.id.tv_fifth_guide_item_6).setDuration(300L))
                    .after(900L)
                animatorSet.start()

                ThreadUtil.postDelayed(ThirdFifthStepTask(activity, 1), 250L)
                // Each option gets its own click class, and these lookups are declared non-null,
                // so a missing option view throws.
                val firstOption: View = activity.findViewById(firstOptionId)
                ViewExtensions.setClickAction(firstOption, FifthStepFirstOptionClick(activity))
                val secondOption: View = activity.findViewById(secondOptionId)
                ViewExtensions.setClickAction(secondOption, FifthStepSecondOptionClick(activity))
                val thirdOption: View = activity.findViewById(thirdOptionId)
                ViewExtensions.setClickAction(thirdOption, FifthStepThirdOptionClick(activity))
                val fourthOption: View = activity.findViewById(NPFog.d(2095366715))
                ViewExtensions.setClickAction(fourthOption, FifthStepFourthOptionClick(activity))
                val fifthOption: View = activity.findViewById(NPFog.d(2095366708))
                ViewExtensions.setClickAction(fifthOption, FifthStepFifthOptionClick(activity))
                val sixthOption: View = activity.findViewById(NPFog.d(2095366709))
                ViewExtensions.setClickAction(sixthOption, FifthStepSixthOptionClick(activity))

                activity.showStep(5)
            }

            else -> {
                // Runs before the inline signature comparison below, and both run before the guide
                // is marked complete.
                SecurityCheck.verify(activity)
                // Compare part of the app signature with the expected value, either partly or in full
                try {
                    // Takes characters 1458 to 1488, 31 in all, which matches the length of the
                    // expected string. A signature shorter than 1489 characters throws and is
                    // caught below as a failure.
                    val signaturePart = Integrity.getSignature(activity).substring(1458, 1489)
                    val bytes = signaturePart.toByteArray(Charsets.UTF_8)
                    val expected = "274d4ac59149e711b3c51604f3bb513".toByteArray(Charsets.UTF_8)
                    // The parity of the current time picks the mode: roughly half the runs check a
                    // random prefix and the rest compare every byte.
                    if (System.currentTimeMillis() % 2 == 0L) {
                        // With 31 bytes, size / 2 is 15, so checkLength falls in 0 to 14. The loop
                        // compares indices 0 through checkLength inclusive, which is 1 to 15
                        // bytes.
                        val checkLength = Integrity.random.nextInt(0, bytes.size / 2)
                        var index = 0
                        var result: Int
                        while (true) {
                            if (index > checkLength) {
                                // 134217728 is 0x8000000, the only value that makes the xor below
                                // zero. Reaching this line means every compared byte matched.
                                result = 134217728
                                break
                            }
                            if (bytes[index] != expected[index]) {
                                // A mismatch sets 16, which xors with 0x8000000 to a non-zero
                                // value and calls Integrity.fail. Example: with checkLength 2 and
                                // bytes 0 to 2 equal, index reaches 3 > 2, result is 0x8000000,
                                // and nothing fails.
                                result = 16
                                break
                            }
                            index++
                        }
                        if ((result xor 0x8000000) != 0) {
                            Integrity.fail()
                        }
                    } else if (!Arrays.equals(expected, bytes)) {
                        Integrity.fail()
                    }
                } catch (e: Exception) {
                    // Any exception, such as an out-of-range substring, is handled the same as a
                    // mismatch.
                    e.printStackTrace()
                    Integrity.fail()
                }

                // Marked complete before navigation, so this runs for premium and non-premium
                // users alike.
                activity.guideTracker.onGuideCompleted()
                // Both branches start MainActivity. Only non-premium users also get the fromGuide
                // flag on the application, a delayed ThirdStepFinishTask and an extra analytics
                // event.
                if (activity.viewModel().isPremium()) {
                    MainActivity.start(activity)
                } else {
                    MainActivity.start(activity)
                    AppApplication.instance?.fromGuide = true
                    // Queued with a 15 ms delay instead of running inline, so finish() below is
                    // reached first.
                    ThreadUtil.postDelayed(ThirdStepFinishTask(activity, 1), 15L)
                    Analytics.logEvent("guide_page", LogUtil.k("", ""))
                }
                // Finishing after MainActivity is started removes the guide from the back stack
                // behind the new screen.
                activity.finish()
            }
        }
    }
}
