/*
 * Holds app-wide tunables for ads, free-message quotas, image generation and the guide. Each has a
 * built-in default, and most are kept as strings that their readers parse. loadRemoteConfig
 * replaces each field with the value RemoteStrings returns for its key, and keeps the current
 * value when that value is empty or the read fails. It then parses the ad JSON, pushes the
 * interstitial interval into BaseAd and may start a RemoteFetcher fetch. One instance is shared
 * through Provider, which creates it lazily under a lock; independentReward and
 * presetQuestionChangeShowAdInterval are read only when that instance is built, not by
 * loadRemoteConfig.
 */
package app.chat

import android.content.Context
import android.text.TextUtils
import org.json.JSONObject
import app.image.Analytics
import app.ad.formats.BaseAd
import open.chat.gpt.aichat.bot.free.app.debug.DebugTools
import remoteconfig.RemoteFetcher
import remoteconfig.RemoteStrings

class RemoteConfig {

    /**
     * Only the exact string "1" makes loadRemoteConfig start a RemoteFetcher fetch, and that
     * happens after every field has been read, so this call does not apply what the fetch brings.
     */
    var isGetRemoteConfig: String = "0"//是否启用远程配置

    var isShowRateUsType: String = "1"  //是否启用新评论类型

    var adConfigJson: JSONObject? = null

    /**
     * Fallback ad switches, parsed when no remote JSON has been accepted; once a remote string
     * parses it replaces this text, so later loads skip parsing an unchanged string.
     */
    var defaultAdConfigJson: String = "{\"show_full_splash\":1,\"show_full_chat\":1,\"show_reward\":1,\"show_banner_home\":0,\"show_open_ad\":1,\"show_chat_native_banner\":1}"

    /**
     * Milliseconds as text; loadRemoteConfig parses it into BaseAd.minIntervalMs and uses 20000
     * when it isn't a number.
     */
    var fullAdLoadIntervalTime: String = "20000"  //插页广告间隔时间
    var chatShowAdInterval: String = "2"  //间隔多少次聊天展示广告
    var mainPageBannerTop: String = "1"  //mainpage 底部banner
    var interstitialSwitchTimes: String = "4"  //插页广告交替展示配置
    var robotsFreeMessageCount: String = "5"  //默认免费次数
    var rewardAdUnlockChatTimes: String = "10"  //激励视频解锁的聊天次数
    var watchOneAdUnlockChatTimes: String = "2"  //观看1个广告获得的免费次数
    var watch2AdsUnlockChatTimes: String = "10"  //观看2个广告获得的免费次数
    var rewardMaxShowTimes: String = "3"  //激励视频弹窗展示最大次数
    var imageGeneratorFreeTimes: Int = 3  //Image Generator 免费次数
    var openAdLoadTimeMax: Long = 0  //开屏广告加载时间最大值
    /**
     * Two minutes in milliseconds: 1000 * 60 * 2 = 120000.
     */
    var openAdLoadTimeInterval: Long = (1000 * 60 * 2).toLong()//开屏广告加载间隔时间
    var createImageTimeoutSecond: Long = 60  //生成图片超时时间 (秒)
    var createPresetImageTimeoutSecond: Long = 20  //生成预设图片超时时间 (秒)

    var guideTypeV31: String = "0"  //新引导页 ab 数值


    /**
     * Parses robotsFreeMessageCount and falls back to 5 on failure: "8" gives 8, "abc" gives 5.
     */
    fun getRobotsFreeMessageCount(): Int {
        var count = 5
        try {
            count = robotsFreeMessageCount.toInt()
        } catch (e: Exception) {
        }
        return count
    }

    /**
     * Reads any remote key that has no field of its own, with the same rule that an empty value
     * means the default.
     */
    fun getString(key: String, default: String): String = getRemoteString2(key, default)

    fun loadRemoteConfig(context: Context) {

        isGetRemoteConfig = getRemoteString2("get_remote_config", isGetRemoteConfig)

        isShowRateUsType = getRemoteString2("show_rate", isShowRateUsType)

        fullAdLoadIntervalTime = getRemoteString2("full_ad_interval_time", fullAdLoadIntervalTime)
        chatShowAdInterval = getRemoteString2("chat_show_full_ad_interval", chatShowAdInterval)
        mainPageBannerTop = getRemoteString2("main_page_banner_top", mainPageBannerTop)
        interstitialSwitchTimes = getRemoteString2("show_interstitial_switch_times", interstitialSwitchTimes)
        robotsFreeMessageCount = getRemoteString2("robots_fmc", robotsFreeMessageCount)
        rewardAdUnlockChatTimes = getRemoteString2("robots_reward_ad_unlock_chat_times", rewardAdUnlockChatTimes)
        watchOneAdUnlockChatTimes = getRemoteString2("watch_one_ad_unlock_chat_times", watchOneAdUnlockChatTimes)
        watch2AdsUnlockChatTimes = getRemoteString2("watch_2_ads_unlock_chat_times", watch2AdsUnlockChatTimes)
        rewardMaxShowTimes = getRemoteString2("v21_reward_max_show_times", rewardMaxShowTimes)
        // getRemoteLong takes the default first and the key second, the reverse of
        // getRemoteString2.
        openAdLoadTimeMax = getRemoteLong(openAdLoadTimeMax, "v22_open_ad_load_time_max")
        openAdLoadTimeInterval = getRemoteLong(openAdLoadTimeInterval, "v22_open_ad_load_time_interval")

        // Parsed inline because the field is an Int: an empty value keeps the current count, and a
        // non-number is logged and keeps it too, so "x" leaves 3.
        imageGeneratorFreeTimes = try {
            var value = RemoteStrings.get("v30_image_generator_free_times", imageGeneratorFreeTimes.toString())
            if (!TextUtils.isEmpty(value)) {
                value.toInt()
            } else {
                imageGeneratorFreeTimes
            }
        } catch (e: Exception) {
            Analytics.logError("ServerDateHelper", e)
            imageGeneratorFreeTimes
        }

        createImageTimeoutSecond = getRemoteLong(createImageTimeoutSecond, "v30_create_image_timeout_second")
        createPresetImageTimeoutSecond = getRemoteLong(createPresetImageTimeoutSecond, "v30_create_preset_image_timeout_second")

        guideTypeV31 = getRemoteString2("v31_guide_ab_value", guideTypeV31)


        // An empty default, so an empty result means no remote ad config.
        var adConfigJsonStr = getRemoteString2("ad_config_json_string", "")

        try {
            // Parses only a non-empty string that differs from the last accepted one; a string
            // that fails to parse is logged, and any earlier adConfigJson stays.
            if (adConfigJsonStr.isNotEmpty() && defaultAdConfigJson != adConfigJsonStr) {
                try {
                    adConfigJson = JSONObject(adConfigJsonStr)
                    defaultAdConfigJson = adConfigJsonStr
                } catch (e: Throwable) {
                    Analytics.logError("sdru", e)
                }
            }
            //没有设置默认值
            if (adConfigJson == null) {
                // On the first load without usable remote JSON this parses defaultAdConfigJson, so
                // adConfigJson gets a value even when the remote key is unset.
                adConfigJson = JSONObject(defaultAdConfigJson)
            }
        } catch (e: Throwable) {
            Analytics.logError("sdru", e)
        }


        // 设置插页广告加载间隔
        BaseAd.minIntervalMs = try {
            // Applied on every load, so BaseAd gets the latest interval: "20000" becomes 20000L.
            fullAdLoadIntervalTime.toLong()
        } catch (e: java.lang.Exception) {
            (1000 * 20).toLong()
        }

        if (isGetRemoteConfig == "1") {
            RemoteFetcher.getInstance().fetch()
        }

        DebugTools.init(context)
        DebugTools.init(context)
    }


    /**
     * Shared-instance access: getInstance and get both go through provider, and instance is
     * volatile so the double-checked creation in Provider sees writes from other threads.
     */
    companion object {
        @Volatile
        @JvmField
        var instance: RemoteConfig? = null

        val provider = Provider()

        @JvmStatic
        fun getInstance(): RemoteConfig = provider.getInstance()

        @JvmStatic
        fun get(): RemoteConfig = provider.getInstance()

        // The fetched remote values by key
        @JvmStatic
        val configMap: Map<String, String>
            get() = RemoteStrings.values

        /**
         * Returns the remote value for key parsed as a Long, or default when it is empty, the read
         * throws or it isn't a number (failures are logged).
         */
        fun getRemoteLong(default: Long, key: String): Long {
            var remoteValue = default
            try {
                val value = RemoteStrings.get(key, default.toString())
                if (!TextUtils.isEmpty(value)) {
                    remoteValue = value.toLong()
                }
            } catch (e: Exception) {
                Analytics.logError("ServerDateHelper", e)
            }
            return remoteValue
        }

        /**
         * Returns the remote value for key, or default when it is empty or the read throws;
         * nothing is parsed or logged here.
         */
        fun getRemoteString2(key: String, default: String): String {
            var remoteValue = default
            try {
                val value = RemoteStrings.get(key, default)
                if (!TextUtils.isEmpty(value)) {
                    remoteValue = value
                }
            } catch (e: Exception) {
            }
            return remoteValue
        }
    }

    /**
     * Creates the single RemoteConfig on first use, checking instance once without a lock and once
     * more while holding this Provider's lock.
     */
    class Provider() {
        fun getInstance(): RemoteConfig {
            if (instance == null) {
                synchronized(this) {
                    if (instance == null) {
                        instance = RemoteConfig()
                    }
                }
            }
            return instance!!
        }
    }

    // "1": rewarded ads load on their own, not preloaded from the home screen
    var independentReward: String = getRemoteString2("independent_reward", "0")

    // every how many preset-question changes the chats tab shows an interstitial
    var presetQuestionChangeShowAdInterval: String = getRemoteString2("preset_question_change_show_ad_interval", "3")
}
