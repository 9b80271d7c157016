/*
 * Runs one of two onboarding view updates on GuideActivity, chosen by action. A value of 0 sets
 * the new guide title to a gradient string with stops spread evenly at 0, 0.5 and 1. Any other
 * value rebuilds the fourth page's four item backgrounds from arrow bitmaps.
 */
package app.page.onboarding

import android.graphics.drawable.BitmapDrawable
import androidx.core.content.ContextCompat
import open.chat.gpt.aichat.bot.free.app.R
import open.chat.gpt.aichat.bot.free.app.page.splash.GuideActivity
import app.image.GradientText

class GuideGradientRunnable(private val activity: GuideActivity, private val action: Int) : Runnable {
    override fun run() {
        activity.apply {
            when (action) {
                0 -> {
                    // The same three welcome gradient colors appear in every guide runnable; only
                    // the string and the stop positions differ here.
                    newGuideTitle?.text =
                            GradientText.gradient(
                                    getString(2131820847),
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
                                    floatArrayOf(0.0f, 0.5f, 1.0f),
                            )

                }
                else -> {
                    // The boolean alternates false, true, false, true across items 1 to 4. Each
                    // assignment runs only when its view is non-null, because a safe-call
                    // assignment skips evaluating its right side.
                    fourthGuideItem1Text?.background = BitmapDrawable(resources, createTextViewArrowBitmap(fourthGuideItem1Text, false))
                    fourthGuideItem2Text?.background = BitmapDrawable(resources, createTextViewArrowBitmap(fourthGuideItem2Text, true))
                    fourthGuideItem3Text?.background = BitmapDrawable(resources, createTextViewArrowBitmap(fourthGuideItem3Text, false))
                    fourthGuideItem4Text?.background = BitmapDrawable(resources, createTextViewArrowBitmap(fourthGuideItem4Text, true))
                }
            }
        }
    }
}
