/*
 * Runs one of two onboarding steps on GuideActivity, chosen by action. A value of 0 gives the
 * third page's three items round bitmap backgrounds, and any other value opens IapActivity.
 */
package app.page.onboarding

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import open.chat.gpt.aichat.bot.free.app.page.iap.IapActivity
import open.chat.gpt.aichat.bot.free.app.page.splash.GuideActivity

class GuideImageRunnable(private val activity: GuideActivity, private val action: Int) : Runnable {
    override fun run() {
        activity.apply {

            when (action) {
                0 -> {
                    thirdGuideItem1?.background = BitmapDrawable(resources, createRoundViewBitmap(thirdGuideItem1))
                    thirdGuideItem2?.background = BitmapDrawable(resources, createRoundViewBitmap(thirdGuideItem2))
                    thirdGuideItem3?.background = BitmapDrawable(resources, createRoundViewBitmap(thirdGuideItem3))
                }
                else -> {
                    startActivity(
                            Intent(this, IapActivity::class.java).apply {
                                // The two integer extras travel with the intent under the keys
                                // ei_pf and ei_pt. GuideActivity is not finished here, so it stays
                                // behind the purchase screen.
                                putExtra("ei_pf", 13)
                                putExtra("ei_pt", 1)
                            },
                    )
                }
            }
        }
    }
}
