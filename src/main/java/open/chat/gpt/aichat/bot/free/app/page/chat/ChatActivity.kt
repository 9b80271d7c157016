/*
 * Runs one chat screen on top of a shared ChatViewModel, whose instance outlives configuration
 * changes. initData reads the launch extras, opens or creates a session and builds the
 * ChatAdapter; initView hooks up the views and observers, and needs that adapter to exist already.
 * Typed text goes from sendMessage through the ChatDelegate's validation and the quotaCount gate
 * to chatStrategy.sendPrompt. The view model then reports progress through chatList, chatListSize,
 * quotaCount and countLiveData, and the observers turn that into list updates, scrolling, quota
 * banners and interstitial-ad checks. Adapter callbacks move message states and write them back
 * through the view model, and the hasDialogShowing flag keeps interval ads away while a dialog is
 * open.
 */
package open.chat.gpt.aichat.bot.free.app.page.chat

import util.KeyboardUtils
import adcallback.AdListenerAdapter
import app.ads2.AdSwitch
import app.ads2.ChatFullAd
import app.ads2.ChatNativeBannerAd
import app.ads2.HomeBannerAd
import app.ads2.UnlockRewardAd
import app.chat.EventLiveData
import app.chat.EventObserver
import app.chat.PremiumStatus
import app.chat.UsageState
import app.chat.handlers.AskPresetCoroutine
import app.iap.PurchaseSuccessEvent
import android.graphics.Color
import dialog.OptionsDialog
import dialog.RewardCountDialog
import entity.ImageCard
import rate.RateDialogHelper
import android.graphics.Bitmap
import android.graphics.Canvas
import locale.LocaleUtil
import util.DebugConfig
import app.imageselect.ImageSelectionUseCase
import app.chat.document.DocumentFileSelectionUseCase
import fg.ChatRequestSender
import app.chat.handlers.ChatScrollIdleListener
import app.chat.list.ChatAdapter
import android.app.AlertDialog
import android.content.Intent
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.text.Editable
import android.text.InputFilter
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.UnderlineSpan
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import base.BaseActivity
import app.chat.handlers.ChatScrollListener
import app.chat.handlers.CopyTextAndRateAction
import app.chat.handlers.DismissDialogAction
import app.chat.handlers.RoleIntervalAdListener
import app.chat.handlers.ChatInputListener
import app.chat.handlers.CountGradientSpan
import app.chat.handlers.MessageLookupTask
import app.chat.handlers.ShowFeedbackAction
import app.chat.handlers.ReverseCountGradientSpan
import app.chat.handlers.ShareTextAction
import app.chat.handlers.VipLinkSpan
import app.chat.handlers.UnlockVideoListener
import app.chat.RemoteConfig
import chat.delegate.ImageGeneratorDelegateImpl
import app.keyboard.KeyboardWatcher
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.message.cache.MessageEntity
import app.message.cache.isFileType
import open.chat.gpt.aichat.bot.free.app.R
import open.chat.gpt.aichat.bot.free.app.page.chat.suggestion.SuggestionActivity
import open.chat.gpt.aichat.bot.free.app.page.chat.view.FadeInTextView
import open.chat.gpt.aichat.bot.free.app.page.history.HistoryActivity
import open.chat.gpt.aichat.bot.free.app.page.iap.IapActivity
import open.chat.gpt.aichat.bot.free.app.page.main.MainActivity
import app.image.Analytics
import app.chat.attachment.DelegateData
import app.chat.attachment.ChatGuide
import app.chat.attachment.ChatDelegate
import prefs.PrefsStore
import ui.StatusBarUtil
import util.ThreadUtil
import app.image.ValueCallback
import util.Logger
import util.setOnClick
import app.handlers.DeferredAction

/**
 * Also acts as the listener for the adapter's rows and for FadeInTextView progress, so the row
 * callbacks below (progress, retry, answer start, error, long press, link, suggestion) run on this
 * activity and change message state and quotaCount directly.
 */
class ChatActivity : BaseActivity(), ChatAdapter.Listener, FadeInTextView.ProgressListener {

    companion object {
        /**
         * Held weakly so that a newer chat page can finish the older one without keeping the older
         * one in memory after it is destroyed.
         */
        var currentInstance: WeakReference<ChatActivity>? = null

        // Scrolls so that the item at [position] ends up fully visible above the bottom padding
        @JvmStatic
        fun scrollChatListTo(layoutManager: LinearLayoutManager, recyclerView: RecyclerView, position: Int) {
            // The first bound is the first partly visible item and the second is the last
            // completely visible one. With first = 2, lastComplete = 5 and position = 6, the code
            // scrolls. With position = 2 both checks fail and nothing happens.
            val firstVisiblePosition = layoutManager.findFirstVisibleItemPosition()
            val lastVisiblePosition = layoutManager.findLastCompletelyVisibleItemPosition()
            if (firstVisiblePosition < position || lastVisiblePosition < position) {
                // The view exists only if the item is laid out at the moment; an item that is not
                // yet bound leaves only a log line.
                layoutManager.findViewByPosition(position)?.let { lastItemView ->
                    val realShowSpaceHeight =
                        recyclerView.measuredHeight - recyclerView.paddingBottom - recyclerView.paddingTop
                    // The item, counting its top margin, is at least as tall as the usable space.
                    // The offset is negative so that its lower part is what shows. Space 900, item
                    // 1200 and margin 10 give an offset of -310.
                    if (realShowSpaceHeight <= lastItemView.measuredHeight + ((lastItemView.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0)) {
                        val offset =
                            realShowSpaceHeight - lastItemView.measuredHeight - ((lastItemView.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0)
                        layoutManager.scrollToPositionWithOffset(position, offset)
                        Logger.log("#ChatActivity, scrollChatList realShowSpaceHeight <= (lastItemView.measuredHeight + lastItemView.marginTop), offset: $offset")
                    } else if (lastItemView.bottom > recyclerView.bottom - recyclerView.paddingBottom) {
                        val lastPadding = lastItemView.bottom - (recyclerView.bottom - recyclerView.paddingBottom)
                        layoutManager.scrollToPositionWithOffset(position, -lastPadding)
                        Logger.log("#ChatActivity, scrollChatList lastItemView bottom > recyclerView.bottom, offset: $lastPadding")
                    } else {
                        // The item already fits inside the visible space, so an animated scroll is
                        // enough.
                        recyclerView.smoothScrollToPosition(position)
                    }
                } ?: run {
                    Logger.log("#ChatActivity, scrollChatList lastItemView is null, position: $position")
                }
            }
        }

        /**
         * Starts a chat for a given delegate setup, with the arguments stored under the "kdd" key
         * that initData reads back.
         */
        fun start(activity: FragmentActivity, args: DelegateData) {
            val intent = Intent(activity, ChatActivity::class.java)
            intent.putExtra("kdd", args)
            activity.startActivity(intent)
            activity.overridePendingTransition(
                R.anim.anim_chat_activity_in,
                R.anim.anim_home_activity
            )
        }

        /**
         * Starts the page with a history flag that initData reads into isHistoryShow; the flag
         * changes the analytics event and makes the list keep scrolling to the bottom.
         */
        fun start(isHistoryShow: Boolean, activity: FragmentActivity) {
            val intent = Intent(activity, ChatActivity::class.java)
            intent.putExtra("eb_ifhsc", isHistoryShow)
            activity.startActivity(intent)
            activity.overridePendingTransition(
                R.anim.anim_chat_activity_in,
                R.anim.anim_home_activity
            )
        }
    }

    /**
     * onDestroy destroys the chat native banner only when this is true.
     */
    var adListenerRegistered = false
    /**
     * Strategy for the current chat mode and its suggestion source. initData swaps both with the
     * view model, so a recreated activity gets back the ones the view model kept.
     */
    var chatStrategy: ChatDelegate? = null
    var chatSource: ChatGuide? = null
    /**
     * Pixel distance from the top at which the custom toasts appear; initData sets it from dp_56
     * when opened from history and from dp_64 otherwise.
     */
    var toastOffset = 0f
    /**
     * sendMessage resets both of these each time it actually sends.
     */
    var isSending = false
    var sendStartTime = 0L
    val autoScrollInterval = 1000L
    /**
     * Set to true when showWatchAdsDialog opens the options dialog.
     */
    var rewardDialogOpen = false
    var isUserScrolling = false
    var lastScrollTime = 0L
    var isShowingInterAd = false
    var hasPendingNativeAd = false

    /**
     * These view references stay null until initView looks them up, so every use goes through a
     * safe call.
     */
    var reminderText: AppCompatTextView? = null
    var inputEditText: AppCompatEditText? = null
    var hintInputCountText: AppCompatTextView? = null
    var inputCountText: AppCompatTextView? = null
    var sendButton: AppCompatImageView? = null
    var chatList: RecyclerView? = null
    var dialogBgView: View? = null
    var dialogBlurView: AppCompatImageView? = null
    var watchAdsLayout: ConstraintLayout? = null
    var goVipLayout: ConstraintLayout? = null
    var increaseTimesLayout: ConstraintLayout? = null
    var noFreeMessageText: AppCompatTextView? = null

    var chatAdapter: ChatAdapter? = null
    // Set by the activity graph (ActivityComponent.injectChatActivity) for the image and document modes
    lateinit var imageSelectionUseCase: ImageSelectionUseCase
    lateinit var fileSelectionUseCase: DocumentFileSelectionUseCase
    /**
     * viewModels() returns the same instance after a configuration change. That is why initData
     * only fills sessionId, chatClient and the suggestion provider while they are still unset.
     */
    val viewModel by viewModels<ChatViewModel>()
    var optionsDialog: OptionsDialog? = null
    /**
     * Set when the history page is opened from here. The next onResume with more than two items
     * clears it and finishes this page if its session no longer exists in the database.
     */
    var firstLaunch = false
    var isHistoryShow = false
    /**
     * True only for a creation without saved state, until the first onResume clears it. It gates
     * the entry interstitial and the replacing of the previous chat page.
     */
    var needsRefresh = false
    /**
     * Stops a second long-press pop-up from opening while one is on screen; the pop-up's dismiss
     * listener sets it back to false.
     */
    var isPopShowing = false
    var isIntervalAdShown = false

    override fun getLayoutId(): Int = R.layout.activity_chat

    /**
     * Settles the session, the rating state, the counters and the adapter before initView uses
     * them, and logs the page analytics along the way.
     */
    override fun initData() {
        // From API 33 on, the typed getParcelable is used. Older versions use the untyped call,
        // and the safe cast turns any other type into null.
        val launchArgs = if (Build.VERSION.SDK_INT >= 33) {
            intent.extras?.getParcelable("kdd", DelegateData::class.java)
        } else {
            @Suppress("DEPRECATION")
            intent.extras?.getParcelable<Parcelable>("kdd") as? DelegateData
        }
        // The view model keeps the first strategy it is given. If it already has one, which
        // happens when the activity is recreated, the activity takes it over instead of storing
        // its own.
        if (viewModel.chatClient == null) viewModel.chatClient = chatStrategy
        if (viewModel.suggestionProvider == null) viewModel.suggestionProvider = chatSource
        chatStrategy = viewModel.chatClient
        chatSource = viewModel.suggestionProvider
        Analytics.logEvent("Chat", "chat_page_show")
        isHistoryShow = intent.getBooleanExtra("eb_ifhsc", false)
        // Reported once per install; the flag is saved before the event is sent.
        if (!viewModel.userDataRepo.prefs.getBoolean("pb_first_chatpage_show", false)) {
            PrefsStore.putBoolean(viewModel.userDataRepo.prefs, "pb_first_chatpage_show", true)
            Analytics.report("first_chatpage_show")
        }
        val ratePrefs = viewModel.rateUsRepo
        // Turns the stored value -1 into 1 when the page opens. onBackPressed only offers the rate
        // dialog while this value is still -1.
        if (ratePrefs.getChatFirstResponseToShow() == -1) {
            Logger.log("#Rate updateChatFirstResponseToShow -1 to 1 ")
            ratePrefs.setChatFirstResponseToShow(1)
        }
        val userPrefs = viewModel.userDataRepo
        // The total session count goes up and is saved under "pl_sct" each time initData runs.
        userPrefs.sessionCountTotal = userPrefs.getSessionCountTotal() + 1L
        PrefsStore.putLong(userPrefs.prefs, "pl_sct", userPrefs.sessionCountTotal)
        // A positive open time reopens a saved session with that id. A preset question id of -1
        // means there is none.
        val openChatTime = intent.getLongExtra("el_ocbt", 0L)
        val presetQuestionId: Int = intent.getIntExtra("ei_pqci", -1)
        val model = viewModel
        // A sessionId of 0 means the view model has no session yet. A recreated activity whose
        // view model survived skips this whole block and keeps its messages.
        if (model.sessionId == 0L) {
            if (openChatTime > 0L) {
                model.openType = 1
                model.sessionId = openChatTime
                // The saved messages are read on the IO dispatcher, and postValue hands the list
                // back to the main thread, where the chatList observer in initView applies it.
                model.viewModelScope.launch(Dispatchers.IO) {
                    model.chatList.postValue(model.appDatabase.getMessageDao().getMessages(openChatTime))
                }
            } else {
                // Any id of 0 or more marks the session as opened with a preset question. The
                // auto-send below needs an id above 0, so an id of 0 changes openType without
                // sending anything.
                if (presetQuestionId > -1) {
                    model.openType = 3
                }
                // A new session uses the current time in milliseconds as its id. The welcome or
                // suggestion entry is the only item, set directly because this runs on the main
                // thread.
                model.sessionId = System.currentTimeMillis()
                val welcomeMessage = model.createSuggestionEntity(this)
                model.chatList.value = arrayListOf(welcomeMessage)
                if (presetQuestionId > 0 && model.canSendMessage()) {
                    // The lookup is posted with a 50 ms delay instead of running inline.
                    ThreadUtil.postDelayed(MessageLookupTask(model, presetQuestionId), 50L)
                }
            }
        }
        // A preset question with no quota left leads to the unlock page. This also applies to a
        // recreated activity, because it sits outside the sessionId check.
        if (presetQuestionId != -1 && !viewModel.canSendMessage()) {
            showUnlockPage()
        }
        // Only on a fresh creation: with no cached interstitial one is loaded, and with a cached
        // one it is shown on entry, unless the page was opened from history.
        if (!ChatFullAd.getInstance(this).canShowAd(this) && needsRefresh) {
            ChatFullAd.getInstance(this).loadAd(this)
            Logger.log("#chat_ad, Enter ChatActivity no cache ad, load")
        }
        if (!viewModel.isOpenFromHistory()) {
            if (ChatFullAd.getInstance(this).canShowAd(this) && needsRefresh) {
                Logger.log("#chat_ad, Enter ChatActivity had cache ad, show")
                ChatFullAd.getInstance(this).showAd(this)
            }
        } else {
            Logger.log("#chat_ad, Enter ChatActivity from history, don't show")
        }
        // The adapter gets the history flag and the current strategy. initView later attaches it
        // to the list, so this must run first.
        val adapter = ChatAdapter(this, viewModel.isOpenFromHistory(), this, this, viewModel, chatStrategy)
        chatAdapter = adapter
        adapter.presetQuestions = chatSource
        adapter.scrollListener = ChatScrollIdleListener(this)
        val firstShowPrefs = viewModel.userDataRepo
        // The first-visit flag is loaded from prefs once and defaults to true, so the new-user
        // event below fires on the first chat visit only.
        if (firstShowPrefs.firstShowChatActivity == null) {
            firstShowPrefs.firstShowChatActivity = firstShowPrefs.prefs.getBoolean("v22_isFirstShowChatActivity", true)
        }
        if (firstShowPrefs.firstShowChatActivity == true) {
            Logger.logWithTag("ad_log", "isNewUser = ${AdSwitch.isNewUser}")
            if (AdSwitch.isNewUser) {
                Analytics.report("chats_chatpage_show")
            }
        }
        val firstShowPrefs2 = viewModel.userDataRepo
        if (firstShowPrefs2.firstShowChatActivity == null) {
            firstShowPrefs2.firstShowChatActivity = firstShowPrefs2.prefs.getBoolean("v22_isFirstShowChatActivity", true)
        }
        // The flag is cleared both in memory and in prefs, so the event above cannot fire again on
        // later visits.
        if (firstShowPrefs2.firstShowChatActivity == true) {
            firstShowPrefs2.firstShowChatActivity = false
            PrefsStore.putBoolean(firstShowPrefs2.prefs, "v22_isFirstShowChatActivity", false)
        }
        // Scroll requests from the view model are handled through ViewStateHandler for as long as
        // this activity's lifecycle lasts.
        viewModel.scrollEvents.observe(this, LiveDataObserver(ViewStateHandler(this)))
        var isNewUserChatPage = false
        // Reported once for new users. The flag is only saved when the event is sent, so for users
        // who are not new it is never written.
        if (!viewModel.userDataRepo.prefs.getBoolean("pb_newuser_chat_page_show", false)) {
            Logger.logWithTag("ad_log", "isNewUser = ${AdSwitch.isNewUser}")
            if (AdSwitch.isNewUser) {
                isNewUserChatPage = true
            }
        }
        if (isNewUserChatPage) {
            Analytics.report("all_chat_page_show")
            PrefsStore.putBoolean(viewModel.userDataRepo.prefs, "pb_newuser_chat_page_show", true)
        }
        // These two events are logged on every entry, unlike the once-only reports above.
        Analytics.log(this, "all_chat_page_show")
        Analytics.log(this, "chats_page_chatpage_show")
        toastOffset =
            if (viewModel.isOpenFromHistory()) resources.getDimension(R.dimen.dp_56) else resources.getDimension(
                R.dimen.dp_64
            )
        // The strategy is bound to the view model before onStart, and before initView reads its
        // delegateData to prefill the input.
        chatStrategy?.bindViewModel(this, viewModel)
        chatStrategy?.onStart()
        // Opening from history, by either the view model's open type or the history extra, counts
        // as a history entry.
        if (!viewModel.isOpenFromHistory() && !isHistoryShow) {
            Analytics.logEvent("Chat", "chat_from_chats")
        } else {
            Analytics.logEvent("Chat", "chat_from_history")
        }
    }

    /**
     * Looks up the views, attaches the listeners and observers, and sets the initial state of the
     * quota banners and the input.
     */
    override fun initView() {
        super.initView()
        // A freshly created chat page replaces the previous one
        if (currentInstance?.get() != this && needsRefresh) {
            currentInstance?.get()?.finish()
        }
        currentInstance = WeakReference(this)

        reminderText = findViewById(R.id.tv_reminder)
        noFreeMessageText = findViewById(R.id.tv_no_free_message)
        inputEditText = findViewById(R.id.et_bottom_ask)
        hintInputCountText = findViewById(R.id.tv_hint_input_count)
        inputCountText = findViewById(R.id.tv_input_count)
        sendButton = findViewById(R.id.iv_bottom_send)
        chatList = findViewById(R.id.rv_chat)
        dialogBgView = findViewById(R.id.view_dialog_bg)
        dialogBlurView = findViewById(R.id.iv_dialog_blur)
        watchAdsLayout = findViewById(R.id.ll_watch_ads)
        goVipLayout = findViewById(R.id.ll_go_vip_image_generate)
        increaseTimesLayout = findViewById(R.id.ll_increase_times)
        // This fires on every layout pass. In text mode the reward event is logged only while the
        // layout is visible; in image mode the run-out event is logged on every pass, whatever the
        // visibility.
        increaseTimesLayout?.let { layout ->
            layout.viewTreeObserver.addOnGlobalLayoutListener(
                {
                    val view: View = layout
                    if (view.visibility == View.VISIBLE && viewModel.chatClient !is ImageGeneratorDelegateImpl) {
                        Logger.log("AnalyticsHelper_rewardEvent Reword:" + "reword1_show")
                        Analytics.logEvent("Reword", "reword1_show")
                    } else if (viewModel.chatClient is ImageGeneratorDelegateImpl) {
                        Analytics.logEvent("image_generation", "runout_page_show")
                    }
                }
            )
        }
        // A value of 1 is View.LAYOUT_DIRECTION_RTL, so the two banner images are mirrored for
        // right-to-left locales.
        if (TextUtils.getLayoutDirectionFromLocale(LocaleUtil.getLocale(this)) == 1) {
            findViewById<AppCompatImageView>(R.id.iv_increase_times).scaleX = -1f
            findViewById<AppCompatImageView>(R.id.iv_increase_background).scaleX = -1f
        }
        val toolbarTitle = findViewById<TextView>(R.id.tv_toolbar_title)
        // The layout's default title stays when there is no strategy or it returns no title.
        chatStrategy?.getTitle(this)?.let { toolbarTitle.text = it }
        val toolbarBack = findViewById<View>(R.id.iv_toolbar_back)
        setOnClick(toolbarBack) {
            onBackPressed()
        }
        val toolbarHistory = findViewById<View>(R.id.iv_toolbar_history)
        setOnClick(toolbarHistory) {
            HistoryActivity.start(this, MainActivity.PageType.CHATS)
            // Makes the next onResume check whether this session was deleted on the history page.
            firstLaunch = true
        }
        sendButton?.let { button ->
            setOnClick(button) {
                sendMessage()
            }
        }
        watchAdsLayout?.let { layout ->
            setOnClick(layout) {
                showWatchAdsDialog()
            }
        }
        goVipLayout?.let { layout ->
            setOnClick(layout) {
                // The strategy is notified before the purchase page opens with its fixed launch
                // arguments.
                chatStrategy?.onAttach()
                IapActivity.IapLauncher.start(this, 11, 2)
            }
        }
        inputEditText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Every edit keeps the list at the bottom, switches between the hint counter and the
            // live counter, and refreshes the send button tint.
            override fun afterTextChanged(s: Editable) {
                scrollToBottom(false)
                val text: CharSequence? = inputEditText?.getText()
                hintInputCountText?.setVisibility(if (text == null || text.isEmpty()) View.VISIBLE else View.GONE)
                inputCountText?.setVisibility(if (text == null || text.isEmpty()) View.GONE else View.VISIBLE)
                // The count uses the trimmed length, so "  hi " counts as 2.
                inputCountText?.setText(
                    getString(
                        R.string.key_c_string_input_result,
                        (text?.trim()?.length ?: 0).toString()
                    )
                )
                updateSendButton()
            }
        })
        // Any editor action, whatever its ID, sends the message and is consumed.
        inputEditText?.setOnEditorActionListener { _, _, _ ->
            sendMessage()
            true
        }
        chatList?.adapter = chatAdapter
        val linearLayoutManager = LinearLayoutManager(this)
        chatList?.layoutManager = linearLayoutManager
        chatList?.addOnScrollListener(ChatScrollListener(this))
        // Pages opened from history scroll to the bottom on every layout change, so restored
        // messages end at the latest one.
        if (viewModel.isOpenFromHistory() || isHistoryShow) {
            chatList?.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ -> scrollToBottom(false) }
        }
        // A whole new list replaces the adapter's data, and every row is rebound.
        viewModel.chatList.observe(this) { list: ArrayList<MessageEntity> ->
            chatAdapter?.let {
                it.messages = list
                it.notifyDataSetChanged()
                it.messages.size
            }
            scrollToBottom(false)
        }
        // A size change means one message was appended, so only the last index is inserted. When
        // that message is a file and suggestions exist, item 0 is rebound as well.
        viewModel.chatListSize.observe(this) {
            chatAdapter?.let {
                it.notifyItemInserted(it.messages.lastIndex)
                val chatMessage = it.messages.lastOrNull()
                if (chatMessage != null && chatMessage.isFileType()) {
                    if (it.presetQuestions?.getSuggestions(this)?.isNotEmpty() == true) {
                        it.notifyItemChanged(0)
                    }
                }
            }
            scrollToBottom(false)
            updateSendButton()
        }

        // Each change of quotaCount may trigger an interval interstitial, and is then passed to
        // ResultTypeCoroutine once the page is resumed.
        viewModel.quotaCount.observe(this) { type: Int? ->
            Logger.log("#ChaActivity, viewModel.getResultType observe :: $type")
            if (!viewModel.isOpenFromHistory()) {
                Logger.log("#ChaActivity, viewModel.getResultType observe :: !viewModel.isOpenFromHistory()")
                val userPrefs = viewModel.userDataRepo
                val chatTimes = userPrefs.getChatCarst()
                var chatShowAdInterval = 2L
                try {
                    chatShowAdInterval = RemoteConfig.get().chatShowAdInterval.toLong()
                } catch (e: Exception) {
                }
                Logger.log("#chat_ad ChatTimes=${chatTimes}  getChatShowAdInterval=${chatShowAdInterval}")
                // The ad interval comes from remote config and falls back to 2 when reading it
                // throws. A count of 6 with interval 2 is an ad turn and 7 is not. A count of 0,
                // or an interval of 0 or less, is never an ad turn.
                val isIntervalShowAdTime = if (userPrefs.getChatCarst() != 0L) {
                    val times = userPrefs.getChatCarst()
                    var interval = 2L
                    try {
                        interval = RemoteConfig.get().chatShowAdInterval.toLong()
                    } catch (e: Exception) {
                    }
                    interval > 0L && times % interval == 0L
                } else {
                    false
                }
                // The ad only shows on an ad turn when quotaCount becomes 6, the message at
                // resendPosition is in neither state 6 nor state 8, an ad is cached, the page is
                // in the foreground and no dialog is open.
                if (isIntervalShowAdTime && type != null && type == 6) {
                    val isLastSuccess = chatAdapter?.getItem(viewModel.resendPosition)?.state == 6
                    if (!isLastSuccess) {
                        val isFailure = chatAdapter?.getItem(viewModel.resendPosition)?.state == 8
                        if (!isFailure) {
                            if (ChatFullAd.getInstance(this).canShowAd(this) && isForeground && !viewModel.hasDialogShowing) {
                                Logger.log("#chat_ad Show Chat Interval Ad")
                                ChatFullAd.getInstance(this).showAd(this)
                                isIntervalAdShown = true
                                // The listener is added after showAd starts the ad.
                                ChatFullAd.getInstance(this).addListener(RoleIntervalAdListener(this))
                            } else {
                                val cache = ChatFullAd.getInstance(this).canShowAd(this)
                                Logger.log("#chat_ad Need Show Chat Interval Ad, but is cacheAd = ${cache} isForeground = ${isForeground}  hasDialogShowing = ${viewModel.hasDialogShowing}")
                                isIntervalAdShown = false
                            }
                        }
                    }
                }
            } else {
                Logger.log("#ChaActivity, viewModel.getResultType observe :: viewModel.isOpenFromHistory()")
            }
            lifecycleScope.launchWhenResumed { ResultTypeCoroutine(type, this@ChatActivity).invokeSuspend() }
        }
        // The value passed to the callback is ignored and the subscription is checked again. On an
        // active subscription every ad is torn down, the loading row is removed and the banner row
        // is unfolded.
        PremiumStatus.observePremium(this, object : ValueCallback<Boolean> {
            override fun accept(result: Boolean) {
                if (viewModel.hasActiveSubscription()) {
                    Logger.log("#chat_ad isSubscribe  destroy Ad")
                    ChatNativeBannerAd.getInstance(this@ChatActivity).destroy(this@ChatActivity)
                    HomeBannerAd.getInstance(this@ChatActivity).destroy(this@ChatActivity)
                    val interstitialAdManager = ChatFullAd.getInstance(this@ChatActivity)
                    interstitialAdManager.clearListeners()
                    interstitialAdManager.releaseAd(this@ChatActivity)
                    UnlockRewardAd.getInstance(this@ChatActivity).releaseAd(this@ChatActivity)
                    val adapter: ChatAdapter? = chatAdapter
                    if (adapter != null) {
                        adapter.removeLoadingItem()
                        // An adBannerPosition of -1 means there is no banner row to unfold.
                        if (adapter.adBannerPosition != -1) {
                            adapter.messages[adapter.adBannerPosition].needFold = false
                            adapter.notifyItemChanged(adapter.adBannerPosition)
                        }
                    }
                }
            }
        })
        // Purchase events reach EventCallback, which holds this activity weakly.
        EventLiveData.chatEvents.observe(this, EventObserver(EventCallback(this)))

        val reminder = reminderText
        if (reminder != null) {
            Analytics.trackEvent("", "")
            DebugConfig.isDebug
            reminder.visibility = View.GONE
        }
        // These visibilities are recomputed from the subscription state, overriding what was set
        // just above.
        reminderText?.visibility = if (!viewModel.hasActiveSubscription()) View.VISIBLE else View.GONE
        increaseTimesLayout?.visibility = if (!viewModel.hasActiveSubscription()) View.VISIBLE else View.GONE
        // For users without a subscription, each new remaining count rebuilds the reminder text
        // with a clickable VIP link and decides whether the increase-times banner shows.
        viewModel.countLiveData.observe(this) { times: Int ->
            if (!viewModel.hasActiveSubscription()) {
                var showIncreaseTimes = true
                val textResId = if (viewModel.chatClient is ImageGeneratorDelegateImpl) {
                    if (times > 1) R.string.key_c_string_image_times_discount_tips_3 else R.string.key_c_string_image_times_discount_tips_2
                } else {
                    if (times > 1) R.string.key_c_string_image_times_tips_3 else R.string.key_c_string_image_times_tips_1
                }
                reminderText?.movementMethod = LinkMovementMethod.getInstance()
                val clickableSpan = VipLinkSpan(this)
                val str = getString(textResId, times.toString()) + "  " + getString(R.string.watch_get_vip_gpt)
                val spannableString = SpannableString(str)
                val fullText =
                    getString(textResId, times.toString()) + "  " + getString(R.string.watch_get_vip_gpt)
                val uString = getString(R.string.watch_get_vip_gpt)
                // The link is found by the first occurrence of its text in the full string. If the
                // tip text takes 20 characters, the two spaces put the link at index 22, running
                // to 22 plus its length.
                val firstIndex = fullText.indexOf(uString)
                val lastIndex = firstIndex + getString(R.string.watch_get_vip_gpt).length
                ContextCompat.getColor(this, R.color.color_yellow_sub_gradient_start_F5FF86)
                ContextCompat.getColor(this, R.color.color_green_sub_gradient_end_06CE92)
                spannableString.setSpan(clickableSpan, firstIndex, lastIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                spannableString.setSpan(UnderlineSpan(), firstIndex, lastIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                // Right-to-left locales get the mirrored gradient span over the same range.
                if (TextUtils.getLayoutDirectionFromLocale(LocaleUtil.getLocale(this)) == 1) {
                    spannableString.setSpan(ReverseCountGradientSpan(this, textResId, times), firstIndex, lastIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                } else {
                    spannableString.setSpan(CountGradientSpan(this, textResId, times), firstIndex, lastIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                }
                reminderText?.text = spannableString
                // In image mode the banner hides once any count is left. In text mode it shows
                // only at zero or below, while fewer reward ads have been offered than the remote
                // maximum. That maximum defaults to Int.MAX_VALUE if reading it fails. A count of
                // 0 with 3 offered and a maximum of 3 hides the banner.
                if (viewModel.chatClient is ImageGeneratorDelegateImpl) {
                    if (times > 0) {
                        showIncreaseTimes = false
                    }
                } else if (times <= 0) {
                    val watchAdsTimes = viewModel.userDataRepo.getRewardAdShowCount()
                    var maxWatchAdsTimes = Int.MAX_VALUE
                    try {
                        maxWatchAdsTimes = RemoteConfig.get().rewardMaxShowTimes.toInt()
                    } catch (e: Exception) {
                    }
                    if (watchAdsTimes >= maxWatchAdsTimes) {
                        showIncreaseTimes = false
                    }
                } else {
                    showIncreaseTimes = false
                }
                increaseTimesLayout?.visibility = if (showIncreaseTimes) View.VISIBLE else View.GONE
                noFreeMessageText?.text = if (viewModel.chatClient is ImageGeneratorDelegateImpl) getString(R.string.key_c_string_none_times_message_2) else getString(R.string.key_c_string_none_times_message_1)
            }
        }
        // A positive reward closes the watch-ads dialog and shows how many messages were granted.
        viewModel.rewardResult.observe(this) { count: Int ->
            if (count > 0) {
                if (optionsDialog?.isShowing == true) optionsDialog?.dismiss()
                RewardCountDialog.create(this, count).show()
            }
        }
        val keyboardListener = ChatInputListener(this)
        // Keyboard open and close events go to ChatInputListener.
        KeyboardWatcher(this).listener = keyboardListener
        // A new chat starts with the delegate's prompt in the box, its subtitle as the hint, and
        // the cursor at the end.
        if (!viewModel.isOpenFromHistory() && !isHistoryShow) {
            inputEditText?.setText(chatStrategy?.delegateData?.prompt ?: "")
            inputEditText?.hint = chatSource?.getSubtitle(this) ?: ""
            inputEditText?.let { it.setSelection(it.text?.length ?: 0) }
        }
    }

    /**
     * Checks quota first, then the delegate's validation and the length limit, and only then hands
     * the trimmed text to the strategy.
     */
    fun sendMessage() {
        val question = inputEditText?.text?.trim()
        // Only a non-empty question without quota opens the unlock page. Empty input falls through
        // to the checks below.
        if (!question.isNullOrEmpty() && !viewModel.canSendMessage()) {
            showUnlockPage()
            return
        }
        val type = viewModel.quotaCount.value
        // Sending is only possible while quotaCount is 4; in any other state the tap does nothing.
        if (type != null && type == 4) {
            val isCheck = chatStrategy?.validateInput(this, question)
            // The delegate returns a pass flag and an optional message. On failure the message, if
            // there is one, goes into the custom toast.
            if (isCheck != null && !isCheck.first) {
                val offset = toastOffset.toInt()
                val message = isCheck.second
                val toast = Toast(this)
                val view: View = View.inflate(this, R.layout.toast_send_message, null)
                toast.view = view
                toast.setGravity(Gravity.TOP or Gravity.FILL_HORIZONTAL, 0, offset)
                toast.duration = Toast.LENGTH_SHORT
                if (message != null) {
                    view.findViewById<AppCompatTextView>(R.id.tv_content).text = message
                }
                toast.show()
            } else if (isInputTooLong()) {
                val offset = toastOffset.toInt()
                val message = getString(R.string.key_c_string_input_max_limit)
                val toast = Toast(this)
                val view: View = View.inflate(this, R.layout.toast_send_message, null)
                toast.view = view
                toast.setGravity(Gravity.TOP or Gravity.FILL_HORIZONTAL, 0, offset)
                toast.duration = Toast.LENGTH_SHORT
                view.findViewById<AppCompatTextView>(R.id.tv_content).text = message
                toast.show()
            } else {
                isSending = false
                sendStartTime = 0L
                val text = question?.toString() ?: ""
                // Clearing the box afterwards triggers afterTextChanged, which resets the counters
                // and the button tint.
                chatStrategy?.sendPrompt(this, viewModel, text, Pair(false, false))
                inputEditText?.setText("")
                chatStrategy?.onClear()
            }
        }
    }

    /**
     * Image mode always opens the purchase page. Text mode offers the watch-ads dialog first when
     * no count is left and the reward-ad limit has not been reached. In every other case it goes
     * to the purchase page.
     */
    fun showUnlockPage() {
        if (viewModel.chatClient is ImageGeneratorDelegateImpl) {
            val intent = Intent(this, IapActivity::class.java)
            intent.putExtra("ei_pf", 11)
            intent.putExtra("ei_pt", 2)
            startActivity(intent)
        } else {
            // With a count above 0, as after a failed canSendMessage check, this is skipped and
            // the purchase page opens directly.
            if ((viewModel.countLiveData.value ?: 0) <= 0) {
                val watchAdsTimes = viewModel.userDataRepo.getRewardAdShowCount()
                var maxWatchAdsTimes = Int.MAX_VALUE
                try {
                    maxWatchAdsTimes = RemoteConfig.get().rewardMaxShowTimes.toInt()
                } catch (e: Exception) {
                }
                if (watchAdsTimes < maxWatchAdsTimes) {
                    showWatchAdsDialog()
                    return
                }
            }
            val intent = Intent(this, IapActivity::class.java)
            intent.putExtra("ei_pf", 11)
            intent.putExtra("ei_pt", 2)
            startActivity(intent)
        }
    }

    /**
     * Counts the trimmed text: 401 characters is too long and 400 is not. With no input view, the
     * string "null" is measured and is under the limit.
     */
    fun isInputTooLong(): Boolean {
        val question = inputEditText?.text?.trim()
        val exsting = question.toString().length > 400
        return exsting
    }

    /**
     * Returns early when there is no list, no adapter or no items. Otherwise the scroll is posted
     * so it runs after the list's pending layout.
     */
    fun scrollToBottom(needAnim: Boolean) {
        try {
            val recyclerView = chatList ?: return
            val adapter = recyclerView.adapter ?: return
            if (adapter.itemCount <= 0) {
                Logger.log("#ChatActivity, scrollChatList itemCount <= 0, return")
                return
            }
            recyclerView.post(DeferredAction(3, recyclerView, this, needAnim))
        } catch (e: Throwable) {
            Logger.logError(e)
        }
    }

    /**
     * The reward-ad counter goes up when the dialog opens, before any ad is watched, and is
     * compared with rewardMaxShowTimes elsewhere. Marking a dialog as open keeps the interval
     * interstitial from showing.
     */
    fun showWatchAdsDialog() {
        viewModel.userDataRepo.incrementRewardAdShowCount()
        viewModel.hasDialogShowing = true
        val watchAdsDialog = OptionsDialog.newInstance(
            this,
            viewModel.getRemainingCount(),
            UnlockVideoListener(this)
        )
        optionsDialog = watchAdsDialog
        watchAdsDialog.show()
        rewardDialogOpen = true
    }

    /**
     * The green tint needs all three: the delegate accepts the text, quotaCount is 4, and the text
     * is within 400 characters. A missing strategy counts as not accepted. Only the tint changes,
     * so sendMessage repeats these checks.
     */
    fun updateSendButton() {
        val question = inputEditText?.text?.trim()
        val hasCanSent = chatStrategy?.validateInput(this, question)?.first == true
        val type = viewModel.quotaCount.value
        val canSend = type != null && type == 4
        val isExsting = isInputTooLong()
        val isEnable = hasCanSent && canSend && !isExsting
        sendButton?.imageTintList = ColorStateList.valueOf(
            ContextCompat.getColor(
                this,
                if (isEnable) R.color.color_green_main_06CE9E else R.color.color_green_send_no_click_tint_4D06CE9E
            )
        )
    }

    /**
     * Opens a copy, share and report pop-up next to a long-pressed message, unless quotaCount is 6
     * or a pop-up is already showing.
     */
    override fun onTextLongClick(content: String, anchorView: View, isLeft: Boolean) {
        val isSend = !isLeft
        val type = viewModel.quotaCount.value
        if ((type == null || type != 6) && !isPopShowing) {
            isPopShowing = true
            inputEditText?.let { KeyboardUtils.hideKeyboard(it) }
            showBlurBackground()
            dialogBgView?.visibility = View.VISIBLE
            window?.statusBarColor = ContextCompat.getColor(this, R.color.color_black_dialog_bg_B3000000)
            val location = IntArray(2)
            anchorView.getLocationInWindow(location)

            val builder = AlertDialog.Builder(this)
            // Which pop-up layout is used depends on the side of the pressed message.
            val dialogView = if (isSend) {
                layoutInflater.inflate(R.layout.dialog_chat_pop_left, null)
            } else {
                layoutInflater.inflate(R.layout.dialog_chat_pop_right, null)
            }
            val tvPopText = dialogView.findViewById<AppCompatTextView>(R.id.tv_pop_text)
            val llPopText = dialogView.findViewById<View>(R.id.ll_pop_text)
            val clPop = dialogView.findViewById<ConstraintLayout>(R.id.cl_pop)
            val tvPopCopy = dialogView.findViewById<AppCompatTextView>(R.id.tv_pop_copy)
            val tvPopShare = dialogView.findViewById<AppCompatTextView>(R.id.tv_pop_share)
            val tvPopReport = dialogView.findViewById<AppCompatTextView>(R.id.tv_pop_report)
            clPop.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
            tvPopText.setText(content)
            builder.setView(dialogView)
            val popDialog = builder.create()
            val dialogWindow = popDialog.window
            val params = dialogWindow?.attributes
            if (params != null) {
                params.x = location[0]
                // The dialog is placed above the anchor. An anchor y of 800, a status bar of 60
                // and a pop-up height of 150 give y = 590.
                params.y = location[1] - StatusBarUtil.getStatusBarHeight(this) - clPop.measuredHeight
                params.width = WindowManager.LayoutParams.WRAP_CONTENT
                params.gravity = if (isSend) Gravity.TOP or Gravity.RIGHT else Gravity.TOP or Gravity.LEFT
            }
            dialogWindow?.setBackgroundDrawable(ContextCompat.getDrawable(this, R.color.transparent))
            dialogWindow?.attributes = params
            val vBgDismiss = dialogView.findViewById<View>(R.id.v_bg_dismiss)
            setOnClick(vBgDismiss, DismissDialogAction(popDialog))
            setOnClick(tvPopCopy, CopyTextAndRateAction(this, content, popDialog))
            setOnClick(tvPopShare, ShareTextAction(this, content, popDialog))
            setOnClick(tvPopReport, ShowFeedbackAction(this, popDialog))
            // Dismissing by any route clears the pop-up flag and the dialog flag, hides the dim
            // and blur layers, and gives the status bar back its transparent color.
            popDialog.setOnDismissListener {
                isPopShowing = false
                viewModel.hasDialogShowing = false
                dialogBgView?.visibility = View.GONE
                dialogBlurView?.visibility = View.GONE
                window?.statusBarColor = Color.TRANSPARENT
            }
            viewModel.hasDialogShowing = true
            popDialog.show()
        }
    }

    // The page behind the long-press pop-up, drawn small and stretched back: a cheap blur
    fun showBlurBackground() {
        val root = window.decorView
        // The decor view must have been laid out, otherwise no bitmap can be made. The scaled copy
        // is at least 1 pixel on each side.
        if (root.width <= 0 || root.height <= 0) return
        val shot = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(shot))
        dialogBlurView?.setImageBitmap(Bitmap.createScaledBitmap(shot, maxOf(1, shot.width / 16), maxOf(1, shot.height / 16), true))
        dialogBlurView?.visibility = View.VISIBLE
    }

    fun onResultTypeHandled() {
        updateSendButton()
    }

    fun onGenerateImageClick() {
        showUnlockPage()
    }

    /**
     * A row in state 9 reporting progress moves to state 5, input opens again through quotaCount
     * 4, and the change is saved. Because the state changes, this happens once per row.
     */
    override fun onProgress(position: Int) {
        val data = chatAdapter?.getItem(position)
        if (data != null && data.state == 9) {
            viewModel.quotaCount.value = 4
            data.state = 5
            viewModel.updateMessageEntityToDB(data)
        }
    }

    /**
     * The row before position holds the question and the row at position holds the failed answer.
     * The answer goes back to state 7 and is re-requested.
     */
    override fun onRetry(position: Int) {
        if (viewModel.canSendMessage()) {
            val data: MessageEntity? = chatAdapter?.getItem(position - 1)
            val data2: MessageEntity? = chatAdapter?.getItem(position)
            if (data != null && data2 != null) {
                viewModel.quotaCount.value = 5
                data2.state = 7
                viewModel.resendPosition = position
                chatAdapter?.notifyItemChanged(position)
                // Decides between a preset question and plain text. A type of 12340 gives 1234 %
                // 1000 = 234, which is the preset path; a type of 5 gives 0, which is the plain
                // path.
                if (data.type / 10 % 1000 != 0) {
                    val model = viewModel
                    val currentTimeMillis = System.currentTimeMillis()
                    model.viewModelScope.launch(Dispatchers.IO) {
                        AskPresetCoroutine(model, data, currentTimeMillis, data2).run()
                    }
                } else {
                    val model = viewModel
                    // The running character count of the session goes up by the resent question's
                    // length.
                    model.sendSize = model.sendSize + data.text.length
                    Logger.log("#chatsize chatSendSize=" + model.sendSize)
                    Logger.log("#chatsize chatResponse=" + model.responseSize)
                    Logger.log("#chatsize chatTotalSize=" + (model.sendSize + model.responseSize))
                    model.viewModelScope.launch(Dispatchers.IO) {
                        // The view model gets the first chance to handle the request with the
                        // strategy's history. Only when it declines is the text sent directly with
                        // the session's chat key.
                        if (!model.mayDelegateRequest(data.text, chatStrategy?.history ?: emptyList(), model.ResponseCallback(data2))) {
                            ChatRequestSender.send(
                                model.application,
                                model.userDataRepo.getOrCreateUuid(),
                                model.buildChatKey(model.sessionId),
                                data.text,
                                null,
                                null,
                                model.ResponseCallback(data2)
                            )
                        }
                    }
                }
            }
        } else {
            showUnlockPage()
        }
    }

    /**
     * Same state-9 handling as onProgress. In image mode with no generations left, countLiveData
     * is set to 0 so the quota banners update.
     */
    override fun onAnswerStart(position: Int) {
        val data = chatAdapter?.getItem(position)
        if (data != null && data.state == 9) {
            viewModel.quotaCount.value = 4
            data.state = 5
            viewModel.updateMessageEntityToDB(data)
        }
        if (viewModel.chatClient is ImageGeneratorDelegateImpl && viewModel.userDataRepo.getImageGeneratorCount() == 0) {
            viewModel.countLiveData.value = viewModel.userDataRepo.getImageGeneratorCount()
        }
        scrollToBottom(false)
    }

    /**
     * An error shown on the row being resent while quotaCount is 6 gives input back by setting it
     * to 4.
     */
    override fun onErrorShown(position: Int) {
        if (viewModel.resendPosition == position) {
            val type = viewModel.quotaCount.value
            if (type != null && type == 6) {
                viewModel.quotaCount.value = 4
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so that it is already in place for anything creation runs.
        // Restored activities leave it false.
        if (savedInstanceState == null) {
            needsRefresh = true
        }
        super.onCreate(savedInstanceState)
    }

    /**
     * May show the rate dialog or an exit interstitial instead of leaving at once.
     */
    override fun onBackPressed() {
        val model = viewModel
        Logger.log("#Rate checkRateState......")
        val ratePrefs = model.rateUsRepo
        Logger.log("#Rate rateShowTimes= " + ratePrefs.getRateShowTimes())
        Logger.log("#Rate rateResult= " + ratePrefs.getRateResult())
        Logger.log("#Rate isShowRateThisOpen= " + ratePrefs.isShowRateThisOpen())
        val userPrefs = model.userDataRepo
        Logger.log("#Rate homeOpenTimes= " + userPrefs.getSessionHoursTotal())
        Logger.log("#Rate showFeedback= " + userPrefs.isSfShown())
        Logger.log("#Rate isChatFirstResponseToShow= " + ratePrefs.getChatFirstResponseToShow())
        Logger.log("#Rate getChatShowTimes= " + userPrefs.getSessionCountTotal())
        // The rate dialog is offered only when the user is not a placeholder user, has not seen
        // feedback, has not rated, was not already asked during this open, and the stored value is
        // -1. Offering it saves 1, so it shows only once.
        val needShowRate = if (UsageState.isPlaceholderUser() || userPrefs.isSfShown() || ratePrefs.getRateResult() > 0 ||
            ratePrefs.isShowRateThisOpen() || ratePrefs.getChatFirstResponseToShow() != -1
        ) {
            false
        } else {
            ratePrefs.setChatFirstResponseToShow(1)
            true
        }
        if (needShowRate) {
            viewModel.hasShownRate = true
            RateDialogHelper.showRateDialog(this)
        } else {
            // Without a rate dialog in this session, a cached interstitial delays the exit. The
            // activity finishes when the ad closes, and the listener then removes itself.
            if (!viewModel.hasShownRate) {
                if (ChatFullAd.getInstance(this).canShowAd(this)) {
                    Logger.log("#chat_ad, Exit ChatActivity had cache ad, show")
                    ChatFullAd.getInstance(this).addListener(object : AdListenerAdapter() {
                        override fun onAdClose(closed: Boolean) {
                            finish()
                            overridePendingTransition(0, 0)
                            ChatFullAd.getInstance(applicationContext).removeListener(this)
                            Logger.log("#chat_ad, removeListener")
                        }
                    })
                    ChatFullAd.getInstance(this).showAd(this)
                    return
                }
            }
            inputEditText?.let { KeyboardUtils.hideKeyboard(it) }
            super.onBackPressed()
            // Pages opened from history keep the default exit transition.
            if (!viewModel.isOpenFromHistory()) {
                overridePendingTransition(R.anim.anim_home_activity, R.anim.anim_chat_activity_out)
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        inputEditText?.let { KeyboardUtils.hideKeyboard(it) }
        // Rows are rebound so they pick up the new configuration.
        chatAdapter?.notifyDataSetChanged()
    }

    /**
     * Refreshes the remaining count, the banners and the send state every time the page returns.
     * needsRefresh is cleared first, so the fresh-creation logic runs only once.
     */
    override fun onResume() {
        needsRefresh = false
        viewModel.countLiveData.value = viewModel.getRemainingCount()
        // Image mode always shows the VIP entry and shows the increase banner only without a
        // subscription and with fewer than 1 generation left.
        if (viewModel.chatClient is ImageGeneratorDelegateImpl) {
            watchAdsLayout?.visibility = View.GONE
            goVipLayout?.visibility = View.VISIBLE
            if (viewModel.hasActiveSubscription()) {
                increaseTimesLayout?.visibility = View.GONE
            } else if (viewModel.userDataRepo.getImageGeneratorCount() < 1) {
                increaseTimesLayout?.visibility = View.VISIBLE
            } else {
                increaseTimesLayout?.visibility = View.GONE
            }
        } else {
            watchAdsLayout?.visibility = View.VISIBLE
            goVipLayout?.visibility = View.GONE
            val watchAdsTimes = viewModel.userDataRepo.getRewardAdShowCount()
            var maxWatchAdsTimes = Int.MAX_VALUE
            try {
                maxWatchAdsTimes = RemoteConfig.get().rewardMaxShowTimes.toInt()
            } catch (e: Exception) {
            }
            // Text mode shows the banner only while ads are still allowed, there is no
            // subscription and no count is left. With 0 left, 2 offered and a maximum of 5, it is
            // visible.
            if (watchAdsTimes < maxWatchAdsTimes && !viewModel.hasActiveSubscription() && (viewModel.countLiveData.value ?: 0) <= 0) {
                increaseTimesLayout?.visibility = View.VISIBLE
            } else {
                increaseTimesLayout?.visibility = View.GONE
            }
        }
        reminderText?.visibility = if (!viewModel.hasActiveSubscription()) View.VISIBLE else View.GONE
        if (viewModel.hasActiveSubscription()) {
            optionsDialog?.dismiss()
        }
        if ((viewModel.chatListSize.value ?: 0) > 2 && firstLaunch) {
            firstLaunch = false
            lifecycleScope.launch(Dispatchers.IO) {
                val model = viewModel
                // The current chat may have been deleted from the history page
                if (model.appDatabase.chatDao().findByTime(model.sessionId) == null) {
                    withContext(Dispatchers.Main) {
                        finish()
                    }
                }
            }
        }
        super.onResume()
        Logger.log("#ChaActivity,  onResume chatAdapter?.itemCount=${chatAdapter?.itemCount}")
        // A list with only the welcome or suggestion entry means nothing is in progress, so input
        // is opened.
        if (chatAdapter?.itemCount == 1) {
            viewModel.quotaCount.value = 4
        }
        updateSendButton()
        inputEditText?.let { KeyboardUtils.hideKeyboard(it) }
        scrollToBottom(false)
    }

    override fun onPause() {
        super.onPause()
        val model = viewModel
        if (model.isWaiting) {
            // If the view model is waiting for an ad result, leaving the screen passes on the
            // current adFinished value straight away.
            model.onAdResult?.invoke(model.adFinished)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The rate dialog flags are reset only when this page recorded itself as the one that
        // showed them.
        if ("ChatActivity" == RateDialogHelper.currentActivityName) {
            Logger.log("#Rate resetDialogShowState")
            RateDialogHelper.isRateDialogShown = false
            RateDialogHelper.isFeedbackDialogShown = false
            RateDialogHelper.currentActivityName = ""
        } else {
            Logger.log("#Rate Not SameActivity , don't resetDialogShowState")
        }
        if (adListenerRegistered) {
            ChatNativeBannerAd.getInstance(this).destroy(this)
        }
    }

    /**
     * Opens the wireless settings. Failing to start them, for example when no activity handles the
     * action, is only logged.
     */
    override fun onLinkClick() {
        try {
            val intent = Intent("android.settings.WIRELESS_SETTINGS")
            startActivity(intent)
        } catch (e: Exception) {
            Analytics.logException("", e)
        }
    }

    override fun onSuggestionClick() {
        // Request code 1 is matched in onActivityResult.
        startActivityForResult(
            Intent(
                this, SuggestionActivity::class.java
            ), 1
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only result code 2 from the suggestion page counts. The work waits until the page is
        // resumed, and still needs quota and quotaCount 4.
        if (requestCode == 1 && resultCode == 2) {
            Logger.log("#ChaActivity, onActivityResult")
            lifecycleScope.launchWhenResumed {
                Logger.log("#ChaActivity, onActivityResult launchWhenResumed")
                if (viewModel.canSendMessage()) {
                    val type = viewModel.quotaCount.value
                    if (type != null && type == 4) {
                        val categoryId = data?.getIntExtra("ei_pci", 0)
                        val categoryTitle = data?.getStringExtra("es_pct")
                        val questionId = data?.getIntExtra("ei_pqi", 0)
                        val questionText = data?.getStringExtra("es_pqt")
                        // With a non-null intent, getIntExtra always returns a number, so only a
                        // missing intent or a missing string drops the selection without a
                        // message.
                        if (categoryId != null && categoryTitle != null && questionId != null && questionText != null) {
                            viewModel.isFromSuggestion = true
                            val presetQuestion = ImageCard(categoryId, questionId, categoryTitle, questionText)
                            viewModel.sendPresetQuestion(presetQuestion)
                        }
                    }
                } else {
                    showUnlockPage()
                }
            }
        }
    }

    /**
     * Holds the activity weakly so that the global event source does not keep it alive.
     */
    class EventCallback(activity: ChatActivity) : ValueCallback<PurchaseSuccessEvent> {
        val activityRef = WeakReference<ChatActivity>(activity)

        override fun accept(result: PurchaseSuccessEvent) {
            val activity = activityRef.get()
            if (activity != null && !activity.isDestroyed) {
                // Weekly purchases call onDetach on the strategy and all other purchases call
                // onRetry; a destroyed activity ignores the event.
                if (result.isWeekly) {
                    activity.chatStrategy?.onDetach()
                } else {
                    activity.chatStrategy?.onRetry()
                }
            }
        }
    }

    /**
     * Shows a message in the same custom toast as sendMessage, at toastOffset below the top.
     */
    fun showToastMsg(message: String) {
        val toast = Toast(this)
        val view: View = View.inflate(this, R.layout.toast_send_message, null)
        toast.view = view
        toast.setGravity(Gravity.TOP or Gravity.FILL_HORIZONTAL, 0, toastOffset.toInt())
        toast.duration = Toast.LENGTH_SHORT
        view.findViewById<AppCompatTextView>(R.id.tv_content).text = message
        toast.show()
    }
}
