/*
 * Runs another five-page onboarding guide in a non-swipeable ViewPager2. initViews enables
 * edge-to-edge drawing and sizes a spacer to the status bar height. It then binds the pager to the
 * base class and collects three indicator dots. It also gives the back button a rounded background
 * and attaches click listeners, each built with this activity and an integer argument.
 * updateNavigation shows the back button only on the last page. The fifth fragment receives this
 * activity as its host.
 */
package open.chat.gpt.aichat.bot.free.app.splash.guide.ab1

import ae.ColorPair
import android.view.View
import android.view.ViewGroup
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import app.chat.UsageState2
import ih.BaseGuideActivity
import ih.SlideFiveFragment
import ih.SlideFourFragment
import ih.SlideOneFragment
import ih.SlideThreeFragment
import ih.SlideTwoFragment
import hh.GuidePageHost
import hh.GuideScreen
import ui.StatusBarUtil
import ka.FinishClickListener
import kh.ShapeUtils
import np.NPFog
import open.chat.gpt.aichat.bot.free.app.R
import open.chat.gpt.aichat.bot.free.app.iap.IapViewModel
import open.chat.gpt.aichat.bot.free.app.splash.GuideViewModel
import b7.StepClickListener
import i7.SkipClickListener
import zc.NextClickListener

class GuideAb1Activity : BaseGuideActivity(), GuidePageHost, GuideScreen {
    var viewPager: ViewPager2? = null

    var skipView: View? = null
    private val pageViews = ArrayList<View>()
    override fun getPageViews(): ArrayList<View> = pageViews

    var backButton: View? = null
    var nextButton: View? = null
    /**
     * lateinit: launchPurchase reads it, so it must be assigned before a purchase starts or an
     * UninitializedPropertyAccessException is thrown.
     */
    lateinit var chatStatsRepo: UsageState2
    val iapViewModel: IapViewModel by viewModels()
    val guideViewModel: GuideViewModel by viewModels()
    override fun getLayoutId() = R.layout.activity_guide_ab1


    override fun readScreenWidth() {
        val widthPixels = resources.displayMetrics.widthPixels
    }

    override fun initViews() {
        super.initViews()
        enableEdgeToEdge()
        val topPadding = StatusBarUtil.getStatusBarHeight(this)

        // Because edge-to-edge content starts under the status bar, the spacer takes its height;
        // the safe call skips this if the layout has no such view.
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


        backButton = findViewById(R.id.tv_back)
        nextButton = findViewById(R.id.tv_next)

        val backBg = ShapeUtils.roundedBackground(
            this,
            R.color.white,
            resources.getDimensionPixelSize(R.dimen.dp_2),
            R.color.color_grey_FFF1F2F3,
            resources.getDimensionPixelSize(R.dimen.dp_16)
        )
        // The background is built once here and only the back button uses it.
        backButton?.background = backBg


        // Swiping is off, so pages change only through the listeners set below.
        viewPager?.isUserInputEnabled = false
        nextButton?.setOnClickListener(NextClickListener(this, 5))
        backButton?.setOnClickListener(StepClickListener(this, 6))

        findViewById<View>(NPFog.d(2095366670)).setOnClickListener(
            SkipClickListener(
                this,
                9
            )
        )

        findViewById<View>(R.id.tv_get_started).setOnClickListener(
            FinishClickListener(
                this,
                9
            )
        )
    }

    /**
     * The view model receives every event unchanged, with no subscription or remote-config check
     * in this method.
     */
    fun reportEvent(event: String) {
        guideViewModel.logFirstStep1(event)
    }


    /**
     * The back button is visible on page 4 only and is set hidden on every other page; for
     * example, page 3 gives false. Leaving page 0 makes one view INVISIBLE, which keeps its layout
     * space, while page 4 sets another to gone, which frees its space.
     */
    override fun updateNavigation(page: Int) {
        backButton?.isVisible = page == 4
        if (page != DEFAULT_POSITION) {
            findViewById<View>(NPFog.d(2095366969)).visibility = View.INVISIBLE
        }
        if (page == 4) {
            findViewById<View>(NPFog.d(2095366278)).isGone = true
        }
    }

    override fun launchPurchase() {
        // Unlike the repository, the purchase call receives the helper that iapViewModel returns
        // rather than the view model itself.
        purchase(this, chatStatsRepo, iapViewModel.purchaseHelper())
    }

    override fun createFragments(): ArrayList<Fragment> {
        val fragments = ArrayList<Fragment>()
        fragments.add(SlideOneFragment())
        fragments.add(SlideTwoFragment())
        fragments.add(SlideThreeFragment())
        fragments.add(SlideFourFragment())
        fragments.add(SlideFiveFragment().apply { setHost(this@GuideAb1Activity) })
        return fragments
    }

    /**
     * Both values are color resource ids, not resolved colors.
     */
    override fun getThemeColors(): ColorPair<Int, Int> {
        return ColorPair(
            R.color.color_black_FF0C0D0E,
            R.color.color_grey_90_percent_alpha_0C0D0E
        )
    }

    override fun getDotColors(): List<Int> {
        return defaultDotColors()
    }

    companion object {

        /**
         * Index of the first page; updateNavigation hides the first-page-only view once the page
         * differs from it.
         */
        const val DEFAULT_POSITION = 0
    }
}
