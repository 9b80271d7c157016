/*
 * Shows a branded splash screen while an app-open ad is fetched or reused from the shared
 * AppOpenAdHolder, then shows the ad and closes. initData either schedules onAdLoadFinish one
 * second ahead when an ad is already ready, or registers adCallback, starts a load if none is
 * running, and arms a Timer as a fallback deadline. onAdLoadFinish keeps the screen up for at
 * least MIN_SPLASH_MS from loadStartTime, shows the ad if one is ready, and then finishes. The
 * callback overrides store the show time in memory and in preferences. initView builds the
 * highlighted title, a sliding subtitle and a Lottie animation that depends on layout direction.
 */
package open.chat.gpt.aichat.bot.free.app.splash

import locale.LocaleUtil
import ae.LogUtil
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.p_2
import androidx.lifecycle.lifecycleScope
import com.airbnb.lottie.LottieAnimationView
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.appopen.AppOpenAd
import ig.RemoteConfig
import kh.SpanUtils
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import base.BaseActivity
import open.chat.gpt.aichat.bot.free.app.R
import pa.AdLogger
import qa.AdLoadCallback
import qa.AdShowCallback
import r3.ViewExtensions
import prefs.PrefsStore
import yf.AppOpenAdHolder
import java.util.Timer
import java.util.TimerTask

class OpenAdActivity : BaseActivity() {

    private var titleTextView: TextView? = null
    private var subtitleTextView: AppCompatTextView? = null
    private var lottieView: LottieAnimationView? = null
    /**
     * Set only in the not-ready branch of initData. onAdLoadFinish measures the minimum splash
     * time from here.
     */
    private var loadStartTime: Long = 0
    /**
     * Fallback timer that forces onAdLoadFinish if no callback arrives first. It is cancelled in
     * onAdLoadFinish, onDestroy and before rescheduling.
     */
    private var loadTimer: java.util.Timer? = null
    /**
     * Kept so the infinite animation can be cancelled on destroy or when initView runs again.
     */
    private var subtitleAnimator: ValueAnimator? = null
    override fun getLayoutId() = R.layout.activity_open_ad

    override fun initData() {
        LogUtil.d(
            TAG, LogUtil.decode(
                "",
                ""
            )
        )
        val appOpenAdManager = AppOpenAdHolder
        // In this branch loadStartTime is not reset, so the minimum-wait check in onAdLoadFinish
        // measures from its earlier value.
        if (appOpenAdManager.isAdReady()) {
            LogUtil.d(TAG, LogUtil.decode("",""))
            lifecycleScope.launch {
                delay(1000L)
                onAdLoadFinish()
            }
        } else {
            // Registers this screen's callback on the shared holder so load and show results come
            // back here.
            appOpenAdManager.callback = adCallback
            val context = applicationContext
            // Avoids starting a second request while one is pending or an ad is already cached.
            if (!appOpenAdManager.isLoadingAd && !appOpenAdManager.isAdReady()) {
                if (appOpenAdManager.shouldSkipLoad(context)) {
                    appOpenAdManager.onLoadSkipped(context)
                } else {
                    AdLogger.log(context, "OpenAd start load .")
                    // Set before the request so a re-entry, such as from onNewIntent, does not
                    // start another load.
                    appOpenAdManager.isLoadingAd = true
                    val request = AdRequest.Builder().build()
                    // Uses the application context so the load callback does not hold this
                    // activity.
                    AppOpenAd.load(context, appOpenAdManager.getAdUnitId(context), request, AdLoadCallback(context))
                }
            }
            loadStartTime = System.currentTimeMillis()
            // onNewIntent runs initData again, so an earlier timer is cancelled before a new one
            // is created.
            loadTimer?.cancel()
            LogUtil.d(
                TAG, LogUtil.decode(
                    "",
                    ""
                )
            )
            val openAdLoadTimeMax = RemoteConfig.instance().openAdLoadTimeMax
            LogUtil.d(TAG, "openAdLoadTimeMax == $openAdLoadTimeMax")
            // When the configured maximum is zero or negative, no timer is armed and only the
            // callbacks end the splash.
            if (openAdLoadTimeMax > 0) {
                val timerTask: TimerTask = object : TimerTask() {
                    override fun run() {
                        // TimerTask runs on the timer's own thread, so the call is posted back to
                        // the UI thread.
                        this@OpenAdActivity.runOnUiThread { onAdLoadFinish() }
                    }
                }
                loadTimer = java.util.Timer()
                loadTimer?.schedule(timerTask, openAdLoadTimeMax)

                LogUtil.d(TAG, "openAdLoadTimeMax == $openAdLoadTimeMax timer start")
            }
        }
    }

    override fun initView() {
        super.initView()
        titleTextView = findViewById(R.id.tv_title)
        subtitleTextView = findViewById(R.id.tv_subtitle)
        val allIndicator = findViewById<LottieAnimationView>(R.id.all_indicator)
        lottieView = findViewById(R.id.lottie_view)

        titleTextView?.let {
            val text = getString(R.string.keep_stay_hydrated)
            it.text = SpanUtils.highlightText(
                ContextCompat.getColor(this, R.color.color_green_main_06CE9E),
                text
            )
        }

        // Posted so the subtitle and its parent have been measured and their widths are non-zero.
        subtitleTextView?.post {
            val indicatorView = subtitleTextView!!.parent as View
            val flexBoxWidth = indicatorView.width
            val textWidth = subtitleTextView!!.width
            // Example: parent 300 px wide at x=20 and text 100 px wide give startX=120 and
            // endX=320, swept every 1200 ms.
            val startX =
                (flexBoxWidth - textWidth) / 2f + indicatorView.x
            val endX =
                startX + indicatorView.width - subtitleTextView!!.width
            // Stops any animator left from an earlier initView call before a new one replaces it.
            subtitleAnimator?.cancel()
            ValueAnimator.ofFloat(startX, endX).run {
                subtitleAnimator = this
                duration = 1200
                repeatCount = ValueAnimator.INFINITE
                repeatMode = ValueAnimator.RESTART
                addUpdateListener {
                    subtitleTextView?.x = it.animatedValue as Float
                }
                start()
            }
        }

        // Chooses between two animation assets depending on whether the current locale reads right
        // to left.
        if (TextUtils.getLayoutDirectionFromLocale(LocaleUtil.getLocale(this)) == View.LAYOUT_DIRECTION_RTL) {
            lottieView?.setAnimation(LogUtil.decode("", ""))
        } else {
            lottieView?.setAnimation(LogUtil.decode("", ""))
        }
        lottieView?.e()
    }

    /**
     * The app-open ad holder's listener for this screen. The overrides for g and h end the splash,
     * i records the show time, and e records it, reloads and closes.
     */
    private val adCallback = object : p_2() {
        override fun d() {
            LogUtil.d(
                LogUtil.decode("", ""), LogUtil.decode(
                    "",
                    ""
                )
            )
        }

        override fun e() {
            LogUtil.d(
                LogUtil.decode("", ""), LogUtil.decode(
                    "",
                    ""
                )
            )
            val activity: Activity = this@OpenAdActivity
            // The show time is stored in memory and persisted under a fixed preference key, so it
            // is kept across process restarts.
            AppOpenAdHolder.lastShowTime = System.currentTimeMillis()
            PrefsStore.putLong(
                PrefsStore.getInstance(activity),
                "v22_last_open_ad_show_time_stamp",
                AppOpenAdHolder.lastShowTime
            )
            // A new ad is loaded before this screen closes.
            AppOpenAdHolder.loadAd(activity)
            activity.finish()
        }

        // Ends the splash through the normal path, so the minimum display time and finish() still
        // apply.
        override fun g(error: String) {
            LogUtil.d(
                LogUtil.decode("", ""), LogUtil.decode(
                    "",
                    ""
                )
            )
            onAdLoadFinish()
        }

        override fun h() {
            LogUtil.d(
                LogUtil.decode("", ""), LogUtil.decode(
                    "",
                    ""
                )
            )
            onAdLoadFinish()
        }

        // Only the timestamp is stored here; the success flag is not read.
        override fun i(success: Boolean) {
            LogUtil.d(
                LogUtil.decode("", ""), LogUtil.decode(
                    "",
                    ""
                )
            )
            val activity = this@OpenAdActivity
            AppOpenAdHolder.lastShowTime = System.currentTimeMillis()
            PrefsStore.putLong(
                PrefsStore.getInstance(activity),
                "v22_last_open_ad_show_time_stamp",
                AppOpenAdHolder.lastShowTime
            )
        }
    }

    private fun onAdLoadFinish() {
        // Runs only while resumed, so a timer or callback that fires in the background waits until
        // the screen is visible again.
        lifecycleScope.launchWhenResumed {
            LogUtil.d("OpenAdUtil", "OpenAdLoadingActivity: onAdLoadFinish")
            loadTimer?.cancel()
            // Example: a callback 600 ms after loadStartTime waits a further 900 ms; at 2000 ms
            // there is no wait.
            val elapsed = System.currentTimeMillis() - loadStartTime
            if (elapsed < MIN_SPLASH_MS) {
                LogUtil.d("OpenAdUtil", "OpenAd loaded times < $MIN_SPLASH_MS, wait for: ${MIN_SPLASH_MS - elapsed}")
                delay(MIN_SPLASH_MS - elapsed)
            }
            LogUtil.d("OpenAdUtil", "show OpenAd")
            val appOpenAdManager = AppOpenAdHolder
            if (appOpenAdManager.isAdReady()) {
                val appContext = applicationContext
                // An ad already on screen is not shown twice; the callback is told the show did
                // not happen.
                if (appOpenAdManager.isShowingAd) {
                    AdLogger.log(appContext, "OpenAd The open ad is already showing.")
                    appOpenAdManager.callback?.i(false)
                } else if (!appOpenAdManager.isAdReady()) {
                    AdLogger.log(appContext, "OpenAd The app open ad is not ready yet.")
                    appOpenAdManager.loadAd(appContext)
                    appOpenAdManager.callback?.i(false)
                } else {
                    AdLogger.log(appContext, "OpenAd Will show ad.")
                    // The show-result listener is attached before show() so events from the
                    // display are reported.
                    appOpenAdManager.appOpenAd?.setFullScreenContentCallback(AdShowCallback(appContext))
                    try {
                        AdLogger.log(appContext, "OpenAd :show")
                        // The flag is set before show() so a concurrent call sees the ad as
                        // showing.
                        appOpenAdManager.isShowingAd = true
                        appOpenAdManager.appOpenAd?.show(this@OpenAdActivity)
                    } catch (e: Exception) {
                        // On a show exception, the failure is logged and a new ad is requested.
                        AdLogger.logException(appContext, e)
                        appOpenAdManager.loadAd(appContext)
                    }
                }
            }
            // Closes the splash whether or not an ad was shown.
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the timer so it does not call onAdLoadFinish after the activity is gone, and
        // stops the infinite animator.
        loadTimer?.cancel()
        subtitleAnimator?.cancel()
        LogUtil.d(
            TAG, LogUtil.decode(
                "",
                ""
            )
        )
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        LogUtil.d(
            TAG, LogUtil.decode(
                "",
                ""
            )
        )
        // Repeats the whole load-and-display setup for the new intent.
        initData()
        initView()
    }

    /**
     * Back presses are ignored, so the user cannot leave the splash this way.
     */
    override fun onBackPressed() {
    }

    companion object {
        private val TAG: String = LogUtil.decode(
            "",
            ""
        )
        /**
         * Minimum time in milliseconds that the splash stays up before the ad is shown or the
         * screen closes.
         */
        private const val MIN_SPLASH_MS = 1500L
    }
}
