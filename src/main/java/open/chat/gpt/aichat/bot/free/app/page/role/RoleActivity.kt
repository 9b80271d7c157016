/*
 * Runs a chat screen for one preset persona picked by the "robot_id" extra. It either seeds a new
 * conversation with a greeting and a tip message, or loads earlier messages from history ids.
 * Input, the send button and the message list are tied to RoleViewModel through LiveData observers
 * for the list, its size, the reply progress state, the free-message count and one-shot events.
 * Sending is gated by the free count, which leads to a reward-ad options dialog or the purchase
 * page. Full-screen ads can show on entry, every few chats and on exit, and back may open a rate
 * dialog first. The view model's progressState, lastIndex and hasDialogShowing are read and
 * written from many methods here.
 */
package open.chat.gpt.aichat.bot.free.app.page.role

import locale.LocaleUtil
import util.KeyboardUtils
import app.ad.listeners.AdListener2
import app.ads2.AdSwitch
import app.ads2.ChatFullAd
import app.ads2.ChatNativeBannerAd
import app.ads2.HomeBannerAd
import app.ads2.UnlockRewardAd
import app.chat.UsageState
import android.app.AlertDialog
import android.content.Intent
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.os.Bundle
import android.provider.Settings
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
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.LinearLayoutManager
import fg.ChatRequestSender
import callbacks.ItemClickHandler
import app.chat.adapter.RoleChatAdapter
import chatpage.ChatRunnable
import androidx.core.content.ContextCompat
import app.message.MessageFactory
import app.chat.PremiumStatus
import app.chat.RemoteConfig
import dialog.OptionsDialog
import dialog.RewardCountDialog
import helpers.ColorResolver
import rate.RateDialogHelper
import app.keyboard.KeyboardWatcher
import app.keyboard.MaxLengthFilter
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import open.chat.gpt.aichat.bot.free.app.R
import open.chat.gpt.aichat.bot.free.app.debug.DebugHelper
import open.chat.gpt.aichat.bot.free.app.page.chat.suggestion.SuggestionActivity
import open.chat.gpt.aichat.bot.free.app.page.chat.view.FadeInTextView
import open.chat.gpt.aichat.bot.free.app.page.history.HistoryActivity
import open.chat.gpt.aichat.bot.free.app.page.iap.IapActivity
import open.chat.gpt.aichat.bot.free.app.page.main.MainActivity
import prefs.PrefsStore
import ui.StatusBarUtil
import rolemodel.RoleInfo
import role.callbacks.AnswerCallback
import role.callbacks.reAskPresetCoroutine
import role.callbacks.startChatCoroutine
import base.BaseActivity
import role.callbacks.CopyTextAndDismissAction
import role.callbacks.DialogDismissAction
import role.callbacks.DialogDismissListener
import role.callbacks.DismissDialogAction
import role.callbacks.GradientCountTextStyle
import role.callbacks.GradientTextStyle
import role.callbacks.IapLinkSpan
import role.callbacks.RewardViewHandler
import role.callbacks.IntervalAdListener
import role.callbacks.TextInputCallback
import role.callbacks.UnlockVideoCallback
import role.callbacks.RoleEditorActionListener
import role.callbacks.ShareTextAction
import app.image.Analytics
import util.Logger
import util.setOnClick
import utils.NewUserEvents
import app.image.ValueCallback
import util.ThreadUtil
import widgets.ViewTaskRunnable

/**
 * Acts as the adapter's action listener (suggestions, reconnect, retry, item shown or ended,
 * message long-press) and as the typing-progress listener of FadeInTextView, so streamed replies
 * report back here to finish their state.
 */
class RoleActivity : BaseActivity(), RoleChatAdapter.ChatActionListener, FadeInTextView.ProgressListener {

    private var tvReminder: AppCompatTextView? = null
    var etInput: AppCompatEditText? = null
    var tvHintInputCount: AppCompatTextView? = null
    private var tvInputCount: AppCompatTextView? = null

    private var ivSend: AppCompatImageView? = null
    var rvChat: ParentRecyclerView? = null

    var viewDialogBg: View? = null
    var ivDialogBlur: AppCompatImageView? = null
    private var llWatchAds: ConstraintLayout? = null
    private var llIncreaseTimes: ConstraintLayout? = null

    var chatAdapter: RoleChatAdapter? = null

    var roleDialog: OptionsDialog? = null

    val viewModel: RoleViewModel by viewModels()

    /**
     * Built in initData from the "robot_id" extra and never reassigned afterwards; supplies the id
     * sent with messages and the greeting text.
     */
    private var roleInfo: RoleInfo? = null
    /**
     * Holds either the role id (new entry) or the "el_rpi" extra (saved-chat entry, -1 when
     * absent); onResume compares it against the stored reward history ids to decide whether to
     * start a fresh conversation.
     */
    private var chatStartTime: Long? = null
    /**
     * Read from "eb_ifo"; cleared in onResume when the saved chat turns out to have no stored
     * messages, or when a fresh chat is seeded.
     */
    private var isFromSavedChat = false
    private var isFromHistory = false
    /**
     * Message ids passed in "el_lmi"; when present and the view model has no conversation yet,
     * initData loads them instead of seeding a greeting.
     */
    private var historyIds: List<Long>? = null
    /**
     * True only when onCreate had no saved state; onResume sets it back to false, so checks that
     * read it act only during the first creation.
     */
    private var isFirstResume = false
    /**
     * Only read in onDestroy, where true releases the unlock-reward ad.
     */
    private var hasAdShown = false
    /**
     * Set when the message action popup opens; onMessageAction returns early while it is true, so
     * popups never stack.
     */
    var isPopupShowing = false
    var hasVipDialogShown = false

    /**
     * Set to true when an interval interstitial is shown from the progressState observer, and to
     * false when one was due but could not be shown.
     */
    var isIntervalAdPending = false
    var pendingNativeAdShow = false
    var isShowingInterAd = false
    var needLoadNativeAd = false

    companion object {
        /**
         * Weak reference to the newest instance, so a new RoleActivity can finish the previous one
         * without this static field keeping a finished activity in memory.
         */
        var currentRef: WeakReference<RoleActivity>? = null
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_role
    }

    /**
     * Resolves the persona, reads the entry extras, logs page events, handles the entry ad and
     * seeds the conversation before the adapter is built.
     */
    override fun initData() {
        // Missing extra defaults to 1, and the else branch below maps any unknown id to the same
        // role as 1; for example robot_id 9 yields RoleInfo id 1.
        val robotId = intent.getLongExtra("robot_id", 1L)
        roleInfo =
            when (robotId) {
                1L -> RoleInfo(1, R.drawable.bg_robot_1, getString(R.string.chatgpt_char_girlfriend_desc_gpt), getString(R.string.chatgpt_char_girlfriend_1st_gpt))
                2L -> RoleInfo(2, R.drawable.bg_robot_2, getString(R.string.chatgpt_char_boyfriend_desc_gpt), getString(R.string.chatgpt_char_boyfriend_1st_gpt))
                3L -> RoleInfo(3, R.drawable.bg_robot_3, getString(R.string.chatgpt_char_chef_desc_gpt), getString(R.string.chatgpt_char_chef_1st_gpt))
                4L -> RoleInfo(4, R.drawable.bg_robot_4, getString(R.string.chatgpt_char_fitness_desc_gpt), getString(R.string.chatgpt_char_fitness_1st_gpt))
                5L -> RoleInfo(5, R.drawable.bg_robot_5, getString(R.string.chatgpt_char_translator_desc_gpt), getString(R.string.chatgpt_char_translator_1st_gpt))
                6L -> RoleInfo(6, R.drawable.bg_robot_6, getString(R.string.chatgpt_char_counselor_desc_gpt), getString(R.string.chatgpt_char_counselor_1st_gpt))
                7L -> RoleInfo(7, R.drawable.bg_robot_7, getString(R.string.chatgpt_char_master_desc_gpt), getString(R.string.chatgpt_char_master_1st_gpt))
                8L -> RoleInfo(8, R.drawable.bg_robot_8, getString(R.string.chatgpt_char_doctor_desc_gpt), getString(R.string.chatgpt_char_doctor_1st_gpt))
                else -> RoleInfo(1, R.drawable.bg_robot_1, getString(R.string.chatgpt_char_girlfriend_desc_gpt), getString(R.string.chatgpt_char_girlfriend_1st_gpt))
            }

        // Extra keys are read as they stand; both boolean flags default to false when absent.
        isFromSavedChat = intent.getBooleanExtra("eb_ifo", false)
        historyIds = intent.getLongArrayExtra("el_lmi")?.toList()
        isFromHistory = intent.getBooleanExtra("eb_ifh", false)

        Analytics.event("Chat", "chat_page_show")
        if (isFromHistory) {
            Analytics.event("Chat", "chat_from_history")
        } else {
            Analytics.event("Chat", "chat_from_Robots")
        }

        // The repo flag makes "first_chatpage_show" fire at most once per new user, not on every
        // entry.
        if (NewUserEvents.isNewUser() && !viewModel.userDataRepo.isFirstChatPageShown()) {
            viewModel.userDataRepo.markFirstChatPageShown()
            NewUserEvents.log("first_chatpage_show")
        }

        val chatFullAdObj = ChatFullAd.Companion

        // On first creation with no cached interstitial, a load is started; the later branch shows
        // a cached one, so a single entry either loads or shows, never both.
        if (!chatFullAdObj.getInstance(this)
                .canShowAd(this) && isFirstResume
        ) {
            chatFullAdObj.getInstance(this)
                .loadAd(this)
            Logger.log("#chat_ad, Enter ChatActivity no cache ad, load")
        }
        // Entries from history never show the entry interstitial, even when one is cached.
        if (!isFromHistory) {
            if (chatFullAdObj.getInstance(this)
                    .canShowAd(this) && isFirstResume
            ) {
                Logger.log("#chat_ad, Enter ChatActivity had cache ad, show")
                chatFullAdObj.getInstance(this)
                    .showAd(this)
            }
        } else {
            Logger.log("#chat_ad, Enter ChatActivity from history, don't show")
        }

        viewModel.apply {
            // Falls back to 1 when roleInfo is null, matching the fallback used when sending.
            chatType = roleInfo?.id ?: 1
            // A stored -1 is rewritten to 1 on entry; onBackPressed reads the same value when
            // deciding on the rate dialog.
            if (rateUsRepo.getChatFirstResponseToShow() == -1) {
                Logger.log("#Rate updateChatFirstResponseToShow -1 to 1 ")
                rateUsRepo.setChatFirstResponseToShow(1)
            }
            // The running session total is incremented once per creation and stored both in the
            // repo field and under "pl_sct", so both copies agree.
            val chatShowTimes = userDataRepo.getSessionCountTotal() + 1L
            userDataRepo.sessionCountTotal = chatShowTimes
            PrefsStore.putLong(userDataRepo.prefs, "pl_sct", chatShowTimes)

            val ids = historyIds ?: emptyList()
            val greeting = roleInfo?.firstMessage ?: ""
            // A non-zero conversationId means the view model already holds a conversation (the
            // activity-scoped view model outlives a configuration change), so nothing is reseeded
            // or reloaded.
            if (conversationId == 0L) {
                if (ids.isNotEmpty()) {
                    // History messages are loaded off the main thread; startChatCoroutine is
                    // expected to post results into the view model's LiveData.
                    viewModelScope.launch(Dispatchers.IO) {
                        startChatCoroutine(ids, viewModel)
                    }
                } else {
                    // The current time in milliseconds becomes the conversation id and both
                    // message timestamps; a size of 2 lets the chatListSize observer treat this as
                    // a fresh chat.
                    val currentTimeMillis = System.currentTimeMillis()
                    conversationId = currentTimeMillis
                    val greetingMessage = MessageFactory.createGreetingMessage(greeting, currentTimeMillis, currentTimeMillis)
                    val tipMessage = MessageFactory.createTipMessage(conversationId, conversationId)
                    chatList.setValue(arrayListOf(greetingMessage, tipMessage))
                    chatListSize.value = 2
                    isNewChat = true
                }
            }
        }

        // roleInfo was assigned above in every branch, so this return only satisfies the nullable
        // type before building the adapter.
        val info = roleInfo ?: return
        // The activity is passed for the context and both listener roles; the adapter also gets
        // the view model so items can read shared chat state.
        chatAdapter = RoleChatAdapter(this, this, this, info, viewModel)
        chatAdapter!!.clickHandler = ItemClickHandler(this)

        if (!isFromHistory) {
            Logger.logTag("ad_log", "isNewUser = " + AdSwitch.isNewUser)
            if (AdSwitch.isNewUser) {
                NewUserEvents.log("robots_chatpage_show")
            }
        }

        // The flag is lazily read from prefs with default true, then cleared and persisted, so it
        // is true only on the very first showing across app runs.
        viewModel.userDataRepo.apply {
            if (isFirstShowRoleActivity == null) {
                isFirstShowRoleActivity =
                    prefs.getBoolean(
                        "v22_isFirstShowRoleActivity",
                        true,
                    )
            }

            if (isFirstShowRoleActivity == true) {
                isFirstShowRoleActivity = false
                PrefsStore.putBoolean(prefs, "v22_isFirstShowRoleActivity", false)
            }
        }

        // Native ad placement updates are handled by a separate handler bound to this activity's
        // lifecycle.
        viewModel.nativeAdState.observe(this, RoleActivityUiStateHandler(this))

        var isNewUserFirstShow = false
        // The pref "pb_newuser_chat_page_show" limits this new-user event to one time; it is
        // written only when the event actually fires.
        if (!viewModel.userDataRepo.prefs.getBoolean("pb_newuser_chat_page_show", false)) {
            Logger.logTag("ad_log", "isNewUser = " + AdSwitch.isNewUser)
            if (AdSwitch.isNewUser) {
                isNewUserFirstShow = true
            }
        }

        if (isNewUserFirstShow) {
            NewUserEvents.logOnce("all_chat_page_show")
            PrefsStore.putBoolean(viewModel.userDataRepo.prefs, "pb_newuser_chat_page_show", true)
        }

        Analytics.track(this, "all_chat_page_show")
        Analytics.track(this, "robots_page_chatpage_show")
    }

    /**
     * Replaces any older instance, works out the reward-history key, binds views, listeners and
     * all LiveData observers.
     */
    override fun initView() {
        super.initView()
        val currentInstance = currentRef?.get()
        // Only on first creation is an older registered instance finished; a recreated instance
        // just takes over the reference.
        if (currentInstance != this && isFirstResume) {
            currentInstance?.finish()
        }
        currentRef = WeakReference(this)

        // Per-visit send counters restart each time the view is built.
        viewModel.apply {
            sendCount = 0
            firstSendTime = System.currentTimeMillis()
        }
        // Read from the intent again rather than the field; for non-saved entries the role id is
        // added once to the reward history list, which keeps onResume from resetting the chat.
        val localFromSavedChat = intent.getBooleanExtra("eb_ifo", false)
        chatStartTime =
            if (!localFromSavedChat) {
                roleInfo?.let {
                    // The list is copied before adding because getRewardHistoryIds may return a
                    // shared or read-only list, and the copy is saved back whole.
                    if (!viewModel.userDataRepo.getRewardHistoryIds().contains(roleInfo?.id?.toLong())) {
                        val copyList =
                            ArrayList(viewModel.userDataRepo.getRewardHistoryIds())
                        copyList.add(it.id.toLong())
                        viewModel.userDataRepo.saveRewardHistoryIds(copyList)
                    }
                }
                (
                    roleInfo?.id ?: -1
                ).toLong()
            } else {
                intent.getLongExtra("el_rpi", -1L)
            }
        // The view model receives the same key, -1 when neither a role id nor an "el_rpi" extra is
        // available.
        viewModel.rolePageId = chatStartTime

        window?.statusBarColor =
            ContextCompat.getColor(
                this@RoleActivity,
                R.color.color_black_main_0C0D0E,
            )
        // In right-to-left locales the two reward-row images are mirrored horizontally.
        if (TextUtils.getLayoutDirectionFromLocale(
                LocaleUtil.getLocale(this@RoleActivity),
            ) == View.LAYOUT_DIRECTION_RTL
        ) {
            findViewById<AppCompatImageView>(R.id.iv_increase_times).scaleX = -1F
            findViewById<AppCompatImageView>(R.id.iv_increase_background).scaleX = -1F
        }

        tvReminder = findViewById(R.id.tv_reminder)
        etInput = findViewById(R.id.et_bottom_ask)
        tvHintInputCount = findViewById(R.id.tv_hint_input_count)
        tvInputCount = findViewById(R.id.tv_input_count)

        ivSend = findViewById(R.id.iv_bottom_send)
        rvChat = findViewById(R.id.rv_chat)
        viewDialogBg = findViewById(R.id.view_dialog_bg)
        ivDialogBlur = findViewById(R.id.iv_dialog_blur)
        llWatchAds = findViewById(R.id.ll_watch_ads)
        llIncreaseTimes = findViewById(R.id.ll_increase_times)
        llIncreaseTimes?.let { layout ->
            val layoutCallback = RewardViewHandler(this)
            // Runs on every global layout pass, so RewardViewHandler must tolerate repeated calls.
            layout.viewTreeObserver.addOnGlobalLayoutListener {
                layoutCallback(layout)
            }
        }

        DebugHelper.attach(this)

        setOnClick(findViewById<View>(R.id.iv_toolbar_back)) {
            onBackPressed()
        }

        setOnClick(findViewById<View>(R.id.iv_toolbar_history)) {
            HistoryActivity.Launcher.start(this, MainActivity.PageType.ROBOTS)
        }

        ivSend?.let {
            setOnClick(it) {
                // One entry point for both sending and redirecting to purchase; see
                // openIapPageOrSend for the order of checks.
                openIapPageOrSend()
            }
        }

        llWatchAds?.let {
            setOnClick(it) {
                showRechargeDialog()
            }
        }

        etInput?.apply {
            // MaxLengthFilter caps raw input; the 400-character send rule is checked separately on
            // trimmed text.
            filters = arrayOf<InputFilter>(MaxLengthFilter())
            addTextChangedListener(
                object : TextWatcher {
                    override fun afterTextChanged(s: Editable?) {
                        // Scrolls on each edit, as the growing input can push the list up.
                        scrollToBottom()
                        val text: CharSequence? = etInput?.text

                        // The hint counter and the live counter are mutually exclusive: empty text
                        // shows only the hint.
                        tvHintInputCount?.visibility = if (text.isNullOrEmpty()) View.VISIBLE else View.GONE
                        tvInputCount?.visibility = if (!text.isNullOrEmpty()) View.VISIBLE else View.GONE
                        // The count ignores surrounding spaces, e.g. "  hi  " shows 2.
                        val length = text?.trim()?.length ?: 0
                        tvInputCount?.text = getString(R.string.input_count, length.toString())

                        updateSendButtonTint()
                    }

                    override fun beforeTextChanged(
                        s: CharSequence?,
                        start: Int,
                        count: Int,
                        after: Int,
                    ) {
                    }

                    override fun onTextChanged(
                        s: CharSequence?,
                        start: Int,
                        before: Int,
                        count: Int,
                    ) {
                    }
                },
            )
            setOnEditorActionListener(
                RoleEditorActionListener(this@RoleActivity)
            )
        }

        rvChat?.adapter = chatAdapter
        val manager = LinearLayoutManager(this@RoleActivity)
        rvChat?.layoutManager = manager

        // Each new list replaces adapter data and rebinds everything, so the adapter always
        // mirrors the view model list.
        viewModel.chatList.observe(
            this,
            Observer { result ->
                chatAdapter?.apply {
                    dataList = result
                    notifyDataSetChanged()
                    dataList.size
                }
            },
        )

        // Every size change is treated as one item appended at the end before scrolling.
        viewModel.chatListSize.observe(
            this,
            Observer {
                chatAdapter?.apply {
                    notifyItemInserted(dataList.lastIndex)
                }

                it?.let {
                    // Sizes of 2 or less (the fresh greeting plus tip) run ChatRunnable instead of
                    // a plain scroll; both are posted 70 ms later rather than run immediately.
                    if (it <= 2) {
                        ThreadUtil.postDelayed(ChatRunnable(this, 1), 70L)
                    } else {
                        ThreadUtil.postDelayed({ scrollToBottom() }, 70L)
                    }
                    updateSendButtonTint()
                }
            },
        )

        // Reacts to each reply progress change: may show an interval interstitial and then
        // refreshes the send tint or the last item.
        viewModel.progressState.observe(
            this,
            Observer {
                val userPrefs = viewModel.userDataRepo
                val chatTimes = userPrefs.getChatCarst()
                val getChatShowAdInterval: Long =
                    RemoteConfig.get().run {
                        try {
                            // A remote value that fails to convert falls back to an interval of 2.
                            chatShowAdInterval.toLong()
                        } catch (e: Exception) {
                            2L
                        }
                    }

                Logger.log("#chat_ad ChatTimes=$chatTimes  getChatShowAdInterval=$getChatShowAdInterval")
                // An interstitial is due on every getChatShowAdInterval-th chat
                if (userPrefs.getChatCarst() != 0L && getChatShowAdInterval > 0L && userPrefs.getChatCarst() % (
                        RemoteConfig.get().run {
                            try {
                                chatShowAdInterval.toLong()
                            } catch (e: Exception) {
                                2L
                            }
                        }
                    ) == 0L
                ) {
                    if (it == 6) {
                        // The ad waits for progress state 6 and is skipped when the last item is
                        // itself in state 6 or 8.
                        if (chatAdapter?.getItem(viewModel.lastIndex)?.state != 6 &&
                            chatAdapter?.getItem(viewModel.lastIndex)?.state != 8
                        ) {
                            // A cached ad is required, the activity must be in the foreground and
                            // no dialog may be open; otherwise the chance is skipped and the
                            // reason logged.
                            if (ChatFullAd.getInstance(this)
                                    .canShowAd(this) && isForeground && !viewModel.hasDialogShowing
                            ) {
                                Logger.log("#chat_ad Show Role Interval Ad")
                                ChatFullAd.getInstance(this)
                                    .showAd(this)
                                isIntervalAdPending = true
                                // IntervalAdListener is attached after showAd, so it receives the
                                // close and result callbacks of this showing.
                                ChatFullAd.getInstance(this).addListener(IntervalAdListener(this))
                            } else {
                                val hasCache = ChatFullAd.getInstance(this).canShowAd(this)
                                Logger.log("#chat_ad Need Show Role Interval Ad, but is cacheAd = $hasCache isForeground = $isForeground  hasDialogShowing = ${viewModel.hasDialogShowing}")
                                isIntervalAdPending = false
                            }
                        }
                    }
                }

                // State 4 reactivates the send button; state 6 refreshes the rows around the reply
                // being typed.
                when (it) {
                    4 -> updateSendButtonTint()
                    6 -> chatAdapter?.refreshAroundPosition(viewModel.lastIndex)
                }
            },
        )
        PremiumStatus.observePremium(
            this,
            object : ValueCallback<Boolean> {
                // The observed value is not used; subscription status is re-queried from the view
                // model before ads are torn down.
                override fun accept(value: Boolean) {
                    if (viewModel.hasActiveSubscription()) {
                        Logger.log("#chat_ad isSubscribe  destroy Ad")
                        // Every ad singleton is destroyed or released, and the interstitial loses
                        // its listeners, so none of them fires for a subscriber.
                        ChatNativeBannerAd.getInstance(this@RoleActivity).destroy(this@RoleActivity)
                        ChatNativeBannerAd.getInstance(this@RoleActivity)
                            .destroy(this@RoleActivity)
                        ChatFullAd.getInstance(this@RoleActivity)
                            .apply {
                                clearListeners()
                                releaseAd(this@RoleActivity)
                            }
                        HomeBannerAd.getInstance(this@RoleActivity)
                            .destroy(this@RoleActivity)
                        UnlockRewardAd.getInstance(this@RoleActivity)
                            .releaseAd(this@RoleActivity)
                        // The adapter drops its loading row and unfolds the banner row at
                        // adBannerPos, if one was placed (-1 means none).
                        chatAdapter?.let {
                            it.removeLoadingItem()
                            if (it.adBannerPos != -1) {
                                it.dataList[it.adBannerPos].needFold = false
                                it.notifyItemChanged(it.adBannerPos)
                            }
                        }
                    }
                }
            },
        )

        tvReminder?.let {
            Logger.log("", "")
            DebugHelper.attach(this)
            it.visibility = View.GONE
        }

        // Subscribers see neither the remaining-count reminder nor the reward row.
        tvReminder?.visibility = if (viewModel.hasActiveSubscription()) View.GONE else View.VISIBLE
        llIncreaseTimes?.visibility = if (viewModel.hasActiveSubscription()) View.GONE else View.VISIBLE

        viewModel.freeCountState.observe(
            this,
            Observer {
                // Counts above 1 use the plural message; 1, 0 and negatives use the singular one.
                if (it > 1) {
                    showRemainingTimes(R.string.remaining_times_message, it)
                } else {
                    showRemainingTimes(R.string.remaining_time_message, it)
                }

                // The reward row shows only when free messages are used up and reward offers are
                // under the remote cap; a cap that fails to convert means no cap.
                if (it <= 0 && viewModel.userDataRepo.getRewardAdShowCount() < RemoteConfig.get().run {
                        try {
                            rewardMaxShowTimes.toInt()
                        } catch (e: Exception) {
                            Int.MAX_VALUE
                        }
                    }
                ) {
                    llIncreaseTimes?.visibility = View.VISIBLE
                } else {
                    llIncreaseTimes?.visibility = View.GONE
                }
            },
        )
        viewModel.openIapEvent.observe(
            this,
            Observer {
                // The event is reset to false after handling, so it acts once even when the
                // observer re-attaches.
                if (it) {
                    openIapPage()
                    viewModel.openIapEvent.value = false
                }
            },
        )
        viewModel.rewardTimesEvent.observe(
            this,
            Observer {
                if (it > 0) {
                    // Any open reward options dialog is closed before the granted count dialog
                    // opens.
                    if (roleDialog?.isShowing ?: false) {
                        roleDialog?.dismiss()
                    }
                    RewardCountDialog.create(this, it).show()
                }
            },
        )

        // Keyboard show and hide changes are routed to TextInputCallback.
        KeyboardWatcher(this).listener =
            TextInputCallback(this)
    }

    /**
     * Builds "message  link" and makes only the link part clickable, underlined and
     * gradient-styled.
     */
    fun showRemainingTimes(tips: Int, times: Int) {
        tvReminder?.movementMethod = LinkMovementMethod.getInstance()
        val clickSpan = IapLinkSpan(this)
        val text = SpannableString(getString(tips, times.toString()) + "  " + getString(R.string.watch_get_vip_gpt))
        val strTmp = getString(tips, times.toString()) + "  " + getString(R.string.watch_get_vip_gpt)
        val linkText = getString(R.string.watch_get_vip_gpt)
        // The link range is found in the same composed string; e.g. a 6-character message plus two
        // spaces puts a 7-character link at 8 to 15.
        val start = strTmp.indexOf(linkText)
        val end = getString(R.string.watch_get_vip_gpt).length + start
        text.setSpan(
            clickSpan,
            start,
            end,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
        )
        text.setSpan(
            UnderlineSpan(),
            start,
            end,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE,
        )
        // Right-to-left locales use the plain gradient style; others get the style that also
        // receives the message resource and count.
        if (TextUtils.getLayoutDirectionFromLocale(
                LocaleUtil.getLocale(this@RoleActivity),
            ) == View.LAYOUT_DIRECTION_RTL
        ) {
            text.setSpan(
                GradientTextStyle(this),
                start,
                end,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE,
            )
        } else {
            text.setSpan(
                GradientCountTextStyle(this, tips, times),
                start,
                end,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE,
            )
        }
        tvReminder?.text = text
    }

    /**
     * The send icon uses the active tint only when trimmed text is non-empty, at most 400
     * characters, and progress state is 4; every other case gets the dimmed tint.
     */
    fun updateSendButtonTint() {
        val strChat = etInput?.text?.trim()
        // Example: 401 trimmed characters keep the dimmed tint even while idle, matching the
        // too-long toast in openIapPageOrSend.
        if (!strChat.isNullOrEmpty() && strChat.toString().length <= 400) {
            if (viewModel.progressState.value == 4) {
                ivSend?.imageTintList =
                    ColorStateList.valueOf(
                        ContextCompat.getColor(
                            this@RoleActivity,
                            R.color.color_green_main_06CE9E,
                        ),
                    )
                return
            }
        }
        ivSend?.imageTintList =
            ColorStateList.valueOf(
                ContextCompat.getColor(
                    this@RoleActivity,
                    R.color.color_green_send_no_click_tint_4D06CE9E,
                ),
            )
    }

    // The bottom bar (keyboard, reward row) changed height: keep the newest message in view once laid out.
    // Called on every global layout too, so only a changed list height scrolls (a scroll lays out again).
    private var lastChatHeight = -1

    fun updateBottomLayout() {
        val height = rvChat?.height ?: return
        if (height == lastChatHeight) return
        lastChatHeight = height
        rvChat?.post { scrollToBottom() }
    }

    /**
     * Jumps to the last item, then adjusts once that item's view exists; a view not laid out yet
     * gets only the jump.
     */
    fun scrollToBottom() {
        try {
            val recyclerView = rvChat ?: return
            val manager = recyclerView.layoutManager as LinearLayoutManager
            // With no adapter the target is position 0.
            val position = recyclerView.adapter?.let { it.itemCount - 1 } ?: 0
            manager.scrollToPositionWithOffset(position, 0)
            val lastView = manager.findViewByPosition(position)
            lastView?.let { childView ->
                val bottom = (recyclerView.measuredHeight - recyclerView.paddingBottom)
                // A last item taller than the visible area is aligned by its top edge
                if (bottom <= childView.measuredHeight + ((childView.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0)) {
                    // The offset is bottom minus item height minus top margin, e.g. 1000 − 1500 −
                    // 20 = −520, which lines the tall item's lower end up with the visible bottom.
                    manager.scrollToPositionWithOffset(
                        position,
                        (bottom - childView.measuredHeight) - ((childView.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0),
                    )
                    return
                }
                recyclerView.smoothScrollToPosition(position)
            }
        } catch (t: Throwable) {
            Logger.logError(t)
        }
    }

    /**
     * Opening the dialog itself counts as one reward offer, and that count is what the remote cap
     * is compared against.
     */
    fun showRechargeDialog() {
        viewModel.userDataRepo.incrementRewardAdShowCount()
        // Marking a dialog as showing blocks interval interstitials until it is cleared.
        viewModel.hasDialogShowing = true
        roleDialog = OptionsDialog.newInstance(
            this,
            viewModel.userDataRepo.getFreeMessageCount(),
            UnlockVideoCallback(this),
        )
        roleDialog?.show()
        hasVipDialogShown = true
    }

    /**
     * With no free messages left and offers under the cap, the reward options dialog opens;
     * otherwise the purchase page starts with the "ei_pf" and "ei_pt" extras.
     */
    fun openIapPage() {
        // A null free count is treated as 0, i.e. exhausted.
        if ((viewModel.freeCountState.value ?: 0) <= 0 &&
            viewModel.userDataRepo.getRewardAdShowCount() <
            RemoteConfig.get().run {
                try {
                    rewardMaxShowTimes.toInt()
                } catch (e: Exception) {
                    Int.MAX_VALUE
                }
            }
        ) {
            showRechargeDialog()
        } else {
            val intent = Intent(this, IapActivity::class.java)
            intent.putExtra("ei_pf", 11)
            intent.putExtra("ei_pt", 2)
            startActivity(intent)
        }
    }

    /**
     * Checks in order: non-empty text with no free count goes to purchase or reward; after that,
     * anything happens only while progress state is 4.
     */
    fun openIapPageOrSend() {
        val msg = etInput?.text?.trim()
        if (!msg.isNullOrEmpty() && !viewModel.hasFreeCount()) {
            openIapPage()
            return
        }
        if (viewModel.progressState.value == 4) {
            // Empty text reaches this toast even when free messages are used up, because the first
            // check only applies to non-empty text.
            if (msg.isNullOrEmpty()) {
                val offsetY = resources.getDimension(R.dimen.dp_64).toInt()
                val message: String? = getString(R.string.send_empty_tip)
                val toast = Toast(this)
                val toastView = View.inflate(this, R.layout.toast_send_message, null)
                toast.view = toastView
                // The custom toast view sits at the top, stretched across the width, 64 dp down.
                toast.setGravity(Gravity.TOP or Gravity.FILL_HORIZONTAL, 0, offsetY)
                toast.duration = Toast.LENGTH_SHORT
                if (message != null) {
                    toastView.findViewById<AppCompatTextView>(R.id.tv_content).text = message
                }
                toast.show()
            } else if (msg.toString().length > 400) {
                val offsetY = resources.getDimension(R.dimen.dp_64).toInt()
                val message: String? = getString(R.string.send_too_long_tip)
                val toast = Toast(this)
                val toastView = View.inflate(this, R.layout.toast_send_message, null)
                toast.view = toastView
                toast.setGravity(Gravity.TOP or Gravity.FILL_HORIZONTAL, 0, offsetY)
                toast.duration = Toast.LENGTH_SHORT
                if (message != null) {
                    toastView.findViewById<AppCompatTextView>(R.id.tv_content).text = message
                }
                toast.show()
            } else {
                // The first send into a freshly seeded chat (greeting plus tip only) notifies the
                // view model before the message goes out.
                if (viewModel.isNewChat && viewModel.chatListSize.value == 2) {
                    viewModel.onSendStarted()
                }
                val roleId = roleInfo?.id
                viewModel.sendMessage(msg.toString(), roleId ?: 1, null)
                // Clearing the field triggers the text watcher, which resets the counters and the
                // send tint.
                etInput?.setText("")
            }
        }
    }

    override fun onSuggestionClick() {
        val suggestionIntent =
            Intent(
                this@RoleActivity,
                SuggestionActivity::class.java,
            )
        // Opens the suggestion picker with request code 1.
        startActivityForResult(suggestionIntent, 1)
    }

    override fun onReconnect() {
        try {
            // Opening the wireless settings can fail on devices without that screen; the exception
            // is logged instead of crashing.
            startActivity(Intent(Settings.ACTION_WIRELESS_SETTINGS))
        } catch (t: Exception) {
            Analytics.logException("", t)
        }
    }

    /**
     * Re-requests the reply at position using the question just above it; without free messages it
     * opens the purchase path instead.
     */
    override fun onRetry(position: Int) {
        if (viewModel.hasFreeCount()) {
            if (viewModel.progressState.value == 4) {
                val askItem = chatAdapter?.getItem(position - 1)
                val replyItem = chatAdapter?.getItem(position)
                if (askItem != null && replyItem != null) {
                    // Progress goes to 5 and the reply to state 7 before the request, and
                    // lastIndex marks the reply so later typing callbacks target it.
                    viewModel.progressState.value = 5
                    replyItem.state = 7
                    viewModel.lastIndex = position
                    chatAdapter?.refreshAroundPosition(position)
                    // Example: type 1230 gives 123 % 1000 = 123, so it takes the
                    // reAskPresetCoroutine path; type 5 gives 0 and resends the raw text.
                    if (askItem.type / 10 % 1000 != 0) {
                        val model = viewModel
                        val currentTimeMillis = System.currentTimeMillis()
                        model.viewModelScope.launch(Dispatchers.IO) {
                            model.reAskPresetCoroutine(askItem, currentTimeMillis, replyItem)
                        }
                    } else {
                        viewModel.apply {
                            // Only the plain-text path adds the question's length to the sent
                            // character total before calling ChatRequestSender.
                            sentCharCount += askItem.text.length
                            Logger.log("#chatsize chatSendSize=$sentCharCount")
                            Logger.log("#chatsize chatResponse=$receivedCharCount")
                            Logger.log("#chatsize chatTotalSize=${sentCharCount + receivedCharCount}")
                            ChatRequestSender.send(
                                applicationContext,
                                userDataRepo.getOrCreateUuid(),
                                buildChatSign(conversationId),
                                askItem.text,
                                null,
                                null,
                                AnswerCallback(this, replyItem),
                            )
                        }
                    }
                }
            }
        } else {
            openIapPage()
        }
    }

    /**
     * When the reply being typed comes into view while progress is 6, progress returns to 4.
     */
    override fun onItemShown(position: Int) {
        if (viewModel.lastIndex == position && viewModel.progressState.value == 6) {
            viewModel.progressState.value = 4
        }
    }

    /**
     * Scrolls, then finishes a reply left in state 9 by moving progress to 4, marking the item 5
     * and saving it.
     */
    override fun onItemEnd(position: Int) {
        scrollToBottom()
        val messageItem = chatAdapter?.getItem(position)
        if (messageItem?.state == 9) {
            viewModel.progressState.value = 4
            messageItem.state = 5
            viewModel.saveMessage2DB(messageItem)
        }
    }

    override fun onProgress(position: Int) {
        // position is the revealed text's end, so the typed item is the one at typingPosition
        val messageItem = chatAdapter?.getItem(viewModel.lastIndex)
        // Same finalization as onItemEnd; since the item leaves state 9, whichever callback comes
        // second does nothing.
        if (messageItem?.state == 9) {
            viewModel.progressState.value = 4
            messageItem.state = 5
            viewModel.saveMessage2DB(messageItem)
        }
    }

    /**
     * Opens a copy, share and report popup over a long-pressed message, with the screen blurred
     * and dimmed.
     */
    override fun onMessageAction(
        isMyMsg: Boolean,
        anchorView: View,
        text: String,
        position: Int,
    ) {
        // No popup for the reply currently being typed, or while another popup is open.
        if ((viewModel.progressState.value == 6 && position == viewModel.lastIndex) || isPopupShowing) return
        isPopupShowing = true
        etInput?.let { KeyboardUtils.hideKeyboard(it) }
        ColorResolver.blurBackground(this, ivDialogBlur)
        viewDialogBg?.visibility = View.VISIBLE

        window?.statusBarColor =
            ContextCompat.getColor(
                this@RoleActivity,
                R.color.color_black_dialog_bg_B3000000,
            )

        val locationCoord = IntArray(2)
        anchorView.getLocationInWindow(locationCoord)
        val builder = AlertDialog.Builder(this)
        val inflater = layoutInflater
        val resourceId: Int
        val dialogView: View
        if (isMyMsg) {
            resourceId = R.layout.dialog_role_pop_left
            dialogView = inflater.inflate(resourceId, null)
        } else {
            resourceId = R.layout.dialog_role_pop_right
            dialogView = inflater.inflate(resourceId, null)
        }
        val tvText = dialogView.findViewById<AppCompatTextView>(R.id.tv_pop_text)
        val llText = dialogView.findViewById<View>(R.id.ll_pop_text)
        val llPop = dialogView.findViewById<ConstraintLayout>(R.id.cl_pop)
        val copyTV = dialogView.findViewById<AppCompatTextView>(R.id.tv_pop_copy)
        val shareTV = dialogView.findViewById<AppCompatTextView>(R.id.tv_pop_share)
        val reportTV = dialogView.findViewById<AppCompatTextView>(R.id.tv_pop_report)

        // Measured with unspecified sizes before showing, so its natural height is known for
        // positioning.
        llPop.measure(
            View.MeasureSpec.makeMeasureSpec(
                0,
                View.MeasureSpec.UNSPECIFIED,
            ),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
        )

        tvText.text = text

        llText.post(ViewTaskRunnable(19, tvText, llText))

        builder.setView(dialogView)
        val dialog = builder.create()
        val window = dialog.window
        val lp: WindowManager.LayoutParams? = window?.attributes
        // The initial position of the pop-up window
        lp?.x = locationCoord[0]
        // The popup sits above the anchor: e.g. anchor y 900, status bar 60 and popup height 200
        // give y 640.
        lp?.y = locationCoord[1] - StatusBarUtil.getStatusBarHeight(this@RoleActivity) - llPop.measuredHeight
        // The width of the pop-up window
        lp?.width = WindowManager.LayoutParams.MATCH_PARENT
        // The user's own messages anchor the popup to the right edge, others to the left.
        if (isMyMsg) {
            lp?.gravity = Gravity.TOP or Gravity.RIGHT
        } else {
            lp?.gravity = Gravity.TOP or Gravity.LEFT
        }
        window?.setBackgroundDrawable(ContextCompat.getDrawable(this, R.color.transparent))
        window?.attributes = lp
        setOnClick(dialogView.findViewById<View>(R.id.v_bg_dismiss), DialogDismissAction(dialog))
        setOnClick(copyTV, CopyTextAndDismissAction(this, text, dialog))
        setOnClick(shareTV, ShareTextAction(this, text, dialog))
        setOnClick(reportTV, DismissDialogAction(this, dialog))
        dialog.setOnDismissListener(
            DialogDismissListener(this, 0),
        )
        // Marks a dialog as open so interval interstitials stay blocked while the popup shows.
        viewModel.hasDialogShowing = true
        dialog.show()
    }

    /**
     * Back may first show the rate dialog and stay on the page, then may show an exit interstitial
     * that finishes on close, and only otherwise leaves normally.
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
        val showRate =
            if (UsageState.isPlaceholderUser() || userPrefs.isSfShown() || ratePrefs.getRateResult() > 0 ||
                ratePrefs.isShowRateThisOpen() || ratePrefs.getChatFirstResponseToShow() != -1
            ) {
                false
            } else {
                // Setting the value to 1 means later back presses fail the check above and skip
                // the rate dialog.
                ratePrefs.setChatFirstResponseToShow(1)
                true
            }

        if (showRate) {
            // rateShown keeps the exit interstitial from following the rate dialog on the next
            // back press.
            viewModel.rateShown = true
            RateDialogHelper.showRateDialog(this)
            return
        }

        if (!viewModel.rateShown &&
            ChatFullAd.getInstance(this)
                .canShowAd(this)
        ) {
            Logger.log("#chat_ad, Exit ChatActivity had cache ad, show")
            ChatFullAd.getInstance(this)
                .addListener(
                    object : AdListener2 {
                        override fun onLoaded() {
                        }

                        override fun onLoadStart() {
                        }

                        override fun onClick() {
                        }

                        override fun onImpression() {
                        }

                        override fun onShowResult(success: Boolean) {
                        }

                        // The activity finishes only once the ad closes, without a transition, and
                        // the listener removes itself so it does not act again.
                        override fun onClosed(closed: Boolean) {
                            finish()
                            overridePendingTransition(0, 0)

                            ChatFullAd.getInstance(this@RoleActivity)
                                .removeListener(this)
                        }

                        override fun onLoadFailed() {
                        }
                    },
                )

            ChatFullAd.getInstance(this)
                .showAd(this)
        } else {
            // Normal exit hides the keyboard and uses the custom exit animation.
            etInput?.let { KeyboardUtils.hideKeyboard(it) }
            super.onBackPressed()
            overridePendingTransition(R.anim.anim_home_activity, R.anim.anim_chat_activity_out)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Items are rebound after a configuration change so every row picks up the new
        // configuration.
        etInput?.let { KeyboardUtils.hideKeyboard(it) }
        chatAdapter?.notifyDataSetChanged()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // A null bundle means a fresh start rather than a restore, and the flag is set before the
        // base class runs.
        if (savedInstanceState == null) {
            isFirstResume = true
        }
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()

        viewModel.progressState.value
        // The shared rate-dialog flags are reset only when this activity owns them, so another
        // screen's dialog state stays intact.
        if (RateDialogHelper.currentActivityName == "RoleActivity") {
            Logger.log("#Rate resetDialogShowState")
            RateDialogHelper.isRateDialogShown = false
            RateDialogHelper.isFeedbackDialogShown = false
            RateDialogHelper.currentActivityName = ""
        } else {
            Logger.log("#Rate Not SameActivity , don't resetDialogShowState")
        }
        if (hasAdShown) {
            UnlockRewardAd.getInstance(this)
                .releaseAd(this)
        }
    }

    override fun onPause() {
        // A pending ad-load callback receives the current loaded flag before the page goes to the
        // background.
        if (viewModel.isLoadingAd) {
            viewModel.onAdResult?.invoke(viewModel.isAdLoaded)
        }

        // In a fresh chat not opened from history or a saved chat, the first item is stored in
        // state 9 with the last user message id (0 if none) and the current time on each pause.
        if (viewModel.isNewChat && !isFromHistory && !isFromSavedChat) {
            viewModel.chatList.value?.get(0)?.let { item ->
                item.run {
                    state = 9

                    linkedMessageId =
                        viewModel.findLastUserMessage()?.id
                            ?: 0L

                    timestamp = System.currentTimeMillis()
                }

                viewModel.saveMessage2DB(item)
            }
        }
        super.onPause()
    }

    override fun onResume() {
        // The saved-chat check runs asynchronously, so the rest of onResume still sees the old
        // flag; a missing key or an empty stored chat clears it.
        if (isFromSavedChat) {
            lifecycleScope.launch {
                if (chatStartTime == -1L || chatStartTime == null) {
                    isFromSavedChat = false
                    return@launch
                }
                val chatId = chatStartTime!!
                if (withContext(Dispatchers.IO) { viewModel.appDatabase.messageDao().getMessagesByChat(chatId).isEmpty() }) {
                    isFromSavedChat = false
                }
            }
        }

        // Same rule as the freeCountState observer, except subscribers never see the reward row.
        if (viewModel.userDataRepo.getRewardAdShowCount() <
            RemoteConfig.get().run {
                try {
                    rewardMaxShowTimes.toInt()
                } catch (e: Exception) {
                    Int.MAX_VALUE
                }
            }
        ) {
            if (!viewModel.hasActiveSubscription() && (viewModel.freeCountState.value ?: 0) <= 0) {
                llIncreaseTimes?.visibility = View.VISIBLE
            } else {
                llIncreaseTimes?.visibility = View.GONE
            }
        } else {
            llIncreaseTimes?.visibility = View.GONE
        }
        tvReminder?.visibility = if (viewModel.hasActiveSubscription()) View.GONE else View.VISIBLE

        isFirstResume = false

        // A key missing from the reward history starts a fresh chat: e.g. saved page id 555 not
        // yet stored becomes the role id, is recorded, and a new greeting and tip replace the
        // list.
        if (chatStartTime != -1L &&
            !viewModel.userDataRepo.getRewardHistoryIds()
                .contains(chatStartTime)
        ) {
            chatStartTime =
                (
                    roleInfo?.id ?: -1
                ).toLong()
            val copyList = ArrayList(viewModel.userDataRepo.getRewardHistoryIds())
            copyList.add(if (chatStartTime != null) chatStartTime!! else -1L)
            viewModel.userDataRepo.saveRewardHistoryIds(copyList)
            // A new time-based conversation id keeps the reseeded greeting separate from the
            // earlier conversation.
            viewModel.conversationId = System.currentTimeMillis()
            val start =
                MessageFactory.createGreetingMessage(roleInfo?.firstMessage ?: "", viewModel.conversationId, viewModel.conversationId)
            val end =
                MessageFactory.createTipMessage(viewModel.conversationId, viewModel.conversationId)
            viewModel.chatList.setValue(arrayListOf(start, end))
            viewModel.chatListSize.value = 2
            viewModel.isNewChat = true
            isFromHistory = false
            isFromSavedChat = false
        }
        if (viewModel.hasActiveSubscription()) {
            // Once subscribed, any open reward options dialog is closed.
            roleDialog?.dismiss()
        }
        super.onResume()
        etInput?.let { KeyboardUtils.hideKeyboard(it) }
        // Keyboard is hidden and the list scrolled so the newest message shows on return.
        scrollToBottom()
    }
}
