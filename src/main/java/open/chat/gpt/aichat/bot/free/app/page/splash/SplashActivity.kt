/*
 * Runs the app's launch screen: it does one-time setup, loads the localized question categories,
 * checks for updates and configuration, starts the ad and consent libraries, and then moves on to
 * the next screen. The ad flow calls back through SplashAdCallback into goToNextPage or
 * showAdThenToNextPage, which set isGoToNextPage to 1. toNextPage then waits until at least the
 * splash delay has passed since the last onResume and the window has focus. It marks the flag -1
 * and calls startNextPage, which picks the destination and finishes the activity. onResume and
 * onWindowFocusChanged retry through checkToNextPage, which does nothing unless the flag is still
 * 1, so a queued retry does not start a second navigation.
 */
package open.chat.gpt.aichat.bot.free.app.page.splash

import adflow.AdFlow
import adflow.SplashAdCallback
import app.ads2.AdSwitch
import app.ads2.ChatFullAd
import app.ads2.ChatNativeBannerAd
import app.ads2.HomeBannerAd
import app.ads2.SplashFullAd
import app.ads2.UnlockRewardAd
import admob.AdMobTestConfig
import agp.ExitAppListener
import agp.OtherSignListener
import android.animation.Animator
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageInfo
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import android.view.View
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import appupdate.UpdateDialog
import base.BaseActivity
import com.airbnb.lottie.LottieAnimationView
import com.google.android.gms.ads.MobileAds
import com.google.android.ump.ConsentDebugSettings
import common.AdsEnvironment
import common.ServerConfig
import util.TimeFormatter
import config.ConfigPrefs
import consent.ConsentManager
import dev.rotech.common.core.service.DownloadService
import dev.rotech.decode.Decoder
import helper.CloseDialogListener
import helper.ConsentHelper
import app.image.Analytics
import util.ThreadUtil
import app.image.ValueCallback
import helper.SplashTiming
import java.security.MessageDigest
import java.util.Locale
import kotlin.math.abs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import locale.LocaleUtil
import open.chat.gpt.aichat.bot.free.app.AppApplication
import open.chat.gpt.aichat.bot.free.app.R
import open.chat.gpt.aichat.bot.free.app.debug.DebugSettings
import open.chat.gpt.aichat.bot.free.app.page.iap.IapActivity
import open.chat.gpt.aichat.bot.free.app.page.main.MainActivity
import org.json.JSONArray
import org.json.JSONObject
import purebase.PureBaseLauncher
import entity.ImageCard
import entity.ImageItem
import app.chat.PremiumStatus
import repository.SessionRepository
import app.chat.UsageState2
import prefs.PrefsStore
import ui.StatusBarUtil
import util.Logger
import util.DebugConfig

@SuppressLint("CustomSplashScreen")
class SplashActivity : BaseActivity(), SplashAdCallback {
    private var splashLottie: LottieAnimationView? = null
    private var titleLottie: LottieAnimationView? = null

    /**
     * Not assigned in this class; it must be set before onCreate reads it, because reading a
     * lateinit property before assignment throws UninitializedPropertyAccessException.
     */
    lateinit var userDataRepo: UsageState2

    private val vm by viewModels<SplashViewModel>()

    // 1 = ready to leave the splash, -1 = already leaving
    private var isGoToNextPage = 0
    /**
     * Wall-clock time of the latest onResume; toNextPage measures the splash delay from it.
     */
    private var lastResumeTime = 0L
    /**
     * Mirrors window focus; onPause clears it so navigation is held back while the screen is not
     * in front.
     */
    private var activityHasFocus = false

    override fun getLayoutId(): Int {
        return R.layout.activity_splash
    }

    override fun initData() {
    }

    override fun initView() {
        super.initView()
    }

    override fun initListener() {
    }

    /**
     * Every branch ends with finish(), so the splash never stays on the back stack. When pbSw is
     * not true, the launcher path is used. A subscriber goes straight to MainActivity. Anyone else
     * gets MainActivity with enterPageFrom 102, and IapActivity is started on top of it.
     */
    private fun startNextPage() {
        TimeFormatter.format("PnMPbg93BXUVZXI=", "yoAkIRSM")
        DebugSettings.initialize(this)
        if (userDataRepo.pbSw != true) {
            SessionRepository.getInstance().start(this)
            PureBaseLauncher.launch(userDataRepo, this)
        } else if (vm.isSubscribed()) {
            MainActivity.start(this)
        } else {
            MainActivity.start(this, enterPageFrom = 102)
            // Marks the application initialized before IapActivity opens, since IapActivity is
            // started here instead of by MainActivity.
            AppApplication.instance?.isInitialized = true
            val intent = Intent(this, IapActivity::class.java)
            intent.putExtra("ei_pf", 10)
            intent.putExtra("ei_pt", 1)
            startActivity(intent)
        }
        finish()
    }

    /**
     * The title animation plays first. Its end listener reveals and starts the loading animation,
     * so the two always run in sequence.
     */
    private fun initLottie() {
        StatusBarUtil.setTransparentStatusBar(this)
        splashLottie = findViewById(R.id.lav_splash_init)
        titleLottie = findViewById(R.id.lav_title_desc)
        // Right-to-left locales load a separate loading asset.
        if (TextUtils.getLayoutDirectionFromLocale(LocaleUtil.getLocale(this)) == View.LAYOUT_DIRECTION_RTL) {
            splashLottie?.setAnimation("splash_loading_rtl.json")
        } else {
            splashLottie?.setAnimation("splash_loading.json")
        }
        titleLottie?.run {
            addAnimatorListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(p0: Animator) {
                }

                override fun onAnimationEnd(p0: Animator) {
                    splashLottie?.run {
                        visibility = View.VISIBLE
                        playAnimation()
                    }
                }

                override fun onAnimationCancel(p0: Animator) {
                }

                override fun onAnimationRepeat(p0: Animator) {
                }
            })
        }
    }

    /**
     * A subscriber skips the timing and focus gates and leaves at once. Any other user needs both
     * gates to pass before navigation.
     */
    private fun toNextPage() {
        if (vm.isSubscribed()) {
            isGoToNextPage = -1
            startNextPage()
            return
        }
        Logger.d("ad_log flutter, toNextPage: activityHasFocus = $activityHasFocus, isGoToNextPage = $isGoToNextPage")
        // Example: with a delay of 1000 ms and a resume 300 ms ago, the check is retried 1000 ms
        // later and this call returns. The flag stays 1, so the retry can still proceed.
        if (abs(System.currentTimeMillis() - lastResumeTime) < SplashTiming.getSplashDelayToNextTimeStamp()) {
            ThreadUtil.postDelayed(
                { checkToNextPage() },
                SplashTiming.getSplashDelayToNextTimeStamp()
            )
            Logger.d("ad_log flutter, toNextPage < getSplashDelayToNextTimeStamp return")
            return
        }

        // The flag stays 1 here, so onWindowFocusChanged(true) will call checkToNextPage and try
        // again.
        if (!activityHasFocus) {
            Logger.d("ad_log flutter, toNextPage !activityHasFocus return")
            return
        }

        // Set before launching so that later checkToNextPage calls are ignored while the coroutine
        // waits for the resumed state.
        isGoToNextPage = -1

        lifecycleScope.launchWhenResumed { startNextPage() }
    }

    /**
     * Both ad callbacks only arm the flag and hand over to the shared gate in toNextPage.
     */
    override fun showAdThenToNextPage() {
        Logger.d("ad_log flutter showAdThenToNextPage")
        isGoToNextPage = 1
        toNextPage()
    }

    override fun goToNextPage() {
        Logger.d("ad_log flutter goToNextPage")
        isGoToNextPage = 1
        toNextPage()
    }

    /**
     * Back is swallowed without calling super, so the user cannot leave the splash by pressing
     * back.
     */
    override fun onBackPressed() {
        Logger.d("#chat_ad Splash onBackPressed return")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Computed before v22pbSp is set below. A first launch, with appOpenTimes of 0 or 1,
        // counts as a new user; every later launch sees v22pbSp true and gets false.
        AdSwitch.isNewUser = if (userDataRepo.v22pbSp != true) userDataRepo.appOpenTimes <= 1L else false

        userDataRepo.run {
            if (v22pbSp != true) {
                v22pbSp = true
            }
        }

        // When Decoder is not loaded, a dialog that cannot be cancelled is shown and onCreate
        // stops here. No ads, consent or navigation are set up.
        val isHandled = if (Decoder.isLoaded) true else {
            AlertDialog.Builder(this).run {
                setMessage(R.string.agp_fail_text)
                setPositiveButton(R.string.exit, ExitAppListener(this@SplashActivity))
                setNegativeButton(R.string.agp_sign_use_other, OtherSignListener())
                setCancelable(false)
                create().show()
            }
            false
        }
        if (!isHandled) return

        Analytics.log("splash_page_show")
        Analytics.track(this, "splash_page_show")

        // When the splash ad reports a result, startNextPage is called directly. That path skips
        // the timing and focus checks in toNextPage and leaves isGoToNextPage unchanged.
        SplashFullAd.getInstance(this)?.apply {
            resultChannel = object : ValueCallback<Boolean> {
                override fun accept(value: Boolean) {
                    startNextPage()
                }
            }
        }

        // Static hook through which the ad flow reaches this activity; onDestroy clears it.
        SplashAdCallback.callback = this

        TimeFormatter.format("NmULdGpnFnBy", "bYlgcLIX")
        DebugSettings.initialize(this)

        val debugSettings = ConsentDebugSettings.Builder(applicationContext)
            .setDebugGeography(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA)
        // Test device id for consent debugging: upper-case MD5 of ANDROID_ID
        val testDeviceId = try {
            val androidId: String = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
            val digest = MessageDigest.getInstance("MD5")
            digest.update(androidId.toByteArray(Charsets.UTF_8))
            val bytes = digest.digest()
            val hexString = StringBuffer()
            for (b in bytes) {
                // Masking with 0xff turns a signed byte into the range 0..255, and the loop pads
                // to two digits. For example, byte -1 gives "ff" and byte 10 gives "a", which is
                // padded to "0a".
                var hex = Integer.toHexString(b.toInt() and 0xff)
                while (hex.length < 2) {
                    hex = "0$hex"
                }
                hexString.append(hex)
            }
            hexString.toString().uppercase(Locale.ROOT)
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
        debugSettings.addTestDeviceHashedId(testDeviceId)
        debugSettings.build()

        ConsentHelper.context = applicationContext
        val consentListener = ConsentHelper.listener
        Logger.d("GDPR consentListener = $consentListener")
        // The consent manager gets the listener that ConsentHelper exposes, after its context has
        // been set on the line above.
        ConsentManager.getInstance().init(this, applicationContext, consentListener)

        SessionRepository.getInstance().start(this)

        // The category list is rebuilt on each launch. The first entry is always the "all" item
        // with id 0.
        vm.questionRepository.run {
            imageItems.clear()
            imageCards.clear()

            imageItems.add(ImageItem(0, getString(R.string.exe_all)))

            var locale = LocaleUtil.getLocale(this@SplashActivity).language
            val country = LocaleUtil.getLocale(this@SplashActivity).country
            // Spanish in Mexico reads the "es_MX" key; every other locale reads its bare language
            // code, such as "fr".
            if ("es" == locale && "MX" == country) {
                locale = "es_MX"
            }
            try {
                val inputStream = context.assets
                val json: String? = try {
                    if (Decoder.isLoaded) {
                        Decoder.getAllJsonNative(inputStream, "ec/question")
                    } else null
                } catch (e: Throwable) {
                    e.printStackTrace()
                    null
                }
                // The root object maps a locale key to a string that holds a JSON array. Each
                // entry's "category" is itself a JSON string with "id" and "category", and "list"
                // holds objects with "id" and "question". Any parse failure, such as a missing
                // locale key, is reported. Items added before the failure are kept.
                val obj = JSONObject(json)
                val localeObj = JSONArray(obj.getString(locale))
                for (i in 0 until localeObj.length()) {
                    val jsonObj = localeObj[i] as? JSONObject ?: continue
                    val categoryStr = jsonObj.getString("category")
                    val categoryId = JSONObject(categoryStr).getInt("id")
                    val category = JSONObject(categoryStr).getString("category")
                    imageItems.add(ImageItem(categoryId, category))
                    val questionList = jsonObj.getJSONArray("list")
                    for (j in 0 until questionList.length()) {
                        val questionObj = questionList.get(j) as? JSONObject ?: continue
                        imageCards.add(
                            ImageCard(
                                categoryId,
                                questionObj.getInt("id"),
                                categoryStr, questionObj.getString("question")
                            )
                        )
                    }
                }
            } catch (e: Throwable) {
                Logger.report("pqr", e)
            }
        }

        val appContext = applicationContext
        DebugConfig.isDebug = false
        try {
            // Defaults are written only when no server_url exists yet; the next lines overwrite
            // server_url and the request settings on every launch.
            if (!ConfigPrefs.get(appContext).contains("server_url"))
                ServerConfig.initDefaults(appContext)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        ConfigPrefs.get(appContext).edit().putString("server_url", "https://config.example/chatgpt").apply()
        ConfigPrefs.get(appContext).edit().putInt("request_version", 2).apply()
        ConfigPrefs.get(appContext).edit().putString("extends_request_data", null).apply()
        var isUpdateAPK = false
        try {
            // A nonzero stored version code is reset to 0 and counts as an app update, which
            // forces the download service to start below.
            val lastVerCode = ConfigPrefs.get(appContext).getInt("app_version_code", 0)
            if (lastVerCode != 0) {
                ConfigPrefs.get(appContext).edit().putInt("app_version_code", 0).apply()
                isUpdateAPK = true
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        try {
            val curTime = System.currentTimeMillis()
            val last = ConfigPrefs.get(appContext).getLong("last_post_time", 0L)
            // The interval is stored in days and converted to milliseconds. With the default 5, it
            // is 432000000 ms, and the service starts once more than that has passed since
            // last_post_time.
            val day = ConfigPrefs.get(appContext).getInt("update_interval", 5) * 86400000L
            if ((curTime - (day + last)) > 0L || isUpdateAPK) {
                appContext.startService(Intent(appContext, DownloadService::class.java))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val buildTime = appContext.resources.getInteger(R.integer.build_time)
        // A build_time of 0 stops the launch with an exception, so the resource must be set in the
        // build.
        if (buildTime == 0) {
            throw IllegalArgumentException("Please set build_time in app build.gradle.")
        }

        val updateLaterCount = ConfigPrefs.get(this).getInt("update_later_count", 0)
        // The update check runs only when the count is 0 or 6. Counts 1 to 5 are increased by one,
        // so 3 becomes 4. A count of 7 or more is neither increased nor checked.
        if (updateLaterCount != 0 && updateLaterCount != 6) {
            if (updateLaterCount < 7) {
                ConfigPrefs.setUpdateLaterCount(this, updateLaterCount + 1)
            }
        } else {
            val updateInfo = ConfigPrefs.get(this).getString("updateinfoCode", "")
            // Each return@run below leaves only this block, so onCreate goes on with ad setup.
            if (updateInfo != null && updateInfo != "") run {
                try {
                    val info = JSONObject(updateInfo)
                    // Below API 30, the dialog is skipped when the package named in the update
                    // info is already installed.
                    if (Build.VERSION.SDK_INT < 30) {
                        val packageName = info.getString("package")
                        var packageInfo: PackageInfo? = null
                        try {
                            packageInfo = packageManager.getPackageInfo(packageName, 8192)
                        } catch (e: Throwable) {
                        }
                        val isInstalled = if (packageInfo == null) {
                            Log.e("AppUtils", "No:$packageName")
                            false
                        } else {
                            true
                        }
                        if (isInstalled) return@run
                    }
                    val type = info.getInt("type")
                    // Only types 1 and 3 show a dialog, and only when update_ver is newer than the
                    // stored update_version.
                    if (type != 1 && type != 3) return@run
                    val updateVer = info.getInt("update_ver")
                    if (updateVer <= ConfigPrefs.get(this).getInt("update_version", 0)) return@run
                    val marketUrl = info.optString("url_market")
                    val message = info.optString("info")
                    val title = info.optString("title")
                    UpdateDialog.show(this, marketUrl, title, message, updateVer, false)
                } catch (e: Throwable) {
                    Logger.error(e)
                }
            }
        }

        val app = vm.app
        AdsEnvironment.init(app)
        try {
            if (DebugConfig.isDebug) AdMobTestConfig.setup(app)
            MobileAds.initialize(app) {}
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Store the version code of the first installed build once
        val repo = vm.userDataRepo
        // Recorded once, while the stored value is still 0. If the version lookup fails, 0 is
        // stored, so the lookup is tried again on the next launch.
        if (repo.prefs.getLong(0L, "pl_fiav") == 0L) {
            val context = repo.context
            val versionCode = try {
                val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
                if (Build.VERSION.SDK_INT >= 28) packageInfo.longVersionCode else packageInfo.versionCode.toLong()
            } catch (e: Throwable) {
                e.printStackTrace()
                0L
            }
            PrefsStore.putLong(repo.prefs, "pl_fiav", versionCode)
        }

        vm.prepare()

        // A subscriber sees no ads, so every ad singleton is released before navigation.
        if (vm.isSubscribed()) {
            SplashFullAd.getInstance(this)?.release()
            HomeBannerAd.getInstance(this).destroy(this)
            ChatFullAd.getInstance(this).run {
                resetState()
                releaseAd(this@SplashActivity)
                clearListeners()
            }
            UnlockRewardAd.getInstance(this).releaseAd(this)
            ChatNativeBannerAd.getInstance(this).destroy(this)
        }

        // The upload runs on the IO dispatcher in the view model's scope, so it is not tied to
        // this activity's lifetime.
        if (repo.firebaseId.isNotEmpty()) {
            vm.viewModelScope.launch(Dispatchers.IO) {
                vm.uploadFirebaseId(this@SplashActivity)
            }
        }

        // Launched again from the launcher while the app task already exists
        if (!isTaskRoot && intent.hasCategory(Intent.CATEGORY_LAUNCHER)) {
            val action = intent.action
            if (action != null && action == Intent.ACTION_MAIN) {
                finish()
                return
            }
        }

        // A subscriber leaves at once through the subscribed branch of toNextPage. Anyone else
        // waits for the ad flow callbacks, with the premium observer and the animations set up
        // meanwhile.
        if (vm.isSubscribed()) {
            goToNextPage()
        } else {
            PremiumStatus.observePremium(this, object : ValueCallback<Boolean> {
                override fun accept(value: Boolean) {
                    val activity = this@SplashActivity
                    // If a purchase completes while the splash is showing, the ads are released
                    // and the running ad flow is closed.
                    if (vm.isSubscribed()) {
                        Logger.d("#chat_ad isSubscribe  destroy Ad")
                        SplashFullAd.getInstance(activity)?.release()
                        HomeBannerAd.getInstance(activity).destroy(activity)
                        ChatFullAd.getInstance(activity).run {
                            resetState()
                            releaseAd(activity)
                            clearListeners()
                        }
                        UnlockRewardAd.getInstance(activity).releaseAd(activity)
                        ChatNativeBannerAd.getInstance(activity).destroy(activity)
                        AdFlow.controller?.close(false) {}
                    }
                }
            })
            try {
                initLottie()
            } catch (e: Throwable) {
                // If the animations cannot be set up, a dialog that cannot be cancelled offers to
                // finish the activity.
                AlertDialog.Builder(this).run {
                    setMessage(R.string.agp_fail_text)
                    setPositiveButton(R.string.exit) { _, _ ->
                        finish()
                    }
                    setNegativeButton(R.string.agp_sign_use_other, CloseDialogListener())
                    setCancelable(false)
                    create().show()
                }
                e.printStackTrace()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cleared so that the static callback stops holding this activity after it is destroyed.
        SplashAdCallback.callback = null
    }

    override fun onResume() {
        super.onResume()
        // Resets the timer in toNextPage and schedules one gated retry after the splash delay.
        lastResumeTime = System.currentTimeMillis()
        ThreadUtil.postDelayed(
            { checkToNextPage() },
            SplashTiming.getSplashDelayToNextTimeStamp()
        )
    }

    override fun onFragmentCreated(fragment: androidx.fragment.app.Fragment) {
    }

    override fun onPause() {
        super.onPause()
        // Holds navigation while paused; focus is restored through onWindowFocusChanged.
        activityHasFocus = false
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        Logger.d("ad_log flutter, onWindowFocusChanged1: hasFocus = $hasFocus")
        super.onWindowFocusChanged(hasFocus)
        Logger.d("ad_log flutter, onWindowFocusChanged2: hasFocus = $hasFocus")
        activityHasFocus = hasFocus
        if (hasFocus) {
            checkToNextPage()
        }
    }

    /**
     * Only the armed state 1 proceeds. 0 means no ad callback has arrived yet, and -1 means
     * navigation has already started.
     */
    private fun checkToNextPage() = if (isGoToNextPage != 1) {
        Logger.d("ad_log flutter, isGoToNextPage != 1 return")
    } else {
        toNextPage()
    }
}
