package app.ads2

import app.image.Analytics
import adutil.Logger
import ads.bridge.AdsPlugin
import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import app.ad.formats.NativeAd2
import java.lang.ref.WeakReference
import open.chat.gpt.aichat.bot.free.app.R
import base.ActivityContext

class ChatNativeBannerAd private constructor(context: Context) : NativeAd2(context, if (isAdjustEnabled(context)) R.layout.ad_native_banner_chat_big_2 else R.layout.ad_native_banner_chat_small) {

    companion object {
        @SuppressLint(value = ["StaticFieldLeak"])
        @Volatile
        private var instance: ChatNativeBannerAd? = null

        fun isAdjustEnabled(context: Context): Boolean {
            val isEnabled = "Y" == AdsPlugin.userProperties["gl_enable"] as String?
            com.bytedance.sdk.component.adexpress.dynamic.CJ.a_2.k("isAdjustAd = ", !isEnabled)
            return isEnabled
        }

        fun getInstance(context: Context): ChatNativeBannerAd {
            return instance ?: synchronized(this) {
                instance ?: ChatNativeBannerAd(context).also { instance = it }
            }
        }
    }

    fun destroy(context: Context) {
        logDestroy()
        nativeContainer?.removeAllViews()
        nativeContainer = null
        val config = nativeConfig
        config?.callback = null
        config?.destroy(context)
        nativeConfig = null
        isLoading = false
        clearListeners()
        instance = null
    }

    fun showInto(activity: ActivityContext, adLayout: ViewGroup) {
        super.removeListener(null)
        try {
            adLayout.removeView(null)
        } catch (e: Exception) {
            Analytics.logError("hideLoading error: ${e.message}", e)
        }
        adLayout.removeAllViews()
        if (isReady()) {
            activityRef = WeakReference(activity)
            this.nativeContainer = adLayout
            if (canShow(activity)) {
                if (adLayout.visibility != View.VISIBLE) {
                    adLayout.visibility = View.VISIBLE
                }
                nativeConfig?.show(activity, adLayout)
            }
        }
    }

    override fun getAdName(): String = "ChatNativeBanner"

    override fun getAdUnitId(context: Context): String {
        val isSupported = isAdjustEnabled(context)

        return if (isSupported) {
            if (Logger.isAdDisabled(context)) ""
            else Logger.getAdIds(context, "B_N_nCoh").values.firstOrNull() ?: "YOUR_AD_UNIT_ID_B_N_nCoh"
        } else {
            if (Logger.isAdDisabled(context)) ""
            else Logger.getAdIds(context, "B_N_nCoh_TestB").values.firstOrNull() ?: "YOUR_AD_UNIT_ID_B_N_nCoh_TestB"
        }
    }

    override fun isReady(): Boolean = AdSwitch.isAdEnabled("ChatNativeBanner")
}
