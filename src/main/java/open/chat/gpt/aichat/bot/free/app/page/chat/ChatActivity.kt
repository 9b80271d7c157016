package open.chat.gpt.aichat.bot.free.app.page.chat

import util.KeyboardUtils
import app.chat.list.ChatAdapter
import adcallback.AdCallback
import ads.AdConfig
import ads.BannerAdManager
import ads.InterstitialAdManager
import ads.NativeAdManager
import ads.OpenAdManager
import ads.RewardAdManager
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
import callback.IndexedCallback
import base.BaseActivity
import chatkit.ChatItemListener
import chatkit.ChatLayoutChangeListener
import app.chat.handlers.ChatScrollListener
import chatkit.CopyTextAction
import app.chat.handlers.DismissDialogAction
import chatkit.EditorActionListener
import chatkit.IntervalAdCallback
import chatkit.KeyboardChangeListener
import chatkit.LoadChatTask
import chatkit.LtrTextSpan
import chatkit.PopTextLayoutRunnable
import chatkit.PresetQuestionRunnable
import chatkit.ReportAction
import chatkit.ResendTask
import chatkit.RtlTextSpan
import app.chat.handlers.ShareTextAction
import chatkit.WatchAdsClickSpan
import chatkit.WatchAdsDialogListener
import config.EventBus
import config.ListenerObserver
import config.RatePrefs
import app.chat.RemoteConfig
import config.SubscribeObserver
import dialog.RewardResultDialog
import dialog.WatchAdsDialog
import event.StateEvent
import image.ImageChatStrategy
import input.ChatInputFilter
import app.keyboard.KeyboardWatcher
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import language.AppLanguage
import listener.IndexedDismissListener
import message.ChatMessage
import message.isWelcome
import network.ChatRequester
import open.chat.gpt.aichat.bot.free.app.R
import open.chat.gpt.aichat.bot.free.app.debug.DebugConfig
import open.chat.gpt.aichat.bot.free.app.page.chat.suggestion.SuggestionActivity
import open.chat.gpt.aichat.bot.free.app.page.chat.view.FadeInTextView
import open.chat.gpt.aichat.bot.free.app.page.history.HistoryActivity
import open.chat.gpt.aichat.bot.free.app.page.iap.IapActivity
import open.chat.gpt.aichat.bot.free.app.page.main.MainActivity
import preset.PresetQuestion
import app.image.Analytics
import strategy.ChatLaunchArgs
import strategy.ChatSource
import strategy.ChatSourceEntryPoint
import strategy.ChatStrategy
import strategy.ChatStrategyEntryPoint
import app.chat.attachment.ChatType
import strategy.PromptChatSource
import strategy.PromptType
import prefs.PrefsStore
import ui.StatusBarUtil
import task.IndexedRunnable
import tools.EventReporter
import util.ThreadUtil
import app.image.ValueCallback
import tools.VisibilityLayoutListener
import util.AppUtils

class ChatActivity : BaseActivity(), ChatAdapter.Callback, FadeInTextView.OnFadeListener {

    companion object {
        var currentInstance: WeakReference<ChatActivity>? = null

        // Scrolls so that the item at [position] ends up fully visible above the bottom padding
        @JvmStatic
        fun scrollChatListTo(layoutManager: LinearLayoutManager, recyclerView: RecyclerView, position: Int) {
            val firstVisiblePosition = layoutManager.W0()
            val lastVisiblePosition = layoutManager.findLastCompletelyVisibleItemPosition()
            if (firstVisiblePosition < position || lastVisiblePosition < position) {
                layoutManager.B(position)?.let { lastItemView ->
                    val realShowSpaceHeight =
                        recyclerView.measuredHeight - recyclerView.paddingBottom - recyclerView.paddingTop
                    if (realShowSpaceHeight <= lastItemView.measuredHeight + ((lastItemView.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0)) {
                        val offset =
                            realShowSpaceHeight - lastItemView.measuredHeight - ((lastItemView.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0)
                        layoutManager.scrollToPositionWithOffset(position, offset)
                        AppUtils.log("#ChatActivity, scrollChatList realShowSpaceHeight <= (lastItemView.measuredHeight + lastItemView.marginTop), offset: $offset")
                    } else if (lastItemView.bottom > recyclerView.bottom - recyclerView.paddingBottom) {
                        val lastPadding = lastItemView.bottom - (recyclerView.bottom - recyclerView.paddingBottom)
                        layoutManager.scrollToPositionWithOffset(position, -lastPadding)
                        AppUtils.log("#ChatActivity, scrollChatList lastItemView bottom > recyclerView.bottom, offset: $lastPadding")
                    } else {
                        recyclerView.b0(position)
                    }
                } ?: run {
                    AppUtils.log("#ChatActivity, scrollChatList lastItemView is null, position: $position")
                }
            }
        }

        fun start(activity: FragmentActivity, args: ChatLaunchArgs) {
            val intent = Intent(activity, ChatActivity::class.java)
            intent.putExtra("kdd", args)
            activity.startActivity(intent)
            activity.overridePendingTransition(
                R.anim.anim_chat_activity_in,
                R.anim.anim_home_activity
            )
        }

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

    var adListenerRegistered = false
    var chatStrategy: ChatStrategy? = null
    var chatSource: ChatSource? = null
    var toastOffset = 0f
    var isSending = false
    var sendStartTime = 0L
    val delayMillis = 1000L
    var watchAdsDialogShown = false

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
    val viewModel by viewModels<ChatViewModel>()
    var dialog: WatchAdsDialog? = null
    var firstLaunch = false
    var isHistoryShow = false
    var needsRefresh = false
    var isPopShowing = false
    var isIntervalAdShown = false

    override fun getLayoutId(): Int = R.layout.activity_chat

    override fun initData() {
        val launchArgs = if (Build.VERSION.SDK_INT >= 33) {
            intent.extras?.getParcelable("kdd", ChatLaunchArgs::class.java)
        } else {
            @Suppress("DEPRECATION")
            intent.extras?.getParcelable<Parcelable>("kdd") as? ChatLaunchArgs
        }
        val strategyType = launchArgs?.type
        val strategyEntryPoint = AppUtils.getEntryPoint(this, ChatStrategyEntryPoint::class.java)
        chatStrategy = when (strategyType) {
            PromptType.Email,
            PromptType.Article,
            PromptType.Story,
            PromptType.Essay,
            PromptType.Poem,
            PromptType.Summary,
            PromptType.Lyrics,
            PromptType.Speech -> strategyEntryPoint.promptStrategy()
            ChatType.Writer -> strategyEntryPoint.writerStrategy()
            ChatType.Assistant -> strategyEntryPoint.assistantStrategy()
            ChatType.Translator -> strategyEntryPoint.translatorStrategy()
            ChatType.Coder -> strategyEntryPoint.coderStrategy()
            ChatType.Tutor -> strategyEntryPoint.tutorStrategy()
            else -> strategyEntryPoint.defaultStrategy()
        }
        val sourceArgs = if (Build.VERSION.SDK_INT >= 33) {
            intent.extras?.getParcelable("kdd", ChatLaunchArgs::class.java)
        } else {
            @Suppress("DEPRECATION")
            intent.extras?.getParcelable<Parcelable>("kdd") as? ChatLaunchArgs
        }
        val chatSourceType = sourceArgs?.type
        val sourceEntryPoint = AppUtils.getEntryPoint(this, ChatSourceEntryPoint::class.java)
        chatSource = when {
            chatSourceType is PromptType -> PromptChatSource(chatSourceType)
            chatSourceType == ChatType.Writer -> sourceEntryPoint.writerSource()
            chatSourceType == ChatType.Assistant -> sourceEntryPoint.assistantSource()
            chatSourceType == ChatType.Translator -> sourceEntryPoint.translatorSource()
            chatSourceType == ChatType.Coder -> sourceEntryPoint.coderSource()
            chatSourceType == ChatType.Tutor -> sourceEntryPoint.tutorSource()
            else -> sourceEntryPoint.defaultSource()
        }
        viewModel.chatSource = chatSource
        viewModel.chatStrategy = chatStrategy
        Analytics.logEvent("Chat", "chat_page_show")
        isHistoryShow = intent.getBooleanExtra("eb_ifhsc", false)
        if (EventReporter.canReport() && !viewModel.userPrefs.hasReportedFirstChatPage()) {
            viewModel.userPrefs.setReportedFirstChatPage()
            EventReporter.report("first_chatpage_show")
        }
        val ratePrefs = viewModel.ratePrefs
        if (ratePrefs.getChatFirstResponseToShow() == -1) {
            AppUtils.log("#Rate updateChatFirstResponseToShow -1 to 1 ")
            ratePrefs.setChatFirstResponseToShow(1)
        }
        val userPrefs = viewModel.userPrefs
        userPrefs.sessionCountTotal = userPrefs.getSessionCountTotal() + 1L
        PrefsStore.putLong(userPrefs.prefs, "pl_sct", userPrefs.sessionCountTotal)
        val openChatTime = intent.getLongExtra("el_ocbt", 0L)
        val presetQuestionId: Int = intent.getIntExtra("ei_pqci", -1)
        val model = viewModel
        if (model.chatTime == 0L) {
            if (openChatTime > 0L) {
                model.openType = 1
                model.chatTime = openChatTime
                model.viewModelScope.launch(Dispatchers.IO, block = LoadChatTask(model, null))
            } else {
                if (presetQuestionId > -1) {
                    model.openType = 3
                }
                model.chatTime = System.currentTimeMillis()
                val welcomeMessage = model.createWelcomeMessage(this)
                model.chatList.value = arrayListOf(welcomeMessage)
                if (presetQuestionId > 0 && model.hasChatTimes()) {
                    ThreadUtil.postDelayed(PresetQuestionRunnable(model, presetQuestionId), 50L)
                }
            }
        }
        if (presetQuestionId != -1 && !viewModel.hasChatTimes()) {
            showUnlockPage()
        }
        if (!InterstitialAdManager.get(this).isCached(this) && needsRefresh) {
            InterstitialAdManager.get(this).load(this)
            AppUtils.log("#chat_ad, Enter ChatActivity no cache ad, load")
        }
        if (!viewModel.isOpenFromHistory()) {
            if (InterstitialAdManager.get(this).isCached(this) && needsRefresh) {
                AppUtils.log("#chat_ad, Enter ChatActivity had cache ad, show")
                InterstitialAdManager.get(this).show(this)
            }
        } else {
            AppUtils.log("#chat_ad, Enter ChatActivity from history, don't show")
        }
        val adapter = ChatAdapter(this, viewModel.isOpenFromHistory(), this, this, viewModel, chatStrategy)
        chatAdapter = adapter
        adapter.onUserLikeListener = chatSource
        adapter.onDialogShowListener = IndexedCallback(this, 13)
        adapter.onInterAdClickListener = ChatItemListener(this)
        val firstShowPrefs = viewModel.userPrefs
        if (firstShowPrefs.firstShowChatActivity == null) {
            firstShowPrefs.firstShowChatActivity = firstShowPrefs.prefs.getBoolean("v22_isFirstShowChatActivity", true)
        }
        if (firstShowPrefs.firstShowChatActivity == true) {
            AppUtils.logWithTag("ad_log", "isNewUser = ${AdConfig.isNewUser}")
            if (AdConfig.isNewUser) {
                EventReporter.report("chats_chatpage_show")
            }
        }
        val firstShowPrefs2 = viewModel.userPrefs
        if (firstShowPrefs2.firstShowChatActivity == null) {
            firstShowPrefs2.firstShowChatActivity = firstShowPrefs2.prefs.getBoolean("v22_isFirstShowChatActivity", true)
        }
        if (firstShowPrefs2.firstShowChatActivity == true) {
            firstShowPrefs2.firstShowChatActivity = false
            PrefsStore.putBoolean(firstShowPrefs2.prefs, "v22_isFirstShowChatActivity", false)
        }
        viewModel.chatState.observe(this, Observer(ChatStateObserver(this)))
        var isNewUserChatPage = false
        if (!viewModel.userPrefs.prefs.getBoolean("pb_newuser_chat_page_show", false)) {
            AppUtils.logWithTag("ad_log", "isNewUser = ${AdConfig.isNewUser}")
            if (AdConfig.isNewUser) {
                isNewUserChatPage = true
            }
        }
        if (isNewUserChatPage) {
            EventReporter.reportNewUser("all_chat_page_show")
            PrefsStore.putBoolean(viewModel.userPrefs.prefs, "pb_newuser_chat_page_show", true)
        }
        Analytics.log(this, "all_chat_page_show")
        Analytics.log(this, "chats_page_chatpage_show")
        toastOffset =
            if (viewModel.isOpenFromHistory()) resources.getDimension(R.dimen.dp_56) else resources.getDimension(
                R.dimen.dp_64
            )
        chatStrategy?.init(this, viewModel)
        chatStrategy?.onPageShow()
        if (!viewModel.isOpenFromHistory() && !isHistoryShow) {
            Analytics.logEvent("Chat", "chat_from_chats")
        } else {
            Analytics.logEvent("Chat", "chat_from_history")
        }
    }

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
        increaseTimesLayout?.let { layout ->
            layout.viewTreeObserver.addOnGlobalLayoutListener(
                VisibilityLayoutListener(layout) { view: View ->
                    if (view.visibility == View.VISIBLE && viewModel.chatStrategy !is ImageChatStrategy) {
                        AppUtils.log("AnalyticsHelper_rewardEvent Reword:" + "reword1_show")
                        Analytics.logEvent("Reword", "reword1_show")
                    } else if (viewModel.chatStrategy is ImageChatStrategy) {
                        EventReporter.reportWithCategory("image_generation", "runout_page_show")
                    }
                }
            )
        }
        if (TextUtils.getLayoutDirectionFromLocale(AppLanguage.getLocale(this)) == 1) {
            findViewById<AppCompatImageView>(R.id.iv_increase_times).scaleX = -1f
            findViewById<AppCompatImageView>(R.id.iv_increase_background).scaleX = -1f
        }
        val toolbarTitle = findViewById<TextView>(R.id.tv_toolbar_title)
        chatStrategy?.getTitle(this)?.let { toolbarTitle.text = it }
        val toolbarBack = findViewById<View>(R.id.iv_toolbar_back)
        AppUtils.setOnSingleClickListener(toolbarBack) {
            onBackPressed()
        }
        val toolbarHistory = findViewById<View>(R.id.iv_toolbar_history)
        AppUtils.setOnSingleClickListener(toolbarHistory) {
            HistoryActivity.start(this, MainActivity.Tab.CHATS)
            firstLaunch = true
        }
        sendButton?.let { button ->
            AppUtils.setOnSingleClickListener(button) {
                sendMessage()
            }
        }
        watchAdsLayout?.let { layout ->
            AppUtils.setOnSingleClickListener(layout) {
                showWatchAdsDialog()
            }
        }
        goVipLayout?.let { layout ->
            AppUtils.setOnSingleClickListener(layout) {
                chatStrategy?.onGoVipClick()
                IapActivity.start(this, 11, 2)
            }
        }
        inputEditText?.filters = arrayOf<InputFilter>(ChatInputFilter())
        inputEditText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                scrollChatList(false)
                val text: CharSequence? = inputEditText?.getText()
                hintInputCountText?.setVisibility(if (text == null || text.isEmpty()) View.VISIBLE else View.GONE)
                inputCountText?.setVisibility(if (text == null || text.isEmpty()) View.GONE else View.VISIBLE)
                inputCountText?.setText(
                    getString(
                        R.string.key_c_string_input_result,
                        (text?.trim()?.length ?: 0).toString()
                    )
                )
                updateSendButton()
            }
        })
        inputEditText?.setOnEditorActionListener(EditorActionListener(this))
        chatList?.adapter = chatAdapter
        val linearLayoutManager = LinearLayoutManager(this)
        chatList?.layoutManager = linearLayoutManager
        chatList?.h(ChatScrollListener(this))
        if (viewModel.isOpenFromHistory() || isHistoryShow) {
            chatList?.addOnLayoutChangeListener(ChatLayoutChangeListener(this))
        }
        viewModel.chatList.observe(this) { list: ArrayList<ChatMessage> ->
            chatAdapter?.let {
                it.messages = list
                it.notifyDataSetChanged()
                it.messages.size
            }
            scrollChatList(false)
        }
        viewModel.insertPosition.observe(this) {
            chatAdapter?.let {
                it.notifyItemInserted(it.messages.lastIndex)
                val chatMessage = it.messages.lastOrNull()
                if (chatMessage != null && chatMessage.isWelcome()) {
                    if (it.onUserLikeListener?.getSuggestions(it.context)?.isNotEmpty() == true) {
                        it.notifyItemChanged(0)
                    }
                }
            }
            scrollChatList(false)
            updateSendButton()
        }

        viewModel.resultType.observe(this) { type: Int? ->
            AppUtils.log("#ChaActivity, viewModel.getResultType observe :: $type")
            if (!viewModel.isOpenFromHistory()) {
                AppUtils.log("#ChaActivity, viewModel.getResultType observe :: !viewModel.isOpenFromHistory()")
                val userPrefs = viewModel.userPrefs
                val chatTimes = userPrefs.getChatCarst()
                var chatShowAdInterval = 2L
                try {
                    chatShowAdInterval = RemoteConfig.get().chatShowAdInterval.toLong()
                } catch (e: Exception) {
                }
                AppUtils.log("#chat_ad ChatTimes=${chatTimes}  getChatShowAdInterval=${chatShowAdInterval}")
                val isIntervalShowAdTime = if (userPrefs.getChatCarst() != 0L) {
                    val times = userPrefs.getChatCarst()
                    var interval = 2L
                    try {
                        interval = RemoteConfig.get().chatShowAdInterval.toLong()
                    } catch (e: Exception) {
                    }
                    times % interval == 0L
                } else {
                    false
                }
                if (isIntervalShowAdTime && type != null && type == 6) {
                    val isLastSuccess = chatAdapter?.getItem(viewModel.resendPosition)?.status == 6
                    if (!isLastSuccess) {
                        val isFailure = chatAdapter?.getItem(viewModel.resendPosition)?.status == 8
                        if (!isFailure) {
                            if (InterstitialAdManager.get(this).isCached(this) && isForeground && !viewModel.hasDialogShowing) {
                                AppUtils.log("#chat_ad Show Chat Interval Ad")
                                InterstitialAdManager.get(this).show(this)
                                isIntervalAdShown = true
                                InterstitialAdManager.instance?.addCallback(IntervalAdCallback(this))
                            } else {
                                val cache = InterstitialAdManager.get(this).isCached(this)
                                AppUtils.log("#chat_ad Need Show Chat Interval Ad, but is cacheAd = ${cache} isForeground = ${isForeground}  hasDialogShowing = ${viewModel.hasDialogShowing}")
                                isIntervalAdShown = false
                            }
                        }
                    }
                }
            } else {
                AppUtils.log("#ChaActivity, viewModel.getResultType observe :: viewModel.isOpenFromHistory()")
            }
            lifecycleScope.launchWhenResumed(ResultTypeTask(type, this, null))
        }
        SubscribeObserver.observe(this, object : ValueCallback<Boolean> {
            override fun accept(result: Boolean) {
                if (viewModel.isVip()) {
                    AppUtils.log("#chat_ad isSubscribe  destroy Ad")
                    NativeAdManager.get(this@ChatActivity)?.destroy()
                    BannerAdManager.get(this@ChatActivity).destroy(this@ChatActivity)
                    val interstitialAdManager = InterstitialAdManager.get(this@ChatActivity)
                    interstitialAdManager.stopLoading()
                    interstitialAdManager.destroy(this@ChatActivity)
                    interstitialAdManager.clearCache()
                    RewardAdManager.get(this@ChatActivity).destroy(this@ChatActivity)
                    OpenAdManager.get(this@ChatActivity).destroy(this@ChatActivity)
                    val adapter: ChatAdapter? = chatAdapter
                    if (adapter != null) {
                        adapter.removeAds()
                        if (adapter.adPosition != -1) {
                            adapter.messages[adapter.adPosition].showAd = false
                            adapter.notifyItemChanged(adapter.adPosition)
                        }
                    }
                }
            }
        })
        val stateEventListener = StateEventListener(this)
        val listenerObserver = ListenerObserver(stateEventListener)
        EventBus.stateEvents.observe(this, listenerObserver)

        val reminder = reminderText
        if (reminder != null) {
            Analytics.track("", "")
            DebugConfig.get(this)
            reminder.visibility = View.GONE
        }
        reminderText?.visibility = if (!viewModel.isVip()) View.VISIBLE else View.GONE
        increaseTimesLayout?.visibility = if (!viewModel.isVip()) View.VISIBLE else View.GONE
        viewModel.getFreeTimes().observe(this) { times: Int ->
            if (!viewModel.isVip()) {
                var showIncreaseTimes = true
                val textResId = if (viewModel.chatStrategy is ImageChatStrategy) {
                    if (times > 1) R.string.key_c_string_image_times_discount_tips_3 else R.string.key_c_string_image_times_discount_tips_2
                } else {
                    if (times > 1) R.string.key_c_string_image_times_tips_3 else R.string.key_c_string_image_times_tips_1
                }
                reminderText?.movementMethod = LinkMovementMethod.getInstance()
                val clickableSpan = WatchAdsClickSpan(this)
                val str = getString(textResId, times.toString()) + "  " + getString(R.string.watch_get_vip_gpt)
                val spannableString = SpannableString(str)
                val fullText =
                    getString(textResId, times.toString()) + "  " + getString(R.string.watch_get_vip_gpt)
                val uString = getString(R.string.watch_get_vip_gpt)
                val firstIndex = fullText.indexOf(uString)
                val lastIndex = firstIndex + getString(R.string.watch_get_vip_gpt).length
                ContextCompat.getColor(this, R.color.color_yellow_sub_gradient_start_F5FF86)
                ContextCompat.getColor(this, R.color.color_green_sub_gradient_end_06CE92)
                spannableString.setSpan(clickableSpan, firstIndex, lastIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                spannableString.setSpan(UnderlineSpan(), firstIndex, lastIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                if (TextUtils.getLayoutDirectionFromLocale(AppLanguage.getLocale(this)) == 1) {
                    spannableString.setSpan(RtlTextSpan(this, textResId, times), firstIndex, lastIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                } else {
                    spannableString.setSpan(LtrTextSpan(this, textResId, times), firstIndex, lastIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                }
                reminderText?.text = spannableString
                if (viewModel.chatStrategy is ImageChatStrategy) {
                    if (times > 0) {
                        showIncreaseTimes = false
                    }
                } else if (times <= 0) {
                    val watchAdsTimes = viewModel.userPrefs.getRewardAdShowCount()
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
                noFreeMessageText?.text = if (viewModel.chatStrategy is ImageChatStrategy) getString(R.string.key_c_string_none_times_message_2) else getString(R.string.key_c_string_none_times_message_1)
            }
        }
        viewModel.rewardResult.observe(this) { count: Int ->
            if (count > 0) {
                if (dialog?.isShowing == true) dialog?.dismiss()
                RewardResultDialog.create(this, count).show()
            }
        }
        val keyboardListener = KeyboardChangeListener(this)
        KeyboardWatcher(this).listener = keyboardListener
        if (!viewModel.isOpenFromHistory() && !isHistoryShow) {
            inputEditText?.setText(chatSource?.getInputText(this) ?: "")
            inputEditText?.hint = chatSource?.getInputHint(this) ?: ""
            inputEditText?.let { it.setSelection(it.text?.length ?: 0) }
        }
    }

    fun sendMessage() {
        val question = inputEditText?.text?.trim()
        if (!question.isNullOrEmpty() && !viewModel.hasChatTimes()) {
            showUnlockPage()
            return
        }
        val type = viewModel.resultType.value
        if (type != null && type == 4) {
            val isCheck = chatStrategy?.checkInput(this, question)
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
                chatStrategy?.sendMessage(this, viewModel, text, Pair(false, false))
                inputEditText?.setText("")
                chatStrategy?.onMessageSent()
            }
        }
    }

    fun showUnlockPage() {
        if (viewModel.chatStrategy is ImageChatStrategy) {
            val intent = Intent(this, IapActivity::class.java)
            intent.putExtra("ei_pf", 11)
            intent.putExtra("ei_pt", 2)
            startActivity(intent)
        } else {
            if ((viewModel.getFreeTimes().value ?: 0) <= 0) {
                val watchAdsTimes = viewModel.userPrefs.getRewardAdShowCount()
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

    fun isInputTooLong(): Boolean {
        val question = inputEditText?.text?.trim()
        val exsting = question.toString().length > 400
        return exsting
    }

    fun scrollChatList(needAnim: Boolean) {
        try {
            val recyclerView = chatList ?: return
            val adapter = recyclerView.adapter ?: return
            if (adapter.itemCount <= 0) {
                AppUtils.log("#ChatActivity, scrollChatList itemCount <= 0, return")
                return
            }
            recyclerView.post(IndexedRunnable(3, recyclerView, this, needAnim))
        } catch (e: Throwable) {
            AppUtils.logError(e)
        }
    }

    fun showWatchAdsDialog() {
        viewModel.userPrefs.incrementRewardAdShowCount()
        viewModel.hasDialogShowing = true
        val watchAdsDialog = WatchAdsDialog.create(
            this,
            viewModel.getFreeTimesCount(),
            WatchAdsDialogListener(this)
        )
        dialog = watchAdsDialog
        watchAdsDialog.show()
        watchAdsDialogShown = true
    }

    fun updateSendButton() {
        val question = inputEditText?.text?.trim()
        val hasCanSent = chatStrategy?.checkInput(this, question)?.first == true
        val type = viewModel.resultType.value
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

    override fun onMessageLongClick(content: String, anchorView: View, isSend: Boolean) {
        val type = viewModel.resultType.value
        if ((type == null || type != 6) && !isPopShowing) {
            isPopShowing = true
            KeyboardUtils.hideKeyboard(inputEditText)
            AppLanguage.showBlurBackground(this, dialogBlurView)
            dialogBgView?.visibility = View.VISIBLE
            window?.statusBarColor = ContextCompat.getColor(this, R.color.color_black_dialog_bg_B3000000)
            val location = IntArray(2)
            anchorView.getLocationInWindow(location)

            val builder = AlertDialog.Builder(this)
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
            llPopText.post(PopTextLayoutRunnable(tvPopText, llPopText, 0))
            builder.setView(dialogView)
            val popDialog = builder.create()
            val dialogWindow = popDialog.window
            val params = dialogWindow?.attributes
            if (params != null) {
                params.x = location[0]
                params.y = location[1] - StatusBarUtil.getStatusBarHeight(this) - clPop.measuredHeight
                params.width = WindowManager.LayoutParams.WRAP_CONTENT
                params.gravity = if (isSend) Gravity.TOP or Gravity.RIGHT else Gravity.TOP or Gravity.LEFT
            }
            dialogWindow?.setBackgroundDrawable(ContextCompat.getDrawable(this, R.color.transparent))
            dialogWindow?.attributes = params
            val vBgDismiss = dialogView.findViewById<View>(R.id.v_bg_dismiss)
            AppUtils.setOnSingleClickListener(vBgDismiss, DismissDialogAction(popDialog))
            AppUtils.setOnSingleClickListener(tvPopCopy, CopyTextAction(this, content, popDialog))
            AppUtils.setOnSingleClickListener(tvPopShare, ShareTextAction(this, content, popDialog))
            AppUtils.setOnSingleClickListener(tvPopReport, ReportAction(this, popDialog))
            popDialog.setOnDismissListener(IndexedDismissListener(this, 2))
            viewModel.hasDialogShowing = true
            popDialog.show()
        }
    }

    override fun onGenerateImageClick() {
        showUnlockPage()
    }

    override fun onMessageComplete(position: Int) {
        val data = chatAdapter?.getItem(position)
        if (data != null && data.status == 9) {
            viewModel.resultType.value = 4
            data.status = 5
            viewModel.updateMessage(data)
        }
    }

    override fun onRetryClick(position: Int) {
        if (viewModel.hasChatTimes()) {
            val data: ChatMessage? = chatAdapter?.getItem(position - 1)
            val data2: ChatMessage? = chatAdapter?.getItem(position)
            if (data != null && data2 != null) {
                viewModel.resultType.value = 5
                data2.status = 7
                viewModel.resendPosition = position
                chatAdapter?.updateItem(position)
                if (data.createTime / 10 % 1000 != 0L) {
                    val model = viewModel
                    val currentTimeMillis = System.currentTimeMillis()
                    model.viewModelScope.launch(
                        Dispatchers.IO,
                        block = ResendTask(model, data, currentTimeMillis, data2, null)
                    )
                } else {
                    val strategyReferences = chatStrategy?.getReferences() ?: emptyList()
                    val referenceList =
                        if (strategyReferences.isEmpty()) viewModel.referenceBuilder.build(data) else strategyReferences
                    val model = viewModel
                    model.chatSendSize = model.chatSendSize + data.content.length
                    AppUtils.log("#chatsize chatSendSize=" + model.chatSendSize)
                    AppUtils.log("#chatsize chatResponse=" + model.chatResponseSize)
                    AppUtils.log("#chatsize chatTotalSize=" + (model.chatSendSize + model.chatResponseSize))
                    if (!model.sendWithCache(data.content, referenceList, model.ChatCallback(data2))) {
                        ChatRequester.send(
                            model.chatService,
                            model.userPrefs.getOrCreateUuid(),
                            model.getConversationId(model.chatTime),
                            data.content,
                            null,
                            null,
                            model.ChatCallback(data2)
                        )
                    }
                }
            }
        } else {
            showUnlockPage()
        }
    }

    override fun onMessageShown(position: Int) {
        val data = chatAdapter?.getItem(position)
        if (data != null && data.status == 9) {
            viewModel.resultType.value = 4
            data.status = 5
            viewModel.updateMessage(data)
        }
        if (viewModel.chatStrategy is ImageChatStrategy && viewModel.userPrefs.getImageGeneratorCount() == 0) {
            viewModel.getFreeTimes().value = viewModel.userPrefs.getImageGeneratorCount()
        }
        scrollChatList(false)
    }

    override fun onFadeInFinished(position: Int) {
        if (viewModel.resendPosition == position) {
            val type = viewModel.resultType.value
            if (type != null && type == 6) {
                viewModel.resultType.value = 4
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        if (savedInstanceState == null) {
            needsRefresh = true
        }
        super.onCreate(savedInstanceState)
    }

    override fun onBackPressed() {
        val model = viewModel
        AppUtils.log("#Rate checkRateState......")
        val ratePrefs = model.ratePrefs
        AppUtils.log("#Rate rateShowTimes= " + ratePrefs.getRateShowTimes())
        AppUtils.log("#Rate rateResult= " + ratePrefs.getRateResult())
        AppUtils.log("#Rate isShowRateThisOpen= " + ratePrefs.isShowRateThisOpen())
        val userPrefs = model.userPrefs
        AppUtils.log("#Rate homeOpenTimes= " + userPrefs.getSessionHoursTotal())
        AppUtils.log("#Rate showFeedback= " + userPrefs.isSfShown())
        AppUtils.log("#Rate isChatFirstResponseToShow= " + ratePrefs.getChatFirstResponseToShow())
        AppUtils.log("#Rate getChatShowTimes= " + userPrefs.getSessionCountTotal())
        val needShowRate = if (RatePrefs.isRateDisabled() || userPrefs.isSfShown() || ratePrefs.getRateResult() > 0 ||
            ratePrefs.isShowRateThisOpen() || ratePrefs.getChatFirstResponseToShow() != -1
        ) {
            false
        } else {
            ratePrefs.setChatFirstResponseToShow(1)
            true
        }
        if (needShowRate) {
            viewModel.hasShownRate = true
            AppLanguage.showRateDialog(this)
        } else {
            if (!viewModel.hasShownRate) {
                if (InterstitialAdManager.get(this).isCached(this)) {
                    AppUtils.log("#chat_ad, Exit ChatActivity had cache ad, show")
                    InterstitialAdManager.get(this).addCallback(object : AdCallback {
                        override fun onAdClick(click: Boolean) {
                        }

                        override fun onAdShow() {
                        }

                        override fun onAdImpression() {

                        }

                        override fun onAdLoadFailed() {
                        }

                        override fun onAdLoaded(close: Boolean) {

                        }

                        override fun onAdClosed(isload: Boolean) {
                            finish()
                            overridePendingTransition(0, 0)
                            InterstitialAdManager.get(applicationContext).removeCallback(this)
                            AppUtils.log("#chat_ad, removeListener")
                        }

                        override fun onAdShowFailed() {

                        }
                    })
                    InterstitialAdManager.get(this).show(this)
                    return
                }
            }
            KeyboardUtils.hideKeyboard(inputEditText)
            super.onBackPressed()
            if (!viewModel.isOpenFromHistory()) {
                overridePendingTransition(R.anim.anim_home_activity, R.anim.anim_chat_activity_out)
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        KeyboardUtils.hideKeyboard(inputEditText)
        chatAdapter?.notifyDataSetChanged()
    }

    override fun onResume() {
        needsRefresh = false
        viewModel.getFreeTimes().value = viewModel.getFreeTimesCount()
        if (viewModel.chatStrategy is ImageChatStrategy) {
            watchAdsLayout?.visibility = View.GONE
            goVipLayout?.visibility = View.VISIBLE
            if (viewModel.isVip()) {
                increaseTimesLayout?.visibility = View.GONE
            } else if (viewModel.userPrefs.getImageGeneratorCount() < 1) {
                increaseTimesLayout?.visibility = View.VISIBLE
            } else {
                increaseTimesLayout?.visibility = View.GONE
            }
        } else {
            watchAdsLayout?.visibility = View.VISIBLE
            goVipLayout?.visibility = View.GONE
            val watchAdsTimes = viewModel.userPrefs.getRewardAdShowCount()
            var maxWatchAdsTimes = Int.MAX_VALUE
            try {
                maxWatchAdsTimes = RemoteConfig.get().rewardMaxShowTimes.toInt()
            } catch (e: Exception) {
            }
            if (watchAdsTimes < maxWatchAdsTimes && !viewModel.isVip() && (viewModel.getFreeTimes().value ?: 0) <= 0) {
                increaseTimesLayout?.visibility = View.VISIBLE
            } else {
                increaseTimesLayout?.visibility = View.GONE
            }
        }
        reminderText?.visibility = if (!viewModel.isVip()) View.VISIBLE else View.GONE
        if (viewModel.isVip()) {
            dialog?.dismiss()
        }
        if ((viewModel.insertPosition.value ?: 0) > 2 && firstLaunch) {
            firstLaunch = false
            lifecycleScope.launch(Dispatchers.IO) {
                val model = viewModel
                // The current chat may have been deleted from the history page
                if (model.database.chatDao().findByTime(model.chatTime) == null) {
                    withContext(Dispatchers.Main) {
                        finish()
                    }
                }
            }
        }
        super.onResume()
        AppUtils.log("#ChaActivity,  onResume chatAdapter?.itemCount=${chatAdapter?.itemCount}")
        if (chatAdapter?.itemCount == 1) {
            viewModel.resultType.value = 4
        }
        updateSendButton()
        KeyboardUtils.hideKeyboard(inputEditText)
        scrollChatList(false)
    }

    override fun onPause() {
        super.onPause()
        val model = viewModel
        if (model.hasPendingCallback) {
            model.pendingCallback?.invoke(model.pendingResult)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if ("ChatActivity" == AppLanguage.dialogShowActivity) {
            AppUtils.log("#Rate resetDialogShowState")
            AppLanguage.isDialogShowing = false
            AppLanguage.isDialogShown = false
            AppLanguage.dialogShowActivity = ""
        } else {
            AppUtils.log("#Rate Not SameActivity , don't resetDialogShowState")
        }
        if (adListenerRegistered) {
            OpenAdManager.get(this).destroy(this)
        }
    }

    override fun onNetworkSettingsClick() {
        try {
            val intent = Intent("android.settings.WIRELESS_SETTINGS")
            startActivity(intent)
        } catch (e: Exception) {
            Analytics.logException("", e)
        }
    }

    override fun onSuggestionClick() {
        startActivityForResult(
            Intent(
                this, SuggestionActivity::class.java
            ), 1
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1 && resultCode == 2) {
            AppUtils.log("#ChaActivity, onActivityResult")
            lifecycleScope.launchWhenResumed {
                AppUtils.log("#ChaActivity, onActivityResult launchWhenResumed")
                if (viewModel.hasChatTimes()) {
                    val type = viewModel.resultType.value
                    if (type != null && type == 4) {
                        val categoryId = data?.getIntExtra("ei_pci", 0)
                        val categoryTitle = data?.getStringExtra("es_pct")
                        val questionId = data?.getIntExtra("ei_pqi", 0)
                        val questionText = data?.getStringExtra("es_pqt")
                        if (categoryId != null && categoryTitle != null && questionId != null && questionText != null) {
                            viewModel.isFromSuggestion = true
                            val presetQuestion = PresetQuestion(categoryId, questionId, categoryTitle, questionText)
                            viewModel.sendPresetQuestion(presetQuestion)
                        }
                    }
                } else {
                    showUnlockPage()
                }
            }
        }
    }

    class StateEventListener(activity: ChatActivity) : ValueCallback<StateEvent> {
        val activityRef = WeakReference<ChatActivity>(activity)

        override fun accept(result: StateEvent) {
            val activity = activityRef.get()
            if (activity != null && !activity.isDestroyed) {
                if (result.isActive) {
                    activity.chatStrategy?.onActive()
                } else {
                    activity.chatStrategy?.onInactive()
                }
            }
        }
    }
}
