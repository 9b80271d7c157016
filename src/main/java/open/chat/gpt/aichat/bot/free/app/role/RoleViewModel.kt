package open.chat.gpt.aichat.bot.free.app.role

import ads.AdState
import ads.NativeAdManager
import ads.getInterShowType
import ae.e_2
import analytics.NewUserEvents
import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import base.BaseViewModel
import crypto.EncryptUtils
import event.MutableEventFlow
import handler.ChatResponseHandler
import iap.IapRepo
import java.net.UnknownHostException
import java.util.ArrayList
import java.util.HashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import logging.LogHelper
import message.ChatMessage
import network.ChatHttpClient
import np.NPFog
import open.chat.gpt.aichat.bot.free.app.data.db.AppDatabase
import open.chat.gpt.aichat.bot.free.app.debug.DebugHelper
import org.json.JSONObject
import r3.d0_2
import repo.RateUsRepo
import app.chat.UsageState2
import util.AnalyticsUtils
import util.NetWorkUtils
import we.m_2
import ye.e0_2

/**
 * Keeps the state of a role chat screen: the visible message list, the free-message quota, ad
 * placement indexes and send statistics. It posts each question over HTTP, fills the waiting
 * placeholder from the reply in handleResponse, and writes messages to appDatabase.
 */
class RoleViewModel(
  val application: Application,
  iapRepo: IapRepo,
  val rateUsRepo: RateUsRepo,
  val userDataRepo: UsageState2,
  val appDatabase: AppDatabase
) : BaseViewModel(application, iapRepo, userDataRepo) {
  /**
   * The list is changed in place by addMessage, which does not notify chatList observers, so
   * chatListSize is set after every add to signal the change.
   */
  val chatList = MutableLiveData<ArrayList<ChatMessage>>(arrayListOf())
  /**
   * Stays null until the first addMessage call.
   */
  val chatListSize = MutableLiveData<Int?>(null)
  /**
   * sendMessage switches this to 5 while a reply is pending, and onSendResult sets it back to 4.
   */
  val displayMode = MutableLiveData<Int>(4)
  val scrollState = MutableLiveData<ScrollState>()
  /**
   * Despite the name, sendMessage stores the index of the waiting placeholder it has just appended
   * here.
   */
  var lastUserMessageIndex = -1
  /**
   * A value of -1 means no ad slot, and showNativeAd then returns at once.
   */
  var nativeAdIndex = -1
  val remainingFreeCount = MutableLiveData(userDataRepo.getFreeMessageCount())

  var conversationId = 0L
  /**
   * Adds up the content.length of every sent message; it is only written to the log.
   */
  var chatSendSize = 0 //字数统计
  var chatResponseSize = 0 //字数统计
  var language = "en"

  var isPaywallShown = false
  var isInitialized = false
  var isFirstSend = true

  val isProcessing = MutableLiveData(false)

  /**
   * Property initializers and init blocks run in declaration order, so this reads the flag before
   * the init block below marks the screen as shown.
   */
  val isFirstShowRole = userDataRepo.isFirstShowRoleActivity() == true

  init {
    userDataRepo.setRoleActivityShown()
  }

  /**
   * sendMessage counts a send as part of the session only when it falls within 600000 ms (10
   * minutes) of this value.
   */
  var sessionStartTime = 0L
  /**
   * Goes up by one on every sendMessage call; the counts 3, 5, 10 and 15 trigger milestone events.
   */
  var sendCount = 0
  var pendingItemId: Int? = null
  var pendingMessageId: Long? = null
  var lastSendTime = 0L

  val events = MutableEventFlow<Int>()
  val eventFlow: MutableEventFlow<Int> = events

  /**
   * The last database insert job; enqueueMessage joins it before starting the next insert, so
   * inserts stay in call order.
   */
  var responseJob: Job? = null
  var hasPendingResponse: Boolean = false

  /**
   * handleResponse sets this to a callback that saves the answered message.
   */
  var onSendFinished: ((isFromOnSendFinished: Boolean) -> Unit)? = null
  var isAdShown = false

  /**
   * Holds a scroll request for the UI: either idle, or a scroll to a list position.
   */
  sealed interface ScrollState {
    object Idle : ScrollState
    class ScrollTo(val position: Int) : ScrollState
  }

  /**
   * Premium users always have quota; a null count is treated as 0.
   */
  fun hasFreeQuota(): Boolean {
    return isPremium() || (remainingFreeCount.value ?: 0) > 0
  }

  /**
   * A stored count of 0 skips the decrement, so the count never goes below zero through this path.
   * The value returned by decrementFreeMessageCount is published, and "free_runout" is logged when
   * that value is 0 or less (for example, 1 left before the send becomes 0).
   */
  fun updateRemainingCount() {
    if (isPremium()) return
    if (userDataRepo.getFreeMessageCount() != 0) {
      val left = userDataRepo.decrementFreeMessageCount()
      if (left <= 0) {
        AnalyticsUtils.logEvent(application, "free_runout")
      }
      remainingFreeCount.value = left
    }
  }

  /**
   * Keeps messages of type 2 whose status is neither 6 nor 8 (the type != 5 test adds nothing once
   * type must be 2). It returns true only when exactly two remain, for example two answered
   * replies, but not one or three. It is always false for premium users.
   */
  fun isLastExchangeValid(): Boolean {
    if (isPremium()) return false
    val list = chatList.value ?: return false
    val trimmed = list.filter {
      it.type != 5
          && it.type == 2
          && it.status != 6
          && it.status != 8
    }
    if (trimmed.size == 2) {
      return true
    }
    return false
  }

  /**
   * With show type 2 the ad goes inline: the message at nativeAdIndex is flagged if it is type 2,
   * and then the list scrolls to it, and an index out of range does nothing. With any other show
   * type the code only scrolls. The scroll is posted to Main because LiveData.value may only be
   * set on the main thread.
   */
  fun showNativeAd() {
    if (nativeAdIndex < 0) return
    if (getInterShowType(application) == 2) {
      chatList.value?.getOrNull(nativeAdIndex)?.let {
        if (it.type == 2) {
          it.hasNativeAd = true
        }
        viewModelScope.launch(Dispatchers.Main) {
          scrollState.value = ScrollState.ScrollTo(nativeAdIndex)
        }
      }
    } else {
      viewModelScope.launch(Dispatchers.Main) {
        scrollState.value = ScrollState.ScrollTo(nativeAdIndex)
      }
    }
  }

  /**
   * Updates the stored row on the IO dispatcher, so the caller never waits.
   */
  fun saveMessage(messageEntity: ChatMessage) {
    viewModelScope.launch(Dispatchers.IO) {
      appDatabase.messageDao().update(messageEntity)
    }
  }

  /**
   * Fills the first waiting message (status 7, type 2) with the reply or an error. A null s counts
   * as failure: status 6 when the network is down, status 8 otherwise. On success the status
   * becomes 9, and the code resets the rate state, bumps a counter and uses up one free message.
   * It then stores the message and decides whether an ad is shown before the final save.
   */
  fun handleResponse(s: String?) {
    // 从前往后找到第一条 status==7 且 type==2 的元素
    val waitingStatus = 7
    val targetType = 2
    val lastWaiting = chatList.value?.firstOrNull { it.status == waitingStatus && it.type == targetType }

    if (lastWaiting == null) {
      e_2.l("getLastWaitingResultEntity is null")
      return
    }

    val app = application
    DebugHelper.debugSleep(app)

    // 成功时：写入 answer 并标记成功状态
    val response = s
    if (response != null) {
      lastWaiting.status = 9
      lastWaiting.updateContent(
        m_2.L0(
          m_2.M0(response).toString()).
        toString()
      )
      rateUsRepo.setRateState(-1)
      userDataRepo.incrementChatCarst()
      // updateRemainingCount sets LiveData.value, so it must run on Main.
      viewModelScope.launch(Dispatchers.Main) {
        updateRemainingCount()
      }
    } else {
      // 失败时：根据网络状态选提示文案并填入
      e_2.l("NetWorkUtils.isAvailable = ${NetWorkUtils.isAvailable(app)}")
      if (!NetWorkUtils.isAvailable(app)) {
        lastWaiting.content = app.getString(NPFog.d(2096939302), "\uD83E\uDD72")
          .replace("<u>", "")
          .replace("</u>", "")
        lastWaiting.status = 6
      } else {
        lastWaiting.content = app.getString(NPFog.d(2096939509))
          .replace("<u>", "")
          .replace("</u>", "")
        lastWaiting.status = 8
      }
    }

    // 找到最后一条 type % 10 == 1 的元素
    val lastRoleEntity = findLastRoleMessage()

    // Links the reply to the last message whose type % 10 is 1, or to 0 when there is none.
    lastWaiting.questionId = lastRoleEntity?.id ?: 0L
    lastWaiting.time = System.currentTimeMillis()

    val messagesToSend = chatList.value ?: return
    // With exactly three messages every one is inserted; otherwise only the filled placeholder is
    // inserted, because sendMessage does not insert the placeholder itself.
    if (messagesToSend.size == 3) {
      val message = messagesToSend.size
      for (i in 0 until message) {
        enqueueMessage(messagesToSend[i])
      }
    } else {
      enqueueMessage(lastWaiting)
    }

    val onFinished: (Boolean) -> Unit = { _ ->
      saveMessage(lastWaiting)
    }
    onSendFinished = onFinished
    // When no ad applies, the message is saved at once and the ad steps are skipped.
    if (!isLastExchangeValid()) {
      onFinished(false)
      return
    }
    // If the ad is not ready, loadAd runs; the listener then saves the message when loading
    // reports a result.
    NativeAdManager.getInstance(app)
      .setListener { loaded ->
        onFinished(loaded)
      }
    NativeAdManager.getInstance(app).let { ad ->
      if (ad.isEnabled()) {
        // A ready ad saves the message and shows the ad right away; a disabled ad only saves.
        if (ad.isAdReady(app)) {
          onFinished(true)
          showNativeAd()
        } else {
          viewModelScope.launch(Dispatchers.Main) {
            ad.loadAd(app)
          }
        }
      } else {
        onFinished(false)
      }
    }
  }

  /**
   * If chatList holds null, nothing is added and chatListSize becomes null.
   */
  fun addMessage(message: ChatMessage) {
    chatList.value?.add(message)
    chatListSize.value = chatList.value?.size
  }

  /**
   * Each call captures the current tail job and waits on it, so inserts run one after another even
   * on the IO pool. The id returned by insert is written back to the message.
   */
  fun enqueueMessage(message: ChatMessage) {
    // 依次入库，等待上一条完成
    val previousJob = responseJob
    responseJob = viewModelScope.launch(Dispatchers.IO) {
      previousJob?.join()
      message.id = appDatabase.messageDao().insert(message)
    }
  }

  /**
   * Logs analytics, appends the user message, a waiting placeholder and possibly an ad row,
   * inserts the messages not yet stored, then posts the encrypted request. The reply returns
   * through handleResponse.
   */
  fun sendMessage(id: Int, content: String, type: Int?) {
    val app = application
    userDataRepo.let { sp ->
      var isNewUser = false
      // The stored flag makes the new-user event fire at most once per install.
      if (!sp.prefs.getBoolean("pb_newuser_send_chat", false)) {
        e_2.m("ad_log", "isNewUser = ${AdState.isNewUser}")
        isNewUser = AdState.isNewUser
      }
      if (isNewUser) {
        NewUserEvents.log("all_chatpage_send")
        sp.prefs.putBoolean("pb_newuser_send_chat", true)
      }
      AnalyticsUtils.logEvent(app, "all_chatpage_send")
      sendCount++
      lastSendTime = System.currentTimeMillis()
      // The role-specific events below are logged only when d0_2.x(id) returns non-null.
      d0_2.x(id)?.let { roleType ->
        e_2.k("VXYCbgxfPGkXZSdyF2IEdHM=", "f6RlR3j0")
        DebugHelper.debugSleep(app)
        //上报AI_Character事件
        when (roleType) {
          RoleType.GIRLFRIEND -> {
            // Each role follows the same pattern: the "_send1" event fires only while the stored
            // per-role counter is 0, and setting the counter to 1 stops it from firing again.
            if ((sp.girlfriendSendCount ?: 0) == 0) {
              e0_2.K("AI_Character", "girlfriend_send1")
              sp.girlfriendSendCount = (sp.girlfriendSendCount ?: 0) + 1
            }
            // Milestone example: a fifth send made 4 minutes after sessionStartTime logs
            // "girlfriend_send5", while the same send made 12 minutes after it logs nothing.
            if (lastSendTime - sessionStartTime < 10 * 60 * 1000 && listOf(
                3,
                5,
                10,
                15
              ).contains(sendCount)
            ) {
              e0_2.K("AI_Character", "girlfriend_send$sendCount")
            }
          }

          RoleType.BOYFRIEND -> {
            if ((sp.boyfriendSendCount ?: 0) == 0) {
              e0_2.K("AI_Character", "boyfriend_send1")
              sp.boyfriendSendCount = (sp.boyfriendSendCount ?: 0) + 1
            }
            if (lastSendTime - sessionStartTime < 10 * 60 * 1000 && listOf(
                3,
                5,
                10,
                15
              ).contains(sendCount)
            ) {
              e0_2.K("AI_Character", "boyfriend_send$sendCount")
            }
          }

          RoleType.CHEF -> {
            if ((sp.chefSendCount ?: 0) == 0) {
              e0_2.K("AI_Character", "chef_send1")
              sp.chefSendCount = (sp.chefSendCount ?: 0) + 1
            }
            if (lastSendTime - sessionStartTime < 10 * 60 * 1000 && listOf(3, 5, 10, 15)
                .contains(sendCount)
            ) {
              e0_2.K("AI_Character", "chef_send$sendCount")
            }
          }

          RoleType.TRAINER -> {
            if ((sp.trainerSendCount ?: 0) == 0) {
              e0_2.K("AI_Character", "trainer_send1")
              sp.trainerSendCount = (sp.trainerSendCount ?: 0) + 1
            }
            if (lastSendTime - sessionStartTime < 10 * 60 * 1000 && listOf(3, 5, 10, 15)
                .contains(sendCount)
            ) {
              e0_2.K("AI_Character", "trainer_send$sendCount")
            }
          }

          RoleType.TRANSLATOR -> {
            if ((sp.translatorSendCount ?: 0) == 0) {
              e0_2.K("AI_Character", "translator_send1")
              sp.translatorSendCount = (sp.translatorSendCount ?: 0) + 1
            }
            if (lastSendTime - sessionStartTime < 10 * 60 * 1000 && listOf(3, 5, 10, 15)
                .contains(sendCount)
            ) {
              e0_2.K("AI_Character", "translator_send$sendCount")
            }
          }

          RoleType.COUNSELOR -> {
            if ((sp.counselorSendCount ?: 0) == 0) {
              e0_2.K("AI_Character", "counselor_send1")
              sp.counselorSendCount = (sp.counselorSendCount ?: 0) + 1
            }
            if (lastSendTime - sessionStartTime < 10 * 60 * 1000 && listOf(3, 5, 10, 15)
                .contains(sendCount)
            ) {
              e0_2.K("AI_Character", "counselor_send$sendCount")
            }
          }

          RoleType.MASTER -> {
            if ((sp.masterSendCount ?: 0) == 0) {
              e0_2.K("AI_Character", "master_send1")
              sp.masterSendCount = (sp.masterSendCount ?: 0) + 1
            }
            if (lastSendTime - sessionStartTime < 10 * 60 * 1000 && listOf(3, 5, 10, 15)
                .contains(sendCount)
            ) {
              e0_2.K("AI_Character", "master_send$sendCount")
            }
          }

          RoleType.DOCTOR -> {
            if ((sp.doctorSendCount ?: 0) == 0) {
              e0_2.K("AI_Character", "doctor_send1")
              sp.doctorSendCount = (sp.doctorSendCount ?: 0) + 1
            }
            if (lastSendTime - sessionStartTime < 10 * 60 * 1000 && listOf(3, 5, 10, 15)
                .contains(sendCount)
            ) {
              e0_2.K("AI_Character", "doctor_send$sendCount")
            }
          }
        }

      }

      val chatSendMsg = ChatMessage(1, content, System.currentTimeMillis(), 0,
        conversationId
      )
      addMessage(chatSendMsg)
      // Every message with id 0, including the one just added, is queued for insert in list order.
      chatList.value?.let { msgQueue ->
        if (msgQueue.size > 0) {
          for (i in 0 until msgQueue.size) {
            if (msgQueue[i].id == 0L) {//尚未入库的消息
              enqueueMessage(msgQueue[i])
            }
          }
        }

        // The placeholder is added after the insert loop, so it stays unsaved until handleResponse
        // fills it.
        addMessage(ChatMessage.createWaitingMessage(conversationId, System.currentTimeMillis()))

        // Example: 2 existing messages plus the user message and the placeholder make 4 messages,
        // so the index is 3.
        lastUserMessageIndex = (chatList.value?.size ?: 0) - 1
        displayMode.value = 5
        // With show type 2 the ad is shown inside the placeholder's row instead of in a separate
        // row.
        if (getInterShowType(application) == 2 && isLastExchangeValid()) {
          nativeAdIndex = lastUserMessageIndex
        }

        // With show type 0 or 1, non-premium users get a separate ad row after the placeholder,
        // and nativeAdIndex points at that row.
        if (!isPremium() && isLastExchangeValid()
          && (getInterShowType(application) == 0 || getInterShowType(application) == 1)
        ) {
          addMessage(ChatMessage.createNativeAdMessage(conversationId, System.currentTimeMillis()))
          nativeAdIndex = (chatList.value?.size ?: 0) - 1
        }
      }

      chatSendSize += content.length //统计字数

      LogHelper.logValue("#chatsize chatSendSize=", chatSendSize)
      LogHelper.logValue("#chatsize chatResponse=", chatResponseSize)
      LogHelper.logValue("#chatsize chatTotalSize=", chatSendSize + chatResponseSize)

      // Only free-typed messages (type null) send their text as "question"; preset questions send
      // a computed id instead.
      val time = if (type == null) chatSendMsg.content else null
      // 预设问题的 id 由角色 id 和问题序号推算
      val chatId = if (type != null) (id - 1) * 5 + (type + 57) else null
      val uuid = userDataRepo.getOrCreateUuid()
      val conversationSign = buildChatSign(conversationId)
      val language = language
      DebugHelper.debugSleep(app)
      val params = HashMap<String, String>()
      params["pkg"] = app.packageName
      params["modetype"] = "1"
      params["version"] = "1"
      val json = JSONObject()
      json.put("uuid", uuid)
      json.put("lang", "en")
      json.put("conversation_sign", conversationSign)
      json.put("timestamp", System.currentTimeMillis())
      if (time != null) {
        json.put("question", time)
      }
      if (chatId != null) {
        json.put("id", chatId)
      }
      // JSONObject.put replaces the existing key, so the "en" set above is overwritten by the
      // language field.
      json.put("lang", language)
      json.put("role_id", id)
      // Only the encrypted JSON travels in "data"; the other params are sent as they are.
      params["data"] = EncryptUtils.encryptData(app, json.toString())
      val handler = ChatResponseHandler(app, uuid) { response ->
        handleResponse(response)
      }
      ChatHttpClient.post(app, "https://chat-api.example/api/v2/chat/question", params, handler)
    }
  }

  /**
   * Drops the last list element when the list has more than one, logs the first-send event for new
   * users, then clears the first-send flag so that event is not logged again.
   */
  fun onSendStarted() {
    isFirstSend = false
    val oldList = chatList.value ?: ArrayList()
    if (oldList.size > 1) {
      oldList.removeLast()
      chatList.value = oldList
    }

    if (userDataRepo.isFirstSendRoleActivity() == true) {
      e_2.m("ad_log", "isNewUser = ${AdState.isNewUser}")
      val isNewUser = AdState.isNewUser
      if (isNewUser) {
        e_2.m("ad_log", "isNewUser = $isNewUser")
        if (AdState.isNewUser) {
          e0_2.K("First_process", "robots_chatpage_send")
        }
      }
    }

    if (userDataRepo.isFirstSendRoleActivity() == true) {
      userDataRepo.setFirstSendRoleActivity(false)
    }
  }

  /**
   * Example: uuid "abc" and conversation 42 give "abc_42".
   */
  fun buildChatSign(l: Long): String {
    return "${userDataRepo.getOrCreateUuid()}_$l"
  }

  /**
   * Scans from the end, so the newest match wins; types 1, 11 and 21 match. Kotlin's % keeps the
   * sign, so -1 % 10 is -1 and does not match.
   */
  fun findLastRoleMessage(): ChatMessage? {
    val list = chatList.value ?: return null
    for (i in list.indices.reversed()) {
      val mod = list[i].type % 10
      if (mod == 1) {
        return list[i]
      }
    }
    return null // 没找到
  }

  companion object {
    /**
     * Works like the success and failure branches of handleResponse but on a given entity, and
     * picks the error status by exception type: UnknownHostException gives 6, and any other error
     * or a null err gives 8. It always saves the entity and sets displayMode back to 4 on Main.
     */
    fun onSendResult(
      model: RoleViewModel,
      s: String?,
      err: Exception?,
      entity: ChatMessage
    ) {
      val app = model.application
      if (s != null) {
        entity.status = 9
        entity.updateContent(
          m_2.L0(m_2.M0(s).toString()).toString()
        )
        model.userDataRepo.incrementChatCarst()
        model.viewModelScope.launch(Dispatchers.Main) {
          model.updateRemainingCount()
        }
      } else {
        val isNetworkUnavailable = err is UnknownHostException
        if (isNetworkUnavailable) {
          val errorText =
            app.getString(NPFog.d(2096939302), "\uD83E\uDD72")
              .replace("<u>", "").replace(
                "</u>",
                ""
              )
          entity.content = errorText
          entity.status = 6
        } else {
          val errorText = app.getString(NPFog.d(2096939509))
            .replace("<u>", "").replace(
              "</u>",
              ""
            )
          entity.content = errorText
          entity.status = 8
        }
      }
      model.saveMessage(entity)
      model.viewModelScope.launch(Dispatchers.Main) {
        model.displayMode.value = 4
      }

    }

    /**
     * Keeps a comma-separated id list without duplicates. An empty list becomes the id alone; an
     * id already present leaves the list as it is; otherwise the id is appended. Example: "3,7"
     * plus "5" gives "3,7,5", while "3,7" plus "7" stays "3,7".
     */
    fun appendRoleId(model: RoleViewModel, entityId: String) {
      val sp = model.userDataRepo
      val current = sp.getRoleIds()

      if (current == "") {
        sp.setRoleIds(entityId)
        return
      }

      val parts = current.split(",")
      // 用 for 遍历每个元素
      for (part in parts) {
        // Parts are compared whole, so "7" does not match "17".
        if (part == entityId) {
          return
        }
      }
      sp.setRoleIds("$current,$entityId")
    }
  }
}
