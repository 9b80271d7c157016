/*
 * Hosts the three-tab home screen, swapping a cached robots, chats or settings fragment into one
 * container and keeping the current tab in the view model's positionType, which drives the tab
 * icons and is saved and restored across recreation. On a fresh creation it tries pop-ups in a
 * fixed priority: the GDPR consent form first, otherwise the rate dialog, otherwise an entry
 * interstitial for non-subscribers. Ads run through several paths: interstitial preloading on
 * resume and tab change, a banner placed at the top or bottom by remote config, an interstitial on
 * every Nth tab switch and one on back press. A premium observer hides and releases the ads once
 * the user subscribes, and new-user and first-show flags are updated as tabs appear and when the
 * activity is destroyed.
 */
package open.chat.gpt.aichat.bot.free.app.page.main

import app.ads2.AdSwitch
import app.ads2.ChatFullAd
import app.ads2.ChatNativeBannerAd
import app.ads2.HomeBannerAd
import app.ads2.OpenAdManager
import app.ads2.UnlockRewardAd
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.commit
import androidx.lifecycle.ViewModelLazy
import base.BaseActivity
import base.ClickBlocker
import app.chat.ui.ChatsFragment
import androidx.core.content.ContextCompat
import app.chat.UsageState
import app.chat.RemoteConfig
import app.chat.PremiumStatus
import base.BaseFragment
import helper.GdprHelper
import java.io.Serializable
import open.chat.gpt.aichat.bot.free.app.AppApplication
import open.chat.gpt.aichat.bot.free.app.R
import open.chat.gpt.aichat.bot.free.app.debug.DebugSettings
import rate.RateDialogHelper
import app.robots.RobotsFragment
import settings.SettingsFragment
import prefs.PrefsStore
import app.image.Analytics
import util.TimeFormatter
import util.Logger
import util.setOnClick

class MainActivity : BaseActivity() {

    companion object {
        private const val KEY_ENTER_PAGE_FROM = "ei_pf"
        private const val KEY_PAGE_TYPE = "ept_gpt"
        private const val ON_SAVE_INSTANCE_CURRENT_TAB = "on_save_instance_current_tab"

        /**
         * Both extras have defaults, so a bare start(activity) opens the chats tab with
         * enterPageFrom 101; PageType is Serializable so it can travel as an intent extra.
         */
        fun start(
            activity: Activity,
            goToPageType: PageType = PageType.CHATS,
            enterPageFrom: Int = 101
        ) {
            activity.startActivity(Intent(activity, MainActivity::class.java).apply {
                putExtra(KEY_ENTER_PAGE_FROM, enterPageFrom)
                putExtra(KEY_PAGE_TYPE, goToPageType)
            })
        }
    }

    enum class PageType : Serializable {
        ROBOTS, CHATS, SETTINGS
    }

    private var robotsIcon: AppCompatImageView? = null
    private var chatsIcon: AppCompatImageView? = null
    private var settingsIcon: AppCompatImageView? = null
    private var bottomRobotsLayout: ConstraintLayout? = null
    private var bottomChatsLayout: ConstraintLayout? = null
    private var bottomSettingsLayout: ConstraintLayout? = null
    private var bottomLayout: LinearLayout? = null
    private var bottomBackgroundView: View? = null
    private var bannerLayout: LinearLayout? = null

    private var chatsFragment: ChatsFragment? = null
    private var settingsFragment: SettingsFragment? = null
    private var robotsFragment: RobotsFragment? = null

    /**
     * Built by hand from the activity's own store, factory and creation extras, so the model lives
     * as long as this activity's view-model store and survives configuration changes.
     */
    private val viewModelLazy = ViewModelLazy(
        MainViewModel::class,
        storeProducer = { viewModelStore },
        factoryProducer = { defaultViewModelProviderFactory },
        extrasProducer = { defaultViewModelCreationExtras },
    )

    /**
     * Public because the top-level helpers maybeShowRateDeskDialog and maybeShowAd read the rate
     * repository, settings and subscription state through it.
     */
    val viewModel by viewModelLazy

    override fun getLayoutId() = R.layout.activity_main

    override fun initData() {
        viewModel.updateHomeOpenTimes()
        // Read once here and checked later in initView, where the value 102 suppresses the entry
        // interstitial load.
        viewModel.enterPageFrom = intent.getIntExtra(KEY_ENTER_PAGE_FROM, 101)
    }

    override fun initView() {
        super.initView()

        // While the GDPR form shows, no other pop-up shows
        if (!tryShowGDPRDialog()) {
            //PopUp logic
            if (!maybeShowRateDeskDialog(this)) {// No rate dialog shown, so the interstitial ad may show
                //Show ad at the time of appearing
                if (!viewModel.isSubscribe()) {
                    val interstitialAd = ChatFullAd
                    // The ad shows only when resumed is already true, which onCreate sets before
                    // super.onCreate on a fresh start; after a restore resumed is still false
                    // here, so no entry interstitial is shown or loaded.
                    if (interstitialAd.getInstance(this).isReady() && resumed) {
                        if (interstitialAd.getInstance(this).canShowAd(this)) {
                            Logger.log("#chat_ad, Enter HomeActivity had cache ad, show")
                            interstitialAd.getInstance(this).showAd(this)
                        } else if (viewModel.enterPageFrom != 102) {
                            Logger.log("#chat_ad, Enter HomeActivity no cache ad, load")
                            interstitialAd.getInstance(this).loadAd(this)
                        }
                    }
                }
            }
        }

        this.robotsIcon = findViewById(R.id.iv_robots)
        this.chatsIcon = findViewById(R.id.iv_chats)
        this.settingsIcon = findViewById(R.id.iv_settings)
        this.bottomLayout = findViewById(R.id.cl_bottom)
        this.bottomRobotsLayout = findViewById(R.id.cl_bottom_robots)
        this.bottomChatsLayout = findViewById(R.id.cl_bottom_chats)
        this.bottomSettingsLayout = findViewById(R.id.cl_bottom_settings)
        this.bottomBackgroundView = findViewById(R.id.view_cl_bottom_bg)
        val scBackground = findViewById<ScrollView>(R.id.sc_background)
        //Prevent click through the background
        scBackground.setOnTouchListener(ClickBlocker())

        //Banner Ad
        val remoteConfig = RemoteConfig.getInstance()
        // A missing or non-numeric remote value falls back to 1, so the banner defaults to the top
        // slot.
        val bannerAdPosition = try {
            remoteConfig.mainPageBannerTop.toInt()
        } catch (_: Exception) {
            1
        }
        // Position 1 puts the banner at the top, any other at the bottom
        bannerLayout = when (bannerAdPosition) {
            1 -> {
                findViewById(R.id.ad_layout_banner_home_top)
            }
            else -> {
                findViewById(R.id.ad_layout_banner_home_bottom)
            }
        }

        // Each tab handler ignores taps on the tab already showing; otherwise it counts the switch
        // toward a cycle interstitial, creates the fragment on first use and reuses the cached
        // instance afterwards.
        bottomSettingsLayout?.setOnClick {
            if (viewModel.positionType != PageType.SETTINGS) {
                maybeShowAd(this)
                if (this@MainActivity.settingsFragment == null) {
                    this@MainActivity.settingsFragment = SettingsFragment()
                }
                this@MainActivity.settingsFragment?.let {
                    switchFragment(it)
                }
            }
        }

        bottomChatsLayout?.setOnClick {
            if (viewModel.positionType != PageType.CHATS) {
                maybeShowAd(this)
                if (this@MainActivity.chatsFragment == null) {
                    this@MainActivity.chatsFragment = ChatsFragment()
                }
                this@MainActivity.chatsFragment?.let {
                    switchFragment(it)
                }
            }
        }

        bottomRobotsLayout?.setOnClick {
            if (viewModel.positionType != PageType.ROBOTS) {
                maybeShowAd(this)
                if (this@MainActivity.robotsFragment == null) {
                    this@MainActivity.robotsFragment = RobotsFragment()
                }
                this@MainActivity.robotsFragment?.let {
                    switchFragment(it)
                }
            }
        }

        //Subscribe to subscription success
        PremiumStatus.observePremium(this) { _ ->
            val isSubscribe = viewModel.isSubscribe()
            if(viewModel.isSubscribe())
                bannerLayout?.visibility=View.GONE
            if (isSubscribe) {
                //Destroy the ad
                Logger.log("#chat_ad isSubscribe  destroy Ad")
                val conversationAdManager = ChatNativeBannerAd.getInstance(this)
                conversationAdManager.destroy(this)

                HomeBannerAd.getInstance(this).destroy(this)

                val interstitialAd = ChatFullAd.getInstance(this)
                // Listeners are cleared before the interstitial is released.
                interstitialAd.clearListeners()
                interstitialAd.releaseAd(this)

                ChatNativeBannerAd.getInstance(this).destroy(this)
                UnlockRewardAd.getInstance(this).releaseAd(this)
            }
        }
    }
    /**
     * Starts an interstitial load only when none can be shown and the user is not subscribed; the
     * same check also runs in onResume.
     */
    private fun loadAdIfNeeded() {
        val  interstitialAd =  ChatFullAd
        if ( !interstitialAd.getInstance(this).canShowAd(this)&&!viewModel.isSubscribe()) {
            Logger.log("#chat_ad, Enter MainActivity no cache ad, load")
            interstitialAd.getInstance(this).loadAd(this)
        }
    }
    /**
     * Preloads an interstitial only when the tab actually changes, then records the new tab and
     * refreshes the icons before replacing the container content; any other fragment type skips
     * the state update but is still committed.
     */
    private fun switchFragment(fragment: BaseFragment) {
        if (fragment is ChatsFragment) {
            if (viewModel.positionType != PageType.CHATS) {
                loadAdIfNeeded()
            }
            viewModel.positionType = PageType.CHATS
            updateTabIcons(viewModel.positionType)
        } else if (fragment is SettingsFragment) {
            if (viewModel.positionType != PageType.SETTINGS) {
                loadAdIfNeeded()
            }
            viewModel.positionType = PageType.SETTINGS
            updateTabIcons(viewModel.positionType)
        } else if (fragment is RobotsFragment) {
            if (viewModel.positionType != PageType.ROBOTS) {
                loadAdIfNeeded()
            }
            viewModel.positionType = PageType.ROBOTS
            updateTabIcons(viewModel.positionType)
        }
        // replace removes whatever fragment sits in the container, so only one tab fragment is
        // attached at a time while the others stay cached in their fields.
        supportFragmentManager.commit {
            replace(R.id.fr_container, fragment)
        }
    }

    private fun updateTabIcons(type: PageType) {
        // The extra background view shows only on the settings tab; the robots and settings tabs
        // also share the rounded-top bottom-bar shape, while chats uses the plain one.
        bottomBackgroundView?.visibility = if (type == PageType.SETTINGS) View.VISIBLE else View.GONE
        when (type) {
            PageType.ROBOTS -> {
                bottomLayout?.background = ContextCompat.getDrawable(this, R.drawable.shape_bg_top_r24)
                robotsIcon?.setImageResource(2131165500)
                chatsIcon?.setImageResource(2131165421)
                settingsIcon?.setImageResource(2131165515)

                // For new users each tab's first-show event is logged once, guarded by a flag in
                // settings that is set before logging; a null flag is not treated as false and
                // logs nothing.
                if (AdSwitch.isNewUser) {
                    with(viewModel.settings.isFirstRobotsShow) {
                        if (this == false) {
                            viewModel.settings.isFirstRobotsShow = true
                            Analytics.logEvent("first_robots_show")
                        }
                    }
                }

                // Unlike the first-show event, this fires on every call, including each onResume,
                // which refreshes the icons for the current tab.
                Analytics.logEvent("Robots","Robots_page_show")
            }

            PageType.CHATS -> {
                bottomLayout?.background = ContextCompat.getDrawable(this, R.drawable.shape_bg)
                robotsIcon?.setImageResource(2131165501)
                chatsIcon?.setImageResource(2131165420)
                settingsIcon?.setImageResource(2131165515)

                if (AdSwitch.isNewUser) {
                    with(viewModel.settings.isFirstChatsShow) {
                        if (this == false) {
                            viewModel.settings.isFirstChatsShow = true
                            Analytics.logEvent("first_chats_show")
                        }
                    }
                }

                Analytics.logEvent("Chats","chats_page_show")
            }

            PageType.SETTINGS -> {
                bottomLayout?.background = ContextCompat.getDrawable(this, R.drawable.shape_bg_top_r24)
                robotsIcon?.setImageResource(2131165501)
                chatsIcon?.setImageResource(2131165421)
                settingsIcon?.setImageResource(2131165514)

                if (AdSwitch.isNewUser) {
                    with(viewModel.settings.isFirstSettingShow) {
                        if (this == false) {
                            viewModel.settings.isFirstSettingShow = true
                            Analytics.logEvent("first_setting_show")
                        }
                    }
                }
            }
        }
    }

    /**
     * When an interstitial can be shown, super.onBackPressed is not called, so that press shows
     * the ad instead of leaving; only a press with no showable ad goes on to the default back
     * handling.
     */
    override fun onBackPressed() {
        //Back press shows the interstitial ad before exit
        val  interstitialAd =  ChatFullAd

        if (interstitialAd.getInstance(this).canShowAd(this)) {
            //If there is a ad, display the ad
            Logger.log("#chat_ad， has cache ad， Exit app(HomeActivity) to show")
            interstitialAd.getInstance(this).showAd(this)
        } else {
            //Otherwise, exit directly
            Logger.log("#chat_ad， no cache ad， Exit app(HomeActivity) ")
            super.onBackPressed()
        }
    }

    /**
     * On a fresh start the tab comes from the intent extra, defaulting to chats; on a restore only
     * the robots tab is rebuilt here, and the other tabs are switched in by
     * onRestoreInstanceState, which runs after onCreate.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before the base class runs initView, where the entry interstitial checks it
        if (savedInstanceState == null) {
            resumed = true
        }
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            showPage(intent.getSerializableExtra(KEY_PAGE_TYPE) ?: PageType.CHATS)
        } else if (viewModel.positionType == PageType.ROBOTS) {
            robotsFragment = RobotsFragment()
            switchFragment(robotsFragment!!)
        }
        // The unlock reward ad is preloaded unless the remote flag is exactly the string "1".
        if (RemoteConfig.getInstance().independentReward != "1") {
            UnlockRewardAd.getInstance(this).loadAd(this)
        }
    }

    /**
     * Set and cleared by the GDPR callback; onResume reads it to make the open ad skip its next
     * show while the consent form is up.
     */
    var gdprShowing = false
    /**
     * Gates the entry interstitial in initView; true before initView only on a fresh creation, and
     * set on every onResume.
     */
    private var resumed = false
    /**
     * Stays true until main_page_show is logged, so later resumes retry when the application
     * instance was missing or already initialized.
     */
    var firstShow = true


    override fun onDestroy() {
        // Clearing this lets a later creation of the home screen show the rate dialog again, since
        // maybeShowRateDeskDialog blocks it while the flag is set.
        viewModel.rateRepository.setShowRateThisOpen(false)
        super.onDestroy()
        //Destroy Banner ad
        if (!viewModel.isSubscribe()) {
            Logger.log("#chat_ad : HomeBanner destroyAd")
            val bannerAd = HomeBannerAd.getInstance(this)
            bannerAd.destroy(this)
        }

        /**
         * update is_new_user
         */
        if (AdSwitch.isNewUser) {
            applicationContext.let { appContext ->
                PrefsStore.getInstance(appContext).putBoolean("is_new_user", false)
                AdSwitch.isNewUser = false
            }
        }

        // The shared rate-dialog flags are reset only when this activity registered the dialog, so
        // destroying a different home instance does not reset another screen's dialog state.
        if (this::class.java.simpleName == RateDialogHelper.currentActivityName) {
            Logger.log("#Rate resetDialogShowState")
            RateDialogHelper.isRateDialogShown = false
            RateDialogHelper.isFeedbackDialogShown = false
            RateDialogHelper.currentActivityName = ""
        } else {
            Logger.log("#Rate Not SameActivity , don't resetDialogShowState")
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Without a page extra the current tab is shown again, which commits the same fragment
        // into the container once more.
        showPage(intent.getSerializableExtra(KEY_PAGE_TYPE) ?: viewModel.positionType)
    }

    /**
     * Takes Any because the extra comes back as a Serializable; a value that is not a PageType
     * matches no branch and nothing changes.
     */
    private fun showPage(goToPageType: Any) {
        when (goToPageType) {
            PageType.ROBOTS -> {
                if (this@MainActivity.robotsFragment == null) {
                    this@MainActivity.robotsFragment = RobotsFragment()
                }
                this@MainActivity.robotsFragment?.let {
                    switchFragment(it)
                }
            }
            PageType.CHATS -> {
                if (this@MainActivity.chatsFragment == null) {
                    this@MainActivity.chatsFragment = ChatsFragment()
                }
                this@MainActivity.chatsFragment?.let {
                    switchFragment(it)
                }
            }
            PageType.SETTINGS -> {
                if (this@MainActivity.settingsFragment == null) {
                    this@MainActivity.settingsFragment = SettingsFragment()
                }
                this@MainActivity.settingsFragment?.let {
                    switchFragment(it)
                }
            }
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        try {
            // Matches the enum name saved by onSaveInstanceState; a missing or unknown value
            // matches no branch, and any exception from the switch is only logged.
            when (savedInstanceState.getString(ON_SAVE_INSTANCE_CURRENT_TAB)) {
                PageType.ROBOTS.name -> {
                    if (this@MainActivity.robotsFragment == null) {
                        this@MainActivity.robotsFragment = RobotsFragment()
                    }
                    this@MainActivity.robotsFragment?.let {
                        switchFragment(it)
                    }
                }
                PageType.CHATS.name -> {
                    if (this@MainActivity.chatsFragment == null) {
                        this@MainActivity.chatsFragment = ChatsFragment()
                    }
                    this@MainActivity.chatsFragment?.let {
                        switchFragment(it)
                    }
                }
                PageType.SETTINGS.name -> {
                    if (this@MainActivity.settingsFragment == null) {
                        this@MainActivity.settingsFragment = SettingsFragment()
                    }
                    this@MainActivity.settingsFragment?.let {
                        switchFragment(it)
                    }
                }
            }
        } catch (e: Throwable) {
            Logger.logError(e)
        }
    }

    override fun onResume() {
        super.onResume()

        val  interstitialAd =  ChatFullAd
        // Starts the interstitial load for non-subscribers with no showable ad before resumed is
        // set, so the ad can be ready for the next tab cycle or back press.
        if (!interstitialAd.getInstance(this).canShowAd(this)&&!viewModel.isSubscribe()) {
            Logger.log("#chat_ad, Enter MainActivity no cache ad, load")
            interstitialAd.getInstance(this).loadAd(this)
        }

        resumed = true
        viewModel.loadConversations()
        if (!viewModel.isSubscribe()) {
            // The banner goes into whichever top or bottom slot initView chose from remote config;
            // before initView has run, bannerLayout is null and nothing loads.
            bannerLayout?.let {
                Logger.log("#chat_ad : HomeBanner loadAndShow")
                val bannerAd = HomeBannerAd.getInstance(this)
                bannerAd.loadAndShowAd(this, it)
            }
        }

        if (gdprShowing) {
            OpenAdManager.getInstance(this).ignoreNextShow = true
        }

        updateTabIcons(viewModel.positionType)

        if (firstShow) {
            val app = AppApplication.instance
            // The event is logged only when the application instance exists and reports
            // isInitialized as false; firstShow is cleared only in that case.
            if (app != null && !app.isInitialized) {
                Analytics.log(this, "main_page_show")
                firstShow = false
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        try {
            // An enum's toString is its name, so this string matches the PageType.X.name cases
            // that onRestoreInstanceState checks.
            outState.putString(ON_SAVE_INSTANCE_CURRENT_TAB, viewModel.positionType.toString())
        } catch (e: Throwable) {
            Logger.logError(e)
        }
    }

    /**
     * Returns true whenever a consent form exists, so initView skips the rate dialog and the entry
     * interstitial for that creation; the callback is installed before the form shows so onShow
     * can set gdprShowing.
     */
    private fun tryShowGDPRDialog(): Boolean {
        val gdprDialogCallback = object : GdprHelper.Callback {
            override fun onShow() {
                Logger.log("#chat_ad, show GDPR dialog")
                gdprShowing = true
            }

            override fun onDismiss() {
                gdprShowing = false
            }
        }
        Logger.log("GDPR tryShowGDPRDialog hasForm = ${GdprHelper.hasForm}")
        if (GdprHelper.hasForm) {
            GdprHelper.callback = gdprDialogCallback
            GdprHelper.showConsentForm(this)
            return true
        }
        return false
     }
}

/**
 * Returns true when the rate dialog was shown so initView skips the entry interstitial; the show
 * count is increased before showing.
 */
private fun maybeShowRateDeskDialog(activity: MainActivity): Boolean {
    val model = activity.viewModel
    Logger.log("#Rate checkRateState......")
    val rateRepository = model.rateRepository
    Logger.log("#Rate rateShowTimes= ${rateRepository.getRateShowTimes()}")
    Logger.log("#Rate rateResult= ${rateRepository.getRateResult()}")
    Logger.log("#Rate isShowRateThisOpen= ${rateRepository.isShowRateThisOpen()}")
    val homeRepository = model.settings
    Logger.log("#Rate homeOpenTimes= ${homeRepository.getSessionHoursTotal()}")
    Logger.log("#Rate showFeedback= ${homeRepository.isSfShown()}")
    TimeFormatter.format("PnMPaAVtP18WYQtlaGEdd1l5NF9AaBZ3FHIUdGU=", "KubCgp0P")
    DebugSettings.getInstance(model.context)
    // The rate dialog shows only when none of the blocking conditions holds
    val showRate = !(UsageState.isPlaceholderUser() || homeRepository.isSfShown() ||
            rateRepository.getRateResult() > 0 || rateRepository.isShowRateThisOpen() ||
            rateRepository.getRateShowTimes() >= 2L ||
            (rateRepository.getRateShowTimes() >= 1L || homeRepository.getSessionHoursTotal() < 3L) && homeRepository.getSessionHoursTotal() < 5L)
    if (showRate) {
        rateRepository.setRateShowTimes(rateRepository.getRateShowTimes() + 1)
        RateDialogHelper.showRateDialog(activity)
        return true
    }
    return false
}

/**
 * Called by every tab tap that changes the tab, before the switch; the counter goes up first so
 * the modulo test sees the new count.
 */
private fun maybeShowAd(activity: MainActivity) {

    //Count home shows
    activity.viewModel.settings.run {
        homeShowAdTimes++
    }

    //Show ad on every full cycle of home shows
    activity.viewModel.settings.run {
        val showAdTimes = homeShowAdTimes
        val remoteConfig = RemoteConfig.getInstance()
        // A missing or non-numeric remote value gives a cycle of 4, so with counts 1, 2, 3, 4 only
        // the fourth switch, then the eighth, may show an ad.
        val showAdCycleTimes = try {
            remoteConfig.interstitialSwitchTimes.toInt()
        } catch (_: Exception) {
            4
        }
        // A cycle of 0 or less never shows an ad and also avoids a modulo by zero; on a matching
        // count the ad shows only for non-subscribers with a ready ad, and a miss is not retried
        // until the next full cycle.
        if (showAdCycleTimes > 0 && showAdTimes % showAdCycleTimes == 0) {
            if (!activity.viewModel.isSubscribe()) {
                val  interstitialAd =  ChatFullAd
                if( interstitialAd.getInstance(activity).isReady()){
                     interstitialAd.getInstance(activity).showAd(activity)//show ad
                }
            }
        }
    }
}
