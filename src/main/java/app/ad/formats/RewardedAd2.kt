/*
 * Rewarded ad wrapper. loadAd creates a RewardedConfig wired to callback and rewardListener and
 * starts RewardedAd.load, show plays the held ad and marks it shown, and releaseAd tears
 * everything down. Each ad event is logged and forwarded to listeners. Listeners get
 * onReward(true) when the reward is earned and onReward(false) when showing fails. shown blocks a
 * replay until onAdLoaded clears it.
 */
package app.ad.formats

import android.app.Activity
import android.content.Context
import androidx.datastore.preferences.protobuf.AdCallback
import app.ads.RewardedLoadCallback
import app.ads.RewardedShowCallback
import app.adsetup.AdSetup
import base.BaseActivity
import app.image.Analytics
import app.tracking.RewardCallback
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.rewarded.RewardedAd
import java.lang.ref.WeakReference

abstract class RewardedAd2(context: Context) : BaseAd(context) {
    var loading = false
    var shown = false
    var rewardedConfig: RewardedConfig? = null
    val callback = object : AdCallback() {
        override fun onAdClicked() { logClick(); notifyListenersClick() }
        override fun onAdClosed() {
            logClose(this@RewardedAd2); notifyListenersClosed(this@RewardedAd2)
            // Teardown on close runs only while the activity reference is alive, and unlike
            // releaseAd it keeps listeners registered.
            activityRef?.get()?.let {
                rewardedConfig?.listener = null
                rewardedConfig?.rewardCallback = null
                rewardedConfig?.destroy()
                rewardedConfig = null
                loading = false
            }
        }
        override fun onAdImpression() { logImpression() }
        override fun onAdLoadFailed(error: String?) {
            loading = false
            logLoadFailed("load failed! errorMsg = $error")
            notifyListenersFailed()
        }
        override fun onAdLoaded() {
            shown = false
            loading = false
            logLoadSuccess()
            notifyListenersLoaded()
        }
        override fun onAdShowResult(success: Boolean) {
            logShowResult(success)
            notifyListenersShowResult(success)
            // A failed show means no reward, so listeners also get onReward(false).
            if (!success) {
                logRewardResult(false)
                listeners.forEach { it.onReward(false) }
            }
        }
    }
    val rewardListener = object : RewardCallback() {
        override fun onRewarded() {
            logRewardResult(true)
            listeners.forEach { it.onReward(true) }
        }
    }
    fun loadAd(activity: BaseActivity) {
        if (!this.isReady()) return
        activityRef = WeakReference(activity)
        // When a showable ad is already held, listeners get onLoaded again, so a caller waiting on
        // a load can proceed.
        if (canShow(activity)) {
            logLoadedState()
            notifyListenersLoaded()
            return
        }
        if (loading) {
            logLoadingState()
            return
        }
        logStartLoad()
        if (!this.isReady()) return
        loading = true
        if (rewardedConfig == null) {
            rewardedConfig = RewardedConfig(getAdUnitId(activity)).apply {
                listener = callback
                rewardCallback = rewardListener
            }
        }
        val config = rewardedConfig ?: return
        AdSetup.prepare(activity)
        // Returns early if the config is already loading or holds an ad. At the click limit it
        // also returns, after reporting a failure through config.onLoadFailed.
        if (config.loading || config.rewardedAd != null) return
        val applicationContext = activity.applicationContext
        if (config.isClickLimited(applicationContext)) {
            config.onLoadFailed(applicationContext)
            return
        }
        val builder = AdRequest.Builder()
        val showCallback = RewardedShowCallback(config, applicationContext)
        val loadCallback = RewardedLoadCallback(config, applicationContext, showCallback)
        try {
            // config.loading is set only when RewardedAd.load does not throw; an exception goes to
            // the config's listener as a load failure.
            RewardedAd.load(activity, config.adUnitId, builder.build(), loadCallback)
            config.loading = true
        } catch (e: Exception) {
            config.listener?.onAdLoadFailed(e.message)
            Analytics.logException(applicationContext, e)
            config.loading = false
        }
    }
    fun canShow(context: Context): Boolean {
        return this.isReady() && rewardedConfig?.rewardedAd != null && !shown
    }
    fun show(activity: Activity) {
        if (!this.isReady()) return
        activityRef = WeakReference(activity)
        if (canShow(activity)) {
            val config = rewardedConfig
            if (config != null) {
                val applicationContext = activity.applicationContext
                try {
                    // The reward lambda forwards to config.rewardCallback, which is rewardListener
                    // unless it has been cleared. A show exception destroys the config and reports
                    // onAdShowResult(false).
                    config.rewardedAd?.show(activity) { config.rewardCallback?.onRewarded() }
                } catch (e: Exception) {
                    Analytics.logException(applicationContext, e)
                    config.destroy()
                    config.listener?.onAdShowResult(false)
                    e.printStackTrace()
                }
            }
            // Set after any show attempt, including one that threw, so canShow stays false until
            // the next onAdLoaded.
            shown = true
        } else if (loading) {
            logLoadingState()
        } else {
            logShowedNoAd()
        }
    }
    /**
     * Full teardown: detaches callbacks, destroys the config, resets loading and removes all
     * listeners, so a later loadAd starts with a new config and no listeners.
     */
    fun releaseAd(context: Context) {
        logDestroy()
        rewardedConfig?.listener = null
        rewardedConfig?.rewardCallback = null
        rewardedConfig?.destroy()
        rewardedConfig = null
        loading = false
        clearListeners()
    }
}
