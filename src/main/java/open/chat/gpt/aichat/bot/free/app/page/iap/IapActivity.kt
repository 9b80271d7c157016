/*
 * Runs the subscription screen, which offers a weekly plan and a lifetime/yearly plan and starts
 * the store purchase for whichever tile is selected. A lazily chosen IapViewContract decides the
 * layout and takes part in pricing and selection; IapViewModel holds the page source, the selected
 * plan and the logging, and receives the purchase results. Fields are found once in initView and
 * stay nullable because some layouts lack those views. Leaving goes through onBackPressed, which
 * may show a cached full-screen ad and defer finish() to backListener. An active subscription
 * tears down the ad singletons and closes the page.
 */
package open.chat.gpt.aichat.bot.free.app.page.iap

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import ads.bridge.AdsPlugin
import app.ads2.ChatFullAd
import app.ads2.ChatNativeBannerAd
import app.ads2.HomeBannerAd
import app.ads2.OpenAdManager
import app.ads2.SplashFullAd
import app.ads2.UnlockRewardAd
import app.ad.listeners.AdListener2
import app.border.SelectedBorderTask
import app.chat.PremiumStatus
import app.chat.UsageState2
import app.chat.handlers.UnselectedBorderTask
import util.Logger
import util.setOnClick
import app.dialog.SubscribeDialog
import app.iap.BaseIapActivity
import app.iap.IapPageView
import app.iap.IapViewContract
import app.iap.PolicyClickableSpan
import app.iap.TermsClickableSpan
import app.iap.FreeTrialClickObserver
import app.iap.RestoreClickObserver
import app.iap.repo.IapRepo
import app.image.Analytics
import app.image.GradientText
import ui.StatusBarUtil
import open.chat.gpt.aichat.bot.free.app.AppApplication
import open.chat.gpt.aichat.bot.free.app.R

/**
 * Views are looked up by id without checking which layout was inflated, so every view access goes
 * through a null check.
 */
class IapActivity : BaseIapActivity() {

    private var titleNoFree: AppCompatTextView? = null

    private var weeklySubLayout: View? = null
    private var weeklySubDesc: AppCompatTextView? = null
    private var weeklySubPrice: AppCompatTextView? = null

    private var yearlySubLayout: View? = null
    private var yearlySubPrice: AppCompatTextView? = null

    private var continueButton: View? = null
    private var spotView: View? = null
    private var subscriptionDesc: AppCompatTextView? = null
    /**
     * Filled from the page-type extra in initData; nothing else in this class reads it.
     */
    private var productType = 1
    /**
     * Set only by the close button just before it calls onBackPressed. This lets the same exit
     * path log "close_click" instead of "back_click". It is reset after each log.
     */
    private var closeClicked = false

    /**
     * Read in initView and in the splash-source branches but never assigned here, so it must be
     * set before initData or initView reaches those reads. Otherwise lateinit throws
     * UninitializedPropertyAccessException.
     */
    lateinit var userDataRepo: UsageState2

    val viewModel: IapViewModel by viewModels()

    /**
     * Chosen once, on first access, and kept for the life of the Activity. Variants 1 and 2 always
     * get the real page view and variant 3 always gets the no-op one. Any other variant gets the
     * real view only when the "gl_enable" user property is exactly "Y" and the view model reports
     * eligibility. A missing property counts as not "Y".
     */
    private val billingHelper: IapViewContract by lazy {
        when (AppApplication.variant) {
            1, 2 -> {
                IapPageView()
            }

            3 -> {
                IapViewContract.NoOpIapView()
            }

            else -> {
                val isAdjustAd = "Y" != AdsPlugin.userProperties["gl_enable"]
                com.bytedance.sdk.component.adexpress.dynamic.CJ.a_2.k("isAdjustAd = ", isAdjustAd)
                if (isAdjustAd) {
                    IapViewContract.NoOpIapView()
                } else {
                    val viewModel = viewModel
                    val viewLayout = if (viewModel.isEligibleForSubscription()) {
                        IapPageView()
                    } else {
                        IapViewContract.NoOpIapView()
                    }
                    viewLayout
                }
            }
        }
    }
    /**
     * Delegates to the helper, so the inflated layout follows the lazy choice above. Reading it is
     * what triggers that choice.
     */
    override val layoutId: Int
        get() {
            return billingHelper.layoutId
        }

    /**
     * Copies the launch extras into the view model, hands it the helper, logs the page_show family
     * of events and attaches the click observers. If the page-type extra is absent, type defaults
     * to 1; if the source extra is absent, it defaults to 0.
     */
    override fun initData() {
        // Top padding equal to the status bar height keeps content below the transparent status
        // bar that initView sets up.
        findViewById<View>(R.id.root_view)?.setPadding(0, StatusBarUtil.getStatusBarHeight(this), 0, 0)
        productType = intent.getIntExtra(IapLauncher.PARAM_PAGE_FROM_TYPE, 1)
        viewModel.pageType = intent.getIntExtra(IapLauncher.PARAM_PAGE_FROM_TYPE, 1)
        viewModel.pageFrom = intent.getIntExtra(IapLauncher.PARAM_PAGE_FROM_KEY, 0)
        // Gives the view model the same helper instance the layout came from.
        viewModel.subscriptionState = billingHelper
        viewModel.premiumState.observe(this){
            if(it){
                // a purchase ended in an error
                SubscribeDialog(this).apply {
                    setupViews()
                    show()
                }
            }
        }

        viewModel.logSubscriptionFrom("page_show")
        viewModel.logSub2Event("page_show")
        viewModel.logSubEvent("splash_sub_show")
        // The second "page_show" event through logSubEvent is only sent for source 12, on top of
        // the "splash_sub_show" sent above for every source.
        if(viewModel.pageFrom == 12){
            viewModel.logSubEvent("page_show")
        }
        val isAdjustAd = "Y" != AdsPlugin.userProperties["gl_enable"]
        com.bytedance.sdk.component.adexpress.dynamic.CJ.a_2.k("isAdjustAd = ", isAdjustAd)
        if (!isAdjustAd) {
            Analytics.logEvent("sub_all", "page_show")
        }
        if (isSplashSource) {
            val isAdjustAdAgain = "Y" != AdsPlugin.userProperties["gl_enable"]
            com.bytedance.sdk.component.adexpress.dynamic.CJ.a_2.k("isAdjustAd = ", isAdjustAdAgain)
            // The extra funnel event needs three things: gl_enable set to "Y", the stored
            // "pl_fiav" long at least 29, and eligibility.
            if(! isAdjustAdAgain && viewModel.userDataRepo.prefs.getLong(0L, "pl_fiav") >= 29L){
                if(viewModel.isEligibleForSubscription()) {
                    Analytics.logEvent("First2_process2", "splash_sub_show")
                }
            }
            Analytics.logGuideEvent(
                userDataRepo.getGuideType(),
                "splash_sub_show",
                viewModel.hasFreeTrial()
            )
        }

        // Each listener is set in its own try, so a failure in the first still lets the restore
        // listener be attached.
        try {
            billingHelper.setFreeTrialListener(FreeTrialClickObserver(this))
        } catch (e: Exception) {
            Logger.logException("", e)
        }
        try {
            billingHelper.setRestoreListener(RestoreClickObserver(this))
        } catch (e: Exception) {
            Logger.logException("", e)
        }
    }

    /**
     * Makes the window draw behind a transparent status bar, binds the helper, wires the tiles and
     * the continue and close buttons, and fills in prices. It ends by applying the current
     * selection and watching premium status.
     */
    override fun initView() {
        super.initView()
        window.run {
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            statusBarColor = Color.TRANSPARENT
            decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }
        billingHelper.bindViewModel(this, viewModel, userDataRepo)

        //title
        findViewById<AppCompatImageView>(R.id.iv_title_normal)
        titleNoFree = findViewById(R.id.tv_title_no_free)
        weeklySubLayout = findViewById(R.id.ll_week_sub)
        weeklySubDesc = findViewById(R.id.tv_week_sub_des)

        weeklySubPrice = findViewById(R.id.tv_week_sub_price)
        yearlySubLayout = findViewById(R.id.ll_yearly_sub)
        findViewById<AppCompatTextView>(R.id.tv_yearly_sub_des)

        yearlySubPrice = findViewById(R.id.tv_yearly_sub_price)
        continueButton = findViewById(R.id.tv_continue)
        subscriptionDesc = findViewById(R.id.tv_subscription_des)
        spotView = findViewById(R.id.view_spot)

        val descView: TextView? = subscriptionDesc
        try {
            val ss = SpannableStringBuilder()
            // The format string takes the privacy-policy text first and the terms text second. The
            // spans below find each phrase by searching, not by argument position.
            ss.append(getString(R.string.by_continuing_you_agree_to_our_terms_of_service_and_privacy_policy, getString(R.string.privacy_policy), getString(R.string.terms_of_service)))
            // This is a case-sensitive search for the first occurrence. If a translation lacks the
            // phrase, indexOf returns -1 and setSpan throws; the catch then falls back to unlinked
            // plain text.
            val serviceStart = ss.indexOf(getString(R.string.terms_of_service), 0, false)
            val serviceEnd = serviceStart + getString(R.string.terms_of_service).length
            val privacyStart = ss.indexOf(getString(R.string.privacy_policy), 0, false)
            val privacyEnd = privacyStart + getString(R.string.privacy_policy).length
            ss.setSpan(TermsClickableSpan(this@IapActivity), serviceStart, serviceEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            ss.setSpan(PolicyClickableSpan(this@IapActivity), privacyStart, privacyEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            // LinkMovementMethod is needed for the clickable spans to receive taps.
            descView?.movementMethod = android.text.method.LinkMovementMethod.getInstance()
            descView?.text = ss
        }catch (e: Exception){
            Logger.logException("", e)
            descView?.text = getString(R.string.by_continuing_you_agree_to_our_terms_of_service_and_privacy_policy, getString(R.string.privacy_policy), getString(R.string.terms_of_service))
        }

        // Plan 2 is the weekly tile and plan 1 is the lifetime/yearly tile. Tapping the tile that
        // is already selected does nothing and logs nothing.
        weeklySubLayout?.setOnClick {
            if (viewModel.selectedPlan != 2) {
                viewModel.selectedPlan = 2
                updateSelectedBackground()
                viewModel.logSubscriptionFrom("weekly_click")
            }
        }

        yearlySubLayout?.setOnClick {
            if (viewModel.selectedPlan != 1) {
                viewModel.selectedPlan = 1
                updateSelectedBackground()
                viewModel.logSubscriptionFrom("lifetime_click")
            }
        }

        // Logs the click for the current plan, makes sure the view model listens for purchase
        // results, then launches the store flow and records which product was bought.
        continueButton?.setOnClick {
            if (viewModel.selectedPlan == 2) {
                viewModel.logSub2Event("weekly_click")
                viewModel.logSubEvent("weekly_click")
                if (isSplashSource) {
                    Analytics.logGuideEvent(
                        userDataRepo.getGuideType(),
                        "weekly_click",
                        viewModel.hasFreeTrial()
                    )
                }
            } else {
                viewModel.logSub2Event("lifetime_click")
                viewModel.logSubEvent("yearly_click")
                if (isSplashSource) {
                    Analytics.logGuideEvent(
                        userDataRepo.getGuideType(),
                        "yearly_click",
                        viewModel.hasFreeTrial()
                    )
                }
            }
            viewModel.logSubscriptionFrom("continue_click")
            val model = viewModel
            val selectedPlan = viewModel.selectedPlan
            val useOffer = billingHelper.shouldShowBanner()
            val iapRepo = model.iapRepo
            val listeners = iapRepo.purchaseListeners
            try {
                // The contains check keeps repeated taps from registering the view model more than
                // once. Any exception from the list is logged and the purchase still starts.
                if (!listeners.contains(model)) {
                    listeners.add(model)
                }
            } catch (e: Throwable) {
                Logger.logException("iaapcb", e)
            }
            if (selectedPlan == 2) {
                // The weekly free-trial offer is only passed when the repo has that offer for the
                // primary and trial SKUs and the helper's shouldShowBanner also returns true.
                // Otherwise the plain weekly SKU is used with a null offer.
                if (iapRepo.hasOffer(model.getPrimarySku(), model.getWeeklyFreeTrialSku()) && useOffer) {
                    Logger.log("startPurchase= ${model.getPrimarySku()}  ${model.getWeeklySku()}  ${model.getWeeklyFreeTrialSku()}")
                    iapRepo.launchPurchaseFlow(this@IapActivity, model.getPrimarySku(), model.getWeeklySku(), model.getWeeklyFreeTrialSku())
                    model.productId = model.getWeeklyFreeTrialSku()
                } else {
                    Logger.log("startPurchase= ${model.getPrimarySku()}  ${model.getWeeklySku()}")
                    iapRepo.launchPurchaseFlow(this@IapActivity, model.getPrimarySku(), model.getWeeklySku(), null)
                    model.productId = model.getWeeklySku()
                }
            } else {
                val usageState = model.userDataRepo
                // The lifetime product id depends on isAdjustAd: "openchat_pro_2" when it is true,
                // "openchat_lifetime_premium" when it is false. The same rule is used in
                // calculateYearlyOff.
                Logger.log("startPurchase= " + (if (usageState.isAdjustAd()) "openchat_pro_2" else "openchat_lifetime_premium") + " " + model.getPrimaryProductId() + " ")
                iapRepo.launchPurchaseFlow(
                    this@IapActivity,
                    if (!usageState.isAdjustAd()) "openchat_lifetime_premium" else "openchat_pro_2",
                    model.getPrimaryProductId(),
                    null
                )
                model.productId = model.getPrimaryProductId()
            }
        }

        // Sets the flag before onBackPressed so the shared exit path can log "close_click".
        findViewById<View>(R.id.iv_close)?.setOnClick {
            closeClicked = true
            onBackPressed()
        }
        //set gradient
        titleNoFree?.run {
            val str = getString(R.string.chatgpt_iap_no_free_title)
            text = GradientText.colorize(
                ContextCompat.getColor(this@IapActivity, R.color.color_yellow_main_FFA53A),
                str
            )
        }

        // The pulse runs only for users not eligible for the subscription. It scales the continue
        // button and the spot view together.
        if (!viewModel.isEligibleForSubscription()) {
            val animatorSet = AnimatorSet()
            // The scale rises to 1.1 and back to 1.0 through evenly spaced keyframes, so each
            // cycle starts and ends at normal size.
            val animator: ObjectAnimator = ObjectAnimator.ofFloat(
                continueButton,
                "scaleX",
                1.0f,
                1.05f,
                1.09f,
                1.1f,
                1.09f,
                1.05f,
                1.0f
            )
            val animator2: ObjectAnimator = ObjectAnimator.ofFloat(
                continueButton,
                "scaleY",
                1.0f,
                1.05f,
                1.09f,
                1.1f,
                1.09f,
                1.05f,
                1.0f
            )
            val animator3: ObjectAnimator = ObjectAnimator.ofFloat(
                spotView,
                "scaleX",
                1.0f,
                1.05f,
                1.09f,
                1.1f,
                1.09f,
                1.05f,
                1.0f
            )
            val animator4: ObjectAnimator = ObjectAnimator.ofFloat(
                spotView,
                "scaleY",
                1.0f,
                1.05f,
                1.09f,
                1.1f,
                1.09f,
                1.05f,
                1.0f
            )
            animator.repeatCount = ValueAnimator.INFINITE
            animator2.repeatCount = ValueAnimator.INFINITE
            animator3.repeatCount = ValueAnimator.INFINITE
            animator4.repeatCount = ValueAnimator.INFINITE
            // The duration on the set applies to all four animators, so one pulse takes 1500 ms.
            // Each animator repeats on its own without end.
            animatorSet.duration = 1500
            animatorSet.play(animator).with(animator2).with(animator3).with(animator4)
            animatorSet.start()
        }

        //init price
        weeklySubPrice?.run {
            // getPrice(2) is the weekly price and getPrice(1) is the lifetime/yearly price,
            // matching the plan numbers used for selection.
            text = getString(R.string.iap_week_price, viewModel.getPrice(2))
        }
        yearlySubPrice?.run {
            text = getString(R.string.iap_year_price, viewModel.getPrice(1))
        }
        billingHelper.showMessage(viewModel.getPrice(2))
        billingHelper.setProductPrices(viewModel.getPrice(1), calculateYearlyOff(viewModel))
        // With no free trial, the weekly description and the trial badge are removed with GONE so
        // they take no space.
        if (!viewModel.hasFreeTrial()) {
            weeklySubDesc?.visibility = View.GONE
            findViewById<View>(R.id.iv_weekly_free_trial)?.visibility = View.GONE
        }
        billingHelper.setLoading(viewModel.hasFreeTrial())

        findViewById<AppCompatTextView>(R.id.tv_iap_off)?.run {
            text = getString(R.string.off, "50%")
        }
        // Page type 1 shows the normal title and background and page type 2 shows the no-free
        // variant. Any other value hides both sets.
        findViewById<View>(R.id.iv_title_normal)?.visibility = if (viewModel.pageType == 1) View.VISIBLE else View.GONE
        findViewById<View>(R.id.iv_iap_bg_normal)?.visibility = if (viewModel.pageType == 1) View.VISIBLE else View.GONE
        findViewById<View>(R.id.space_normal_2)?.visibility = if (viewModel.pageType == 1) View.VISIBLE else View.GONE

        findViewById<View>(R.id.tv_title_no_free)?.visibility = if (viewModel.pageType == 2) View.VISIBLE else View.GONE
        findViewById<View>(R.id.iv_iap_bg_no_free)?.visibility = if (viewModel.pageType == 2) View.VISIBLE else View.GONE

        // Applies the border for the plan the view model already holds before any tap.
        updateSelectedBackground()
        // Runs on each premium-status notice but acts only when a subscription is active. It
        // releases every ad singleton so no queued ad shows for a subscriber, then closes the
        // page.
        PremiumStatus.observePremium(this) {
            if (viewModel.hasActiveSubscription()) {
                //清除待展示广告
                Logger.log("#chat_ad isSubscribe  destroy Ad")
                SplashFullAd.getInstance(this)?.destroy()
                HomeBannerAd.getInstance(this).destroy(this)
                ChatFullAd.getInstance(this).apply {
                    resetState()
                    releaseAd(this@IapActivity)
                    clearListeners()
                }

                UnlockRewardAd.getInstance(this).releaseAd(this)
                ChatNativeBannerAd.getInstance(this).destroy(this)
                finish()
            }
        }
    }

    // Lifetime price spread over 52 weeks, laid out like the store's formatted price.
    private fun calculateYearlyOff(viewModel: IapViewModel): String {
        val iapRepo = viewModel.iapRepo
        // the lifetime tile's product, as getPrice(1) has it
        val sku = if (viewModel.userDataRepo.isAdjustAd()) "openchat_pro_2" else "openchat_lifetime_premium"
        // Subscription products are searched first, then in-app products. If neither has a price
        // model for the primary product id, the fixed fallback is returned early.
        val priceModel = IapRepo.findProduct(
            sku,
            iapRepo.subProducts
        )?.findPriceModel(viewModel.getPrimaryProductId())
            ?: IapRepo.findProduct(
                sku,
                iapRepo.inAppProducts
            )?.findPriceModel(viewModel.getPrimaryProductId())
            ?: return "$0.77"
        val formattedPrice = priceModel.formattedPrice
        val formatTemplate = when {
            formattedPrice.isEmpty() -> null
            formattedPrice.last().isDigit() -> {
                formattedPrice.indexOfFirst { it.isDigit() }
                    .takeIf { it >= 0 }?.let { "${formattedPrice.substring(0, it)}%s" }
            }
            else -> {
                formattedPrice.indexOfLast { it.isDigit() }
                    .takeIf { it >= 0 }?.let { "%s${formattedPrice.substring(it + 1)}" }
            }
        }
        return formatTemplate?.takeIf { it.isNotEmpty() }?.let { template ->
            val rawAmount = priceModel.priceAmountMicros * 1.0f
            // String.format without a Locale uses the device default, so the decimal separator can
            // be a comma.
            val weeklyPrice = String.format(
                "%.2f",
                rawAmount * 0.01923077f / 1_000_000L
            )
            String.format(template, weeklyPrice)
        } ?: "$0.77"
    }

    /**
     * True only when the page source is 13. That source adds the guide events and suppresses the
     * open-app ad in onResume.
     */
    val isSplashSource: Boolean
        get() = viewModel.pageFrom == 13

    /**
     * If the helper reports a tab as visible for the selected plan, the helper shows the selection
     * itself and no border is drawn here.
     */
    private fun updateSelectedBackground() {
        if (billingHelper.isTabVisible(viewModel.selectedPlan)) {
            return
        }
        val borderGray = ContextCompat.getDrawable(this, R.drawable.shape_border_r24_dp2)
        val borderGreen = ContextCompat.getDrawable(this, R.drawable.shape_border_r24_dp2_42e7bf)
        if (viewModel.selectedPlan == 2) {
            // The border task is posted to the tile's view so it runs on the UI thread after
            // pending layout. Both drawables are passed so the task can style the selected and
            // unselected tiles.
            weeklySubLayout?.post(SelectedBorderTask(this, borderGreen, borderGray))
        } else {
            yearlySubLayout?.post(UnselectedBorderTask(this, borderGreen, borderGray))
        }
    }

    /**
     * Only onClosed acts. It does the exit logging and finish that onBackPressed skips when it
     * shows an ad first.
     */
    private val backListener = object : AdListener2 {
        override fun onLoaded() {

        }

        override fun onImpression() {

        }

        override fun onClick() {

        }

        override fun onClosed(loaded: Boolean) {
            if (closeClicked) {
                viewModel.logSubscriptionFrom("close_click")
            } else {
                viewModel.logSubscriptionFrom("back_click")
            }
            closeClicked = false
            finish()
            // Zero animations make the page vanish with no transition after the ad closes.
            overridePendingTransition(0, 0)
        }

        override fun onReward(isRewarded: Boolean) {
        }

        override fun onLoadFailed() {

        }

        override fun onShowResult(result: Boolean) {
        }
    }

    /**
     * If a cached full-screen ad can show, it is shown and closing is left to backListener.
     * Otherwise the page closes at once and the close/back event is logged here. The sub_close
     * events below are logged in both cases, before any ad closes.
     */
    override fun onBackPressed() {
        if (ChatFullAd.getInstance(this).canShowAd(this)) {
            Logger.log("#chat_ad， has cache ad， Exit IAP to show")
            ChatFullAd.getInstance(this).registerListener(backListener)
            ChatFullAd.getInstance(this).showAd(this)
        } else {
            Logger.log("#chat_ad， no cache ad， Exit IAP")
            super.onBackPressed()
            if (closeClicked) {
                viewModel.logSubscriptionFrom("close_click")
            } else {
                viewModel.logSubscriptionFrom("back_click")
            }
            closeClicked = false
        }
        if (isSplashSource) {
            Analytics.logGuideEvent(userDataRepo.getGuideType(), "sub_close", viewModel.hasFreeTrial())
        }
        viewModel.logSub2Event("sub_close")
        viewModel.logSubEvent("sub_close")
        if (isSplashSource) {
            Analytics.logGuideEvent(userDataRepo.getGuideType(), "main_show", viewModel.hasFreeTrial())
        }
        // The open-app ad flag is cleared on back, in onStop and in onDestroy, so none of these
        // exits turns it back on.
        AppApplication.instance?.appOpenAdAllowed = false
    }

    override fun onDestroy() {
        super.onDestroy()
        AppApplication.instance?.let {
            it.appOpenAdAllowed = false
        }
        // The ad singleton outlives this Activity, and backListener refers to it, so the listener
        // must be removed here.
        ChatFullAd.getInstance(this).removeListener(backListener)
    }

    override fun onResume() {
        super.onResume()
        // The open-app ad is suppressed on each resume for source 10 and for the splash source 13,
        // so it cannot cover this page.
        if (viewModel.pageFrom == 10 || isSplashSource) {
            OpenAdManager.getInstance(this).suppressed = true
        }
    }

    override fun onStop() {
        AppApplication.instance?.let {
            it.appOpenAdAllowed = false
        }
        super.onStop()
    }

    object IapLauncher {

        const val PARAM_PAGE_FROM_KEY = "ei_pf"

        const val PARAM_PAGE_FROM_TYPE = "ei_pt"

        /**
         * pageFromType goes under the "from" key and ends up as viewModel.pageFrom. pageType goes
         * under the "type" key and sets both pageType and productType.
         */
        fun start(
            activity: Activity,
            pageFromType: Int,
            pageType: Int
        ) {
            val intent = Intent(activity, IapActivity::class.java).apply {
                putExtra(PARAM_PAGE_FROM_KEY, pageFromType)
                putExtra(PARAM_PAGE_FROM_TYPE, pageType)
            }
            activity.startActivity(intent)
        }
    }
}
