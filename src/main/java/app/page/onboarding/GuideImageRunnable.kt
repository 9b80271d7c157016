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
                    imageView1?.background = BitmapDrawable(resources, imageBackground(imageView1))
                    imageView2?.background = BitmapDrawable(resources, imageBackground(imageView2))
                    imageView3?.background = BitmapDrawable(resources, imageBackground(imageView3))
                }
                else -> {
                    startActivity(
                            Intent(this, IapActivity::class.java).apply {
                                putExtra("ei_pf", 13)
                                putExtra("ei_pt", 1)
                            },
                    )
                }
            }
        }
    }
}
