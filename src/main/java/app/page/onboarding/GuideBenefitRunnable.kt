/*
 * Runs one of two onboarding view updates on GuideActivity, chosen by action. A value of 0 styles
 * the first guide page's four items, and any other value paints the new guide title with a
 * three-color gradient.
 */
package app.page.onboarding

import android.graphics.drawable.BitmapDrawable
import androidx.core.content.ContextCompat
import open.chat.gpt.aichat.bot.free.app.R
import open.chat.gpt.aichat.bot.free.app.page.splash.GuideActivity
import app.image.GradientText

class GuideBenefitRunnable(private val activity: GuideActivity, private val action: Int) : Runnable {
    override fun run() {
        activity.apply {
            when (action) {
                0 -> {
                    // Item 1 gets its green text before createTextViewBitmap receives the view, so
                    // its bitmap is built after the text change.
                    firstGuideItem1?.text =
                            GradientText.colored(
                                    ContextCompat.getColor(
                                            this,
                                            R.color.color_green_main_06CE9E,
                                    ),
                                    getString(R.string.chatgpt_guide1_benefit1_1),
                            )
                    // In a safe-call assignment, Kotlin evaluates the right side only when the
                    // view is non-null, so a missing item skips both the bitmap build and the
                    // assignment.
                    firstGuideItem1?.background = BitmapDrawable(resources, createTextViewBitmap(firstGuideItem1))
                    firstGuideItem2?.background = BitmapDrawable(resources, createTextViewBitmap(firstGuideItem2))
                    firstGuideItem3?.background = BitmapDrawable(resources, createTextViewBitmap(firstGuideItem3))
                    firstGuideItem4?.background = BitmapDrawable(resources, createTextViewBitmap(firstGuideItem4))
                }
                else -> {

                    // The stops 0, 0.3 and 0.6 pair with the start yellow, mid green and end blue
                    // in array order. The other guide runnables use 0, 0.5 and 1 or 0.2, 0.6 and 1
                    // instead.
                    newGuideTitle?.text =
                            GradientText.gradient(
                                    getString(R.string.chatgpt_guide1_benefit3_3),
                                    intArrayOf(
                                            ContextCompat.getColor(
                                                    this,
                                                    R.color.color_yellow_welcome_gradient_start_FFFA6B,
                                            ),
                                            ContextCompat.getColor(
                                                    this,
                                                    R.color.color_green_welcome_gradient_mid_0AF2AC,
                                            ),
                                            ContextCompat.getColor(
                                                    this,
                                                    R.color.color_blue_welcome_gradient_end_00FCEC,
                                            ),
                                    ),
                                    floatArrayOf(0.0f, 0.3f, 0.6f),
                            )
                }
            }
        }
    }
}
