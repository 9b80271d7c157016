/*
 * Runs a five-page onboarding guide in a ViewPager2 that the user cannot swipe, so pages change
 * only through action objects and a progress callback. initViews draws the window behind a
 * transparent status bar and sizes a spacer to match. It then binds the pager to the base class,
 * collects three indicator dots and wires the next, close and get-started clicks to action objects
 * built with this activity. The fifth fragment gets this activity as its page state so it can
 * report back. userDataRepo is lateinit and must be assigned before getGuideType or launchPurchase
 * runs.
 */
package open.chat.gpt.aichat.bot.free.app.page.splash.guide.ab2

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.activity.viewModels
import androidx.core.view.isInvisible
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.Fragment
import util.Logger
import androidx.viewpager2.widget.ViewPager2
import app.chat.UsageState2
import jh.BaseGuideActivity
import app.guide2.GuideFiveFragment
import app.guide2.GuideFourFragment
import app.guide2.GuidePage1Fragment
import app.guide2.GuidePage3Fragment
import app.guide2.GuidePage2Fragment
import app.guide2.GuideCompleteAction
import navigation.GuideState
import ui.StatusBarUtil
import app.guide2.GuideCloseAction
import app.image.Analytics
import app.chat.RemoteConfig
import np.NPFog
import open.chat.gpt.aichat.bot.free.app.R
import open.chat.gpt.aichat.bot.free.app.page.iap.IapViewModel
import open.chat.gpt.aichat.bot.free.app.page.splash.GuideViewModel
import app.guide2.GuideNextAction
import util.setOnClick

class GuideAb2Activity : BaseGuideActivity(), GuideState {
    var viewPager: ViewPager2? = null
    var skipView: View? = null
    var nextButton: View? = null
    /**
     * Holds the three indicator dots added in initViews, handed to the base class through
     * getPageViews.
     */
    private val pageViews = ArrayList<View>()
    override fun getPageViews(): ArrayList<View> = pageViews
    val iapViewModel by viewModels<IapViewModel>()
    val guideViewModel by viewModels<GuideViewModel>()
    /**
     * Reading this before assignment throws UninitializedPropertyAccessException, and both
     * getGuideType and launchPurchase read it.
     */
    lateinit var userDataRepo: UsageState2

    override fun getLayoutId() = R.layout.activity_guide_ab2


    override fun readScreenWidth() {
        val widthPixels = resources.displayMetrics.widthPixels
    }

    override fun initViews() {
        super.initViews()
        // statusBarColor only takes effect with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and
        // FLAG_TRANSLUCENT_STATUS cleared, so all three steps are needed for the transparent bar.
        window.run {
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            statusBarColor = Color.TRANSPARENT
            decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }
        // With the layout fullscreen, content starts under the status bar, so the spacer below
        // takes its height to push the content down; the safe call skips this if the layout has no
        // such view.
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


        nextButton?.let { setOnClick(it, GuideNextAction(this)) }

        setOnClick(
            findViewById<View>(NPFog.d(2095366670)),
            GuideCloseAction(
                this
            )
        )

        setOnClick(
            findViewById<View>(R.id.tv_get_started),
            GuideCompleteAction(
                this
            )
        )
        // Swiping is off, so the page moves only when an action or onProgressEnd advances it.
        viewPager?.isUserInputEnabled = false
    }

    /**
     * Logs only when remote config "gl_enable" is exactly "Y" and there is no active subscription;
     * a missing key gives null != "Y", which is true, so nothing is logged.
     */
    fun reportEvent(event: String) {
        val value = guideViewModel
        val isAdjustAd = RemoteConfig.configMap["gl_enable"] != "Y"
        Logger.log("isAdjustAd = ", isAdjustAd)
        if (isAdjustAd || value.hasActiveSubscription()) {
            return
        }
        Analytics.logEvent("First2_process2", event)
    }


    /**
     * Pages are zero-based, so 4 is the last of the five fragments. Leaving page 0 hides the close
     * and get-started views, and nothing here shows them again.
     */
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
        purchase(this, userDataRepo, iapViewModel)
    }

    override fun createFragments(): ArrayList<Fragment> {
        val fragments = ArrayList<Fragment>()
        fragments.add(GuidePage1Fragment())
        fragments.add(GuidePage2Fragment())
        fragments.add(GuidePage3Fragment())
        fragments.add(GuideFourFragment())
        fragments.add(GuideFiveFragment().apply { pageState = this@GuideAb2Activity })
        return fragments
    }

    override fun getThemeColors(): Pair<Int, Int> {
        return Pair(
            R.color.white,
            R.color.color_white_90_percent_alpha_FFFFFF
        )
    }

    override fun getDotColors(): List<Int> {
        return defaultDotColors()
    }

    override fun getGuideType(): Int = userDataRepo.getGuideType()

    /**
     * True only while the user has no active subscription.
     */
    override fun getGuideFlag(): Boolean = !guideViewModel.hasActiveSubscription()

    // The "preparing" page ran its progress: the guide moves on as its next button would
    override fun onProgressEnd() {
        GuideNextAction(this).invoke()
    }

    companion object {
        const val DEFAULT_POSITION = 0
    }
}
