/*
 * Keeps per-user counters, flags and id lists in a PrefsStore, with nullable fields that cache a
 * value after its first read; the Long counters use 0 to mean not yet read. The four quota
 * counters (free messages, no-free dialog shows, reward ad shows, image generations) are resolved
 * the same way: the ServerDataSync value if present, else the stored pref, else a default, and the
 * result is written back to prefs. Changes to free messages, dialog shows and reward ad shows go
 * both to prefs and to ServerDataSync, keyed by the stored Android id. Defaults and reward amounts
 * come from the shared RemoteConfig.
 */
package app.chat

import android.content.Context
import java.util.UUID
import app.image.Analytics
import util.Logger
import open.chat.gpt.aichat.bot.free.app.debug.DebugTools
import prefs.PrefsStore

class UsageState2(
    val context: Context,
    val prefs: PrefsStore
) {
    // cached lightweight fields
    var firstChatPageShown: Boolean? = null
    /**
     * Null means the pref has not been read yet; the matching is/mark methods fill it.
     */
    var swShown: Boolean? = null
    var sfShown: Boolean? = null
    var rewardAdShown: Boolean? = null
    // The guide was shown (markSwShown writes it)
    val pbSw: Boolean get() = prefs.getBoolean("pb_sw", false)
    var firstShowChatActivity: Boolean? = null
    var isFirstSendChatActivity: Boolean? = null
    var isFirstShowRoleActivity: Boolean? = null
    var isFirstSendRoleActivity: Boolean? = null
    var fbId: String? = null

    // messages sent to each role, cached by the role chat from "pi_<role>s"-style keys
    var boyfriendSendCount: Int? = null
    var girlfriendSendCount: Int? = null
    var chefSendCount: Int? = null
    var trainerSendCount: Int? = null
    var translatorSendCount: Int? = null
    var counselorSendCount: Int? = null
    var masterSendCount: Int? = null
    var doctorSendCount: Int? = null

    var freeMessageCount: Int? = null
    var noFreeDialogShowCount: Int? = null
    var rewardAdShowCount: Int? = null
    var imageGeneratorCount: Int? = null


    /**
     * Returns true only when DebugTools holds exactly "Y" for "gl_enable"; the logged value is the
     * negation of the returned one.
     */
    fun isAdjustAd(): Boolean {
        var isAdjustAd = !"Y".equals(DebugTools.get(context, "gl_enable"))
        Logger.logValue("isAdjustAd = ", isAdjustAd)
        return !isAdjustAd
    }

    /**
     * Resolved once per instance, then served from the cache. Example: no server value and no
     * pi_fmc pref, with robots_fmc at "5", gives 5, which is then stored. A stored -1 counts as
     * absent, because -1 is the missing-value marker.
     */
    fun getFreeMessageCount(): Int {
        if (freeMessageCount == null) {
            Logger.log("#server, getFreeMessageCount freeMessageCount == null")
            val dataSync = ServerDataSync.getInstance()
            val remote = dataSync.freeChatTimes
            val count: Int?
            if (remote != null) {
                Logger.log("#server, get FreeMessageCount by Realtime Database")
                count = dataSync.freeChatTimes
            } else if (prefs.getInt("pi_fmc", -1) != -1) {
                Logger.log("#server, get FreeMessageCount by local")
                count = prefs.getInt("pi_fmc", -1)
            } else {
                Logger.log("#server, get FreeMessageCount by firebase config")
                count = RemoteConfig.provider.getInstance().getRobotsFreeMessageCount()
            }
            freeMessageCount = count
            // Written back so that a later instance without a server value takes the local branch
            // instead of the remote-config default.
            prefs.putInt("pi_fmc", count!!)
        }
        Logger.log("#server, freeMessageCount = $freeMessageCount")
        return freeMessageCount!!
    }

    @JvmField
    var androidId: String? = null

    var appOpenTimes: Long = 0L

    fun getAndroidId(): String {
        if (androidId == null) {
            androidId = prefs.getString("v8_ps_android_id", "")
        }
        return androidId.toString()
    }

    /**
     * Only subtracts one and does not clamp, so 0 becomes -1; the new value goes to prefs and then
     * to the server.
     */
    fun decrementFreeMessageCount(): Int {
        freeMessageCount = getFreeMessageCount() - 1
        prefs.putInt("pi_fmc", freeMessageCount!!)
        ServerDataSync.getInstance().writeFreeChatTimes(freeMessageCount!!, getAndroidId())
        return freeMessageCount!!
    }

    /**
     * Same resolution as getFreeMessageCount, with a fixed default of 2 and the pref pi_nfd_sc.
     */
    fun getNoFreeDialogShowCount(): Int {
        if (noFreeDialogShowCount == null) {
            Logger.log("#server, getNoFreeDialogShowCount noFreeDialogShowCount == null")
            val dataSync = ServerDataSync.getInstance()
            val remote = dataSync.noFreeDialogShowCount
            val count: Int?
            if (remote != null) {
                Logger.log("#server, get NoFreeDialogShowCount by Realtime Database")
                count = dataSync.noFreeDialogShowCount
            } else if (prefs.getInt("pi_nfd_sc", -1) != -1) {
                Logger.log("#server, get NoFreeDialogShowCount by local")
                count = prefs.getInt("pi_nfd_sc", -1)
            } else {
                Logger.log("#server, init set NoFreeDialogShowCount is 2")
                count = 2
            }
            noFreeDialogShowCount = count
            prefs.putInt("pi_nfd_sc", count!!)
        }
        Logger.log("#server, noFreeDialogShowCount = $noFreeDialogShowCount")
        return noFreeDialogShowCount!!
    }

    fun decrementNoFreeDialogShowCount() {
        noFreeDialogShowCount = getNoFreeDialogShowCount() - 1
        prefs.putInt("pi_nfd_sc", noFreeDialogShowCount!!)
        ServerDataSync.getInstance().writeNoFreeDialogShowCount(noFreeDialogShowCount!!, getAndroidId())
    }

    /**
     * Same resolution as getFreeMessageCount, with a default of 0 and the pref pi_rasc.
     */
    fun getRewardAdShowCount(): Int {
        if (rewardAdShowCount == null) {
            Logger.log("#server, getRewardAdShowCount rewardAdShowCount == null")
            val dataSync = ServerDataSync.getInstance()
            val remote = dataSync.rewardAdShowCount
            val count: Int?
            if (remote != null) {
                Logger.log("#server, get RewardAdShowCount by Realtime Database")
                count = dataSync.rewardAdShowCount
            } else if (prefs.getInt("pi_rasc", -1) != -1) {
                Logger.log("#server, get RewardAdShowCount by local")
                count = prefs.getInt("pi_rasc", -1)
            } else {
                Logger.log("#server, init set RewardAdShowCount is 0")
                count = 0
            }
            rewardAdShowCount = count
            prefs.putInt("pi_rasc", count!!)
        }
        Logger.log("#server, rewardAdShowCount = $rewardAdShowCount")
        return rewardAdShowCount!!
    }

    /**
     * Adds one to the resolved count, so the first call on a fresh user stores 1 both locally and
     * on the server.
     */
    fun incrementRewardAdShowCount() {
        rewardAdShowCount = getRewardAdShowCount() + 1
        prefs.putInt("pi_rasc", rewardAdShowCount!!)
        ServerDataSync.getInstance().writeRewardAdShowCount(rewardAdShowCount!!, getAndroidId())
    }

    fun getAnswerList(): String {
        return prefs.getString("ps_pal", "")
    }

    fun saveAnswerList(answerList: String) {
        prefs.putString("ps_pal", answerList, false)
    }

    var rewardHistoryIds: String = ""

    // Returns non-null safe list
    fun getRewardHistoryIds(): ArrayList<Long> {
        // The cache is reloaded from ps_rhil only while it is empty, and empty parts are skipped:
        // "3,,7" gives [3, 7] and "" gives an empty list.
        if (rewardHistoryIds.isEmpty()) {
            rewardHistoryIds = prefs.getString("ps_rhil", "")
        }
        val ids = rewardHistoryIds
        val result = ArrayList<Long>()
        if (ids.isNotEmpty()) {
            val parts = ids.split(",")
            for (i in parts.indices) {
                val p = parts[i]
                if (p.isNotEmpty()) {
                    result.add(p.toLong())
                }
            }
        }
        return result
    }

    /**
     * Joins with commas and no trailing comma, so [3, 7] is stored as "3,7" and an empty list as
     * "".
     */
    fun saveRewardHistoryIds(ids: ArrayList<Long>) {
        val sb: StringBuilder = StringBuilder()
        for (i in ids.indices) {
            sb.append(ids.get(i))
            if (i != ids.size - 1) {
                sb.append(",")
            }
        }
        rewardHistoryIds = sb.toString()
        prefs.putString("ps_rhil", rewardHistoryIds, false)
    }

    var uuid: String? = null

    /**
     * Created once: a missing or empty stored value is replaced by a random UUID, which is
     * persisted so later calls and instances return the same id.
     */
    fun getOrCreateUuid(): String {
        if (uuid == null) {
            uuid = prefs.getString("ps_uuid", "")
        }
        if (uuid == null || uuid!!.length == 0) {
            uuid = UUID.randomUUID().toString()
            prefs.putString("ps_uuid", uuid!!, false)
        }
        return if ((uuid == null)) UUID.randomUUID().toString() else uuid!!
    }

    /**
     * Loads the flag from prefs on first call; a missing pref reads as false.
     */
    fun isFirstChatPageShown(): Boolean {
        if (firstChatPageShown == null) {
            firstChatPageShown = prefs.getBoolean("first_chatpage_show", false)
        }
        return firstChatPageShown == true
    }

    /**
     * The flag only moves from false to true, and the pref is written only on that change.
     */
    fun markFirstChatPageShown() {
        if (!isFirstChatPageShown()) {
            firstChatPageShown = true
            prefs.putBoolean("first_chatpage_show", true)
        }
    }

    fun setRoleActivityShown() {
        isFirstShowRoleActivity = false
        prefs.putBoolean("v22_isFirstShowRoleActivity", false)
    }

    fun setFirstSendRoleActivity(value: Boolean) {
        isFirstSendRoleActivity = value
        prefs.putBoolean("v22_isFirstSendRoleActivity", value)
    }

    var robotIds: String = ""

    // Ids of the robots (roles) the user has chatted with
    fun getRobotIds(): ArrayList<Long> {
        // Same cache rule as getRewardHistoryIds; splitting "" yields one empty part, which is
        // skipped, so no ids gives an empty list.
        if (robotIds.isEmpty()) {
            robotIds = prefs.getString("ps_rids", "")
        }
        val result = ArrayList<Long>()
        for (p in robotIds.split(",")) {
            if (p.isNotEmpty()) {
                result.add(p.toLong())
            }
        }
        return result
    }

    /**
     * Kept in the same comma format that getRobotIds parses, e.g. [1, 2] becomes "1,2".
     */
    fun setRobotIds(ids: List<Long>) {
        robotIds = ids.joinToString(",")
        prefs.putString("ps_rids", robotIds, false)
    }

    fun isSfShown(): Boolean {
        if (sfShown == null) {
            sfShown = prefs.getBoolean("pb_sf", false)
        }
        return sfShown == true
    }

    /**
     * Writes pb_sw only once; pbSw reads that pref directly, so it sees the change at once.
     */
    fun markSwShown() {
        if (swShown == null) {
            swShown = prefs.getBoolean("pb_sw", false)
        }
        if (swShown != true) {
            swShown = true
            prefs.putBoolean("pb_sw", true)
        }
    }

    var guideType: Int? = null

    /**
     * Chosen once and persisted, so later changes to the remote value don't move an existing user.
     * The first call parses guideTypeV31 (default "0") and falls back to 4 when that isn't a
     * number; -1 in prefs marks no choice yet.
     */
    fun getGuideType(): Int {
        if (guideType == null) {
            guideType = prefs.getInt("v31_guide_type", -1)
            if (guideType == -1) {
                guideType = try {
                    RemoteConfig.provider.getInstance().guideTypeV31.toInt()
                } catch (e: Exception) {
                    4
                }
                prefs.putInt("v31_guide_type", guideType!!)
            }
        }
        return guideType ?: 4
    }

    @JvmField
    var sessionHoursTotal: Long = 0

    /**
     * PrefsStore.getLong takes the default before the key. A stored 0 is indistinguishable from
     * not loaded, so it is read again on each call.
     */
    fun getSessionHoursTotal(): Long {
        if (sessionHoursTotal == 0L) {
            sessionHoursTotal = prefs.getLong(0L,"pl_sht")
        }
        return sessionHoursTotal
    }

    @JvmField
    var sessionCountTotal: Long = 0L

    fun getSessionCountTotal(): Long {
        if (sessionCountTotal == 0L) {
            sessionCountTotal = prefs.getLong(0L,"pl_sct")
        }
        return sessionCountTotal
    }

    @JvmField
    var chatCarst: Long = 0L

    /**
     * Reads through getChatCarst first so the pref value is loaded before adding one.
     */
    fun incrementChatCarst() {
        chatCarst = getChatCarst() + 1
        prefs.setLong("c6_pl_carst", chatCarst)
    }

    fun getChatCarst(): Long {
        if (chatCarst == 0L) {
            chatCarst = prefs.getLong(0L, "c6_pl_carst")
        }
        return chatCarst
    }

    var tempCount: Int? = null


    /**
     * Resolved like the other quotas; with no server or local value the default is
     * RemoteConfig.imageGeneratorFreeTimes, 3 unless a remote value replaced it.
     */
    fun getImageGeneratorCount(): Int {
        if (imageGeneratorCount == null) {
            val dataSync = ServerDataSync.getInstance()
            val remote = dataSync.imageGeneratorTimes
            val count: Int?
            if (remote != null) {
                Logger.log("#server, get ImageGeneratorCount by Realtime Database")
                count = dataSync.imageGeneratorTimes
            } else if (prefs.getInt("v30_image_generator_times", -1) != -1) {
                Logger.log("#server, get ImageGeneratorCount by local")
                count = prefs.getInt("v30_image_generator_times", -1)
            } else {
                Logger.log("#server, init set ImageGeneratorCount is 0")
                count = RemoteConfig.provider.getInstance().imageGeneratorFreeTimes
            }
            imageGeneratorCount = count
            prefs.putInt("v30_image_generator_times", count!!)
        }
        Logger.log("#server, getImageGeneratorCount = $imageGeneratorCount")
        return imageGeneratorCount!!
    }

    var cachedLimit: Int?=null
    var cachedTimes: Int?=null
    var cachedIndex: Int?=null
    var cachedLevel: Int?=null
    var cachedStep: Int?=null
    var cachedTotal: Int?=null
    var cachedAmount: Int?=null

    var cachedTime: Long = 0L

    var counter : Int = 0

    var cachedText: String?=null

    var cachedFlag: Boolean?=null
    var cachedToggle : Boolean?=null
    var cachedSwitch : Boolean?=null
    var cachedOption: Boolean?=null
    var cachedMark: Boolean?=null
    var cachedEnabled: Boolean?=null
    var cachedChecked: Boolean?=null

    /**
     * One-way flag, like markFirstChatPageShown, stored in pb_sra.
     */
    fun markRewardAdShown() {
        if (!isRewardAdShown()) {
            rewardAdShown = true
            prefs.putBoolean("pb_sra", true)
        }
    }

    fun isRewardAdShown(): Boolean {
        if (rewardAdShown == null) {
            rewardAdShown = prefs.getBoolean("pb_sra", false)
        }
        return rewardAdShown == true
    }

    var cachedState: Boolean?=null

    /**
     * One ad always unlocks watchOneAdUnlockChatTimes (2 if unparsable). For two ads, pi_w2awc
     * counts completed pairs and unlocks only at 2: the first call takes it from 0 to 1 and
     * returns 0, the second takes it to 2, grants watch2AdsUnlockChatTimes (10 if unparsable) and
     * resets it to 0. Returns the granted count, or 0 when nothing unlocked.
     */
    fun grantRewardFreeMessages(twoAds: Boolean): Int {
        var canUnlock =
            if (twoAds) { // 本次两次广告都观看完了
                prefs.putInt("pi_w2awc", prefs.getInt("pi_w2awc", 0) + 1)
                //如果连续观看了两组广告，则可解锁次数
                prefs.getInt("pi_w2awc", 0) >= 2
            } else { //  只看了1次广告就关闭了
                true //一次广告直接解锁
            }
        if (canUnlock) {
            var remote = RemoteConfig.provider
            var count: Int
            if (twoAds) {
                Logger.log("AnalyticsHelper_rewardEvent Reword:" + "rewordB_success_show")
                Analytics.logEvent("Reword", "rewordB_success_show")
                count = try {
                    remote.getInstance().watch2AdsUnlockChatTimes.toInt()
                } catch (e: Exception) {
                    10
                }
            } else {
                Logger.log("AnalyticsHelper_rewardEvent Reword:" + "rewordA_success_show")
                Analytics.logEvent("Reword", "rewordA_success_show")
                count = try {
                    remote.getInstance().watchOneAdUnlockChatTimes.toInt()
                } catch (e: Exception) {
                    2
                }
            }
            if (twoAds) {
                prefs.putInt("pi_w2awc", 0)
            }
            // Adds to the resolved count, so 3 remaining plus a grant of 10 stores 13; the server
            // is written before prefs here.
            freeMessageCount = getFreeMessageCount() + count
            ServerDataSync.getInstance().writeFreeChatTimes(freeMessageCount!!, getAndroidId())
            prefs.putInt("pi_fmc", freeMessageCount!!)
            return count
        }
        return 0
    }

    // The splash ran once already (the new-user check reads it before the first run sets it)
    var v22pbSp: Boolean?
        get() = prefs.getBoolean("v22pbSp", false)
        set(value) = prefs.putBoolean("v22pbSp", value == true)

    // The Firebase installation id, when one was stored
    val firebaseId: String
        get() = fbId ?: prefs.getString("ps_fbid", "").also { fbId = it }

    /**
     * Read straight from prefs each time, with no cache.
     */
    fun hasReportedFirstChatPage(): Boolean = prefs.getBoolean("pb_rfcp", false)

    fun setReportedFirstChatPage() = prefs.putBoolean("pb_rfcp", true)

    // Home screen: first shows of each tab (new users) and the tab-switch count that paces its interstitial
    var isFirstRobotsShow: Boolean
        get() = prefs.getBoolean("pb_frs", false)
        set(value) = prefs.putBoolean("pb_frs", value)

    /**
     * Like isFirstRobotsShow, each getter and setter reads or writes the pref directly.
     */
    var isFirstChatsShow: Boolean
        get() = prefs.getBoolean("pb_fcs_home", false)
        set(value) = prefs.putBoolean("pb_fcs_home", value)

    var isFirstSettingShow: Boolean
        get() = prefs.getBoolean("pb_fss", false)
        set(value) = prefs.putBoolean("pb_fss", value)

    /**
     * Kept only in memory, so it starts at 0 for each new instance.
     */
    var homeShowAdTimes: Int = 0

    // How often the chats tab changed its preset questions (paces its interstitial)
    fun getPresetQuestionChangeTimes(): Long = prefs.getLong(0L, "pl_pqct")

    // The robot ids that have a stored role chat, as the comma list the role chat keeps (ps_rhil)
    fun getIdList(): String {
        // Called only to load the cache from ps_rhil when it is empty; the raw comma string is
        // returned unparsed.
        getRewardHistoryIds()
        return rewardHistoryIds
    }

    /**
     * Stores the string as given, with no parsing, so it must already be in the "3,7" form that
     * getRewardHistoryIds splits.
     */
    fun setIdList(ids: String) {
        rewardHistoryIds = ids
        prefs.putString("ps_rhil", ids, false)
    }
}
