/*
 * Runs a role-based chat screen: it keeps the conversation as a LiveData list, and on each send it
 * appends the user's question and an empty answer placeholder. It then encrypts a JSON request and
 * posts it, and fills the placeholder in when the network callback fires. Along the way it spends
 * free-message quota, writes per-role analytics, persists messages through coroutines on the IO
 * dispatcher, and decides whether a native banner ad slot goes with the answer, based on remote
 * config and subscription state. The expected order is onSendStarted, then sendMessage, then
 * onResponseReceived from that send's callback. Each requestAnswer call hands the previous
 * persistence job to the next one.
 */
package open.chat.gpt.aichat.bot.free.app.page.role

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.ads2.AdSwitch
import app.ads2.ChatNativeBannerAd
import app.chat.ui.MutableEventLiveData
import crypto.AesGcmCrypto
import app.iap.BaseIapViewModel
import app.iap.repo.IapRepo
import app.image.ChatResponseHandler
import callback.ImageResultCallback
import locale.LocaleUtil
import app.image.Analytics
import util.Logger
import app.message.MessageFactory
import app.message.cache.MessageEntity
import app.network.ApiClient
import app.pool.TabIndex
import app.chat.RemoteConfig
import app.chat.UsageState
import app.chat.UsageState2
import util.TimeFormatter
import app.utils.NetWorkUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import open.chat.gpt.aichat.bot.free.app.data.db.AppDatabase
import open.chat.gpt.aichat.bot.free.app.debug.PrefsCache
import org.json.JSONObject
import role.callbacks.AdLoadFinishedCallback
import role.callbacks.reGetAnswerCoroutine
import role.callbacks.reGetAnswerNotifyCoroutine
import role.callbacks.RewardAdCallback
import role.callbacks.WhenGetAnswerJob
import java.net.UnknownHostException

/**
 * Holds the chat state for one role screen; userDataRepo and hasActiveSubscription come from
 * BaseIapViewModel, which receives the IAP repo and the usage state passed here.
 */
class RoleViewModel(
    val applicationContext: Application,
    iapRepo: IapRepo,
    val rateUsRepo: UsageState,
    userDataRepo: UsageState2,
    val appDatabase: AppDatabase
) : BaseIapViewModel(applicationContext, iapRepo, userDataRepo) {

    var selectedMessageId: Long? = null
    var firstSendTime: Long = 0
    /**
     * Counts sends made through this instance; sendMessage compares it with the milestones 3, 5,
     * 10 and 15 for per-role analytics.
     */
    var sendCount: Int = 0
    var lastSendTime: Long = 0
    /**
     * Holds the AdLoadFinishedCallback created for the most recent answer, so the ad flow can
     * report its outcome later.
     */
    var onAdResult: ((Boolean) -> Unit)? = null
    var isSending = false
    var isLoadingAd = false
    /**
     * The last persistence job launched by requestAnswer; each new write coroutine receives it
     * together with its message.
     */
    var requestJob: Job? = null
    var conversationId: Long = 0

    // the role id (bl_1) and the robot id its chats are grouped under (bl_2)
    var chatType: Int? = null
    var rolePageId: Long? = null

    // 发送的聊天字符长度
    var sentCharCount = 0

    // 得到的聊天字符长度
    var receivedCharCount = 0

    var isAdLoaded = false
    var isRoleLoaded = false
    var lastAnswerId: Int? = null

    /**
     * The list is mutated in place by addMessage, which does not notify chatList observers;
     * chatListSize is what signals an append.
     */
    val chatList = MutableLiveData<ArrayList<MessageEntity>>(ArrayList())
    /**
     * Starts null and is set to the list size after every addMessage.
     */
    val chatListSize = MutableLiveData<Int?>(null)
    /**
     * Starts at 4; sendMessage sets it to 5 once a placeholder answer has been appended.
     */
    val progressState = MutableLiveData<Int>(4)

    val nativeAdState = MutableLiveData<UiState>()

    /**
     * Index of the most recently appended placeholder answer, or -1 before any send.
     */
    var lastIndex = -1

    /**
     * List index where the native ad is shown; -1 means no slot, and showNativeAd then does
     * nothing.
     */
    var nativeAdIndex = -1

    /**
     * Seeded from the stored free-message count; refreshFreeCount republishes it after each
     * decrement.
     */
    val freeCountState = MutableLiveData<Int>(userDataRepo.getFreeMessageCount())
    var isFirstRun = true
    // a chat started on this screen (not reopened from storage): saved on leaving so that history lists it
    var isNewChat = false
    var hasDialogShowing = false
    var rateShown = false

    val loadingState = MutableLiveData(false)

    // free messages granted by a watched ad, for the reward dialog
    val rewardTimesEvent = MutableLiveData<Int>()

    // set when the paywall should open (the screen resets it once shown)
    val openIapEvent = MutableLiveData<Boolean>(false)

    /**
     * Read once at construction, before setRoleActivityShown runs, so the first visit still sees
     * true here even after the stored flag changes.
     */
    val isFirstShowRoleActivity: Boolean

    init {
        // The cached flag is loaded lazily from prefs when still null, defaulting to true when the
        // key is absent.
        if (userDataRepo.isFirstShowRoleActivity == null) {
            userDataRepo.isFirstShowRoleActivity =
                userDataRepo.prefs.getBoolean("v22_isFirstShowRoleActivity", true)
        }
        isFirstShowRoleActivity = userDataRepo.isFirstShowRoleActivity == true
        userDataRepo.setRoleActivityShown()
    }

    val resultLiveData = MutableEventLiveData<Int>()
    /**
     * Alias of resultLiveData; both names refer to the same object.
     */
    val result: MutableEventLiveData<Int> = resultLiveData

    /**
     * Spends one free message for non-subscribers. A stored count of exactly zero is left
     * untouched. For example, a count of 1 decrements to 0, logs "free_runout" and publishes 0.
     */
    fun refreshFreeCount() {
        if (hasActiveSubscription()) return
        if (userDataRepo.getFreeMessageCount() != 0) {
            val freeMessageCount = userDataRepo.decrementFreeMessageCount()
            if (freeMessageCount <= 0) {
                Analytics.log(applicationContext, "free_runout")
            }
            freeCountState.value = freeMessageCount
        }
    }

    /**
     * Counts answer rows (type 2) whose state is neither 6 nor 8, so failed answers are excluded.
     * It is true only when exactly two remain: an earlier answer in state 9 plus a new placeholder
     * in state 7 gives true, and a third answer gives false. Subscribers always get false.
     */
    fun hasPendingPair(): Boolean {
        if (hasActiveSubscription()) return false
        val pairList = chatList.value ?: return false
        val onlyPair = pairList.filter {
            !(it.type == 5 || it.type != 2 ||
                    it.state == 6 || it.state == 8)
        }
        return onlyPair.size == 2
    }

    companion object {
        // 重新生成回答的结果处理
        @JvmStatic
        fun onRegenerateResult(
            model: RoleViewModel,
            answer: String?,
            error: Exception?,
            messageEntity: MessageEntity
        ) {
            // On success the answer is stored trimmed in state 9 and the reply counter rises. In
            // every case the entity is saved and reGetAnswerCoroutine is launched on Main
            // afterwards.
            if (answer != null) {
                messageEntity.state = 9
                messageEntity.text = answer.trim()
                model.userDataRepo.incrementChatCarst()
                model.viewModelScope.launch(Dispatchers.Main) {
                    model.reGetAnswerNotifyCoroutine()
                }
            } else {
                // Unlike onResponseReceived, the offline case here is chosen by exception type
                // rather than by querying network availability: UnknownHostException yields state
                // 6, and any other failure yields state 8.
                if (error is UnknownHostException) {
                    // The resolved string takes an emoji as its format argument, and the literal
                    // <u> and </u> tags are removed before it becomes the message text.
                    val string = model.applicationContext.getString(2131820674, "\uD83E\uDD72")
                    messageEntity.text = string.replace("<u>", "").replace("</u>", "")
                    messageEntity.state = 6
                } else {
                    val string = model.applicationContext.getString(2131820613)
                    messageEntity.text = string.replace("<u>", "").replace("</u>", "")
                    messageEntity.state = 8
                }
            }
            model.saveMessage2DB(messageEntity)
            model.viewModelScope.launch(Dispatchers.Main) {
                model.reGetAnswerCoroutine()
            }
        }

        // 以逗号分隔保存，已存在则不重复添加
        @JvmStatic
        fun addToStoredList(model: RoleViewModel, value: String) {
            // Example: stored "3,7" with value "7" returns unchanged, value "9" stores "3,7,9",
            // and an empty store becomes just "9".
            val repo = model.userDataRepo
            val stored = repo.getIdList()
            if (stored != "") {
                for (item in stored.split(",")) {
                    if (item == value) return
                }
                repo.setIdList("$stored,$value")
                return
            }
            repo.setIdList(value)
        }
    }

    /**
     * States published through nativeAdState; AdPosition carries the list index where the ad
     * belongs.
     */
    sealed interface UiState {
        data object Idle : UiState
        data class AdPosition(val position: Int) : UiState
        data object LoadNativeAd : UiState
    }

    /**
     * In remote-config ad mode, the ad is attached to an existing row: a type 2 row at
     * nativeAdIndex is marked needFold, and nothing is posted if the index is past the list end.
     * Otherwise the position is posted directly, pointing at the type 5 placeholder row added by
     * sendMessage.
     */
    fun showNativeAd() {
        if (nativeAdIndex < 0) {
            return
        }
        if (isAdjustAdEnabled()) {
            chatList.value?.getOrNull(nativeAdIndex)?.let {
                if (it.type == 2) it.needFold = true
                viewModelScope.launch(Dispatchers.Main) {
                    nativeAdState.value = UiState.AdPosition(nativeAdIndex)
                }
            }
        } else {
            viewModelScope.launch(Dispatchers.Main) {
                nativeAdState.value = UiState.AdPosition(nativeAdIndex)
            }
        }
    }

    fun saveMessage2DB(messageEntity: MessageEntity) {
        // Fire-and-forget write on the IO dispatcher; the caller does not wait for it to finish.
        viewModelScope.launch(Dispatchers.IO, block = RoleViewModelUpdateMessageCoroutine(messageEntity, this))
    }

    fun isAdjustAdEnabled(): Boolean {
        // Returns true only when the remote config value "gl_enable" is exactly "Y"; a missing key
        // gives false. The logged flag is the negation of the returned value.
        val isAdjustAd = "Y" != RemoteConfig.configMap["gl_enable"]
        com.bytedance.sdk.component.adexpress.dynamic.CJ.a_2.k("isAdjustAd = ", isAdjustAd)
        return !isAdjustAd
    }

    /**
     * Fills the earliest waiting answer (type 2, state 7). If none exists, it logs and does
     * nothing else, so a late callback for an already-filled answer has no effect.
     */
    fun onResponseReceived(answer: String?) {
        val resultEntity = chatList.value?.firstOrNull { it.state == 7 && it.type == 2 }
        if (resultEntity == null) {
            Logger.log("getLastWaitingResultEntity is null")
        }
        resultEntity?.let {
            PrefsCache.getInstance(applicationContext)
            if (answer != null) {
                it.state = 9
                it.text = answer.trim()
                rateUsRepo.updateState(-1)
                // 聊天得到回复
                userDataRepo.incrementChatCarst()
                viewModelScope.launch(Dispatchers.Main) {
                    WhenGetAnswerJob(this@RoleViewModel).run()
                }
            } else {
                Logger.log("NetWorkUtils.isAvailable = " + NetWorkUtils.isAvailable(applicationContext))
                // A null answer becomes an error text. With no network the state is 6 (the emoji
                // variant of the message); with a network but a failed request the state is 8.
                if (!NetWorkUtils.isAvailable(applicationContext)) {
                    it.text = applicationContext.getString(2131820674, "\uD83E\uDD72").replace("<u>", "").replace("</u>", "")
                    it.state = 6
                } else {
                    it.text = applicationContext.getString(2131820613).replace("<u>", "").replace("</u>", "")
                    it.state = 8
                }
            }

            // 更新结果
            val lastUserMessage = findLastUserMessage()
            // Links the answer to the newest user question by id, or to 0 when no question is
            // found.
            it.linkedMessageId = lastUserMessage?.id ?: 0L
            it.timestamp = System.currentTimeMillis()

            val ll = this.chatList.value ?: return
            // With exactly three entries in the list, every entry is passed to requestAnswer; with
            // any other size, only this answer is. Each call goes through the job hand-off in
            // requestAnswer.
            if (ll.size == 3) {
                for (i in 0..<ll.size) {
                    requestAnswer(ll[i])
                }
            } else {
                requestAnswer(it)
            }

            val whenAdReward = AdLoadFinishedCallback(this@RoleViewModel, it)
            // Stored before any ad branch runs, so a listener that fires later can reach the same
            // callback.
            onAdResult = whenAdReward

            // Without a pending pair, the callback gets false at once. Otherwise a listener is
            // registered on the shared banner ad. Not ready gives false. Ready and showable gives
            // true and shows the ad. Ready but not showable launches the may-load coroutine on
            // Main.
            if (!hasPendingPair()) {
                whenAdReward(false)
            } else {
                ChatNativeBannerAd.getInstance(applicationContext).addListener(
                    RewardAdCallback(this@RoleViewModel, whenAdReward)
                )

                val nativeAd = ChatNativeBannerAd.getInstance(applicationContext)
                if (!nativeAd.isReady()) {
                    whenAdReward(false)
                } else if (nativeAd.canShow(applicationContext)) {
                    whenAdReward(true)
                    showNativeAd()
                } else {
                    viewModelScope.launch(Dispatchers.Main, block = RoleViewModelMayNeedLoadNativeAdCoroutine(this@RoleViewModel))
                }
            }
        }
    }

    fun addMessage(message: MessageEntity) {
        // If chatList holds null, the add is skipped and chatListSize becomes null.
        this.chatList.value?.add(message)
        chatListSize.value = chatList.value?.size
    }

    /**
     * Launches the add-or-update message coroutine on the IO dispatcher and gives it the previous
     * job, then records the new job for the next call.
     */
    fun requestAnswer(message: MessageEntity) {
        val lastRequestJob = requestJob
        requestJob = viewModelScope.launch(Dispatchers.IO, block = RoleViewModelAddOrUpdateMessageCoroutine(lastRequestJob, message, this))
    }

    fun sendMessage(text: String, itemIndex: Int, regenerateIndex: Int?) {
        // The new-user send event is logged only until the pb_newuser_send_chat flag is set. The
        // flag is set only when AdSwitch reports a new user, so for other users this check repeats
        // on every send.
        val isNewUser = if (!userDataRepo.prefs.getBoolean("pb_newuser_send_chat", false)) {
            Logger.logTag("ad_log", "isNewUser = " + AdSwitch.isNewUser)
            AdSwitch.isNewUser
        } else false
        if (isNewUser) {
            Analytics.log("all_chatpage_send")
            userDataRepo.prefs.putBoolean("pb_newuser_send_chat", true)
        }
        // Logged on every send, unlike the one-time new-user event above.
        Analytics.log(applicationContext, "all_chatpage_send")

        sendCount++
        lastSendTime = System.currentTimeMillis()
        // itemIndex is 1-based into TabIndex entries: 1 selects the first entry, and 0 or an
        // out-of-range value gives null, which skips the role analytics.
        val tabIndex = TabIndex.entries.getOrNull(itemIndex - 1)
        if (tabIndex != null) {
            TimeFormatter.format("", "")
            PrefsCache.getInstance(applicationContext)
            // 各角色首次发送及十分钟内第 3/5/10/15 次发送打点
            when (tabIndex) {
                // Every role branch follows the same pattern. The cached per-role count is loaded
                // lazily with getInt(default, key), and a stored count of 0 logs "<role>_send1"
                // and persists the count as 1, so that event fires once per role per install.
                TabIndex.GIRLFRIEND -> {
                    if (userDataRepo.girlfriendSendCount == null) {
                        userDataRepo.girlfriendSendCount = userDataRepo.prefs.getInt(0, "pi_gfs")
                    }
                    if ((userDataRepo.girlfriendSendCount ?: 0) == 0) {
                        Analytics.logItem("AI_Character", "girlfriend_send1")
                        if (userDataRepo.girlfriendSendCount == null) {
                            userDataRepo.girlfriendSendCount = userDataRepo.prefs.getInt(0, "pi_gfs")
                        }
                        val count = (userDataRepo.girlfriendSendCount ?: 0) + 1
                        userDataRepo.girlfriendSendCount = count
                        userDataRepo.prefs.putInt("pi_gfs", count)
                    }
                    // Example: with sendCount at 5 inside the window, "girlfriend_send5" is
                    // logged; at 4 nothing is logged.
                    if (lastSendTime - firstSendTime < 600000L) {
                        if (sendCount in arrayOf(3, 5, 10, 15)) {
                            Analytics.logItem("AI_Character", "girlfriend_send$sendCount")
                        }
                    }
                }

                TabIndex.BOYFRIEND -> {
                    if (userDataRepo.boyfriendSendCount == null) {
                        userDataRepo.boyfriendSendCount = userDataRepo.prefs.getInt(0, "pi_bfs")
                    }
                    if ((userDataRepo.boyfriendSendCount ?: 0) == 0) {
                        Analytics.logItem("AI_Character", "boyfriend_send1")
                        if (userDataRepo.boyfriendSendCount == null) {
                            userDataRepo.boyfriendSendCount = userDataRepo.prefs.getInt(0, "pi_bfs")
                        }
                        val count = (userDataRepo.boyfriendSendCount ?: 0) + 1
                        userDataRepo.boyfriendSendCount = count
                        userDataRepo.prefs.putInt("pi_bfs", count)
                    }
                    if (lastSendTime - firstSendTime < 600000L) {
                        if (sendCount in arrayOf(3, 5, 10, 15)) {
                            Analytics.logItem("AI_Character", "boyfriend_send$sendCount")
                        }
                    }

                }

                TabIndex.CHEF -> {
                    if (userDataRepo.chefSendCount == null) {
                        userDataRepo.chefSendCount = userDataRepo.prefs.getInt(0, "pi_cs")
                    }
                    if ((userDataRepo.chefSendCount ?: 0) == 0) {
                        Analytics.logItem("AI_Character", "chef_send1")
                        if (userDataRepo.chefSendCount == null) {
                            userDataRepo.chefSendCount = userDataRepo.prefs.getInt(0, "pi_cs")
                        }
                        val count = (userDataRepo.chefSendCount ?: 0) + 1
                        userDataRepo.chefSendCount = count
                        userDataRepo.prefs.putInt("pi_cs", count)
                    }
                    if (lastSendTime - firstSendTime < 600000L) {
                        if (sendCount in arrayOf(3, 5, 10, 15)) {
                            Analytics.logItem("AI_Character", "chef_send$sendCount")
                        }
                    }

                }

                TabIndex.TRAINER -> {
                    if (userDataRepo.trainerSendCount == null) {
                        userDataRepo.trainerSendCount = userDataRepo.prefs.getInt(0, "pi_ts")
                    }
                    if ((userDataRepo.trainerSendCount ?: 0) == 0) {
                        Analytics.logItem("AI_Character", "trainer_send1")
                        if (userDataRepo.trainerSendCount == null) {
                            userDataRepo.trainerSendCount = userDataRepo.prefs.getInt(0, "pi_ts")
                        }
                        val count = (userDataRepo.trainerSendCount ?: 0) + 1
                        userDataRepo.trainerSendCount = count
                        userDataRepo.prefs.putInt("pi_ts", count)
                    }
                    if (lastSendTime - firstSendTime < 600000L) {
                        if (sendCount in arrayOf(3, 5, 10, 15)) {
                            Analytics.logItem("AI_Character", "trainer_send$sendCount")
                        }
                    }

                }

                TabIndex.TRANSLATOR -> {
                    if (userDataRepo.translatorSendCount == null) {
                        userDataRepo.translatorSendCount = userDataRepo.prefs.getInt(0, "pi_tsls")
                    }
                    if ((userDataRepo.translatorSendCount ?: 0) == 0) {
                        Analytics.logItem("AI_Character", "translator_send1")
                        if (userDataRepo.translatorSendCount == null) {
                            userDataRepo.translatorSendCount = userDataRepo.prefs.getInt(0, "pi_tsls")
                        }
                        val count = (userDataRepo.translatorSendCount ?: 0) + 1
                        userDataRepo.translatorSendCount = count
                        userDataRepo.prefs.putInt("pi_tsls", count)
                    }
                    if (lastSendTime - firstSendTime < 600000L) {
                        if (sendCount in arrayOf(3, 5, 10, 15)) {
                            Analytics.logItem("AI_Character", "translator_send$sendCount")
                        }
                    }

                }

                TabIndex.COUNSELOR -> {
                    if (userDataRepo.counselorSendCount == null) {
                        userDataRepo.counselorSendCount = userDataRepo.prefs.getInt(0, "pi_csls")
                    }
                    if ((userDataRepo.counselorSendCount ?: 0) == 0) {
                        Analytics.logItem("AI_Character", "counselor_send1")
                        if (userDataRepo.counselorSendCount == null) {
                            userDataRepo.counselorSendCount = userDataRepo.prefs.getInt(0, "pi_csls")
                        }
                        val count = (userDataRepo.counselorSendCount ?: 0) + 1
                        userDataRepo.counselorSendCount = count
                        userDataRepo.prefs.putInt("pi_csls", count)
                    }
                    if (lastSendTime - firstSendTime < 600000L) {
                        if (sendCount in arrayOf(3, 5, 10, 15)) {
                            Analytics.logItem("AI_Character", "counselor_send$sendCount")
                        }
                    }

                }

                TabIndex.MASTER -> {
                    if (userDataRepo.masterSendCount == null) {
                        userDataRepo.masterSendCount = userDataRepo.prefs.getInt(0, "pi_ms")
                    }
                    if ((userDataRepo.masterSendCount ?: 0) == 0) {
                        Analytics.logItem("AI_Character", "master_send1")
                        if (userDataRepo.masterSendCount == null) {
                            userDataRepo.masterSendCount = userDataRepo.prefs.getInt(0, "pi_ms")
                        }
                        val count = (userDataRepo.masterSendCount ?: 0) + 1
                        userDataRepo.masterSendCount = count
                        userDataRepo.prefs.putInt("pi_ms", count)
                    }
                    if (lastSendTime - firstSendTime < 600000L) {
                        if (sendCount in arrayOf(3, 5, 10, 15)) {
                            Analytics.logItem("AI_Character", "master_send$sendCount")
                        }
                    }

                }

                TabIndex.DOCTOR -> {
                    if (userDataRepo.doctorSendCount == null) {
                        userDataRepo.doctorSendCount = userDataRepo.prefs.getInt(0, "pi_ds")
                    }
                    if ((userDataRepo.doctorSendCount ?: 0) == 0) {
                        Analytics.logItem("AI_Character", "doctor_send1")
                        if (userDataRepo.doctorSendCount == null) {
                            userDataRepo.doctorSendCount = userDataRepo.prefs.getInt(0, "pi_ds")
                        }
                        val count = (userDataRepo.doctorSendCount ?: 0) + 1
                        userDataRepo.doctorSendCount = count
                        userDataRepo.prefs.putInt("pi_ds", count)
                    }
                    if (lastSendTime - firstSendTime < 600000L) {
                        if (sendCount in arrayOf(3, 5, 10, 15)) {
                            Analytics.logItem("AI_Character", "doctor_send$sendCount")
                        }
                    }

                }

                else -> {}
            }
        }

        val message = MessageFactory.buildQuestion(
            text,
            System.currentTimeMillis(),
            conversationId,
            emptyList()
        )

        // 添加问题到消息列表
        this.addMessage(message)
        // Every entry whose id is still 0 is handed to requestAnswer. This runs before the
        // placeholder is appended, so the placeholder is not among them.
        chatList.value?.let { list ->
            if (list.size > 0) {
                for (i in 0..<list.size) {
                    if (list[i].id == 0L) {
                        requestAnswer(list[i])
                    }
                }
            }

            // 生成空的结果，等待回答（类型 2，状态 7）
            val resultEntity = MessageEntity(
                2,
                "",
                System.currentTimeMillis(),
                7,
                conversationId
            )
            this.addMessage(resultEntity)
            // Example: a list of 2 grows to 4 (question at 2, placeholder at 3), so lastIndex
            // becomes 3.
            lastIndex = (this.chatList.value?.size ?: 0) - 1
            progressState.value = 5

            // hasPendingPair already counts the new placeholder in state 7. In remote-config ad
            // mode the ad shares the placeholder row at lastIndex; otherwise non-subscribers get a
            // separate type 5 row, and nativeAdIndex points at it.
            if (isAdjustAdEnabled() && hasPendingPair()) {
                nativeAdIndex = lastIndex
            }

            if (!hasActiveSubscription()) {
                if (hasPendingPair() && !isAdjustAdEnabled()) {
                    // 原生广告占位（类型 5，状态 10）
                    this.addMessage(
                        MessageEntity(
                            5, "", System.currentTimeMillis(),
                            10, conversationId
                        )
                    )
                    nativeAdIndex = (this.chatList.value?.size ?: 0) - 1

                }
            }

        }

        // Accumulates over the lifetime of this instance together with receivedCharCount; both are
        // only logged here.
        sentCharCount += text.length

        Logger.log("#chatsize chatSendSize=", sentCharCount)
        Logger.log("#chatsize chatResponse=", receivedCharCount)
        Logger.log("#chatsize chatTotalSize=", sentCharCount + receivedCharCount)

        // A regenerate request sends no question text. It sends an id instead, e.g. itemIndex 2
        // and regenerateIndex 1 give (2-1)*5 + 1 + 57 = 63.
        val messageString = if (regenerateIndex == null) {
            message.text
        } else {
            null
        }
        val index = if (regenerateIndex == null) {
            null
        } else {
            (itemIndex - 1) * 5 + (regenerateIndex + 57)
        }
        val senderId = userDataRepo.getOrCreateUuid()
        // Combines the user uuid and the conversation id, e.g. "u1_42" for uuid "u1" and
        // conversation 42.
        val chatSign = this.buildChatSign(conversationId)
        // Both outcomes route into onResponseReceived. The success code is ignored, and the
        // received length is added only after the placeholder has been filled.
        val callback = object : ImageResultCallback {
            override fun onError(msg: String, e: Exception?) {
                onResponseReceived(null)
            }

            override fun onSuccess(code: Int, answer: String) {
                onResponseReceived(answer)
                receivedCharCount += answer.length
                Logger.log("#chatsize chatSendSize=", sentCharCount)
                Logger.log("#chatsize chatResponse=", receivedCharCount)
                Logger.log("#chatsize chatTotalSize=", sentCharCount + receivedCharCount)
            }

        }

        // 获取答案
        PrefsCache.getInstance(applicationContext)
        val lang = LocaleUtil.getLanguage(applicationContext)
        val params = HashMap<String, String>()
        params["pkg"] = applicationContext.packageName
        params["modetype"] = "1"
        params["version"] = "1"
        // put replaces the earlier "lang" entry, so the value sent is the device language from
        // LocaleUtil.
        val jsonObject = JSONObject()
        jsonObject.put("uuid", senderId)
        jsonObject.put("lang", "en")
        jsonObject.put("conversation_sign", chatSign)
        jsonObject.put("timestamp", System.currentTimeMillis())
        if (messageString != null) {
            jsonObject.put("question", messageString)
        }
        if (index != null) {
            jsonObject.put("id", index)
        }
        jsonObject.put("lang", lang)
        jsonObject.put("role_id", itemIndex)
        Logger.logTag("okhttp", "generateUploadRobotsDataMap: $jsonObject")
        // Only the JSON payload is encrypted with AesGcmCrypto; pkg, modetype and version travel
        // as plain form fields next to "data".
        params["data"] = AesGcmCrypto.encrypt(applicationContext, jsonObject.toString())
        // ChatResponseHandler receives the same uuid used in the payload, and reports back through
        // the callback above.
        ApiClient.post(
            applicationContext,
            "https://chat-api.example/api/v4/chat/question",
            params,
            ChatResponseHandler(applicationContext, senderId, callback)
        )
    }

    /**
     * Drops the last list entry when the list holds more than one; for example, 3 entries become
     * 2. The list is then reassigned to notify observers. Lists of one or zero entries stay as
     * they are.
     */
    fun onSendStarted() {
        isFirstRun = false
        val list: ArrayList<MessageEntity> =
            chatList.value ?: ArrayList<MessageEntity>()
        if (list.size > 1) {
            list.removeAt(list.size - 1)
            chatList.value = (list)
        }

        // 1、聊天首次发送差统计
        if (userDataRepo.isFirstSendRoleActivity == null) {
            userDataRepo.isFirstSendRoleActivity =
                userDataRepo.prefs.getBoolean("v22_isFirstSendRoleActivity", true)
        }
        // The First_process event fires only on the first send, and only for users AdSwitch marks
        // as new.
        if (userDataRepo.isFirstSendRoleActivity == true) {
            Logger.logTag("ad_log", "isNewUser = " + AdSwitch.isNewUser)
            val isNewUser = AdSwitch.isNewUser
            if (isNewUser) {
                Logger.logTag("ad_log", "isNewUser = $isNewUser")
                if (AdSwitch.isNewUser) Analytics.logItem("First_process", "robots_chatpage_send")
            }
        }
        if (userDataRepo.isFirstSendRoleActivity == null) {
            userDataRepo.isFirstSendRoleActivity =
                userDataRepo.prefs.getBoolean("v22_isFirstSendRoleActivity", true)
        }
        // The flag is cleared both in memory and in prefs, so this first-send path runs once per
        // install.
        if (userDataRepo.isFirstSendRoleActivity == true) {
            userDataRepo.isFirstSendRoleActivity = false
            userDataRepo.prefs.putBoolean("v22_isFirstSendRoleActivity", false)
        }
    }

    // A pre-set answer's id joins the comma list of answers already given (sent with the next pre-set question)
    fun handleResultCode(code: String) {
        // Example: stored "a,b" with code "b" is left unchanged, code "c" stores "a,b,c", and an
        // empty store becomes just the code.
        val stored = userDataRepo.getAnswerList()
        if (stored.split(",").contains(code)) return
        userDataRepo.saveAnswerList(if (stored == "") code else "$stored,$code")
    }

    fun buildChatSign(conversation: Long): String {
        return userDataRepo.getOrCreateUuid() + "_" + conversation
    }

    /**
     * Walks the list from the end and returns the first entry whose type ends in decimal digit 1
     * (1, 11, 21 and so on); types [1,2,11,2] return the entry at index 2. Returns null for a null
     * list or when nothing matches.
     */
    fun findLastUserMessage(): MessageEntity? {
        for (m in chatList.value?.indices ?: IntRange(0, -1)) {
            if ((chatList.value?.get((chatList.value?.size ?: 0) - 1 - m)?.type
                    ?: 0) % 10 == 1
            ) {
                return chatList.value?.get((chatList.value?.size ?: 0) - 1 - m)
            }
        }
        return null
    }

    /**
     * Subscribers always have free count; otherwise a null or non-positive freeCountState means
     * none remain.
     */
    fun hasFreeCount() = (hasActiveSubscription() || freeCountState.value != null && freeCountState.value!! > 0)

}
