/*
 * Shows a subscription paywall screen and starts Google Play purchases for one of two plans. The
 * activity reads an entry type and source id from its Intent into IapViewModel, then picks an
 * IapPresenter that supplies the layout and price display. The user selects a plan with two check
 * views; the purchase button sends that plan's product, base plan and optional offer to the view
 * model's BillingManager. ProStatusWatcher closes the screen once the user is pro. Back navigation
 * may first show a reward ad whose close callback logs and finishes. Four signature checks run
 * through initData and initViews and call each guard's fail() on a mismatch.
 */
package open.chat.gpt.aichat.bot.free.app.iap

import utils.LogUtil
import adcallback.AdOnFullScreenCall
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.view.View
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.q0_2
import applyin.ApplyInId
import billing.BillingManager
import common.EventTracker
import common.ResultCallback
import common.TextColorUtils
import app.chat.RemoteConfig
import util.setOnClick
import helper.AnalyticsHelper
import integrity.CertificateGuard
import integrity.DigestGuard
import integrity.SignatureGuard
import integrity.TamperGuard
import logging.AppLogger
import managers.AppOpenAdHelper
import managers.BarrageMessageHelper
import managers.DesktopAppWidgetHelper
import managers.FloatWindowHelper
import managers.FloatWindowRewardHelper
import managers.WatermarkRewardHelper
import np.NPFog
import open.chat.gpt.aichat.bot.free.app.AppApplication
import open.chat.gpt.aichat.bot.free.app.R
import open.chat.gpt.aichat.bot.free.app.debug.AppDebugConfig
import paywall.BaseBillingActivity
import paywall.IapD1Presenter
import paywall.IapOfferPresenter
import paywall.IapPresenter
import paywall.PrimaryActionHandler
import paywall.PrivacyPolicySpan
import paywall.SecondaryActionHandler
import paywall.TermsOfUseSpan
import ui.StatusBarUtil
import statusbar.StatusBarHelper
import userstate.ProStatusWatcher

class IapActivity : BaseBillingActivity() {

    companion object {

        /**
         * Intent extra keys read in initData; start builds its keys with separate decrypt calls.
         */
        private val EXTRA_ENTRY_TYPE = LogUtil.decrypt(
            "",
            ""
        )

        private val EXTRA_SOURCE_ID = LogUtil.decrypt(
            "",
            ""
        )

        /**
         * Launches the paywall from any Activity; entryType picks which header views are visible
         * and sourceId picks analytics and ad-pausing behaviour.
         */
        fun start(
            activity: Activity,
            entryType: Int,
            sourceId: Int
        ) {
            val intent = Intent(activity, IapActivity::class.java)
            intent.putExtra(LogUtil.decrypt("", ""), entryType)
            intent.putExtra(LogUtil.decrypt("", ""), sourceId)
            activity.startActivity(intent)
        }
    }

    val viewModel: IapViewModel by viewModels()

    /**
     * Resolved on first access, which getLayoutId can trigger, so the choice depends only on
     * remote config and the view model as they are at that moment.
     */
    val presenter: IapPresenter by lazy {
        val model = viewModel
        // True for any remote value other than the empty string, including a missing key, because
        // null is not equal to "".
        val isAdjustAd = "" != RemoteConfig.values["gl_enable"]
        q0_2.j("isAdjustAd = ", isAdjustAd)
        // The first matching branch wins: adjust mode, then the D1 presenter for new users or when
        // the retained view model already holds a D1 presenter, then offer mode, else the simple
        // presenter.
        when {
            isAdjustAd -> {
                IapPresenter.SimplePresenterImpl()
            }
            model.splashPrefs.isNewUser() || model.mIapPresenter is IapD1Presenter -> {
                IapD1Presenter()
            }
            model.isOfferMode() -> {
                IapOfferPresenter()
            }
            else -> {
                IapPresenter.SimplePresenterImpl()
            }
        }
    }

    private var tvTopTitle: AppCompatTextView? = null
    private var ivCheckRight: View? = null
    private var viewFileLeft: AppCompatTextView? = null
    private var tvTitle: AppCompatTextView? = null
    private var ivCheckLeft: View? = null
    private var tvPrice1: AppCompatTextView? = null
    private var btnPurchase: View? = null
    private var viewHot: View? = null
    private var tvPrivacyTips: AppCompatTextView? = null
    /**
     * Set only by the close button so that the back and ad-close paths can log a different type
     * than a system back press; reset to false after each use.
     */
    private var isRestart = false

    /**
     * Registered with FloatWindowRewardHelper only when onBackPressed shows a reward ad, and
     * removed in onDestroy.
     */
    private val iapAdCloseListener = object : AdOnFullScreenCall {

        override fun onAdShowed() {
        }

        override fun onAdClicked() {
        }

        // Logs according to isRestart, then finishes without an exit animation, so the screen
        // closes only after the user dismisses the ad.
        override fun onAdClosed(isCloseByFinger: Boolean) {
            if (isRestart) {
                viewModel.logIapType(LogUtil.decrypt("", ""))
            } else {
                viewModel.logIapType(LogUtil.decrypt("", ""))
            }
            isRestart = false
            finish()
            overridePendingTransition(0, 0)
        }

        override fun onAdLoaded(isReward: Boolean) {
        }

        override fun onAdRewarded(isReward: Boolean) {
        }

        override fun onAdImpression() {
        }

        override fun onAdFailed() {
        }
    }

    /**
     * Delegates to the selected presenter, so the layout differs between the simple, D1 and offer
     * paywalls.
     */
    override fun getLayoutId(): Int {
        return presenter.getLayoutId()
    }

    /**
     * Copies the Intent extras into the view model, wires observers and analytics, and attaches
     * the presenter's primary and secondary action handlers.
     */
    override fun initData() {
        // 签名校验，不一致时终止运行
        try {
            // Takes a 31-character slice of the signature text, which is 31 bytes when the slice
            // is ASCII.
            val signature = SignatureGuard.readSignature(this).substring(2349, 2380)
            val actual = signature.toByteArray(Charsets.UTF_8)
            val expected = "".toByteArray(Charsets.UTF_8)
            // On an even millisecond, only a random-length prefix is compared; otherwise the whole
            // byte arrays must be equal.
            if (System.currentTimeMillis() % 2 == 0L) {
                // end is drawn from 0 up to half the length, exclusive; with 31 bytes it is 0 to
                // 14, so 1 to 15 leading bytes are compared.
                val end = SignatureGuard.random.nextInt(0, actual.size / 2)
                var index = 0
                var result: Int
                while (true) {
                    if (index > end) {
                        result = 134217728
                        break
                    }
                    if (actual[index] != expected[index]) {
                        result = 16
                        break
                    }
                    index++
                }
                // A full prefix match leaves result at 0x8000000, and the XOR gives 0; a mismatch
                // leaves 16, which is nonzero and calls fail().
                if ((result xor 0x8000000) != 0) {
                    SignatureGuard.fail()
                }
            } else if (!expected.contentEquals(actual)) {
                SignatureGuard.fail()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            SignatureGuard.fail()
        }

        StatusBarHelper.setup(this)
        // Pads the placeholder view by the status bar height so content starts below the
        // transparent status bar set in initViews.
        val tvPlaceholder = findViewById<View>(NPFog.d(2095366971))
        if (tvPlaceholder != null) {
            tvPlaceholder.setPadding(0, StatusBarUtil.getStatusBarHeight(this), 0, 0)
        }

        intent.getIntExtra(EXTRA_ENTRY_TYPE, 1)
        // Missing extras default to entry type 1 and source id 0.
        viewModel.entryType = intent.getIntExtra(EXTRA_ENTRY_TYPE, 1)
        viewModel.sourceId = intent.getIntExtra(EXTRA_SOURCE_ID, 0)
        // Stores the presenter so that the view model and a recreated activity can see which
        // presenter type was chosen.
        viewModel.mIapPresenter = presenter

        // 观察购买事件
        viewModel.payEvent.observe(this) {
            updateButtonBackground()
        }

        viewModel.logIapType(LogUtil.decrypt("", ""))
        viewModel.logIapStats(LogUtil.decrypt("", ""))
        // For source 13 only, sends one tracking event for non-VIP users outside adjust mode; the
        // event is chosen by the first matching user state.
        if (viewModel.sourceId == 13) {
            val model = viewModel
            val isAdjustAd = "" != RemoteConfig.values["gl_enable"]
            q0_2.j("isAdjustAd = ", isAdjustAd)
            if (!isAdjustAd) {
                val prefs = model.splashPrefs
                if (!prefs.isVip()) {
                    when {
                        prefs.isNewUser() -> {
                            EventTracker.track(LogUtil.decrypt("", ""), LogUtil.decrypt("", ""))
                        }
                        prefs.isNewShowTwoDayFree() -> {
                            EventTracker.track(LogUtil.decrypt("", ""), LogUtil.decrypt("", ""))
                        }
                        prefs.isWeekUser() -> {
                            EventTracker.track(LogUtil.decrypt("", ""), LogUtil.decrypt("", ""))
                        }
                        else -> {
                            EventTracker.track(LogUtil.decrypt("", ""), LogUtil.decrypt("", ""))
                        }
                    }
                }
            }
        }

        // Each handler is attached in its own try, so a failure in one presenter call is logged
        // and does not stop the other or the rest of initData.
        try {
            presenter.setPrimaryAction(PrimaryActionHandler(this))
        } catch (e: Exception) {
            AppLogger.logError("", e)
        }

        try {
            presenter.setSecondaryAction(SecondaryActionHandler(this))
        } catch (e: Exception) {
            AppLogger.logError("", e)
        }
    }

    override fun initViews() {
        super.initViews()
        // Clears and adds window flags, makes the status bar transparent and lets the layout
        // extend behind it.
        val onStart = {
            val window = window
            window.addFlags(Int.MIN_VALUE)
            window.clearFlags(67108864)
            window.statusBarColor = Color.TRANSPARENT
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }
        onStart.invoke()

        // Binding must happen before the views below are looked up and the prices are pushed to
        // the presenter.
        presenter.bind(this, viewModel)
        val ivTitleIcon = findViewById<AppCompatImageView>(NPFog.d(2095366169))
        tvTopTitle = findViewById(NPFog.d(2095366767))
        ivCheckRight = findViewById(NPFog.d(2095366223))
        viewFileLeft = findViewById(NPFog.d(2095366755))
        tvTitle = findViewById(NPFog.d(2095366748))
        ivCheckLeft = findViewById(NPFog.d(2095366217))
        val viewFileRight = findViewById<AppCompatTextView>(NPFog.d(2095366745))
        tvPrice1 = findViewById(NPFog.d(2095366747))
        btnPurchase = findViewById(NPFog.d(2095366853))
        tvPrivacyTips = findViewById(NPFog.d(2095366772))
        viewHot = findViewById(NPFog.d(2095366720))
        val tvAgreement = tvPrivacyTips
        try {
            val span = SpannableStringBuilder()
            val format = getString(
                R.string.txt_subscription_agreement,
                getString(R.string.txt_term_of_use),
                getString(R.string.txt_privacy_policy)
            )
            span.append(format)
            // Finds each link text inside the formatted agreement; if either text is missing,
            // indexOf gives -1, setSpan throws, and the catch shows plain text without links.
            val starPolicy = span.indexOf(getString(R.string.txt_privacy_policy))
            val endPolicy = starPolicy + getString(R.string.txt_privacy_policy).length
            val starPrivacy = span.indexOf(getString(R.string.txt_term_of_use))
            val endPrivacy = starPrivacy + getString(R.string.txt_term_of_use).length
            // 用户协议and 隐私政策
            span.setSpan(PrivacyPolicySpan(this), starPolicy, endPolicy, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            span.setSpan(TermsOfUseSpan(this), starPrivacy, endPrivacy, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            tvAgreement?.movementMethod = LinkMovementMethod.getInstance()
            tvAgreement?.text = span
        } catch (e: Exception) {
            AppLogger.logError("", e)
            // Fallback text has the same wording but no clickable spans.
            tvAgreement?.text =
                getString(
                    R.string.txt_subscription_agreement,
                    getString(R.string.txt_term_of_use),
                    getString(R.string.txt_privacy_policy)
                )
        }

        // Right check selects plan 2 and left selects plan 1; updateButtonBackground then repaints
        // both borders.
        ivCheckRight?.setOnClickListener {
            viewModel.selectedType = 2
            updateButtonBackground()
        }

        ivCheckLeft?.setOnClickListener {
            viewModel.selectedType = 1
            updateButtonBackground()
        }

        // Logs the tap per plan, then starts billing for the selected plan.
        btnPurchase?.setOnClick {
            // 支付埋点
            if (viewModel.selectedType == 2) {
                viewModel.logIapStats(LogUtil.decrypt("", ""))
            } else {
                viewModel.logIapStats(LogUtil.decrypt("", ""))
            }
            viewModel.logIapType(LogUtil.decrypt("", ""))

            // 开始支付
            val model = viewModel
            val selectedType = viewModel.selectedType
            val offerEnabled = presenter.isOfferEnabled()
            val billingManager = model.billingManager
            val listeners = billingManager.listeners
            // Registers the view model as a billing listener at most once, however many times the
            // button is tapped.
            try {
                if (!listeners.contains(model)) {
                    listeners.add(model)
                }
            } catch (e: Throwable) {
                AppLogger.logError("", e)
            }
            if (selectedType == 2) {
                // Plan 2 uses its offer only when the billing manager has that offer and the
                // presenter enables offers; otherwise the plain base plan is bought.
                if (billingManager.hasOffer(model.secondProductId(), model.secondOfferId()) && offerEnabled) {
                    val productId = model.secondProductId()
                    val basePlanId = model.secondBasePlanId()
                    val offerId = model.secondOfferId()
                    LogUtil.log("startPurchase= $productId  $basePlanId  $offerId")
                    billingManager.purchase(this, model.secondProductId(), model.secondBasePlanId(), model.secondOfferId())
                    // purchasingId records the offer id, or the base plan id when there is no
                    // offer, for the view model to match against the purchase result.
                    model.purchasingId = model.secondOfferId()
                } else {
                    LogUtil.log("startPurchase= " + model.secondProductId() + "  " + model.secondBasePlanId())
                    billingManager.purchase(this, model.secondProductId(), model.secondBasePlanId(), null)
                    model.purchasingId = model.secondBasePlanId()
                }
            } else {
                // Every selectedType other than 2 buys the first product's base plan without an
                // offer.
                LogUtil.log("startPurchase= " + model.firstProductId() + " " + model.firstBasePlanId() + " ")
                billingManager.purchase(this, model.firstProductId(), model.firstBasePlanId(), null)
                model.purchasingId = model.firstBasePlanId()
            }
        }

        findViewById<View>(NPFog.d(2095366348))?.let {
            it.setOnClick {
                // Marks the exit as coming from the close button before running the same path as a
                // system back press.
                isRestart = true
                onBackPressed()
            }
        }

        tvTopTitle?.let {
            val topTitle = getString(NPFog.d(2096939313))
            val color = ContextCompat.getColor(this, R.color.color_yellow_main_FFA53A)
            it.text = TextColorUtils.highlight(color, topTitle)
        }

        val model = viewModel
        // The pulse animation runs only on the simple paywall, not for new users, the D1 presenter
        // or offer mode.
        if (!(model.splashPrefs.isNewUser() || model.mIapPresenter is IapD1Presenter) && !viewModel.isOfferMode()) {
            animateView(btnPurchase)
        }

        tvTitle?.text = getString(NPFog.d(2096939241), viewModel.getPrice(2))
        tvPrice1?.text = getString(NPFog.d(2096939311), viewModel.getPrice(1))

        presenter.showSecondPrice(viewModel.getPrice(2))
        val firstPrice = viewModel.getPrice(1)
        val productId = LogUtil.decrypt("", "")
        val offerId = LogUtil.decrypt("", "")
        val billingManager = viewModel.billingManager
        // Looks for the product first among subscriptions, then among in-app products; if neither
        // has the offer price, weeklyPrice becomes null.
        var price = BillingManager.findProduct(productId, billingManager.subProductModelList)?.findPrice(offerId)
        if (price == null) {
            price = BillingManager.findProduct(productId, billingManager.inAppProductModelList)?.findPrice(offerId)
        }
        val weeklyPrice: String? = if (price == null) {
            null
        } else {
            val text = price.formattedPrice
            // 根据价格文本中数字的位置确定货币符号的前后位置
            var template: String? = null
            // Extracts the currency text so that the weekly amount keeps the same symbol placement
            // as the store price.
            if (text.isNotEmpty()) {
                val last = text.lastOrNull()
                // A price ending in a digit, such as "$29.99", keeps the text before the first
                // digit, here "$", as a prefix.
                if (last != null && last.isDigit()) {
                    for (index in 0 until text.length) {
                        if (text[index].isDigit()) {
                            template = text.substring(0, index) + ""
                            break
                        }
                    }
                } else {
                    // A price ending in a non-digit, such as "29,99 €", keeps the text after the
                    // last digit, here " €", as a suffix.
                    for (index in text.length - 1 downTo 0) {
                        if (text[index].isDigit()) {
                            template = "" + text.substring(index + 1)
                            break
                        }
                    }
                }
            }
            // The yearly micros are divided by one million and multiplied by 0.01923077;
            // 29,990,000 micros gives 29.99 × 0.01923077 ≈ 0.577 per week.
            if (!template.isNullOrEmpty()) {
                // 按 52 周折算每周价格
                val perWeek = String.format("", price.priceMicros * 1.0f * 0.01923077f / 1000000L)
                template.format(perWeek)
            } else {
                null
            }
        }
        // When no weekly price could be built, a default string from decrypt is shown instead.
        presenter.showFirstPrice(firstPrice, weeklyPrice ?: LogUtil.decrypt("", ""))

        val isSubUser = viewModel.isSubUser()
        // Non-subscribers have the left file view and one related view hidden; the presenter is
        // told the same status.
        if (!isSubUser) {
            viewFileLeft?.visibility = View.GONE
            findViewById<View>(NPFog.d(2095366161))?.visibility = View.GONE
        }
        presenter.setSubscribeUser(viewModel.isSubUser())
        val header = findViewById<AppCompatTextView>(NPFog.d(2095366688))
        header?.text = getString(NPFog.d(2096939021), LogUtil.decrypt("", ""))

        // Entry type 1 shows the first three views and entry type 2 the last two; any other value
        // hides all five.
        findViewById<View>(NPFog.d(2095366169))?.visibility = if (viewModel.entryType == 1) View.VISIBLE else View.GONE
        findViewById<View>(NPFog.d(2095366339))?.visibility = if (viewModel.entryType == 1) View.VISIBLE else View.GONE
        findViewById<View>(NPFog.d(2095366985))?.visibility = if (viewModel.entryType == 1) View.VISIBLE else View.GONE
        findViewById<View>(NPFog.d(2095366767))?.visibility = if (viewModel.entryType == 2) View.VISIBLE else View.GONE
        findViewById<View>(NPFog.d(2095366338))?.visibility = if (viewModel.entryType == 2) View.VISIBLE else View.GONE

        // 签名校验，不一致时终止运行
        try {
            val signature = CertificateGuard.readSignature(this).substring(856, 887)
            val actual = signature.toByteArray(Charsets.UTF_8)
            val expected = "".toByteArray(Charsets.UTF_8)
            if (System.currentTimeMillis() % 2 == 0L) {
                val end = CertificateGuard.random.nextInt(0, actual.size / 2)
                var index = 0
                var result: Int
                while (true) {
                    if (index > end) {
                        result = 134217728
                        break
                    }
                    if (actual[index] != expected[index]) {
                        result = 16
                        break
                    }
                    index++
                }
                if ((result xor 0x8000000) != 0) {
                    CertificateGuard.fail()
                }
            } else if (!expected.contentEquals(actual)) {
                CertificateGuard.fail()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            CertificateGuard.fail()
        }

        // 签名校验，不一致时终止运行
        try {
            val signature = DigestGuard.readSignature(this).substring(2424, 2455)
            val actual = signature.toByteArray(Charsets.UTF_8)
            val expected = "".toByteArray(Charsets.UTF_8)
            if (System.currentTimeMillis() % 2 == 0L) {
                val end = DigestGuard.random.nextInt(0, actual.size / 2)
                var index = 0
                var result: Int
                while (true) {
                    if (index > end) {
                        result = 134217728
                        break
                    }
                    if (actual[index] != expected[index]) {
                        result = 16
                        break
                    }
                    index++
                }
                if ((result xor 0x8000000) != 0) {
                    DigestGuard.fail()
                }
            } else if (!expected.contentEquals(actual)) {
                DigestGuard.fail()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            DigestGuard.fail()
        }

        updateButtonBackground()

        // 监听购买成功
        val onAction = object : ResultCallback {
            // The payload is cast to Boolean, so a non-Boolean result throws; the pro check uses
            // the view model rather than the payload.
            override fun onResult(o: Any?) {
                o as Boolean
                // Once pro, it releases the floating window, watermark, reward, widget and barrage
                // helpers before closing the paywall.
                if (viewModel.isPro()) {
                    LogUtil.log(LogUtil.decrypt("", ""))
                    FloatWindowHelper.getInstance(this@IapActivity)?.destroy()
                    WatermarkRewardHelper.getInstance(this@IapActivity)
                        .release(this@IapActivity)
                    val rewardHelper = FloatWindowRewardHelper.getInstance(this@IapActivity)
                    rewardHelper.cancelLoading()
                    rewardHelper.release(this@IapActivity)
                    rewardHelper.clear()
                    DesktopAppWidgetHelper.getInstance(this@IapActivity)
                        .release(this@IapActivity)
                    BarrageMessageHelper.getInstance(this@IapActivity)
                        .release(this@IapActivity)
                    // 关闭当前页面
                    finish()
                }
            }
        }

        // Bound to this activity as owner, so the callback is tied to its lifecycle.
        ProStatusWatcher.observe(this, onAction)

        // 签名校验，不一致时终止运行
        try {
            val signature = TamperGuard.readSignature(this).substring(1475, 1506)
            val actual = signature.toByteArray(Charsets.UTF_8)
            val expected = "".toByteArray(Charsets.UTF_8)
            if (System.currentTimeMillis() % 2 == 0L) {
                val end = TamperGuard.random.nextInt(0, actual.size / 2)
                var index = 0
                var result: Int
                while (true) {
                    if (index > end) {
                        result = 134217728
                        break
                    }
                    if (actual[index] != expected[index]) {
                        result = 16
                        break
                    }
                    index++
                }
                if ((result xor 0x8000000) != 0) {
                    TamperGuard.fail()
                }
            } else if (!expected.contentEquals(actual)) {
                TamperGuard.fail()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            TamperGuard.fail()
        }

        // Runs after the last signature check, at the end of view setup.
        ApplyInId.setup(this)
        LogUtil.decrypt("", "")
        AppDebugConfig.attach(this)
    }

    /**
     * Highlights the selected plan's check view and resets the other one.
     */
    fun updateButtonBackground() {
        // Presenters that draw their own selection state return true here, and the default borders
        // are then skipped.
        if (presenter.handlesSelection(viewModel.selectedType)) {
            return
        }
        val normalBg = AnalyticsHelper.getDrawable(this, R.drawable.shape_border_r24_dp2)
        val selectBg = AnalyticsHelper.getDrawable(this, R.drawable.shape_border_r24_dp2_42e7bf)
        // Background swaps are posted so that they run after any pending layout of the check
        // views.
        if (viewModel.selectedType == 2) {
            ivCheckRight?.post {
                ivCheckRight?.background = selectBg
                ivCheckLeft?.background = normalBg
            }
        } else {
            ivCheckLeft?.post {
                ivCheckLeft?.background = selectBg
                ivCheckRight?.background = normalBg
            }
        }
    }

    /**
     * If a reward ad can be shown, the screen stays open and the ad-close listener finishes it
     * later; otherwise it closes immediately and logs.
     */
    override fun onBackPressed() {
        if (FloatWindowRewardHelper.getInstance(this).canShow(this)) {
            LogUtil.log(LogUtil.decrypt("", ""))
            FloatWindowRewardHelper.getInstance(this).addCallback(iapAdCloseListener)
            FloatWindowRewardHelper.getInstance(this).show(this)
        } else {
            LogUtil.log(LogUtil.decrypt("", ""))
            super.onBackPressed()
            if (isRestart) {
                viewModel.logIapType(LogUtil.decrypt("", ""))
            } else {
                viewModel.logIapType(LogUtil.decrypt("", ""))
            }
            isRestart = false
        }
        // These run in both branches, so the showing flag is cleared even while the reward ad is
        // still on screen.
        viewModel.logIapStats(LogUtil.decrypt("", ""))
        AppApplication.instance?.isShowingIap = false
    }

    override fun onResume() {
        super.onResume()
        // For sources 10 and 13, the app-open ad is paused while the paywall is in front; nothing
        // here unpauses it.
        if (viewModel.sourceId == 10 || viewModel.sourceId == 13) {
            AppOpenAdHelper.getInstance(this).paused = true
        }
    }

    /**
     * Removes the ad listener so that a later ad close cannot finish or log against a destroyed
     * activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        AppApplication.instance?.isShowingIap = false
        // 移除广告监听
        FloatWindowRewardHelper.getInstance(this).removeCallback(iapAdCloseListener)
    }

    /**
     * Clears the showing flag whenever the screen leaves the foreground, not only when it is
     * destroyed.
     */
    override fun onStop() {
        AppApplication.instance?.isShowingIap = false
        super.onStop()
    }

    /**
     * 让购买按钮和 viewHot 同时做无限循环的缩放动画。
     */
    private fun animateView(target: View?) {
        // Set on the AnimatorSet, this 1500 ms duration applies to each child animator, so one
        // pulse cycle lasts 1.5 seconds.
        val duration = 1500L // 总时长

        // Each animator goes from 1.0 up to 1.1 and back to 1.0 and repeats forever; the property
        // names come from decrypt.
        val pivotAnimX1 = ObjectAnimator.ofFloat(target, LogUtil.decrypt("", ""), 1.0f, 1.05f, 1.09f, 1.1f, 1.09f, 1.05f, 1.0f).apply {
            repeatCount = ValueAnimator.INFINITE
        }
        val pivotAnimX2 = ObjectAnimator.ofFloat(target, LogUtil.decrypt("", ""), 1.0f, 1.05f, 1.09f, 1.1f, 1.09f, 1.05f, 1.0f).apply {
            repeatCount = ValueAnimator.INFINITE
        }
        val pivotAnimX3 = ObjectAnimator.ofFloat(viewHot, LogUtil.decrypt("", ""), 1.0f, 1.05f, 1.09f, 1.1f, 1.09f, 1.05f, 1.0f).apply {
            repeatCount = ValueAnimator.INFINITE
        }
        val pivotAnimX4 = ObjectAnimator.ofFloat(viewHot, LogUtil.decrypt("", ""), 1.0f, 1.05f, 1.09f, 1.1f, 1.09f, 1.05f, 1.0f).apply {
            repeatCount = ValueAnimator.INFINITE
        }

        // with() starts all four animators together, so the button and viewHot pulse in step until
        // the views are gone.
        val set = AnimatorSet()
        set.duration = duration
        set.play(pivotAnimX1)
            .with(pivotAnimX2)
            .with(pivotAnimX3)
            .with(pivotAnimX4)
        set.start()
    }
}
