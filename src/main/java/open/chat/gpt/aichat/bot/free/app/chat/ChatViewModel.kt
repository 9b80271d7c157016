/*
 * Keeps the chat transcript for one session in LiveData. It appends each user question followed by
 * a loading placeholder, then fills that placeholder with the answer or an error text and persists
 * it through the database DAO. Inserts go through addOrUpdateMessageEntityToDB, which queues each
 * IO job behind the previous one so rows are written in call order and each can take the prior
 * row's id as parentId. After a reply, quota is consumed, and when exactly two replies qualify for
 * a non-premium user, a native ad slot is added or marked depending on RateHelper.adMode.
 */
package open.chat.gpt.aichat.bot.free.app.chat

import ads.NativeAdState
import ads.NewUserFlag
import ads.RateHelper
import analytics.AnalyticsHelper
import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import base.BaseViewModel
import core.LogUtil
import event.MutableEventFlow
import java.net.UnknownHostException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import message.ChatMessage
import np.NPFog
import open.chat.gpt.aichat.bot.free.app.data.db.AppDatabase
import open.chat.gpt.aichat.bot.free.app.debug.DebugMonitor
import preset.PresetQuestionEntity
import app.chat.UsageState2
import repository.PresetRepository
import repository.RateState
import prefs.PrefsStore
import store.AppStore
import tracking.FirebaseTracker
import utils.EventLogger
import utils.NetWorkUtils

class ChatViewModel(
    private val application: Application,
    private val preferences: PresetRepository,
    private val repository: UsageState2,
    private val sessionStore: RateState,
    store: AppStore,
    private val database: AppDatabase,
) : BaseViewModel(application, store, repository) {

    /**
     * Ad signal for the UI; ShowNativeAd carries the list index where the ad belongs.
     */
    sealed interface ChatUiState {
        object Empty : ChatUiState
        data class ShowNativeAd(val position: Int) : ChatUiState
    }

    // 消息列表（主数据源）
    val messages = MutableLiveData<ArrayList<ChatMessage>>(ArrayList())
    /**
     * The list in messages is mutated in place, so its observers are not notified; this count is
     * re-posted after each append and each handled answer to trigger a redraw.
     */
    val messageCount = MutableLiveData<Int?>(null)

    // ================================ 底部 UI 情况相关 ================================
    val promptStep = MutableLiveData(4)

    val uiState = MutableLiveData<ChatUiState>()

    /**
     * lastIndex holds the latest loading placeholder's position; nativeAdIndex stays -1, making
     * showNativeAd return early, until an ad slot is chosen.
     */
    var lastIndex = -1
    var nativeAdIndex = -1

    /**
     * Property initializers and init blocks run in declaration order, so this value is read before
     * repository.load() below.
     */
    val remainingQuota = MutableLiveData<Int>(repository.remainingCount())

    init {
        repository.load()
    }

    /**
     * Only 1 counts as stream mode; the default 2 takes the non-stream branch in sendMessage.
     */
    var mode: Int = 2

    private val eventsLive = MutableEventFlow<Int>()
    val events = eventsLive

    // pending input（输入框暂存）
    var pendingText: String = LogUtil.decrypt("", "")

    // 当前正在使用的 session id
    var sessionId: Long = 0L

    // 分页相关
    var pageIndex = 0
    var loadedCount = 0

    var isFirstSendPending: Boolean = false
    var isNewUserSending = false
    var isLoadingMore = false
    var isLoadFinished = false
    var isAdLoading = false

    // 发送结果回调，通知 UI
    var onSendResultCallback: ((Boolean) -> Unit)? = null

    /**
     * Read and replaced only inside the queued IO jobs, so each chained insert sees the message
     * inserted just before it.
     */
    private var lastEntity: ChatMessage? = null

    private var sendJob: Job? = null

    /**
     * Runs outside the write queue, so it neither waits for queued inserts nor updates lastEntity;
     * the returned row id is written back on the IO thread.
     */
    fun saveMessageToDb(msg: ChatMessage) {

        viewModelScope.launch(Dispatchers.IO) {
            val dao = database.chatMessageDao()
            msg.id = dao.insert(msg)   // 返回插入的 id
        }
    }

    /**
     * 处理 AI 回复结果：成功时写入回复内容，失败时写入错误提示
     */
    private fun handleAnswer(answer: String?, error: Exception?, message: ChatMessage) {
        // Status 9 marks a successful reply, stored with whitespace trimmed at both ends.
        if (answer != null) {
            message.status = 9
            message.updateContent(answer.trimStart().trimEnd())
            repository.onAnswerReceived()
            viewModelScope.launch(Dispatchers.Main) {
                refreshRemainingCount()
            }
        } else {
            // A DNS lookup failure gets status 6; any other case, including a null error, gets
            // status 8.
            if (error is UnknownHostException) {
                message.content = application.getString(
                    NPFog.d(2096939302),
                    LogUtil.decrypt("", ""))
                    .replace(LogUtil.decrypt("", ""), "")
                    .replace(LogUtil.decrypt("", ""), "")
                message.status = 6
            } else {
                message.content = application.getString(NPFog.d(2096939509))
                    .replace(LogUtil.decrypt("", ""), "")
                    .replace(LogUtil.decrypt("", ""), "")
                message.status = 8
            }
        }
        // Saved on every path, then the count is re-posted on the main thread so the changed
        // message is redrawn.
        saveMessageToDb(message)
        viewModelScope.launch(Dispatchers.Main) {
            messageCount.value = messages.value?.size
        }
    }

    /**
     * 记录 session key，已存在时不重复添加
     */
    private fun addSessionKey(key: String) {
        val saved = repository.sessionKeys()
        // An empty store takes the key alone, so the joined string never starts with a comma;
        // otherwise the key is appended after a comma, e.g. "a" plus "c" gives "a,c", unless the
        // loop finds it already present.
        if (saved == "") {
            repository.setSessionKeys(key)
            return
        }
        for (item in saved.split(LogUtil.decrypt("", ""))) {
            if (item == key) return
        }
        repository.setSessionKeys("$saved,$key")
    }

    /**
     * Fills the first pending reply (status 7, type 2); with no such placeholder the call only
     * logs.
     */
    fun sendMessage(answer: String?) {
        // 找到等待回复的 loading 消息
        val loadingMessage = messages.value
            ?.firstOrNull { it.status == 7 && it.type == 2 }

        if (loadingMessage == null) {
            LogUtil.log(LogUtil.decrypt("", ""))
        }
        if (loadingMessage != null) {
            DebugMonitor.check(application)
            if (answer != null) {
                loadingMessage.status = 9
                loadingMessage.updateContent(answer.trimStart().trimEnd())
                sessionStore.setState(-1)
                repository.onAnswerReceived()
                viewModelScope.launch(Dispatchers.Main) {
                    refreshRemainingCount()
                }
            } else {
                LogUtil.log("NetWorkUtils.isAvailable = " + NetWorkUtils.isAvailable(application))
                // Unlike handleAnswer, the failure text here depends on current connectivity, not
                // on an exception type.
                if (!NetWorkUtils.isAvailable(application)) {
                    loadingMessage.content = application.getString(
                        NPFog.d(2096939302),
                        LogUtil.decrypt("", ""))
                        .replace(LogUtil.decrypt("", ""), "")
                        .replace(LogUtil.decrypt("", ""), "")
                    loadingMessage.status = 6
                } else {
                    loadingMessage.content = application.getString(NPFog.d(2096939509))
                        .replace(LogUtil.decrypt("", ""), "")
                        .replace(LogUtil.decrypt("", ""), "")
                    loadingMessage.status = 8
                }
            }

            // Parent is the last message whose type ends in digit 1, which includes preset
            // questions: category 3, index 2 gives 30021, and 30021 % 10 == 1. Falls back to 0
            // when none exists.
            val parentId = messages.value?.lastOrNull {
                it.type % 10 == 1
            }?.id ?: 0L

            loadingMessage.parentId = parentId
            loadingMessage.createdAt = System.currentTimeMillis()


            val messageList = messages.value ?: return
            LogUtil.decrypt("", "")
            // addMessageAndRefresh skips inserting a question while the list has three or fewer
            // entries, so in non-stream mode with exactly three items the whole list is written
            // here; otherwise only the reply is.
            if (!isStreamMode() && messageList.size == 3) {
                messageList.forEach { msg ->
                    addOrUpdateMessageEntityToDB(msg)
                }
            } else {
                addOrUpdateMessageEntityToDB(loadingMessage)
            }

            // Stored in onSendResultCallback so the delayed main-thread path below reaches the
            // same placeholder.
            val callback: (Boolean) -> Unit = { showAd ->
                loadingMessage.hasNativeAd = showAd
                promptStep.value = 4
            }
            onSendResultCallback = callback
            // 是否满足展示原生广告的条件
            if (!hasPairedMessages()) {
                callback(false)
            } else {
                // The listener is registered before readiness is checked, so an ad that loads
                // later can still attach to this reply; a failed load does nothing.
                NativeAdState.getInstance(application).addOnLoadListener { loaded ->
                    if (loaded) {
                        callback(true)
                        showNativeAd()
                    }
                }
                val nativeAd = NativeAdState.getInstance(application)
                if (!nativeAd.isEnabled()) {
                    callback(false)
                } else if (nativeAd.isReady(application)) {
                    callback(true)
                    showNativeAd()
                } else {
                    // Enabled but not ready: the prompt is reset at once with false, and the
                    // listener above may still call the callback with true later.
                    viewModelScope.launch(Dispatchers.Main) {
                        onSendResultCallback?.invoke(false)
                    }
                }
            }
        }
    }


    /**
     * Uses setValue, so it must run on the main thread.
     */
    fun appendMessage(msg: ChatMessage) {
        messages.value?.add(msg)
        this.messageCount.value = messages.value?.size
    }

    fun addOrUpdateMessageEntityToDB(msg: ChatMessage) {
        // Each call captures the current tail job and joins it before inserting. Without this, IO
        // jobs could run out of order and read lastEntity before the previous insert had stored
        // its id.
        val previousJob = sendJob
        sendJob = viewModelScope.launch(Dispatchers.IO) {
            // 等待上一次写入完成，保证 parentId 链路顺序
            previousJob?.join()
            lastEntity?.let { msg.parentId = it.id }
            if (lastEntity != null) msg.parentId = lastEntity!!.id

            // The DAO's returned id is kept on the message, which then becomes the parent for the
            // next queued insert.
            msg.id = database.chatMessageDao().insert(msg)
            lastEntity = msg
        }
    }



    fun isStreamMode() :Boolean{
        return mode == 1
    }


    /**
     * 新用户发送埋点，只上报一次
     */
    fun trackNewUserSend() {
        // Tracks only while the stored flag is false and the user is new; the flag is then set so
        // later sends skip it.
        var isNewUser = false
        if (!repository.prefs.getBoolean("pb_newuser_send_chat", false)) {
            LogUtil.logWithTag("ad_log", "isNewUser = " + NewUserFlag.isNewUser)
            if (NewUserFlag.isNewUser) {
                isNewUser = true
            }
        }
        if (isNewUser) {
            FirebaseTracker.track(LogUtil.decrypt("", ""))
            PrefsStore.putBoolean(repository.prefs, "pb_newuser_send_chat", true)
        }
    }


    fun checkFirstSendFlag() {
        // The flag is cached on the repository and read from prefs, defaulting to true, only when
        // not yet cached. While true, a new user gets one First_process event, and the flag is
        // then cleared in both cache and prefs so this acts only once.
        if (repository.isFirstSendChat == null) {
            repository.isFirstSendChat = repository.prefs.getBoolean("v22_isFirstSendChatActivity", true)
        }
        if (repository.isFirstSendChat == true) {
            LogUtil.logWithTag("ad_log", "isNewUser = " + NewUserFlag.isNewUser)
            if (NewUserFlag.isNewUser) {
                val page = LogUtil.decrypt("", "")
                LogUtil.logWithTag("ad_log", "isNewUser = " + NewUserFlag.isNewUser)
                if (NewUserFlag.isNewUser) {
                    AnalyticsHelper.logEvent("First_process", page)
                }
            }
        }
        val sp = repository.prefs
        if (repository.isFirstSendChat == null) {
            repository.isFirstSendChat = sp.getBoolean("v22_isFirstSendChatActivity", true)
        }
        if (repository.isFirstSendChat == true) {
            repository.isFirstSendChat = false
            PrefsStore.putBoolean(sp, "v22_isFirstSendChatActivity", false)
        }
    }

    fun sendPresetQuestion(preset: PresetQuestionEntity) {
        val sendTime = System.currentTimeMillis()
        // 根据预设问题生成消息类型
        val mid = preset.categoryId * 10_000 +
                preset.questionIndex * 10 + 1
        // 组装消息
        val quest = ChatMessage(
            type = mid,
            content = preset.text,
            createdAt = sendTime,
            sessionId = sessionId,
        )
        EventLogger.log(application, LogUtil.decrypt("", ""))
        trackNewUserSend()

        addMessageAndRefresh(quest)

        // 请求时间
        val requestAt = System.currentTimeMillis()
        // createdAt is replaced by a second timestamp taken after the message and its placeholder
        // were added.
        viewModelScope.launch(Dispatchers.IO) {
            quest.createdAt = requestAt
        }

        checkFirstSendFlag()
    }

    /**
     * Joins user id and session id with an underscore, e.g. "u1" and 42 give "u1_42".
     */
    fun buildSessionKey(sessionId: Long): String {
        return "${repository.userId()}_$sessionId"
    }


    fun refreshRemainingCount() {
        // Premium users and an already empty quota leave the count unchanged; otherwise
        // consumeCount's result is posted, logging an event once it is zero or below. Uses
        // setValue, so callers dispatch it to Main.
        if (isPremium()) return
        if (repository.remainingCount() == 0) return

        val remaining = repository.consumeCount()
        if (remaining <= 0) {
            EventLogger.log(application, LogUtil.decrypt("", ""))
        }
        remainingQuota.value = remaining
    }

    /**
     * 判断已成功的 AI 回复是否恰好为两条，
     * 用于插入原生广告的业务判断。
     */
    fun hasPairedMessages(): Boolean {
        // Counts type 2 messages whose status is not 6 or 8, the failure codes set above. A
        // pending placeholder (status 7) also counts, so the loading message just added can be the
        // second. Only exactly two qualifies, so later replies get no slot.
        if (isPremium()) return false
        val list = messages.value ?: return false
        val filtered = list.filter { msg ->
            when {
                msg.type == 5 -> false
                msg.type != 2 -> false
                msg.status == 6 || msg.status == 8 -> false
                else -> true
            }
        }
        return filtered.size == 2
    }

    /**
     * 到达原生广告位，通知 UI 展示广告
     */
    fun showNativeAd() {

        // In ad mode 2 the ad sits inside the reply at nativeAdIndex, so that message is flagged
        // first and an out-of-range index emits nothing; other modes just emit the index of the
        // separate ad item.
        if (nativeAdIndex < 0) return
        if (RateHelper.adMode(application) == 2) {
            val list = messages.value
            if (list != null) {
                val target = list.getOrNull(nativeAdIndex)
                if (target != null) {
                    if (target.type == 2) {
                        target.hasNativeAd = true
                    }
                    viewModelScope.launch(Dispatchers.Main) {
                        uiState.value = ChatUiState.ShowNativeAd(
                            nativeAdIndex
                        )
                    }
                }
            }
            return
        }

        viewModelScope.launch(Dispatchers.Main) {
            uiState.value = ChatUiState.ShowNativeAd(nativeAdIndex)
        }
    }

    /**
     * 添加消息并追加 loading 占位，满足条件时追加原生广告占位
     */
    private fun addMessageAndRefresh(msg: ChatMessage) {
        appendMessage(msg)
        val list = messages.value ?: return

        // Short lists defer their inserts to sendMessage, which writes all three items in
        // non-stream mode.
        if (list.size > 3) {
            addOrUpdateMessageEntityToDB(msg)
        }

        appendMessage(
            ChatMessage.createLoading(
                sessionId,
                System.currentTimeMillis()
            )
        )
        lastIndex = (messages.value?.size ?: 0) - 1
        promptStep.value = 5

        // 模式 2 时原生广告位即 loading 消息的位置
        if (RateHelper.adMode(application) == 2 && hasPairedMessages()) {
            nativeAdIndex = lastIndex
        }
        // 模式 0 / 1 时追加原生广告占位
        if (isPremium() || !hasPairedMessages() ||
            (RateHelper.adMode(application) != 0 && RateHelper.adMode(application) != 1)
        ) return
        appendMessage(
            ChatMessage.createNativeAd(
                sessionId,
                System.currentTimeMillis()
            )
        )
        nativeAdIndex = (messages.value?.size ?: 0) - 1
    }

    /**
     * Premium users can always send; others need a positive remaining count.
     */
    fun canSend(): Boolean {
        return isPremium() || repository.remainingCount() > 0
    }
}
