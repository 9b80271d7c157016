/*
 * Application subclass whose onAppCreate sets up, in order, night mode, analytics and logging, the
 * ads bridge with AdEventLogger as its ad event sink, the app-open ad observer and the policy URL,
 * then counts app opens and records the Android ID through userDataRepo. Failures in ads
 * initialization and in the counting block are caught, so startup always goes on to publish the
 * companion instance and register the activity lifecycle callbacks.
 */
package open.chat.gpt.aichat.bot.free.app

import ads.AdsConfig
import app.ads2.OpenAdManager
import ads.bridge.AdsPlugin
import android.provider.Settings
import app.di.ActivityLayoutCallbacks
import base.FileSizeValidator
import app.image.Analytics
import util.Logger
import androidx.appcompat.app.AppCompatDelegate
import config.DrawableUtils
import image.ImageLoader
import locale.Language
import prefs.PrefsStore
import tracking.AdAnalytics
import unnamed.AppOpenAdObserver
import app.chat.UsageState
import app.chat.UsageState2
import unnamed.PremiumFeatureController

public class AppApplication : FileSizeValidator() {

    /**
     * Must be assigned before onAppCreate reads it; a read before that throws, and the try block
     * in onAppCreate catches it.
     */
    public lateinit var userDataRepo: UsageState2

    public var appConfig: UsageState? = null

    public var isInitialized: Boolean = false

    public var analyticsDisabled: Boolean = false

    public var appOpenAdAllowed: Boolean = true

    // Activities started and not stopped; the app is in the foreground while there is one
    public var startedActivities: Int = 0

    @JvmField
    public var foreground: Boolean = false

    /**
     * Built on the first premiumFeatures() call, not at startup; Kotlin's default lazy is
     * synchronized, so concurrent first calls share one controller.
     */
    private val premiumFeatureController by lazy { PremiumFeatureController(PrefsStore.getInstance(this)) }

    fun premiumFeatures(): PremiumFeatureController = premiumFeatureController

    override fun getSupportedLanguages(): List<Language> {
        // Returns a new list of 21 languages on every call, with EN first.
        return listOf(
            Language.EN,
            Language.FIL,
            Language.AR,
            Language.DE,
            Language.ES,
            Language.ES_MX,
            Language.FR,
            Language.HI,
            Language.IN,
            Language.IT,
            Language.MS,
            Language.NL,
            Language.PL,
            Language.PT,
            Language.PT_BR,
            Language.UR,
            Language.VI,
            Language.BN_BD,
            Language.TR,
            Language.KO,
            Language.JA,
        )
    }

    companion object {
        var initCount: Int = 0

        /**
         * Only this class can assign it, at the end of onAppCreate, so it stays null until that
         * setup has run.
         */
        var instance: AppApplication? = null
            @JvmStatic
            private set

        // The paywall's layout variant (1, 2: IapPageView, 3: the plain page, else by gl_enable)
        var variant: Int = 0
    }

    public override fun onAppCreate() {
        // Apply night mode 1 and reapply it to every live delegate
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)

        Analytics.init(this)
        val isDebuggable: Boolean = ImageLoader.isDebuggable(this)
        Analytics.context = this
        Logger.verbose = false
        Logger.debuggable = isDebuggable
        Analytics.application = this

        // A failing ads initialization is only logged, so the rest of startup still runs.
        try {
            AdsPlugin.initialize(this@AppApplication, AdsConfig.isDebug, AdsConfig.testDevices)
        } catch (throwable: Throwable) {
            Logger.logError(throwable)
        }
        // Every ad analytics JSON event now passes through AdEventLogger, which tags it and
        // forwards it to the ads plugin.
        AdAnalytics.adLog.jsonCallback = AdEventLogger
        val appOpenAdManager = OpenAdManager.Companion.getInstance(this)
        AppOpenAdObserver(this, appOpenAdManager)
        DrawableUtils.policyUrl = "https://app.example/privacypolicy.html"
        try {
            // Count app opens
            if (userDataRepo.appOpenTimes == 0L) {
                userDataRepo.appOpenTimes = userDataRepo.prefs.getLong(0L, "pl_aot")
            }
            val appOpenTimes = userDataRepo.appOpenTimes + 1L
            userDataRepo.appOpenTimes = appOpenTimes
            PrefsStore.putLong(userDataRepo.prefs, "pl_aot", appOpenTimes)
            val androidId: String = Settings.Secure.getString(
                this.contentResolver,
                Settings.Secure.ANDROID_ID
            )
            // The preference is written only when the ID differs from the cached one, so an
            // unchanged ID costs no write.
            if (userDataRepo.androidId != androidId) {
                userDataRepo.androidId = androidId
                userDataRepo.prefs.putString("v8_ps_android_id", androidId, false)
            }
        } catch (ex: Throwable) {
            ex.printStackTrace()
        }

        // Set after setup, so code that reads instance sees a configured application.
        instance = this
        registerActivityLifecycleCallbacks(ActivityLayoutCallbacks(this))
    }

    public override fun onAppInit() {
    }
}
