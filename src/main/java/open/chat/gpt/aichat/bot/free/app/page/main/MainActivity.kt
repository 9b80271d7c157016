package open.chat.gpt.aichat.bot.free.app.page.main

import ads.AppOpenAdManager
import ads.ConversationAdManager
import ads.HomeBannerAdManager
import ads.InterstitialAdManager
import ads.NativeAdManager
import ads.RewardedAdManager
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
import common.RewardManager
import consent.ConsentManager
import core.AppContextHolder
import data.RateRepository
import app.chat.RemoteConfig
import data.SubscriptionStore
import base.BaseFragment
import helper.GdprHelper
import helper.NewUserTracker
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
import util.logD
import util.logE
import util.logEvent
import util.setOnClick

class MainActivity : BaseActivity() {

    companion object {
        private const val KEY_ENTER_PAGE_FROM = "ei_pf"
        private const val KEY_PAGE_TYPE = "ept_gpt"
        private const val ON_SAVE_INSTANCE_CURRENT_TAB = "on_save_instance_current_tab"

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

    private val viewModelLazy = ViewModelLazy(
        MainViewModel::class,
        storeProducer = { viewModelStore },
        factoryProducer = { defaultViewModelProviderFactory },
        extrasProducer = { defaultViewModelCreationExtras },
    )

    val viewModel by viewModelLazy

    override fun getLayoutId() = R.layout.activity_main

    override fun initData() {
        viewModel.updateHomeOpenTimes()
        viewModel.enterPageFrom = intent.getIntExtra(KEY_ENTER_PAGE_FROM, 101)
    }

    override fun initView() {
        super.setupViews()

        // While the GDPR form shows, no other pop-up shows
        if (!tryShowGDPRDialog()) {
            //PopUp logic
            if (!maybeShowRateDeskDialog(this)) {// No rate dialog shown, so the interstitial ad may show
                //Show ad at the time of appearing
                if (!viewModel.isSubscribe()) {
                    val interstitialAd = InterstitialAdManager
                    if (interstitialAd.getInstance(this).isOpenThisAd() && resumed) {
                        if (interstitialAd.getInstance(this).hasCache(this)) {
                            logD("#chat_ad, Enter HomeActivity had cache ad, show")
                            interstitialAd.getInstance(this).show(this)
                        } else if (viewModel.enterPageFrom != 102) {
                            logD("#chat_ad, Enter HomeActivity no cache ad, load")
                            interstitialAd.getInstance(this).load(this)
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
        SubscriptionStore.observe(this) { _ ->
            val isSubscribe = viewModel.isSubscribe()
            if(viewModel.isSubscribe())
                bannerLayout?.visibility=View.GONE
            if (isSubscribe) {
                //Destroy the ad
                logD("#chat_ad isSubscribe  destroy Ad")
                val conversationAdManager = ConversationAdManager.getInstance(this)
                conversationAdManager?.destroy()

                HomeBannerAdManager.getInstance(this).destroyAd(this)

                val interstitialAd = InterstitialAdManager.getInstance(this)
                interstitialAd.reset()
                interstitialAd.destroyAd(this)
                interstitialAd.clear()

                NativeAdManager.getInstance(this).destroyAd(this)
                RewardedAdManager.getInstance(this).release(this)
            }
        }
    }
    private fun loadAdIfNeeded() {
        val  interstitialAd =  InterstitialAdManager
        if ( !interstitialAd.getInstance(this).hasCache(this)&&!viewModel.isSubscribe()) {
            logD("#chat_ad, Enter MainActivity no cache ad, load")
            interstitialAd.getInstance(this).load(this)
        }
    }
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
        supportFragmentManager.commit {
            replace(R.id.fr_container, fragment)
        }
    }

    private fun updateTabIcons(type: PageType) {
        bottomBackgroundView?.visibility = if (type == PageType.SETTINGS) View.VISIBLE else View.GONE
        when (type) {
            PageType.ROBOTS -> {
                bottomLayout?.background = ContextCompat.getDrawable(this, R.drawable.shape_bg_top_r24)
                robotsIcon?.setImageResource(2131165500)
                chatsIcon?.setImageResource(2131165421)
                settingsIcon?.setImageResource(2131165515)

                if (NewUserTracker.isNewUser()) {
                    with(viewModel.homeRepository.isFirstRobotsShow) {
                        if (this == false) {
                            viewModel.homeRepository.isFirstRobotsShow = true
                            NewUserTracker.trackEvent("first_robots_show")
                        }
                    }
                }

                logEvent("Robots","Robots_page_show")
            }

            PageType.CHATS -> {
                bottomLayout?.background = ContextCompat.getDrawable(this, R.drawable.shape_bg)
                robotsIcon?.setImageResource(2131165501)
                chatsIcon?.setImageResource(2131165420)
                settingsIcon?.setImageResource(2131165515)

                if (NewUserTracker.isNewUser()) {
                    with(viewModel.homeRepository.isFirstChatsShow) {
                        if (this == false) {
                            viewModel.homeRepository.isFirstChatsShow = true
                            NewUserTracker.trackEvent("first_chats_show")
                        }
                    }
                }

                logEvent("Chats","chats_page_show")
            }

            PageType.SETTINGS -> {
                bottomLayout?.background = ContextCompat.getDrawable(this, R.drawable.shape_bg_top_r24)
                robotsIcon?.setImageResource(2131165501)
                chatsIcon?.setImageResource(2131165421)
                settingsIcon?.setImageResource(2131165514)

                if (NewUserTracker.isNewUser()) {
                    with(viewModel.homeRepository.isFirstSettingShow) {
                        if (this == false) {
                            viewModel.homeRepository.isFirstSettingShow = true
                            NewUserTracker.trackEvent("first_setting_show")
                        }
                    }
                }
            }
        }
    }

    override fun onBackPressed() {
        //Back press shows the interstitial ad before exit
        val  interstitialAd =  InterstitialAdManager

        if (interstitialAd.getInstance(this).hasCache(this)) {
            //If there is a ad, display the ad
            logD("#chat_ad， has cache ad， Exit app(HomeActivity) to show")
            interstitialAd.getInstance(this).show(this)
        } else {
            //Otherwise, exit directly
            logD("#chat_ad， no cache ad， Exit app(HomeActivity) ")
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            resumed = true
            chatsFragment = ChatsFragment()
            switchFragment(chatsFragment!!)
        } else if (viewModel.positionType == PageType.ROBOTS) {
            robotsFragment = RobotsFragment()
            switchFragment(robotsFragment!!)
        }
        if (RemoteConfig.getInstance().independentReward != "1") {
            RewardManager.getInstance().init()
        }
    }

    var gdprShowing = false
    private var resumed = false
    var firstShow = true


    override fun onDestroy() {
        viewModel.rateRepository.isShowRating = false
        super.onDestroy()
        //Destroy Banner ad
        if (!viewModel.isSubscribe()) {
            logD("#chat_ad : HomeBanner destroyAd")
            val bannerAd = HomeBannerAdManager.getInstance(this)
            bannerAd.destroyAd(this)
        }

        /**
         * update is_new_user
         */
        if (NewUserTracker.newUser != false) {
            AppContextHolder.context?.applicationContext?.let { appContext ->
                PrefsStore.getInstance(appContext).putBoolean("is_new_user", false)
                NewUserTracker.newUser = false
            }
        }

        if (this::class.java.simpleName == RateDialogHelper.currentActivityName) {
            logD("#Rate resetDialogShowState")
            RateDialogHelper.isRateDialogShown = false
            RateDialogHelper.isFeedbackDialogShown = false
            RateDialogHelper.currentActivityName = ""
        } else {
            logD("#Rate Not SameActivity , don't resetDialogShowState")
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        val goToPageType = intent.getSerializableExtra(KEY_PAGE_TYPE)
            ?: viewModel.positionType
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
            logE(e)
        }
    }

    override fun onResume() {
        super.onResume()

        val  interstitialAd =  InterstitialAdManager
        if (!interstitialAd.getInstance(this).hasCache(this)&&!viewModel.isSubscribe()) {
            logD("#chat_ad, Enter MainActivity no cache ad, load")
            interstitialAd.getInstance(this).load(this)
        }

        resumed = true
        viewModel.loadConversations()
        if (!viewModel.isSubscribe()) {
            bannerLayout?.let {
                logD("#chat_ad : HomeBanner loadAndShow")
                val bannerAd = HomeBannerAdManager.getInstance(this)
                bannerAd.loadAndShowAd(this, it)
            }
        }

        if (gdprShowing) {
            AppOpenAdManager.getInstance(this).skipNextShow = true
        }

        updateTabIcons(viewModel.positionType)

        if (firstShow) {
            val app = AppApplication.instance
            if (app != null && !app.isInitialized) {
                Analytics.log(this, "main_page_show")
                firstShow = false
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        try {
            outState.putString(ON_SAVE_INSTANCE_CURRENT_TAB, viewModel.positionType.toString())
        } catch (e: Throwable) {
            logE(e)
        }
    }

    private fun tryShowGDPRDialog(): Boolean {
        val gdprDialogCallback = object : GdprHelper.Callback {
            override fun onShow() {
                logD("#chat_ad, show GDPR dialog")
                gdprShowing = true
            }

            override fun onDismiss() {
                gdprShowing = false
            }
        }
        logD("GDPR tryShowGDPRDialog hasForm = ${GdprHelper.hasForm}")
        if (GdprHelper.hasForm) {
            GdprHelper.callback = gdprDialogCallback
            ConsentManager.getInstance().showConsentForm(this)
            return true
        }
        return false
     }
}

private fun maybeShowRateDeskDialog(activity: MainActivity): Boolean {
    val model = activity.viewModel
    logD("#Rate checkRateState......")
    val rateRepository = model.rateRepository
    logD("#Rate rateShowTimes= ${rateRepository.rateShowTimes}")
    logD("#Rate rateResult= ${rateRepository.rateResult}")
    logD("#Rate isShowRateThisOpen= ${rateRepository.isShowRateThisOpen}")
    val homeRepository = model.homeRepository
    logD("#Rate homeOpenTimes= ${homeRepository.homeOpenTimes}")
    logD("#Rate showFeedback= ${homeRepository.showFeedback}")
    TimeFormatter.format("PnMPaAVtP18WYQtlaGEdd1l5NF9AaBZ3FHIUdGU=", "KubCgp0P")
    DebugSettings.getInstance(model.context)
    // The rate dialog shows only when none of the blocking conditions holds
    val showRate = !(RateRepository.isRateDisabled() || homeRepository.showFeedback ||
            rateRepository.rateResult > 0 || rateRepository.isShowRateThisOpen ||
            rateRepository.rateShowTimes >= 2L ||
            (rateRepository.rateShowTimes >= 1L || homeRepository.homeOpenTimes < 3L) && homeRepository.homeOpenTimes < 5L)
    if (showRate) {
        activity.viewModel.rateRepository.rateShowTimes++
        RateDialogHelper.showRateDialog(activity)
        return true
    }
    return false
}

private fun maybeShowAd(activity: MainActivity) {

    //Count home shows
    activity.viewModel.homeRepository.run {
        homeShowAdTimes++
    }

    //Show ad on every full cycle of home shows
    activity.viewModel.homeRepository.run {
        val showAdTimes = homeShowAdTimes
        val remoteConfig = RemoteConfig.getInstance()
        val showAdCycleTimes = try {
            remoteConfig.interstitialSwitchTimes.toInt()
        } catch (_: Exception) {
            4
        }
        if (showAdTimes % showAdCycleTimes == 0) {
            if (!activity.viewModel.isSubscribe()) {
                val  interstitialAd =  InterstitialAdManager
                if( interstitialAd.getInstance(activity).isOpenThisAd()){
                     interstitialAd.getInstance(activity).show(activity)//show ad
                }
            }
        }
    }
}
