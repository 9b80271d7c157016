package open.chat.gpt.aichat.bot.free.app.page.splash.guide.a

import app.image.Analytics
import android.view.View
import androidx.activity.viewModels
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import base.BaseGuideViewPagerActivity
import dagger.hilt.android.AndroidEntryPoint
import util.setOnClick
import guide.GuideHost
import guide.GuidePagerController
import javax.inject.Inject
import np.NPFog
import open.chat.gpt.aichat.bot.free.app.R
import app.chat.UsageState2
import slides.FeatureTourStoryFragment
import slides.PurchaseSlideFragment
import slides.StoryEntrySlideFragment
import slides.StoryLoginMethod
import slides.StorySlideAFragment
import slides.UnlockCharacterCtaSlideFragment
import slides.UpgradeDialogFragment
import splash.SplashViewModel
import viewmodel.GuideViewModel

/**
 * Guide Variant A - shows the guide pages as fragments in a single ViewPager.
 */
@AndroidEntryPoint
class GuideAActivity : BaseGuideViewPagerActivity(), GuidePagerController, GuideHost {

    companion object {
        // Pages where the back button is shown
        private val BACK_BUTTON_PAGES = setOf(2, 3, 5)
    }

    private var viewPager: ViewPager2? = null
    private var bottomBar: View? = null
    private var backButton: View? = null
    private var doneButton: View? = null

    @Inject
    lateinit var userDataRepo: UsageState2

    private val indicatorViews = ArrayList<View>()

    private val guideViewModel: GuideViewModel by viewModels()

    private val splashViewModel: SplashViewModel by viewModels()

    private val shownPages: MutableSet<Int> = mutableSetOf()

    override fun getLayoutId(): Int = R.layout.activity_guide_a

    override fun initWindow() {
        super.initWindow()
    }

    override fun initViews() {
        super.initViews()
        // Initialize Top Bar
        initTopBar()
        backButton = findViewById(NPFog.d(2079289317))
        // Initialize ViewPager
        initViewPager()

        bottomBar = findViewById(NPFog.d(2079287555))
        // Initialize page indicators
        indicatorViews.add(findViewById(NPFog.d(2079288330)))
        indicatorViews.add(findViewById(NPFog.d(2079288329)))
        indicatorViews.add(findViewById(NPFog.d(2079288328)))
        indicatorViews.add(findViewById(NPFog.d(2079288335)))
        indicatorViews.add(findViewById(NPFog.d(2079288334)))

        doneButton = findViewById<View>(NPFog.d(2079289063))?.apply {
            setOnClick {
                finishGuide()
            }
        }

        // Initialize NEXT button
        findViewById<View>(NPFog.d(2079289204)).setOnClick {
            navigateToNextPage()
        }

        // Initialize Back button
        findViewById<View>(NPFog.d(2079289237)).setOnClick {
            navigateToPreviousPage()
        }
        viewPager?.isUserInputEnabled = false
        doneButton?.apply {
            alpha = 0f
            animate().alpha(1f).setStartDelay(700).setDuration(334).start()
        }
    }

    private fun initViewPager() {
        viewPager = findViewById(NPFog.d(2079288363))
        setupViewPagerWithFragments(viewPager)
    }

    private fun canShowGuide(): Boolean {
        if(guideViewModel.isGuideCompleted())
            return false

        return guideViewModel.isNewUser()
    }

    /**
     * Get the list of indicator views for the current activity
     * Each activity can return its own set of indicator views
     *
     * @return ArrayList of indicator views
     */
    override fun getIndicatorViews(): ArrayList<View> {
        return indicatorViews
    }

    /**
     * Called when the page changes. Implement this to perform actions when a page changes,
     * such as updating UI elements.
     *
     * @param position The new page position
     */
    override fun onPageChanged(position: Int) {
        // Handle back button visibility
        backButton?.visibility =
            if (BACK_BUTTON_PAGES.contains(position)) View.VISIBLE else View.GONE
        if (position == 6) {
            doneButton?.visibility = View.INVISIBLE
        }
        // Hide the next and back buttons on every page but the first
        if (position != 0) {
            findViewById<View>(NPFog.d(2079289204)).visibility = View.INVISIBLE // next button
            findViewById<View>(NPFog.d(2079289237)).visibility = View.INVISIBLE // back button
        }

        // Log each page's first display once
        if (position in 1..<7 && canShowGuide() && shownPages.add(position)) {
            Analytics.logEvent(
                userDataRepo.userData(),
                "guide${position + 1}_show",
                guideViewModel.isNewUser()
            )
        }
    }

    /**
     * Get the start guide page index for this activity
     *
     * @return The index of the first page to show in the guide
     */
    override fun getStartPage(): Int {
        return splashViewModel.guideConfig.startPage()
    }

    /**
     * Finalize the guide with a transition
     */
    override fun finishGuide() {
        finishGuideWithTransition(
            userDataRepo,
            guideViewModel.isGuideCompleted(),
            guideViewModel.isNewUser()
        )
    }

    /**
     * Create the list of fragments for this guide variant
     * 
     * @return List of fragments
     */
    override fun createFragments(): List<Fragment> {
        return listOf(
            StoryEntrySlideFragment.newInstance().apply {
                setGuideActivity(this@GuideAActivity)
            },
            StorySlideAFragment.newInstance().apply {
                setGuideActivity(this@GuideAActivity)
            },
            FeatureTourStoryFragment.newInstance(isVariantC = false).apply {
                setGuideActivity(this@GuideAActivity)
            },
            StoryLoginMethod.newInstance().apply {
                setGuideActivity(this@GuideAActivity)
            },
            UnlockCharacterCtaSlideFragment.newInstance().apply {
                setGuideActivity(this@GuideAActivity)
            },
            PurchaseSlideFragment.newInstance().apply {
                setGuideActivity(this@GuideAActivity)
            },
            UpgradeDialogFragment.newInstance().apply {
                setGuideActivity(this@GuideAActivity)
            }
        )
    }

    override fun isGuideActive(): Boolean {
        return canShowGuide()
    }

    /**
     * Override getGradientColors to provide specific gradient colors for GuideA
     * @return A pair of color resources (start, end)
     */
    override fun getGradientColors(): Pair<Int, Int> {
        return Pair(
            R.color.splash_overlay_gradient_variant,
            R.color.splash_overlay_gradient_end
        )
    }
}
