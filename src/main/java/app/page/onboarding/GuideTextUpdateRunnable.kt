/*
 * Sets GuideActivity's new guide title to one of two gradient-colored strings, chosen by action. A
 * value of 0 uses the guide2_1 text with evenly spaced stops. Any other value uses the
 * brings-to-openchat text and also removes the next button. Both branches share the same yellow,
 * green and blue colors, so only the string, the stop positions and the button change differ
 * between them.
 */
package app.page.onboarding

import android.view.View
import androidx.core.content.ContextCompat
import open.chat.gpt.aichat.bot.free.app.R
import open.chat.gpt.aichat.bot.free.app.page.splash.GuideActivity
import app.image.GradientText

class GuideTextUpdateRunnable(private val activity: GuideActivity, private val action: Int) : Runnable {
    override fun run() {
        activity.apply {
            when (action) {
                0 -> {
                    // The stops 0, 0.5 and 1 pair with yellow, green and blue in array order.
                    newGuideTitle?.text =
                            GradientText.gradient(
                                    getString(R.string.chatgpt_guide2_1),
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
                    // Here the stops shift to 0.2, 0.6 and 1, so yellow is pinned at 0.2 rather
                    // than 0. How the span before 0.2 is drawn is left to GradientText.gradient.
                    newGuideTitle?.text =
                            GradientText.gradient(
                                    getString(R.string.chatgpt_brings_to_openchat),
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
                                    floatArrayOf(0.2f, 0.6f, 1.0f),
                            )
                    // GONE also removes the button from layout, unlike INVISIBLE. No branch here
                    // restores it, so a later action-0 run leaves it hidden.
                    nextButton?.visibility = View.GONE
                }
            }
        }
    }
}
