/*
 * Drives a chat screen by keeping its messages in an in-memory list inside LiveData, appending
 * user messages and a waiting bot placeholder, and then filling that placeholder when a reply
 * callback arrives. A question goes to the chatClient delegate when one is set and enabled, and
 * otherwise to ChatRequestSender. Database inserts are chained through sendJob so they run in the
 * order they were requested. After each successful reply the free quota is decremented unless a
 * subscription is active; whether chatClient is an ImageGeneratorDelegateImpl decides if the
 * message counter or the image-generator counter is used. After each reply the model also decides
 * whether an ad slot or a quota notice follows the exchange, and scrolls the list to it.
 */
package open.chat.gpt.aichat.bot.free.app.page.chat

import util.Logger
import android.app.Activity
import android.app.Application
import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.message.cache.MessageEntity
import app.message.cache.setFileUris
import app.iap.BaseIapViewModel
import bc.MessageFactory
import app.iap.repo.IapRepo
import app.utils.NetWorkUtils
import fg.ChatRequestSender
import callback.ImageResultCallback
import app.chat.ui.MutableEventLiveData
import entity.ImageCard
import java.net.UnknownHostException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import app.chat.handlers.NativeAdLoadCallback
import app.chat.handlers.AdResultListener
import app.chat.attachment.ChatDelegate
import app.chat.attachment.ChatGuide
import app.chat.attachment.FileInfo
import chat.delegate.ImageGeneratorDelegateImpl
import open.chat.gpt.aichat.bot.free.app.R
import open.chat.gpt.aichat.bot.free.app.data.db.AppDatabase
import open.chat.gpt.aichat.bot.free.app.debug.PrefsCache
import ads.bridge.AdsPlugin
import app.chat.document.HistoryFileInfoUseCase
import app.image.Analytics
import app.ads2.AdSwitch
import app.ads2.ChatNativeBannerAd
import app.chat.ChatImageState
import app.chat.ServerDataSync
import app.chat.UsageState
import app.chat.UsageState2

class ChatViewModel(
	application: Application,
	val presetQuestionRepo: ChatImageState,
	userDataRepo: UsageState2,
	val rateUsRepo: UsageState,
	iapRepo: IapRepo,
	val appDatabase: AppDatabase,
	val sessionScope: HistoryFileInfoUseCase
) : BaseIapViewModel(application, iapRepo, userDataRepo) {

	/**
	 * One-shot UI instructions posted to scrollEvents; ScrollToPosition carries an index into
	 * chatList.
	 */
	sealed interface UiState {
		object Empty : UiState
		class ScrollToPosition(val index: Int) : UiState
	}

	/**
	 * The list is mutated in place, so adding to it does not notify observers; chatListSize is
	 * reposted after each change to signal the UI.
	 */
	val chatList = MutableLiveData<ArrayList<MessageEntity>>(ArrayList())
	val chatListSize = MutableLiveData<Int?>(null)
	/**
	 * Starts at 4 and sendEntity sets it to 5.
	 */
	val quotaCount = MutableLiveData(4)
	val scrollEvents = MutableLiveData<UiState>()

	var isBusy = false
	var isSending = false
	var isSaving = false
	var isWaiting = false
	/**
	 * Holds the ad callback for the latest reply, so the delayed branch in onResponseReceived
	 * invokes whichever callback is current when it runs.
	 */
	var onAdResult: ((Boolean) -> Unit)? = null
	var isRequesting = false
	var adFinished = false
	// how the page was opened (1: a stored chat from history, 3: with a preset question) and the page's dialog/retry state
	var openType = 0
	var resendPosition = -1
	var hasDialogShowing = false
	var hasShownRate = false
	var isFromSuggestion = false

	fun isOpenFromHistory() = openType == 1
	var suggestionProvider: ChatGuide? = null
	var chatClient: ChatDelegate? = null
	/**
	 * Counts successful replies through responseListener and is passed to
	 * chatClient.onPageChanged.
	 */
	var responseCount = 0

	var pendingEntity: MessageEntity? = null

	/**
	 * Tail of the chain of database inserts; persistEntity joins it before inserting, so writes
	 * happen in call order.
	 */
	var sendJob: Job? = null

	/**
	 * Used as the message sessionId, inside the chat key, and as the greeting's timestamp.
	 */
	var sessionId = 0L

	/**
	 * 记录发送和接收的文字长度
	 */
	var sendSize = 0
	var responseSize = 0

	/**
	 * lastIndex is the bot placeholder's index after sendEntity; adIndex is the slot showNativeAd
	 * scrolls to, and -1 means there is no slot.
	 */
	var lastIndex = -1
	var adIndex = -1

	/** Whether the ad slot is the last item of the list. */
	fun isLastMessage(): Boolean = adIndex == (chatList.value?.size ?: 0) - 1

	/**
	 * Only 1 counts as text mode; with the default of 2, onResponseReceived persists the whole
	 * list when it holds exactly three items.
	 */
	var chatMode = 2

	/**
	 * Callback for text sends; it resolves the first waiting placeholder in the list, not a
	 * specific entity.
	 */
	val responseListener: ImageResultCallback = object : ImageResultCallback {
		override fun onError(msg: String, error: Exception?) {
			onResponseReceived(null)
		}

		override fun onSuccess(code: Int, answer: String) {
			onResponseReceived(answer)
			responseSize += answer.length
			Logger.logValue("#chatsize chatSendSize=", sendSize)
			Logger.logValue("#chatsize chatResponse=", responseSize)
			Logger.logValue("#chatsize chatTotalSize=", sendSize + responseSize)
			responseCount++
			chatClient?.onPageChanged(responseCount)
		}
	}

	/**
	 * Binds a reply to one entity; handleResponse writes the answer or error text straight into
	 * that entity.
	 */
	inner class ResponseCallback(val entity: MessageEntity) : ImageResultCallback {
		override fun onError(msg: String, error: Exception?) {
			handleResponse(null, error, entity)
		}

		override fun onSuccess(code: Int, answer: String) {
			handleResponse(answer, null, entity)
			responseSize += answer.length
			Logger.logValue("#chatsize chatSendSize=", sendSize)
			Logger.logValue("#chatsize chatResponse=", responseSize)
			Logger.logValue("#chatsize chatTotalSize=", sendSize + responseSize)
		}
	}

	/**
	 * The lazy initializer reads chatClient only on first access, so chatClient must be set before
	 * this is read; later changes to chatClient do not switch the counter it started from.
	 */
	// Free messages a rewarded ad has just granted; the chat page shows them in RewardCountDialog
	val rewardResult = MutableLiveData<Int>()

	val countLiveData: MutableLiveData<Int> by lazy {
		if (chatClient is ImageGeneratorDelegateImpl) {
			MutableLiveData(userDataRepo.getImageGeneratorCount())
		} else {
			MutableLiveData(userDataRepo.getFreeMessageCount())
		}
	}

	init {
		userDataRepo.getNoFreeDialogShowCount()
	}

	val chatSizeState = MutableEventLiveData<Int>()
	val chatSizeEvent: MutableEventLiveData<Int> = chatSizeState

	/**
	 * Scans from the end for a type ending in digit 1, which is how sendPresetQuestion encodes its
	 * entities: group 2, index 3 gives 20031, and 20031 % 10 == 1.
	 */
	fun findLastSystemEntity(): MessageEntity? {
		val snapshot = chatList.value ?: return null
		for (i in snapshot.size - 1 downTo 0) {
			if (snapshot[i].type % 10 == 1) {
				return snapshot[i]
			}
		}
		return null
	}

	/**
	 * Builds a type 3 greeting without adding it to the list; the provider's greeting is preferred
	 * over the string resource.
	 */
	fun createSuggestionEntity(activity: Activity): MessageEntity {
		val greeting = suggestionProvider?.getGreeting(activity)
			?: application.getString(R.string.chatgpt_sug_hi)

		return MessageEntity(
			type = 3,
			text = greeting,
			timestamp = sessionId,
			chatBeginTimestamp = sessionId
		)
	}

	/**
	 * Adds the user message, persists every entity whose messageId is still 0 (not yet inserted),
	 * then appends a state 7 placeholder that onResponseReceived later looks for. Example: [user,
	 * bot done, user, bot waiting] has two qualifying bot items, so with ads enabled adIndex
	 * becomes 3.
	 */
	fun sendEntity(entity: MessageEntity) {
		addEntityIfAbsent(entity)
		chatList.value?.let { list ->
			for (i in list.indices) {
				if (list[i].messageId == 0L) {
					persistEntity(list[i])
					continue
				}
			}
		}
		val waiting =
			chatClient?.createBotMessage(
				sessionId,
				System.currentTimeMillis()
			) ?: MessageEntity(
				type = 2,
				timestamp = System.currentTimeMillis(),
				state = 7,
				chatBeginTimestamp = sessionId
			)
		addEntityIfAbsent(waiting)
		lastIndex = (chatList.value?.size ?: 0) - 1
		quotaCount.value = 5
		if (isAdEnabled() && hasPendingExchange()) {
			adIndex = lastIndex
		}
		// Without a subscription and with ads off, a type 5 state 10 notice is appended and
		// becomes the scroll target instead.
		if (!hasActiveSubscription() && hasPendingExchange() && !isAdEnabled()) {
			addEntityIfAbsent(
				MessageEntity(
					type = 5,
					timestamp = System.currentTimeMillis(),
					state = 10,
					chatBeginTimestamp = sessionId
				)
			)
			adIndex = (chatList.value?.size ?: 0) - 1
		}
	}

	fun canSendMessage(): Boolean {
		return hasActiveSubscription() || getRemainingCount() > 0
	}

	fun isTextMode() = chatMode == 1

	/**
	 * The flag is written only for new users, so for other users the check repeats on every send.
	 */
	fun recordFirstSend() {
		if (!userDataRepo.prefs.getBoolean("pb_newuser_send_chat", false)) {
			Logger.logWithTag("ad_log", "isNewUser = ${AdSwitch.isNewUser}")
			if (AdSwitch.isNewUser) {
				Analytics.track("all_chatpage_send")
				userDataRepo.prefs.putBoolean("pb_newuser_send_chat", true)
			}
		}
	}


	/**
	 * Caches the stored flag in memory and reports the first-process event while it is true, then
	 * clears it in both memory and prefs so the event is not reported again.
	 */
	fun checkFirstSendFlag() {
		val userData = userDataRepo
		if (userData.isFirstSendChatActivity == null) {
			userData.isFirstSendChatActivity =
				userData.prefs.getBoolean("v22_isFirstSendChatActivity", true)
		}
		if (userData.isFirstSendChatActivity == true) {
			Logger.logWithTag("ad_log", "isNewUser = ${AdSwitch.isNewUser}")
			if (AdSwitch.isNewUser) {
				Logger.logWithTag("ad_log", "isNewUser = ${AdSwitch.isNewUser}")
				if (AdSwitch.isNewUser) {
					Analytics.trackEvent("First_process", "chats_chatpage_send")

				}
			}
		}
		if (userData.isFirstSendChatActivity == null) {
			userData.isFirstSendChatActivity =
				userData.prefs.getBoolean("v22_isFirstSendChatActivity", true)
		}
		if (userData.isFirstSendChatActivity == true) {
			userData.isFirstSendChatActivity = false
			userData.prefs.putBoolean("v22_isFirstSendChatActivity", false)
		}
	}

	/**
	 * 交给委托客户端处理时返回true
	 */
	fun mayDelegateRequest(
		question: String,
		files: List<FileInfo>,
		resultCallback: ImageResultCallback
	): Boolean {
		// Returns false when there is no client or it is disabled; otherwise it launches
		// fetchReply and returns true at once, before any reply arrives. Inside the coroutine
		// chatClient is read again.
		val client = chatClient ?: return false
		if (!client.isEnabled()) return false
		viewModelScope.launch {
			chatClient?.fetchReply(
				buildChatKey(sessionId),
				question,
				files,
				resultCallback
			)
		}
		return true
	}

	/**
	 * Does nothing for subscribers or when the count is already 0. The image path decrements in
	 * memory, saves the value to prefs and mirrors it to the server; a failed server write is only
	 * logged.
	 */
	fun consumeQuota() {
		if (hasActiveSubscription()) return
		val previousCount = getRemainingCount()
		if (previousCount == 0) return
		val newCount = if (chatClient is ImageGeneratorDelegateImpl) {
			userDataRepo.imageGeneratorCount = userDataRepo.getImageGeneratorCount() - 1
			userDataRepo.prefs.putInt(
				"v30_image_generator_times",
				userDataRepo.getImageGeneratorCount()
			)
			val dataSync = ServerDataSync.getInstance()
			val userKey = userDataRepo.getAndroidId()
			val times = userDataRepo.getImageGeneratorCount()
			try {
				dataSync
					.database
					.child(userKey)
					.child("image_generator_times")
					.setValue(times)
			} catch (e: Exception) {
				Analytics.logException("fb write", e)
			}
			userDataRepo.getImageGeneratorCount()
		} else {
			userDataRepo.decrementFreeMessageCount()
		}
		if (newCount <= 0) {
			if (chatClient is ImageGeneratorDelegateImpl) {
				Analytics.logEvent(application, "free_runout_image_generator")
			} else {
				Analytics.logEvent(application, "free_runout")
			}
		}
		// For images, the LiveData is not updated once the new count drops below 1: going from 1
		// to 0 leaves it at its previous value.
		if (chatClient is ImageGeneratorDelegateImpl && newCount < 1) return
		countLiveData.value = newCount
	}

	/**
	 * The waiting message gets timestamp + 1 so it sorts after the file message; neither message
	 * is persisted here.
	 */
	fun addFileMessages(fileUris: List<FileInfo>) {
		val timestamp = System.currentTimeMillis()
		val image = MessageFactory.createUserMessage("", timestamp, sessionId, fileUris)
		val text = MessageFactory.createWaitingMessage(sessionId, timestamp + 1)
		chatList.value?.add(image)
		chatList.value?.add(text)
		chatListSize.value = chatList.value?.size

	}

	/**
	 * Counts bot messages (type 2) that are not in the error states 6 or 8, and is true only when
	 * there are exactly two; it is always false for subscribers.
	 */
	fun hasPendingExchange(): Boolean {
		// 已付费用户，不允许再新增【广告】和【免费次数用完】两个消息
		if (hasActiveSubscription()) return false
		return chatList.value
			?.filter { item ->
				item.type != 5 &&
						item.type == 2 &&
						item.state != 6 && item.state != 8
			}
			?.let { filteredList ->
				filteredList.size == 2
			}
			?: false
	}

	/**
	 * 滚动到广告处
	 */
	fun showNativeAd() {
		// When gl_enable is "Y", the bot entity at adIndex is marked needFold and the list scrolls
		// to it only if an entity exists there; otherwise the list scrolls to adIndex
		// unconditionally.
		if (adIndex < 0) return
		val isAdjustAd = "Y" != AdsPlugin.userProperties["gl_enable"] as String?
		com.bytedance.sdk.component.adexpress.dynamic.CJ.a_2.k("isAdjustAd = ", isAdjustAd)
		if (!isAdjustAd) {
			chatList.value?.getOrNull(adIndex)?.let {
				if (it.type == 2)
					it.needFold = true
				viewModelScope.launch(Dispatchers.Main) {
					scrollEvents.value = UiState.ScrollToPosition(adIndex)
				}
			}
			return
		}

		viewModelScope.launch(Dispatchers.Main) {
			scrollEvents.value = UiState.ScrollToPosition(adIndex)
		}
	}

	/**
	 * On success it sets state 9, stores the trimmed answer, bumps the counter and consumes quota
	 * on the main thread. On failure it sets state 6 for UnknownHostException and state 8
	 * otherwise, with <u> tags removed from the text. It then saves the entity and reposts the
	 * list size.
	 */
	private fun handleResponse(
		answer: String?,
		error: Exception?,
		entity: MessageEntity
	) {
		val target = entity
		if (answer != null) {
			target.state = 9
			target.text = answer.trimStart().trimEnd()
			userDataRepo.incrementChatCarst()
			viewModelScope.launch(Dispatchers.Main) {
				consumeQuota()
			}
		} else {
			if (error is UnknownHostException) {
				target.text =
					application.getString(2131820674, "\uD83E\uDD72").replace(
						"<u>",
						""
					).replace("</u>", "")
				target.state = 6
			} else {
				target.text =
					application.getString(R.string.chatgpt_ai_chat_error_retry).replace(
						"<u>",
						""
					).replace("</u>", "")
				target.state = 8
			}
		}
		updateMessageEntityToDB(target)
		viewModelScope.launch(Dispatchers.Main) {
			chatListSize.value = chatList.value?.size
		}
	}

	/**
	 * Inserts on IO outside the sendJob chain and stores the returned row id on the entity.
	 */
	fun updateMessageEntityToDB(messageEntity: MessageEntity) {
		viewModelScope.launch(Dispatchers.IO) {
			val messageDao = appDatabase.messageDao()
			val messageId = messageDao.insert(messageEntity)
			messageEntity.messageId = messageId
		}
	}

	/**
	 * Fills the first state 7 entity of type 2 or 6 and returns if there is none. Unlike
	 * handleResponse, it picks the failure state by checking network availability instead of the
	 * exception type.
	 */
	fun onResponseReceived(answer: String?) {
		val lastWaitingResultEntity =
			chatList.value?.find { it.state == 7 && (it.type == 2 || it.type == 6) }
		if (lastWaitingResultEntity == null) {
			Logger.log("getLastWaitingResultEntity is null")
		}
		val entity = lastWaitingResultEntity
		if (entity == null) return
		val ctx: Context = application
		PrefsCache.getInstance(ctx)
		when {
			answer != null -> {
				entity.state = 9
				entity.text = answer.trimStart().trimEnd()
				rateUsRepo.setFreeChatTimes(-1)
				userDataRepo.incrementChatCarst()
				viewModelScope.launch(Dispatchers.Main) {
					consumeQuota()
				}
			}
			else -> {
				Logger.log("NetWorkUtils.isAvailable = ${NetWorkUtils.isAvailable(ctx)}")
				if (!NetWorkUtils.isAvailable(ctx)) {
					entity.text = application.getString(2131820674, "\uD83E\uDD72")
						.replace("<u>", "")
						.replace("</u>", "")
					entity.state = 6
				} else {
					entity.text = application.getString(R.string.chatgpt_ai_chat_error_retry)
						.replace("<u>", "")
						.replace("</u>", "")
					entity.state = 8
				}
			}
		}

		val adEntity = findLastSystemEntity()
		// Links the reply to the last preset-question entity; the link is 0 when there is none or
		// when that entity has not been inserted yet.
		entity.linkedMessageId = adEntity?.messageId ?: 0L
		entity.timestamp = System.currentTimeMillis()
		val list = chatList.value ?: return
		if (!isTextMode() && list.size == 3) {
			for (i in list.indices) persistEntity(list[i])
		} else {
			persistEntity(entity)
		}

		// With no pending exchange the callback gets false at once. Otherwise a listener is
		// registered; if the ad is enabled and ready, the callback gets true and the list scrolls
		// to the slot.
		val adCallback: (Boolean) -> Unit = NativeAdLoadCallback(this, entity)
		onAdResult = adCallback
		if (!hasPendingExchange()) {
			adCallback(false)
			return
		}

		ChatNativeBannerAd.getInstance(ctx)
			.addListener(AdResultListener(adCallback, this))
		val nativeAd = ChatNativeBannerAd.getInstance(ctx)
		if (nativeAd.isReady()) {
			if (nativeAd.canShow(ctx)) {
				adCallback(true)
				showNativeAd()
			} else {
				viewModelScope.launch(Dispatchers.Main) {
					onAdResult?.invoke(false)
				}
			}
		} else {
			adCallback(false)
		}
	}

	/**
	 * Uses identity (===), so an equal but distinct copy is still added; a null list adds nothing.
	 */
	fun addEntityIfAbsent(entity: MessageEntity) {
		val list = chatList.value
		val shouldAdd = list != null && (list.isEmpty() || list.none { it === entity })
		if (shouldAdd) {
			chatList.value?.add(entity)
			chatListSize.value = chatList.value?.size
		}
	}

	/**
	 * Each insert waits for the previous job, forming a queue; AddOrUpdateMessageCoroutine links the
	 * entity to the one before, tags it with the mode's chat type and assigns messageId after the insert.
	 */
	fun persistEntity(item: MessageEntity) {
		val previousJob = sendJob
		sendJob = viewModelScope.launch(Dispatchers.IO) {
			AddOrUpdateMessageCoroutine(previousJob, this@ChatViewModel, item).invokeSuspend()
		}
	}

	fun sendText(text: String, files: List<FileInfo>) {
		recordFirstSend()
		Analytics.logEvent(application, "all_chatpage_send")
		var item = MessageFactory.createUserMessage(
			text,
			System.currentTimeMillis(),
			sessionId,
			files
		)
		// When files are attached and the last item equals the latest preset-question entity, that
		// entity is reused with the new text and file URIs instead of a new message being sent.
		if (files.isNotEmpty()) {
			val lastEntity = chatList.value?.lastOrNull()
			if (lastEntity != null && lastEntity == findLastSystemEntity()) {
				lastEntity.text = text
				lastEntity.setFileUris(ArrayList(files.map { it.fileUri }))
				item = lastEntity
			}
		}

		sendEntity(item)
		sendSize += text.length
		Logger.logValue("#chatsize chatSendSize=", sendSize)
		Logger.logValue("#chatsize chatResponse=", responseSize)
		Logger.log("#chatsize chatTotalSize=${sendSize + responseSize}")

		checkFirstSendFlag()

		// 如果委托客户端能回复，则使用该客户端；不能回复则用原方式
		if (mayDelegateRequest(text, files, responseListener)) return

		// 请求chatapi
		ChatRequestSender.send(
			application,
			userDataRepo.getOrCreateUuid(),
			buildChatKey(sessionId),
			item.text,
			null,
			null,
			responseListener
		)
	}

	/**
	 * Encodes the card in the type: group 3, index 2 gives 3*10000 + 2*10 + 1 = 30021. The reply
	 * fills the waiting bubble that sendEntity appends, through responseListener.
	 */
	fun sendPresetQuestion(card: ImageCard) {
		val timestamp = System.currentTimeMillis()
		val reminder = MessageEntity(
			type = card.categoryId * 10000 + card.questionId * 10 + 1,
			text = card.questionText,
			timestamp = timestamp,
			chatBeginTimestamp = sessionId
		)
		Analytics.logEvent(application, "all_chatpage_send")
		recordFirstSend()
		sendEntity(reminder)
		viewModelScope.launch(Dispatchers.IO) {
			ChatRequestSender.send(
				application,
				userDataRepo.getOrCreateUuid(),
				buildChatKey(sessionId),
				reminder.text,
				null,
				null,
				responseListener
			)
		}
		checkFirstSendFlag()
	}

	//---------------------------------------------------------------------------------------------
	// 内部逻辑

	fun buildChatKey(sessionId: Long) = "${userDataRepo.getOrCreateUuid()}_${sessionId}"


	/**
	 * Picks the image-generator counter or the free-message counter, following the same chatClient
	 * check as consumeQuota.
	 */
	fun getRemainingCount() = if (chatClient is ImageGeneratorDelegateImpl)
		userDataRepo.getImageGeneratorCount()
	else userDataRepo.getFreeMessageCount()


	/**
	 * Returns true only when the remote value equals "Y"; a missing key gives false.
	 */
	fun isAdEnabled(): Boolean {
		val isAdjustAd = "Y" != AdsPlugin.userProperties["gl_enable"] as String?
		com.bytedance.sdk.component.adexpress.dynamic.CJ.a_2.k("isAdjustAd = ", isAdjustAd)
		return !isAdjustAd
	}

	companion object {

		/**
		 * Appends cardId to the stored comma-separated list unless it is already there: "a,b" plus
		 * "c" gives "a,b,c", while "a,b" plus "b" is left unchanged. When the stored value is
		 * empty, cardId is saved on its own.
		 */
		fun recordAskedQuestion(model: ChatViewModel, cardId: String) {
			val userData = model.userDataRepo
			val existingIds = userData.getRewardHistoryIds()
			if (!existingIds.contains(cardId.toLong())) {
				existingIds.add(cardId.toLong())
				userData.saveRewardHistoryIds(existingIds)
			}
		}

	}
}
