package guide

import android.content.Intent
import androidx.fragment.app.FragmentActivity
import app.image.Analytics
import base.BaseFragment
import open.chat.gpt.aichat.bot.free.app.R
import open.chat.gpt.aichat.bot.free.app.page.iap.IapActivity
import open.chat.gpt.aichat.bot.free.app.page.splash.guide.ab1.GuideAb1Activity

// Guide A's last page, reached only when a paywall is available: it ends the guide and opens the paywall (from the guide: ei_pf 13).
class GuideSixPageFragment : BaseFragment() {
    private var host: GuideAb1Activity? = null

    fun setAnimationHelper(activity: GuideAb1Activity) {
        host = activity
    }

    override fun getLayoutId(): Int = R.layout.fragment_guide_a_page_7

    override fun onPageShow(activity: FragmentActivity) {
        val guide = host ?: return
        Analytics.logEvent(guide.getGuideType(), "guide7_show", guide.getGuideFlag())
        guide.refreshPaywallState()
        guide.startActivity(Intent(guide, IapActivity::class.java).apply {
            putExtra("ei_pf", 13)
            putExtra("ei_pt", 1)
        })
        guide.finish()
    }
}
