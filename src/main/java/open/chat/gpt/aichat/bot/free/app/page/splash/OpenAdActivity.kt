/*
 * Shows a loading screen while an app-open ad is loaded or already held, then tries to show the ad
 * and closes. When OpenAdUnit already holds a ready ad, initData goes straight to onAdLoadFinish
 * after a short pause. Otherwise it installs adCallback, starts an AppOpenAd load if none is
 * running and the time limit allows, and starts a timeout Timer from RemoteConfig. Load success or
 * failure reaches onAdLoadFinish through adCallback. onAdLoadFinish cancels the timer, shows the
 * ad if one is ready, and always finishes the activity. The show time is kept both on OpenAdUnit
 * and in PrefsStore.
 */
package open.chat.gpt.aichat.bot.free.app.page.splash

import android.annotation.SuppressLint
import android.content.Intent
import android.text.TextUtils
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.datastore.preferences.protobuf.AdCallback
import androidx.lifecycle.lifecycleScope
import com.airbnb.lottie.LottieAnimationView
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.appopen.AppOpenAd
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.Timer
import java.util.TimerTask
import open.chat.gpt.aichat.bot.free.app.R
import base.BaseActivity
import util.Logger
import locale.LocaleUtil
import androidx.core.content.ContextCompat
import app.image.GradientText
import common.ScrollRunnable
import chat.delegate.DelayedTaskRunnable
import app.adsetup.AdSetup
import app.image.Analytics
import app.ads2.OpenAdLoadCallback
import app.ads2.OpenAdShowCallback
import app.ads2.OpenAdUnit
import app.chat.RemoteConfig
import prefs.PrefsStore

class OpenAdActivity : BaseActivity() {
    var titleView: TextView? = null
    var contentView: AppCompatTextView? = null
    var loadingView: LottieAnimationView? = null
    /**
     * Wall-clock milliseconds when waiting began; onAdLoadFinish subtracts it from the current
     * time to get the elapsed wait.
     */
    var adLoadStartTime = 0L
    /**
     * Timeout timer; it is cancelled before a new one is set and again in onAdLoadFinish, so this
     * activity has at most one pending.
     */
    var loadTimer: Timer? = null
    /**
     * Installed on OpenAdUnit before loading starts. The load-success and load-failure bodies both
     * call onAdLoadFinish, so a failed load still ends the screen.
     */
    val adCallback = object : AdCallback() {
        override fun onAdClicked() {
            Logger.log(TAG, "OpenAdLoadingActivity: onAdClicked")
        }

        // Records the close time in memory and under the preference key, resets the unit so the
        // next show needs a fresh ad, then finishes.
        override fun onAdClosed() {
            Logger.log(TAG, "OpenAdLoadingActivity: onAdClose")
            val instance = OpenAdUnit.instance
            val applicationContext = this@OpenAdActivity
            OpenAdUnit.lastShowTimeStamp = System.currentTimeMillis()
            PrefsStore.getInstance(applicationContext).putLong("v22_last_open_ad_show_time_stamp", OpenAdUnit.lastShowTimeStamp)
            instance.resetAd(applicationContext)
            finish()
        }

        override fun onAdLoadFailed(error: String?) {
            Logger.log(TAG, "OpenAdLoadingActivity: onAdLoadFailed")
            onAdLoadFinish()
        }

        override fun onAdLoaded() {
            Logger.log(TAG, "OpenAdLoadingActivity: onAdLoaded")
            onAdLoadFinish()
        }

        // Also stamps the show time when passed false, which onAdLoadFinish does on its
        // already-showing path.
        override fun onAdShowResult(success: Boolean) {
            Logger.log(TAG, "OpenAdLoadingActivity: onAdShow")
            val context = this@OpenAdActivity
            OpenAdUnit.lastShowTimeStamp = System.currentTimeMillis()
            PrefsStore.getInstance(context).putLong("v22_last_open_ad_show_time_stamp", OpenAdUnit.lastShowTimeStamp)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_open_ad
    }

    override fun initData() {
        Logger.log(TAG, "OpenAdLoadingActivity: initData")
        startCount++
        val activity = this
        val instance = OpenAdUnit.instance
        // A ready ad skips both the load and the timer; the one-second pause lets the loading UI
        // appear before the show attempt.
        if (instance.isAdReady) {
            Logger.log(TAG, "OpenAdLoadingActivity: has ad, show")
            lifecycleScope.launch {
                delay(1000)
                onAdLoadFinish()
            }
            return
        }
        // Set before any load begins so that load results reach this activity's handler.
        instance.adCallback = adCallback
        val context = activity.applicationContext
        AdSetup.prepare(activity)
        val openAdInstance = OpenAdUnit.instance
        // No second load starts while one is in flight or an ad is already held. When the time
        // limit applies, cached state is cleared and no load is started here.
        if (!openAdInstance.isLoading && !openAdInstance.isAdReady) {
            if (openAdInstance.isTimeLimited(context)) {
                openAdInstance.clearAd(context)
            } else {
                Analytics.log(context, "OpenAd start load .")
                // The loading flag is set before the asynchronous call, so a re-entry through
                // onNewIntent skips starting another load.
                openAdInstance.isLoading = true
                val request = AdRequest.Builder().build()
                val adUnitId = openAdInstance.getAdUnitId(context)
                AppOpenAd.load(context, adUnitId, request, OpenAdLoadCallback(context))
            }
        }
        adLoadStartTime = System.currentTimeMillis()
        // Drops a timer left from an earlier initData call, because onNewIntent runs initData
        // again.
        loadTimer?.cancel()
        Logger.log(TAG, "OpenAdLoadingActivity: load OpenAd")
        val remoteConfig = RemoteConfig
        val openAd = remoteConfig.getInstance()
        Logger.log(TAG, "openAdLoadTimeMax == ${openAd.openAdLoadTimeMax}")
        // A maximum of zero or less disables the timeout. For example, 5000 schedules the task
        // five seconds after loading starts.
        if (openAd.openAdLoadTimeMax > 0L) {
            val task = object : TimerTask() {
                override fun run() {
                    // TimerTask runs on the Timer's background thread, so the work is posted to
                    // the UI thread.
                    runOnUiThread(DelayedTaskRunnable(this@OpenAdActivity, 2))
                }
            }
            loadTimer = Timer()
            loadTimer!!.schedule(task, openAd.openAdLoadTimeMax)
            Logger.log(TAG, "openAdLoadTimeMax == ${openAd.openAdLoadTimeMax} timer start")
        }
    }

    override fun initView() {
        super.initView()
        titleView = findViewById(R.id.tv_title)
        contentView = findViewById(R.id.tv_content)
        findViewById<LottieAnimationView>(R.id.lav_logo)
        loadingView = findViewById(R.id.lav_loading)
        val titleView2 = titleView
        if (titleView2 != null) {
            val color = ContextCompat.getColor(this, R.color.color_green_main_06CE9E)
            val string = getString(R.string.chatgpt_splash)
            titleView2.setText(GradientText.create(color, string))
        }
        contentView?.post(ScrollRunnable(this, 26))
        val currentLocale = LocaleUtil.getLocale(this)
        val layoutDirection = TextUtils.getLayoutDirectionFromLocale(currentLocale)
        // A direction of 1 means right-to-left, which selects the mirrored animation file.
        if (layoutDirection == 1) {
            loadingView?.setAnimation("splash_loading_rtl.json")
        } else {
            loadingView?.setAnimation("splash_loading.json")
        }
        loadingView?.playAnimation()
    }

    /**
     * Reached from both load callbacks and from the ready-ad path. launchWhenResumed holds the
     * body until the activity is resumed, so no show is attempted while it is in the background.
     */
    fun onAdLoadFinish() {
        lifecycleScope.launchWhenResumed {
            Logger.log(TAG, "OpenAdLoadingActivity: onAdLoadFinish")
            loadTimer?.cancel()
            val timer = System.currentTimeMillis() - adLoadStartTime
            val pref = 1500L
            // If less than 1500 ms has passed, it waits out the rest. For example, a load that
            // took 400 ms waits another 1100 ms.
            if (timer < pref) {
                Logger.log(TAG, "OpenAd loaded times < 1500, wait for: ${pref - timer}")
                delay(pref - timer)
            }
            Logger.log(TAG, "show OpenAd")
            val instance = OpenAdUnit.instance
            // Without a ready ad nothing is shown, and control drops through to finish.
            if (instance.isAdReady) {
                val context2 = applicationContext
                if (instance.isShowing) {
                    Analytics.log(context2, "OpenAd The open ad is already showing.")
                    instance.adCallback?.onAdShowResult(false)
                } else if (!instance.isAdReady) {
                    Analytics.log(context2, "OpenAd The app open ad is not ready yet.")
                    instance.resetAd(context2)
                    instance.adCallback?.onAdShowResult(false)
                } else {
                    Analytics.log(context2, "OpenAd Will show ad.")
                    val appOpenAd = instance.appOpenAd
                    if (appOpenAd != null) {
                        appOpenAd.setFullScreenContentCallback(OpenAdShowCallback(context2))
                    }
                    try {
                        Analytics.log(context2, "OpenAd :show")
                        // Marked as showing before show() is called, so any later attempt takes
                        // the already-showing branch.
                        instance.isShowing = true
                        appOpenAd?.show(this@OpenAdActivity)
                    } catch (e: Exception) {
                        Analytics.logError(context2, e)
                        instance.resetAd(context2)
                    }
                }
            }
            // Runs on every path, including right after show() is called.
            finish()
        }
    }

    @SuppressLint("MissingSuperCall")
    override fun onBackPressed() {
    }

    override fun onDestroy() {
        super.onDestroy()
        loadTimer?.cancel()
        Logger.log(TAG, "OpenAdLoadingActivity: onDestroy")
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        Logger.log(TAG, "OpenAdLoadingActivity: onNewIntent")
        // Reruns both setup steps when the existing activity receives a new intent.
        initData()
        initView()
    }

    companion object {
        private const val TAG = "OpenAdUtil"

        // How many times the screen was started or re-entered
        @JvmStatic
        var startCount = 0
    }
}
