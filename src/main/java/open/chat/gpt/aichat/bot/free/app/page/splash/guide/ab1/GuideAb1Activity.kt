/*
 * Activity that hosts a seven-page guide in a ViewPager2, with five indicator views, a continue
 * button and privacy and terms links. initViews finds the views and registers this activity with
 * GuideRouter, then binds the pager. Swiping is turned off, so pages change only through the click
 * actions and the router. getPageFragments builds the pages in a fixed order, and each page gets
 * this activity as its state, settings or helper. onPageChanged uses that order to decide which
 * views are shown. Paywall availability comes from IapViewModel: it is true only with no active
 * subscription and eligibility. It gates analytics and is reported through two overrides.
 */
package open.chat.gpt.aichat.bot.free.app.page.splash.guide.ab1

import android.view.View
import androidx.activity.viewModels
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import app.chat.UsageState2
import guide.GuideBaseActivity
import app.guide.GuideFirstCallAction
import app.guide.GuideFivePageFragment
import app.guide.GuideFourPageFragment
import app.guide.GuideNextClickAction
import app.guide.GuidePageOneFragment
import app.guide.GuidePageTwoFragment
import app.guide.GuideSecondCallAction
import guide.GuideSixPageFragment
import app.guide.GuideTextFragment
import app.guide.GuideThreePageFragment
import app.image.Analytics
import javax.inject.Inject
import util.Logger
import util.setOnClick
import navigation.GuideNavigation
import navigation.GuideNavigation.GuideRouter
import navigation.GuideState
import open.chat.gpt.aichat.bot.free.app.R
import open.chat.gpt.aichat.bot.free.app.debug.DebugHelper
import open.chat.gpt.aichat.bot.free.app.page.iap.IapViewModel
import open.chat.gpt.aichat.bot.free.app.page.splash.GuideViewModel

class GuideAb1Activity : GuideBaseActivity(), GuideNavigation, GuideState {

    companion object {
        const val START_INDEX = 0
    }

    private var bgView: View? = null
    var viewPager: ViewPager2? = null
    var indicatorLayout: View? = null

    /**
     * Indicator views
     */
    override val indicators = ArrayList<View>()

    private var continueView: View? = null

    override val layoutId: Int
        get() = R.layout.activity_guide_ab1

    /**
     * The splash_show event is logged only when the paywall is available, tagged with the guide
     * type and the eligibility flag.
     */
    override fun trackSplashShow() {
        val dm = resources.displayMetrics
        val screenWidth = dm.widthPixels
        DebugHelper.attach(this)

        if (isPaywallAvailable) {
            Analytics.logEvent(userDataRepo.getGuideType(), "splash_show", iapViewModel.isEligibleForSubscription())
        }
    }

    override fun initViews() {
        super.initViews()
        GuideRouter.register(this)
        bgView = findViewById(R.id.view_bg_black)
        viewPager = findViewById(R.id.vp_guide)
        GuideRouter.bindPager(this, this, viewPager)
        indicatorLayout = findViewById(R.id.ll_indicator)
        // The indicators are added in dot order 1 to 5, so an index in the list matches the dot's
        // position on screen.
        indicators.add(findViewById(R.id.view_indicator_1))
        indicators.add(findViewById(R.id.view_indicator_2))
        indicators.add(findViewById(R.id.view_indicator_3))
        indicators.add(findViewById(R.id.view_indicator_4))
        indicators.add(findViewById(R.id.view_indicator_5))
        continueView = findViewById(R.id.tv_continue)
        continueView?.let {
            setOnClick(it, GuideNextClickAction(this))
        }
        setOnClick(findViewById<View>(R.id.tv_privacy_policy), GuideFirstCallAction(this))
        setOnClick(findViewById<View>(R.id.tv_terms_of_service), GuideSecondCallAction(this))
        // Swiping is disabled so the user cannot skip pages; moves come from the continue action
        // or from router code.
        viewPager?.isUserInputEnabled = false
    }

    /**
     * An active subscription always wins. For example, if the user is subscribed and also
     * eligible, the result is still false.
     */
    private val isPaywallAvailable: Boolean
        get() {
            if (iapViewModel.hasActiveSubscription()) return false
            return iapViewModel.isEligibleForSubscription()
        }


    // ViewModels
    private val iapViewModel by viewModels<IapViewModel>()
    private val guideViewModel by viewModels<GuideViewModel>()
    /**
     * These two pages are created once per activity instance and reused on every getPageFragments
     * call. The other pages are created fresh each time.
     */
    val introPage = GuideThreePageFragment()
    val privacyPage = GuideFourPageFragment()

    /**
     * Read by trackSplashShow, refreshPaywallState and getGuideType, so injection must be done
     * before any of them runs.
     */
    @Inject
    lateinit var userDataRepo: UsageState2

    /**
     * There are seven pages in this order, and onPageChanged relies on it: 0 one, 1 two, 2 intro,
     * 3 privacy, 4 five, 5 text, 6 six.
     */
    override fun getPageFragments(): ArrayList<Fragment> {
        val fragments = ArrayList<Fragment>()

        // Fragment 1: GuidePageOne
        val pageOneFragment = GuidePageOneFragment()
        pageOneFragment.state = this
        fragments.add(pageOneFragment)

        // Fragment 2: GuidePageTwo
        val pageTwoFragment = GuidePageTwoFragment()
        pageTwoFragment.state = this
        fragments.add(pageTwoFragment)

        // Fragment 3: GuidePageThree
        introPage.settings = this
        fragments.add(introPage)

        // Fragment 4: GuidePageFour
        privacyPage.settings = this
        fragments.add(privacyPage)

        // Fragment 5: GuidePageFive
        val pageFiveFragment = GuideFivePageFragment()
        pageFiveFragment.settings = this
        fragments.add(pageFiveFragment)

        // Fragment 6: GuideText
        val fragment = GuideTextFragment()
        fragment.setActivity(this)
        fragments.add(fragment)

        // Fragment 7: GuidePageSix
        val fragmentSix = GuideSixPageFragment()
        fragmentSix.setAnimationHelper(this)
        fragments.add(fragmentSix)

        return fragments
    }

    /**
     * Positions 2, 3 and 5 (intro, privacy and text) show the black background; every other
     * position hides it. Position 6 hides continue but keeps its space. Any position except 0
     * hides both links. Nothing here makes continue or the links visible again, so going back to
     * page 0 leaves them hidden.
     */
    override fun onPageChanged(position: Int) {
        bgView?.visibility = 
            if (position == 2 || position == 3 || position == 5) {
                View.VISIBLE
            } else {
                View.GONE
            }
        if (position == 6) {
            continueView?.visibility = View.INVISIBLE
        }
        if (position != 0) {
            findViewById<View>(R.id.tv_privacy_policy).visibility = View.INVISIBLE
            findViewById<View>(R.id.tv_terms_of_service).visibility = View.INVISIBLE
        }
    }
    
    /**
     * The count comes from the view model's page config, not from the size of the fragment list.
     */
    override fun getStepCount(): Int {
        return guideViewModel.pageConfig.stepCount()
    }

    override fun refreshPaywallState() {
        GuideRouter.refreshPaywall(this, userDataRepo, iapViewModel.hasActiveSubscription())
    }

    override fun isPaywallEnabled(): Boolean = isPaywallAvailable

    override fun getGuideType(): Int = userDataRepo.getGuideType()

    /**
     * This returns the same value as isPaywallEnabled.
     */
    override fun getGuideFlag(): Boolean = isPaywallAvailable

    /**
     * Returns colour resource ids, not resolved colour values.
     */
    override fun getIndicatorColors(): Pair<Int, Int> {
        return Pair(R.color.white, R.color.color_white_90_percent_alpha_FFFFFF)
    }

    override fun getPageTypes(): List<Int> {
        return GuideRouter.pageTypes()
    }
}
