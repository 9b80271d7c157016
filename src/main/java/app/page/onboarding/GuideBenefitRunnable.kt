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
                    benefitText1?.text =
                            GradientText.colored(
                                    ContextCompat.getColor(
                                            this,
                                            R.color.color_green_main_06CE9E,
                                    ),
                                    getString(R.string.chatgpt_guide1_benefit1_1),
                            )
                    benefitText1?.background = BitmapDrawable(resources, benefitBackground(benefitText1))
                    benefitView2?.background = BitmapDrawable(resources, benefitBackground(benefitView2))
                    benefitView3?.background = BitmapDrawable(resources, benefitBackground(benefitView3))
                    benefitView4?.background = BitmapDrawable(resources, benefitBackground(benefitView4))
                }
                else -> {

                    guideText?.text =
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
                                    floatArrayOf(0.0f, 0.3f, 6.0f),
                            )
                }
            }
        }
    }
}
