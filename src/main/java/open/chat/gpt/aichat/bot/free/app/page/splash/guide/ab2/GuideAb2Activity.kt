package open.chat.gpt.aichat.bot.free.app.page.splash.guide.ab2

import ae.ColorPair
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.activity.viewModels
import androidx.core.view.isInvisible
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.Fragment
import androidx.fragment.app.q0_2
import androidx.viewpager2.widget.ViewPager2
import app.chat.UsageState2
import jh.BaseGuideActivity
import jh.SlideFiveFragment
import jh.SlideFourFragment
import jh.SlideOneFragment
import jh.SlideThreeFragment
import jh.SlideTwoFragment
import hh.GuidePageHost
import hh.GuideScreen
import ui.StatusBarUtil
import ka.FinishClickListener
import app.image.Analytics
import na.RemoteConfig
import np.NPFog
import open.chat.gpt.aichat.bot.free.app.R
import open.chat.gpt.aichat.bot.free.app.iap.IapViewModel
import open.chat.gpt.aichat.bot.free.app.splash.GuideViewModel
import b7.StepClickListener
import i7.SkipClickListener

class GuideAb2Activity : BaseGuideActivity(), GuidePageHost, GuideScreen {
    var viewPager: ViewPager2? = null
    var skipView: View? = null
    var nextButton: View? = null
    private val pageViews = ArrayList<View>()
    override fun getPageViews(): ArrayList<View> = pageViews
    val iapViewModel by viewModels<IapViewModel>()
    val guideViewModel by viewModels<GuideViewModel>()
    lateinit var chatStatsRepo: UsageState2

    override fun getLayoutId() = R.layout.activity_guide_ab2


    override fun readScreenWidth() {
        val widthPixels = resources.displayMetrics.widthPixels
    }

    override fun initViews() {
        super.initViews()
        window.run {
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            statusBarColor = Color.TRANSPARENT
            decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }
        val topPadding = StatusBarUtil.getStatusBarHeight(this)

        findViewById<View>(R.id.viewStatusBar)?.apply {
            updateLayoutParams<ViewGroup.LayoutParams> {
                height = topPadding
            }
        }

        viewPager = findViewById(R.id.viewPager)
        attachViewPager(this, viewPager)
        skipView = findViewById(R.id.tv_skip)
        pageViews.add(findViewById(R.id.circle_1))
        pageViews.add(findViewById(R.id.circle_2))
        pageViews.add(findViewById(R.id.circle_3))

        nextButton = findViewById(R.id.tv_next)


        nextButton?.setOnClickListener(StepClickListener(this, 8))

        findViewById<View>(NPFog.d(2095366670)).setOnClickListener(
            SkipClickListener(
                this,
                11
            )
        )

        findViewById<View>(R.id.tv_get_started).setOnClickListener(
            FinishClickListener(
                this,
                10
            )
        )
        viewPager?.isUserInputEnabled = false
    }

    fun reportEvent(event: String) {
        val value = guideViewModel
        val isAdjustAd = RemoteConfig.values["gl_enable"] != "Y"
        q0_2.j("isAdjustAd = ", isAdjustAd)
        if (isAdjustAd || value.config.isPremium()) {
            return
        }
        Analytics.logEvent("First2_process2", event)
    }


    override fun updateNavigation(page: Int) {
        if (page == 4) {
            nextButton?.isInvisible = true
        }
        if (page != DEFAULT_POSITION) {
            findViewById<View>(NPFog.d(2095366670)).isInvisible = true
            findViewById<View>(R.id.tv_get_started).isInvisible = true
        }

    }

    override fun launchPurchase() {
        purchase(this, chatStatsRepo, iapViewModel.purchaseHelper())
    }

    override fun createFragments(): ArrayList<Fragment> {
        val fragments = ArrayList<Fragment>()
        fragments.add(SlideOneFragment())
        fragments.add(SlideTwoFragment())
        fragments.add(SlideThreeFragment())
        fragments.add(SlideFourFragment())
        fragments.add(SlideFiveFragment().apply { setHost(this@GuideAb2Activity) })
        return fragments
    }

    override fun getThemeColors(): ColorPair<Int, Int> {
        return ColorPair(
            R.color.white,
            R.color.color_white_90_percent_alpha_FFFFFF
        )
    }

    override fun getDotColors(): List<Int> {
        return defaultDotColors()
    }

    companion object {
        const val DEFAULT_POSITION = 0
    }
}
