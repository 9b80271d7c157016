/*
 * Hosts a seven-page onboarding guide in a ViewPager2 and serves as the guide host that the step
 * fragments call back into. initView looks up the pager, footer, back and close buttons and the
 * step images, and createFragments builds the pages, giving each one this activity as host.
 * onStepChanged reacts to each step by toggling the footer and buttons and saving a shown flag
 * once per step through GuidePrefs. canShowGuide gates both that saving and shouldShowDialog.
 */
package open.chat.gpt.aichat.bot.free.app.page.splash.guide.b

import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import base.BaseActivity
import common.StepFourFragment
import common.StepThreeFragment
import app.chat.UsageState2
import util.setOnClick
import host.GuideHost
import host.GuidePageHost
import javax.inject.Inject
import open.chat.gpt.aichat.bot.free.app.R
import pages.StepFiveFragment
import pages.StepOneFragment
import pages.StepSevenFragment
import pages.StepSixFragment
import pages.StepTwoFragment
import prefs.GuidePrefs
import shared.SharedViewModel
import viewmodel.GuideViewModel

/**
 * Guide B: seven onboarding pages shown in a ViewPager2.
 */
class GuideBActivity : BaseActivity(), GuideHost, GuidePageHost {

    companion object {
        /**
         * Steps on which the footer is visible; every other step, including 0, 1 and 6, sets it to
         * GONE.
         */
        private val VISIBLE_STEPS = setOf(2, 3, 4, 5)
    }

    private var viewPager: ViewPager2? = null
    private var footerView: View? = null
    private var step6View: View? = null
    /**
     * Filled once in initView in a fixed order, and getStepViews hands back this same list.
     */
    private val stepViews = ArrayList<View>()

    val guideViewModel: GuideViewModel by viewModels()

    private val sharedViewModel: SharedViewModel by viewModels()

    @Inject
    lateinit var userDataRepo: UsageState2

    // track which steps have already had show reported
    private val shownSteps = mutableSetOf<Int>()

    override fun getLayoutId(): Int = R.layout.activity_guide_b

    override fun initData() {
        // Deferred until the window's views are attached
        window.decorView.post { onGuideReady() }
    }

    override fun initView() {
        super.initViews()

        attachGuide()

        footerView = findViewById(R.id.footer_view)

        viewPager = findViewById(R.id.view_page)
        bindViewPager(viewPager)

        // Views handed to the guide host through getStepViews()
        stepViews.add(findViewById(R.id.iv_amazing))
        stepViews.add(findViewById(R.id.iv_albums))
        stepViews.add(findViewById(R.id.iv_save_time))
        stepViews.add(findViewById(R.id.iv_20_million))
        stepViews.add(findViewById(R.id.iv_any_device))

        // May be absent from the layout
        step6View = findViewById(R.id.fragment_container_view_6)
        // Tapping this view moves the guide forward; the ?. call skips the listener when the
        // layout has no such view.
        step6View?.setOnClick { navigateToNextStep() }

        //back
        findViewById<View>(R.id.btnBack).setOnClick {
            navigateToPreviousStep()
        }
        findViewById<View>(R.id.btnClose).setOnClick {
            closeGuide()
        }

        viewPager?.let {
            // With user input off, swiping cannot change pages, so pages change only from code
            // such as navigateToNextStep and navigateToPreviousStep.
            it.isUserInputEnabled = false
        }
    }

    override fun getStepViews(): ArrayList<View> = stepViews

    override fun onStepChanged(step: Int) {
        // Footer is shown only on steps 2-5
        footerView?.visibility = if (step in VISIBLE_STEPS) View.VISIBLE else View.GONE

        // Hidden on the last page
        if (step == 6) step6View?.visibility = View.INVISIBLE

        // Any step other than 0 hides back and close, and this method never sets them visible
        // again.
        if (step != 0) {
            findViewById<View>(R.id.btnBack).visibility = View.INVISIBLE
            findViewById<View>(R.id.btnClose).visibility = View.INVISIBLE
        }

        // report "guide<N>_show" once per step (steps 1-6)
        if (step in 1..6 && canShowGuide() && shownSteps.add(step)) {
            // The key uses step + 1, so step 3 saves "guide4_show". shownSteps.add returns false
            // on a repeat, so each step saves at most once per activity instance. A step seen
            // while canShowGuide is false is never added, so it can still save on a later visit.
            GuidePrefs.saveShown(userDataRepo.prefs, "guide${step + 1}_show",
                guideViewModel.isEnabled)
        }
    }

    /**
     * Counts the shared view model's steps list, not the list built by createFragments.
     */
    override fun getTotalSteps(): Int = sharedViewModel.steps.size

    override fun onGuideReady() {
        showGuide(userDataRepo, guideViewModel.isFinished, guideViewModel.isEnabled)
    }

    /**
     * Creates the 7 guide pages in display order.
     */
    override fun createFragments(): List<Fragment> {

        // The order of the returned list is the pager order. step1 gets an empty Bundle, and step3
        // and step4 get no arguments at all.
        val step1 = StepOneFragment().apply {
            arguments = Bundle().apply { }
            this.host = this@GuideBActivity
        }

        val step2 = StepTwoFragment().apply {
            arguments = Bundle().apply { putBoolean("is_variant_c", true) }
            this.host = this@GuideBActivity
        }

        val step3 = StepThreeFragment().apply {
            this.host = this@GuideBActivity
        }

        val step4 = StepFourFragment().apply {
            this.host = this@GuideBActivity
        }

        val step5 = StepFiveFragment().apply {
            arguments = Bundle().apply { putBoolean("is_variant_c", true) }
            this.host = this@GuideBActivity
        }

        val step6 = StepSixFragment().apply {
            // Unlike steps 2, 5 and 7, this page gets is_variant_c set to false.
            arguments = Bundle().apply { putBoolean("is_variant_c", false) }
            this.host = this@GuideBActivity
        }

        val step7 = StepSevenFragment().apply {
            arguments = Bundle().apply { putBoolean("is_variant_c", true) }
            this.host = this@GuideBActivity
        }

        return listOf(step1, step2, step3, step4, step5, step6, step7)
    }

    override fun shouldShowDialog(): Boolean = canShowGuide()

    /**
     * True only while the guide is enabled and not yet finished.
     */
    fun canShowGuide(): Boolean {
        // Finished is checked first, so a finished guide returns false whatever isEnabled holds.
        if (guideViewModel.isFinished) return false
        return guideViewModel.isEnabled
    }

    override fun getPageColors(): Pair<Int, Int> {
        return Pair(R.color.color_main_banner_bg_1,R.color.color_main_banner_bg_2)
    }
}
