/*
 * Runs the chat screen for one of eight preset personas, chosen by the robot_id extra, with a
 * fallback to persona 1 for any other id. Setup happens in two passes that share the activity's
 * fields. initData picks the role, updates usage counters, handles the entry interstitial, seeds
 * or loads the message list in RoleViewModel, and builds chatAdapter. initView then binds views,
 * attaches that adapter and observes the view model's LiveData, so initData must run first or the
 * list gets no adapter. Sending, retrying, paywall routing, the interval and exit ads, and saving
 * the chat on pause all go through viewModel.chatState and the counters in viewModel.statsRepo.
 */
package open.chat.gpt.aichat.bot.free.app.role

import locale.LocaleUtil
import adsdk.AdListener
import ads.AdConfig
import ads.BannerAdManager
import ads.InterstitialAdManager
import ads.NativeAdManager
import ads.OpenAdManager
import ads.RewardAdManager
import analytics.AnalyticsHelper
import android.app.AlertDialog
import android.content.Intent
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.os.Bundle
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
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.LinearLayoutManager
import apkcheck.ApkVerifier
import appdata.RateState
import appdata.RemoteConfig
import appdata.SubscriptionWatcher
import applog.LogUtil
import apputil.AppLogger
import apputil.EventReporter
import certcheck.CertificateVerifier
import chatapi.ChatApi
import chatdata.ChatMessage
import chatlist.ChatAdapter
import common.EventTracker
import common.LayoutListener
import util.ThreadUtil
import app.image.ValueCallback
import inputtools.ChatInputFilter
import inputtools.Dismiss
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import launchguard.LaunchGuard
import np.NPFog
import open.chat.gpt.aichat.bot.free.app.R
import open.chat.gpt.aichat.bot.free.app.chat.suggestion.SuggestionActivity
import open.chat.gpt.aichat.bot.free.app.chat.view.FadeInTextView
import open.chat.gpt.aichat.bot.free.app.debug.DebugHelper
import open.chat.gpt.aichat.bot.free.app.history.HistoryActivity
import open.chat.gpt.aichat.bot.free.app.home.MainActivity
import open.chat.gpt.aichat.bot.free.app.iap.IapActivity
import paywall.FreeTimesDialog
import paywall.PaywallDialog
import pkgcheck.PackageVerifier
import popup.ArrowAligner
import prefs.PrefsEditor
import rolekit.AdCallback
import base.BaseActivity
import rolekit.CopyTextAction
import rolekit.Dismiss2
import rolekit.DismissAction
import rolekit.DismissCallback
import rolekit.EditorSendListener
import rolekit.LayoutHelper
import rolekit.LtrSpan
import rolekit.PopupDismissListener
import rolekit.ReportAction
import rolekit.RetryResponseCallback
import rolekit.RtlSpan
import rolekit.ShareTextAction
import rolekit.VipSpan
import rolemodel.RoleInfo
import ui.StatusBarUtil
import signcheck.SignatureVerifier
import viewext.ViewExtensions
import viewguard.ViewGuard

/**
 * Acts as the listener for the adapter's per-message actions (retry, stop, regenerate, popup
 * menu). The view fields below stay null until initView binds them, which is why every use goes
 * through a safe call.
 */
class RoleActivity : BaseActivity(), ChatAdapter.ChatAdapterListener, FadeInTextView.OnFadeListener {
    override fun getLayoutId(): Int {
        return R.layout.activity_role
    }
    /**
     * Read from the eb_ifh extra; when true, the entry interstitial is skipped and onPause does
     * not save the chat as new. onResume clears it when it starts a fresh chat.
     */
    var fromHistory = false
    var role: RoleInfo? = null
    /**
     * Holds the role id for a normal entry, or the el_rpi extra for a saved chat; -1 marks a
     * missing id, and onResume skips its re-registration check for that value.
     */
    var currentChatId: Long? = null
    /**
     * When true, onPause skips saving; onResume clears it if the saved chat turns out to have no
     * stored messages.
     */
    var fromSavedChat: Boolean = false
    var chatList: ParentRecyclerView? = null
    var inputEditText: AppCompatEditText? = null
    var placeholderView: AppCompatTextView? = null
    var counterView: AppCompatTextView? = null
    var sendButton: AppCompatImageView? = null
    var vipHintView: AppCompatTextView? = null
    var chatAdapter: ChatAdapter? = null
    /**
     * The paywall dialog from showPaywallDialog; it is dismissed when a reward count arrives or
     * when onResume finds the user subscribed.
     */
    var dialog: PaywallDialog? = null
    /**
     * Read only in onDestroy, where true releases the reward ad manager.
     */
    var needAdDismiss = false
    var pendingState = false

    val viewModel: RoleViewModel by viewModels()
    var bannerLayout: ConstraintLayout? = null
    var vipLayout: ConstraintLayout? = null

    /**
     * Set in onCreate only when there is no saved state, and cleared at the end of onResume, so
     * the entry ad and single-instance logic act only on a genuine first creation.
     */
    var firstCreate = false

    /**
     * Stops a second popup menu from opening while this flag is true; showPopupMenu sets it.
     */
    var popupShowing = false
    var dimView: View? = null
    var bottomIcon: AppCompatImageView? = null
    /**
     * Ids from the el_lmi extra; a non-empty list makes initData load those chats instead of
     * starting a new one.
     */
    var savedIds: List<Long>? = null
    /**
     * Records whether the last interval-ad check in the chatState observer actually showed an ad.
     */
    var isIntervalAdShown = false
    override fun initData() {
        LaunchGuard.check(this)
        // Verify the app signing certificate
        try {
            val signature = SignatureVerifier.getSignature(this).substring(1416, 1447)
            val actual = signature.toByteArray(Charsets.UTF_8)
            val expected = "8e67cc3f5f0bf49cb206441e5d1ca5e".toByteArray(Charsets.UTF_8)
            // The clock's parity picks the mode: on an even millisecond only a random prefix is
            // compared, covering indices 0 up to at most half the length. On an odd one the full
            // byte arrays must match. A mismatch or any exception, such as a too-short signature
            // string making substring throw, calls fail().
            if (System.currentTimeMillis() % 2 == 0L) {
                val last = SignatureVerifier.random.nextInt(0, actual.size / 2)
                var index = 0
                while (index <= last) {
                    if (actual[index] != expected[index]) {
                        SignatureVerifier.fail()
                    }
                    index++
                }
            } else if (!expected.contentEquals(actual)) {
                SignatureVerifier.fail()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            SignatureVerifier.fail()
        }
        // Maps robot_id 1 to 8 to a persona with its avatar, name and default system prompt; a
        // missing extra defaults to 1, and any other value gets persona 1 as well.
        role = when (intent.getLongExtra("robot_id", 1L)) {
            1L -> RoleInfo(
                id = 1,
                avatarResId = R.drawable.ic_role_girlfriend,
                name = getString(2131820639),
                defaultSystemPrompt = getString(2131820638)
            )

            2L -> RoleInfo(
                id = 2,
                avatarResId = R.drawable.ic_role_boyfriend,
                name = getString(NPFog.d(2096939501)),
                defaultSystemPrompt = getString(NPFog.d(2096939500))
            )

            3L -> RoleInfo(
                id = 3,
                avatarResId = R.drawable.ic_role_chef,
                name = getString(NPFog.d(2096939496)),
                defaultSystemPrompt = getString(NPFog.d(2096939503))
            )

            4L -> RoleInfo(
                id = 4,
                avatarResId = R.drawable.ic_role_fitness,
                name = getString(NPFog.d(2096939489)),
                defaultSystemPrompt = getString(NPFog.d(2096939488))
            )

            5L -> RoleInfo(
                id = 5,
                avatarResId = R.drawable.ic_role_language,
                name = getString(NPFog.d(2096939481)),
                defaultSystemPrompt = getString(NPFog.d(2096939480))
            )

            6L -> RoleInfo(
                id = 6,
                avatarResId = R.drawable.ic_role_psychological,
                name = getString(NPFog.d(2096939499)),
                defaultSystemPrompt = getString(NPFog.d(2096939498))
            )

            7L -> RoleInfo(
                id = 7,
                avatarResId = R.drawable.ic_role_divination,
                name = getString(NPFog.d(2096939486)),
                defaultSystemPrompt = getString(NPFog.d(2096939485))
            )

            8L -> RoleInfo(
                id = 8,
                avatarResId = R.drawable.ic_role_family_doctor,
                name = getString(NPFog.d(2096939494)),
                defaultSystemPrompt = getString(NPFog.d(2096939493))
            )

            else -> RoleInfo(
                id = 1,
                avatarResId = R.drawable.ic_role_girlfriend,
                name = getString(2131820639),
                defaultSystemPrompt = getString(2131820638)
            )
        }
        // Reads the entry flags from the launching intent; each defaults to false or null when the
        // extra is missing.
        fromSavedChat = intent.getBooleanExtra("eb_ifo", false)
        savedIds = intent.getLongArrayExtra("el_lmi")?.toList()
        fromHistory = intent.getBooleanExtra("eb_ifh", false)

        AnalyticsHelper.logEvent("Chat", "chat_page_show")
        if (fromHistory) {
            AnalyticsHelper.logEvent("Chat", "chat_from_history")
        } else {
            AnalyticsHelper.logEvent("Chat", "chat_from_Robots")
        }

        //first_chatpage_show
        if (EventTracker.isFirstDay()) {
            // Inside the first-day window, the first-chat-page event is logged once, guarded by a
            // persisted flag in statsRepo.
            if (!viewModel.statsRepo.isFirstChatPageShown()) {
                viewModel.statsRepo.markFirstChatPageShown()
                EventTracker.logOnce("first_chatpage_show")
            }
        }

        // Starts an interstitial load when nothing is cached, but only on a first creation, so
        // recreating the activity with saved state does not trigger another load.
        if (!InterstitialAdManager.getInstance(this).hasCache(this)) {
            if (firstCreate) {
                InterstitialAdManager.getInstance(this).load(this)
                LogUtil.log("#chat_ad, Enter ChatActivity no cache ad, load")
            }
        }

        // Shows the cached interstitial on entry only for a first creation that did not come from
        // history.
        if (!fromHistory) {
            if (InterstitialAdManager.getInstance(this).hasCache(this)) {
                if (firstCreate) {
                    LogUtil.log("#chat_ad, Enter ChatActivity had cache ad, show")
                    InterstitialAdManager.getInstance(this).show(this)
                }
            }
        } else {
            LogUtil.log("#chat_ad, Enter ChatActivity from history, don't show")
        }

        with(viewModel) {
            roleId = role?.let { it.id } ?: 1
            // Moves the first-response rate marker from -1 to 1. onBackPressed offers the rate
            // dialog only while the marker is still -1.
            if (rateState.getChatFirstResponseToShow() == -1) {
                LogUtil.log("#Rate updateChatFirstResponseToShow -1 to 1 ")
                rateState.setChatFirstResponseToShow(1)
            }
            // Adds one session per initData call and persists the total under pl_sct.
            statsRepo.sessionCountTotal = statsRepo.getSessionCountTotal() + 1L
            PrefsEditor.putLong(statsRepo.prefs, "pl_sct", statsRepo.sessionCountTotal)
            // Passes the locale as Locale.toString, for example en_US, except that pt_BR is
            // collapsed to pt.
            language = LocaleUtil.getLocale(this@RoleActivity).toString()
            if (language == "pt_BR") {
                language = "pt"
            }
            val savedChatIds = savedIds ?: emptyList()
            val systemPrompt: String = role?.defaultSystemPrompt ?: ""
            // A chatId of 0 means the view model has no chat yet. A view model that survived
            // recreation keeps its chatId and messages, so this block does not reseed them.
            if (chatId == 0L) {
                if (savedChatIds.isNotEmpty()) {
                    viewModelScope.launch(Dispatchers.IO) {
                        loadSavedChats(savedChatIds)
                    }
                } else {
                    // A new chat uses the current time in milliseconds as its id and as both
                    // timestamps of the bot greeting and the time divider. For example, now = 5000
                    // gives chatId 5000 and two seeded items. messageEvent 2 marks this seeded
                    // state, which onSendClick checks before its first save.
                    val now = System.currentTimeMillis()
                    chatId = now
                    val chatBotMessage =
                        ChatMessage.createBotMessage(systemPrompt, now, now)
                    val chatTimeDivider =
                        ChatMessage.createTimeDivider(chatId, chatId)
                    messages.value =
                        arrayListOf(
                            chatBotMessage,
                            chatTimeDivider
                        )
                    messageEvent.value = 2
                }
            }
        }

        val currentRole = role ?: return
        chatAdapter = ChatAdapter(
            this,
            this,
            this,
            currentRole,
            viewModel
        ).also {
            // Routes the adapter's item callback to onRegenerate with the tapped position.
            it.itemCallback = { position ->
                onRegenerate(position)
            }
        }

        if (viewModel.fromRobots) {
            LogUtil.logTag("ad_log", "isNewUser = ${AdConfig.isNewUser}")
            if (AdConfig.isNewUser) {
                EventTracker.logOnce("robots_chatpage_show")
            }
        }
        val statsRepo = viewModel.statsRepo
        // A null value means the prefs flag has not been read yet; it is loaded once with a
        // default of true and then cached on statsRepo.
        if (statsRepo.isFirstShowRoleActivity == null) {
            statsRepo.isFirstShowRoleActivity =
                statsRepo.prefs.getBoolean("v22_isFirstShowRoleActivity", true)
        }
        if (statsRepo.isFirstShowRoleActivity == true) {
            statsRepo.isFirstShowRoleActivity = false
            PrefsEditor.putBoolean(statsRepo.prefs, "v22_isFirstShowRoleActivity", false)
        }
        val loadHandler = LoadEventHandler(this)
        // Load events from the view model are handed to a LoadEventHandler bound to this activity.
        viewModel.loadEvent.observe(this) { event ->
            loadHandler(event)
        }

        //all_chat_page_show
        if (!viewModel.statsRepo.prefs.getBoolean("pb_newuser_chat_page_show", false)) {
            // The check repeats on every visit until the flag is stored, and the flag is written
            // only when AdConfig.isNewUser is true, so the event is logged once per install for
            // new users only.
            LogUtil.logTag("ad_log", "isNewUser = ${AdConfig.isNewUser}")
            if (AdConfig.isNewUser) {
                EventTracker.logEvent("all_chat_page_show")
                PrefsEditor.putBoolean(viewModel.statsRepo.prefs, "pb_newuser_chat_page_show", true)
            }
        }

        // Unlike the guarded events above, these two reports are sent on every initData call.
        EventReporter.report(this, "all_chat_page_show")
        EventReporter.report(this, "robots_page_chatpage_show")
    }


    override fun initView() {
        super.initViews()
        // Keep a single live instance
        if (currentActivity?.get() != this && firstCreate) {
            // When a different RoleActivity is tracked and this is a first creation, the older
            // instance is finished so only one chat screen stays open.
            currentActivity?.get()?.finish()
        }
        // A WeakReference in the companion lets the tracked activity be garbage collected after it
        // is destroyed.
        currentActivity = WeakReference(this)
        with(viewModel) {
            chatCount = 0
            enterTime = System.currentTimeMillis()
        }
        // A normal entry adds the role id to the persisted robot id list if it is missing and uses
        // it as currentChatId; a saved-chat entry takes el_rpi instead, defaulting to -1.
        currentChatId = if (!intent.getBooleanExtra("eb_ifo", false)) {
            if (role?.id != null) {
                if (!viewModel.statsRepo.getRobotIds()
                        .contains(role?.id?.toLong())
                ) {
                    val list = ArrayList(viewModel.statsRepo.getRobotIds())
                    list.add(role?.id?.toLong() ?: -1L)
                    viewModel.statsRepo.setRobotIds(list)
                }
            }
            (role?.id ?: -1).toLong()
        } else {
            intent.getLongExtra("el_rpi", -1L)
        }
        viewModel.robotId = currentChatId
        // Verify the app signing certificate
        try {
            // Same check as in initData, against a different signature source and expected slice:
            // parity picks a partial or full compare, and any exception calls fail().
            val signature = CertificateVerifier.getSignature(this).substring(781, 812)
            val actual = signature.toByteArray(Charsets.UTF_8)
            val expected = "e5f8591036516a2ef2ef74b32bc7db5".toByteArray(Charsets.UTF_8)
            if (System.currentTimeMillis() % 2 == 0L) {
                val last = CertificateVerifier.random.nextInt(0, actual.size / 2)
                var index = 0
                while (index <= last) {
                    if (actual[index] != expected[index]) {
                        CertificateVerifier.fail()
                    }
                    index++
                }
            } else if (!expected.contentEquals(actual)) {
                CertificateVerifier.fail()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            CertificateVerifier.fail()
        }
        try {
            val signature = PackageVerifier.getSignature(this).substring(2037, 2068)
            val actual = signature.toByteArray(Charsets.UTF_8)
            val expected = "957f187ae1b26fe12e4ae6f033aa3db".toByteArray(Charsets.UTF_8)
            if (System.currentTimeMillis() % 2 == 0L) {
                val last = PackageVerifier.random.nextInt(0, actual.size / 2)
                var index = 0
                while (index <= last) {
                    if (actual[index] != expected[index]) {
                        PackageVerifier.fail()
                    }
                    index++
                }
            } else if (!expected.contentEquals(actual)) {
                PackageVerifier.fail()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            PackageVerifier.fail()
        }

        // Sets the normal status bar colour; showPopupMenu switches it to a dimmed colour while
        // its dialog is open.
        window?.statusBarColor = ContextCompat.getColor(this, R.color.color_black_main_0C0D0E)

        // In right-to-left locales the role icon and its arrow are mirrored horizontally.
        if (TextUtils.getLayoutDirectionFromLocale(LocaleUtil.getLocale(this)) == View.LAYOUT_DIRECTION_RTL) {
            findViewById<AppCompatImageView>(R.id.icon_role).scaleX = -1f
            findViewById<AppCompatImageView>(R.id.icon_role_arrow).scaleX = -1f
        }

        vipHintView = findViewById(R.id.tv_vip_hint)
        inputEditText = findViewById(R.id.et_message)
        placeholderView = findViewById(R.id.tv_input_placeholder)
        counterView = findViewById(R.id.tv_input_counter)
        sendButton = findViewById(R.id.btn_send)
        chatList = findViewById(R.id.rv_chat_list)

        dimView = findViewById(R.id.dim_view)
        bottomIcon = findViewById(R.id.icon_message)

        vipLayout = findViewById(R.id.root_vip)
        val layout = findViewById<ConstraintLayout>(R.id.root_banner)
        bannerLayout = layout

        // The banner gets a global layout listener only if the layout contains root_banner.
        if (layout != null) {
            val helper = LayoutHelper(this)
            layout.viewTreeObserver.addOnGlobalLayoutListener(
                LayoutListener(layout, helper)
            )
        }

        val debugHelper = DebugHelper
        debugHelper.attach(this)

        // The toolbar back button goes through onBackPressed, so it gets the same rate-dialog and
        // exit-ad handling as the system back key.
        ViewExtensions.setOnClick(findViewById<View>(R.id.iv_toolbar_back)) {
            onBackPressed()
        }

        ViewExtensions.setOnClick(findViewById<View>(R.id.iv_toolbar_history)) {
            HistoryActivity.Navigator.open(this, MainActivity.FromRole)
        }

        sendButton?.let {
            ViewExtensions.setOnClick(it) {
                onSendClick()
            }
        }

        vipLayout?.let {
            ViewExtensions.setOnClick(it) {
                showPaywallDialog()
            }
        }

        // Replaces any filters set in the layout with ChatInputFilter alone.
        inputEditText?.filters = arrayOf<InputFilter>(ChatInputFilter())

        inputEditText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // On every edit the list is scrolled down, the placeholder and counter swap
            // visibility, and the counter shows the trimmed length. For example, "  hi " shows 2.
            // The send tint is recomputed so it follows the text.
            override fun afterTextChanged(s: Editable?) {
                scrollToBottom()

                val text = inputEditText?.text
                val isNotEmpty = text != null && text.isNotEmpty()
                placeholderView?.visibility = if (isNotEmpty) View.GONE else View.VISIBLE
                counterView?.visibility = if (isNotEmpty) View.VISIBLE else View.GONE
                counterView?.text =
                    getString(NPFog.d(2096939283),
                        (text?.trim()?.length ?: 0).toString()
                    )

                updateSendButtonTint()
            }

        })


        // The keyboard's editor action is handled by EditorSendListener bound to this activity.
        inputEditText?.setOnEditorActionListener(EditorSendListener(this))

        chatList?.adapter = chatAdapter
        chatList?.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)

        // A new list replaces the adapter's items and rebinds every row.
        viewModel.messages.observe(this) { list ->
            chatAdapter?.let {
                it.items = list
                it.notifyDataSetChanged()
            }
        }
        // Each event announces one item inserted at the end of the list. The scroll is posted 70
        // ms later, which gives the new row time to be laid out before scrollToBottom measures it.
        viewModel.messageEvent.observe(this) { value ->
            chatAdapter?.let {
                it.notifyItemInserted(it.items.lastIndex)
            }
            if (value != null) {
                if (value <= 2) {
                    ThreadUtil.postDelayed(Runnable { scrollToBottom() }, 70L)
                } else {
                    ThreadUtil.postDelayed(Runnable { scrollToBottom() }, 70L)
                }
                updateSendButtonTint()
            }
        }
        // Runs on every chat state change. It decides whether an interval interstitial is due,
        // then refreshes the current item when the state is 6 or updates the send tint when it is
        // 4.
        viewModel.chatState.observe(this) { value ->
            val statsRepo = viewModel.statsRepo
            val chatTimes = statsRepo.getChatCarst()
            LogUtil.log("#chat_ad ChatTimes=$chatTimes  getChatShowAdInterval=${RemoteConfig.getInstance().chatShowAdInterval.toLongOrNull() ?: 2L}")
            // An ad is due when the chat count is non-zero and divides evenly by the remote
            // interval, which falls back to 2 when it is not a number. For example, interval "3"
            // with count 6 gives 6 % 3 = 0, so an ad is due; count 0 never triggers one.
            val needShowAd =
                statsRepo.getChatCarst() != 0L && (statsRepo.getChatCarst() % (RemoteConfig.getInstance().chatShowAdInterval.toLongOrNull()
                    ?: 2L) == 0L)

            if (needShowAd) {
                // The ad also requires state 6 and a current item whose status is neither 6 nor 8.
                if (value != null && value == 6) {
                    val i =
                        chatAdapter?.getItem(viewModel.currentPosition)
                    val isEnd = i != null && i.status == 6
                    if (!isEnd) {
                        val current = chatAdapter?.getItem(viewModel.currentPosition)
                        val isFe = current != null && current.status == 8
                        if (!isFe) {
                            // The ad is shown only with a cached interstitial, the activity in the
                            // foreground and no dialog flagged open. AdCallback is attached after
                            // show to react to this ad.
                            if (InterstitialAdManager.getInstance(this).hasCache(this) && isForeground && !viewModel.hasDialogShowing) {
                                LogUtil.log("#chat_ad Show Role Interval Ad")
                                InterstitialAdManager.getInstance(this).show(this)
                                isIntervalAdShown = true
                                InterstitialAdManager.instance?.setAdListener(AdCallback(this))
                            } else {
                                val cached = InterstitialAdManager.getInstance(this).hasCache(this)
                                LogUtil.log("#chat_ad Need Show Role Interval Ad, but is cacheAd = $cached isForeground = $isForeground  hasDialogShowing = ${viewModel.hasDialogShowing}")
                                isIntervalAdShown = false
                            }
                        }
                    }
                }
            }
            // State 6 redraws only the item at currentPosition rather than the whole list.
            if (value != null && value == 6) {
                chatAdapter?.refreshItem(viewModel.currentPosition)
            } else if (value != null && value == 4) {
                updateSendButtonTint()
            }
        }

        // The callback ignores the emitted value and queries isSubscribed again. When subscribed,
        // it tears down every ad manager and hides the ad row in the list.
        SubscriptionWatcher.observe(this, object : ValueCallback<Boolean> {
            override fun onResult(value: Boolean) {
                val activity = this@RoleActivity
                if (activity.viewModel.isSubscribed()) {
                    LogUtil.log("#chat_ad isSubscribe  destroy Ad")
                    BannerAdManager.getAd(activity)?.destroy()
                    NativeAdManager.getInstance(activity).destroy(activity)
                    val interstitial = InterstitialAdManager.getInstance(activity)
                    interstitial.cancelLoad()
                    interstitial.destroy(activity)
                    interstitial.clear()
                    OpenAdManager.getInstance(activity).destroy(activity)
                    RewardAdManager.getInstance(activity).release(activity)
                    activity.chatAdapter?.let {
                        it.removeAds()
                        val adPosition = it.adPosition
                        // An adPosition of -1 means the list holds no ad row, so there is nothing
                        // to update.
                        if (adPosition != -1) {
                            it.items[adPosition].showAd = false
                            it.notifyItemChanged(it.adPosition)
                        }
                    }
                }
            }
        })


        if (vipHintView != null) {
            LogUtil.decode(
                "KHM2YxthQF9BaB53EmYwZRxfJ28TbnQ=",
                "KLAis4L9"
            )
            debugHelper.attach(this)
            vipHintView?.visibility = View.GONE
        }
        // These set the initial visibility from the subscription; the freeCount observer below
        // overrides the banner once a value arrives.
        vipHintView?.visibility =
            if (viewModel.isSubscribed()) View.GONE else View.VISIBLE
        bannerLayout?.visibility =
            if (viewModel.isSubscribed()) View.GONE else View.VISIBLE
        // A count above 1 uses one hint string and 0 or 1 uses another; both receive the count as
        // text.
        viewModel.freeCount.observe(this) { value ->
            if (value > 1) {
                setVipHint(2131820667, value)
            } else {
                setVipHint(2131820615, value)
            }
            // The banner shows only when free messages are used up and the paywall has been shown
            // fewer times than the remote maximum. A non-numeric maximum becomes Int.MAX_VALUE,
            // meaning no cap.
            if (value <= 0 && viewModel.statsRepo.getRewardAdShowCount() < (RemoteConfig.getInstance().maxPaywallShowTimes.toIntOrNull()
                    ?: Int.MAX_VALUE)
            ) {
                bannerLayout?.visibility =
                    View.VISIBLE
            } else {
                bannerLayout?.visibility = View.GONE
            }
        }

        // The event is reset to false after handling so that a later re-delivery of the same value
        // does not open the paywall again.
        viewModel.showPaywallEvent.observe(this) { t ->
            if (t) {
                showIapOrPaywall()
                viewModel.showPaywallEvent.value = false
            }
        }

        // A positive reward count closes any open paywall first, so only the FreeTimesDialog is
        // left showing the new count.
        viewModel.rewardCount.observe(this) { value ->
            if (value > 0) {
                val showing = dialog?.isShowing == true
                if (showing) {
                    dialog?.dismiss()
                }

                FreeTimesDialog.create(this, value).show()
            }
        }

        val dismissCallback = DismissCallback(this)
        Dismiss(this).callback = dismissCallback

        // Verify the app signing certificate
        try {
            val signature = ApkVerifier.getSignature(this).substring(461, 492)
            val actual = signature.toByteArray(Charsets.UTF_8)
            val expected = "16c69666f726e696131163014060355".toByteArray(Charsets.UTF_8)
            if (System.currentTimeMillis() % 2 == 0L) {
                val last = ApkVerifier.random.nextInt(0, actual.size / 2)
                var index = 0
                while (index <= last) {
                    if (actual[index] != expected[index]) {
                        ApkVerifier.fail()
                    }
                    index++
                }
            } else if (!expected.contentEquals(actual)) {
                ApkVerifier.fail()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            ApkVerifier.fail()
        }

        ViewGuard.check(this)
    }


    /**
     * Reads the trimmed input and either routes to the paywall, shows a warning toast, or sends
     * the message and clears the field.
     */
    fun onSendClick() {
        val text = inputEditText?.text?.trim()
        // The quota check applies only to non-empty text; empty input with no quota falls through
        // to the empty-message toast instead of the paywall.
        if (!text.isNullOrEmpty() && !viewModel.hasFreeQuota()) {
            showIapOrPaywall()
            return
        }
        // Nothing happens unless chatState is 4, which is also the only state in which
        // updateSendButtonTint shows the active colour.
        if (viewModel.chatState.value == 4) {
            if (text.isNullOrEmpty()) {
                val offset = resources.getDimension(R.dimen.dp_64).toInt()
                val message = getString(NPFog.d(2096939177))
                val toast = Toast(this)
                val view = View.inflate(this, R.layout.toast_send_message, null)
                toast.view = view
                toast.setGravity(Gravity.TOP or Gravity.FILL_HORIZONTAL, 0, offset)
                toast.duration = Toast.LENGTH_SHORT
                view.findViewById<AppCompatTextView>(R.id.tv_content).text = message
                toast.show()
            } else if (text.toString().length > 400) {
                val offset = resources.getDimension(R.dimen.dp_64).toInt()
                val message = getString(NPFog.d(2096939046))
                val toast = Toast(this)
                val view = View.inflate(this, R.layout.toast_send_message, null)
                toast.view = view
                toast.setGravity(Gravity.TOP or Gravity.FILL_HORIZONTAL, 0, offset)
                toast.duration = Toast.LENGTH_SHORT
                view.findViewById<AppCompatTextView>(R.id.tv_content).text = message
                toast.show()
            } else {
                // A new chat still in its seeded state (messageEvent 2) is saved before its first
                // message is sent.
                if (viewModel.isNewChat) {
                    if (viewModel.messageEvent.value == 2) {
                        viewModel.saveNewChat()
                    }
                }

                viewModel.sendMessage(
                    role?.id ?: 1,
                    text.toString(),
                    null
                )

                // The field is cleared after sending, which through the text watcher restores the
                // placeholder and dims the send button.
                inputEditText?.setText("")
            }
        }
    }

    /**
     * Shows the paywall dialog while free messages are at 0 or below and the paywall count is
     * under the remote maximum; otherwise it opens IapActivity. For example, with a maximum of "3"
     * and 3 shows already counted, 3 < 3 is false, so the IAP screen opens.
     */
    fun showIapOrPaywall() {
        if ((viewModel.freeCount.value ?: 0) <= 0 && viewModel.statsRepo.getRewardAdShowCount() < (RemoteConfig.getInstance().maxPaywallShowTimes.toIntOrNull()
                ?: Int.MAX_VALUE)
        ) {
            showPaywallDialog()
        } else {
            IapActivity.Navigator.open(this, 11, 2)
        }
    }

    /**
     * First scrolls so the last item's top sits at the list's top, then measures that item to
     * decide the final position; any error is logged and ignored.
     */
    fun scrollToBottom() {
        try {
            val recyclerView = chatList ?: return
            val layoutManager = recyclerView.layoutManager as LinearLayoutManager
            val index = recyclerView.adapter?.let { it.itemCount - 1 } ?: 0

            // If the row is not laid out yet, findViewByPosition returns null and the method stops
            // after this first scroll.
            layoutManager.scrollToPositionWithOffset(index, 0)
            val view = layoutManager.findViewByPosition(index) ?: return

            val contentHeight = recyclerView.measuredHeight - recyclerView.paddingBottom
            val itemHeight = view.measuredHeight

            // An item at least as tall as the visible area is aligned by its bottom edge. For
            // example, content 1000, item 1400 and margin 20 give an offset of 1000 - 1400 - 20 =
            // -420, placing the item's bottom at the list's bottom. Shorter items just
            // smooth-scroll to the end.
            val offset = if (contentHeight <= itemHeight + ((view.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0)) {
                contentHeight - view.measuredHeight - ((view.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0)
            } else {
                recyclerView.smoothScrollToPosition(index)
                return
            }

            layoutManager.scrollToPositionWithOffset(index, offset)
        } catch (e: Throwable) {
            LogUtil.logError(e)
        }
    }


    /**
     * Each call raises the persisted paywall count, so after the remote maximum is reached
     * showIapOrPaywall and the banner switch to the IAP route.
     */
    fun showPaywallDialog() {
        viewModel.statsRepo.incrementRewardAdShowCount()
        // Flagging a dialog as open suppresses the interval interstitial in the chatState
        // observer.
        viewModel.hasDialogShowing = true
        dialog = PaywallDialog.newInstance(
            this,
            viewModel.statsRepo.getFreeMessageCount(),
            Dismiss2(this)
        ).also {
            it.show()
        }
        isPaywallShown = true
    }

    /**
     * Retries the reply at position using the user message just before it. Without quota it routes
     * to the paywall; without state 4 it does nothing.
     */
    override fun onRetry(position: Int) {
        if (viewModel.hasFreeQuota()) {
            if (viewModel.chatState.value == 4) {
                val startItem = chatAdapter?.getItem(position - 1)
                val endItem = chatAdapter?.getItem(position)

                if (startItem != null &&
                    endItem != null
                ) {
                    // Moves the chat to state 5 and the reply to status 7, then records and
                    // redraws the position before starting the request.
                    viewModel.chatState.value = 5
                    endItem.status = 7
                    viewModel.currentPosition = position
                    chatAdapter?.refreshItem(position)

                    // The branch depends on the user message's createTime: 12340 gives 1234 % 1000
                    // = 234, so it is resent on the IO dispatcher; 50000 gives 5000 % 1000 = 0, so
                    // the API is called directly with the chat history.
                    if ((startItem.createTime / 10 % 1000) != 0L) {
                        val model = viewModel
                        val now = System.currentTimeMillis()
                        model.viewModelScope.launch(Dispatchers.IO) {
                            model.resendMessage(startItem, now, endItem)
                        }
                    } else {
                        val model = viewModel
                        // Adds the resent message's length to the running sent-size total that is
                        // logged alongside the response size.
                        model.chatSendSize = startItem.content.length + model.chatSendSize
                        LogUtil.log("#chatsize chatSendSize=${model.chatSendSize}")
                        LogUtil.log("#chatsize chatResponse=${model.chatResponseSize}")
                        LogUtil.log("#chatsize chatTotalSize=${model.chatSendSize + model.chatResponseSize}")
                        ChatApi.request(
                            model.apiService,
                            model.statsRepo.getApiKey(),
                            model.buildHistory(model.chatId),
                            startItem.content,
                            null,
                            null,
                            model.language,
                            RetryResponseCallback(model, endItem)
                        )
                    }
                }
            }
        } else {
            showIapOrPaywall()
        }
    }

    /**
     * Stopping takes effect only for the item currently generating and only while the state is 6,
     * which returns the chat to state 4.
     */
    override fun onStopGenerating(position: Int) {
        if (viewModel.currentPosition == position) {
            if (viewModel.chatState.value == 6) {
                viewModel.chatState.value = 4
            }
        }
    }

    /**
     * The exception is caught and logged so a device with no handler for this settings intent does
     * not crash.
     */
    override fun onOpenWifiSettings() {
        try {
            startActivity(Intent("android.settings.WIRELESS_SETTINGS"))
        } catch (e: Exception) {
            AppLogger.logException("", e)
        }
    }

    override fun onOpenSuggestion() {
        SuggestionActivity.Navigator.open(this)
    }

    /**
     * Only an item with status 9 is regenerated; it moves to status 5 and the chat to state 4
     * before the view model rebuilds it.
     */
    override fun onRegenerate(position: Int) {
        scrollToBottom()

        val item = chatAdapter?.getItem(position)
        if (item != null && item.status == 9) {
            viewModel.chatState.value = 4
            item.status = 5
            viewModel.regenerate(item)
        }
    }

    /**
     * Applies the same status 9 check and transitions as onRegenerate, but without scrolling
     * first.
     */
    override fun onItemRetry(position: Int) {
        val item = chatAdapter?.getItem(position)
        if (item != null && item.status == 9) {
            viewModel.chatState.value = 4
            item.status = 5
            viewModel.regenerate(item)
        }
    }

    override fun showPopupMenu(
        isSelf: Boolean,
        anchorView: View,
        clickedText: String,
        position: Int
    ) {
        // The popup is refused only for the item being generated right now (state 6 at
        // currentPosition); any other item, or any item in another state, may open it.
        if (viewModel.chatState.value != 6 || position != viewModel.currentPosition) {
            // While popupShowing is true, further taps are ignored; this method only sets it to
            // true.
            if (!popupShowing) {
                popupShowing = true

                LogUtil.hideKeyboard(inputEditText)
                AppLogger.hideIcon(this, bottomIcon)
                dimView?.visibility = View.VISIBLE

                window?.statusBarColor =
                    ContextCompat.getColor(this, R.color.color_black_dialog_bg_B3000000)

                val location = IntArray(2)

                // Position of the anchor inside the window
                anchorView.getLocationInWindow(location)

                val builder = AlertDialog.Builder(this@RoleActivity)

                val layout = layoutInflater.inflate(
                    if (isSelf) R.layout.dialog_role_pop_left else NPFog.d(2095170022),
                    null
                )
                val tvContent = layout.findViewById<AppCompatTextView>(R.id.tv_pop_content)
                val vTriangle = layout.findViewById<View>(R.id.v_triangle)
                val clLayout = layout.findViewById<ConstraintLayout>(R.id.cl_layout)
                val tvCopy = layout.findViewById<AppCompatTextView>(R.id.tv_copy)
                val tvShare = layout.findViewById<AppCompatTextView>(R.id.tv_share)
                val tvReport = layout.findViewById<AppCompatTextView>(R.id.tv_report)
                // The content is measured with UNSPECIFIED specs so its natural height is known
                // before the dialog is shown and can be used for positioning.
                clLayout.measure(
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                )

                tvContent.text = clickedText

                vTriangle.post(ArrowAligner(17, tvContent, vTriangle))

                builder.setView(layout)
                // This local dialog shadows the paywall dialog field, so dismissing the popup does
                // not affect that field.
                val dialog = builder.create()

                val lp = dialog.window?.attributes
                lp?.x = location[0]
                // The popup's y is the anchor's window y minus the status bar height and the
                // popup's own height, which places it above the tapped message.
                lp?.y = location[1] - StatusBarUtil.getStatusBarHeight(this) - clLayout.measuredHeight
                lp?.width = WindowManager.LayoutParams.MATCH_PARENT

                // The user's own messages anchor the popup at the top right, and the persona's
                // messages at the top left.
                if (isSelf) {
                    lp?.gravity = Gravity.TOP or Gravity.RIGHT
                } else {
                    lp?.gravity = Gravity.TOP or Gravity.LEFT
                }

                dialog.window?.setBackgroundDrawable(
                    AnalyticsHelper.getDrawable(this, R.color.transparent)
                )
                dialog.window?.attributes = lp

                ViewExtensions.setOnClick(
                    layout.findViewById<View>(R.id.v_bg_dismiss),
                    DismissAction(dialog)
                )

                ViewExtensions.setOnClick(tvCopy, CopyTextAction(this, clickedText, dialog))

                ViewExtensions.setOnClick(tvShare, ShareTextAction(this, clickedText, dialog))

                ViewExtensions.setOnClick(tvReport, ReportAction(this, dialog))

                dialog.setOnDismissListener(PopupDismissListener(this, 0))

                // Marks a dialog as open, which blocks the interval interstitial while the popup
                // is visible.
                viewModel.hasDialogShowing = true
                dialog.show()
            }
        }
    }


    /**
     * Tries three exits in order: the rate dialog, then an exit interstitial that finishes the
     * activity when closed, then a plain back with custom animations.
     */
    override fun onBackPressed() {
        val model = viewModel
        LogUtil.log("#Rate checkRateState......")
        val rateState = model.rateState
        LogUtil.log("#Rate rateShowTimes= " + rateState.getRateShowTimes())
        LogUtil.log("#Rate rateResult= " + rateState.getRateResult())
        LogUtil.log("#Rate isShowRateThisOpen= " + rateState.isShowRateThisOpen())
        val statsRepo = model.statsRepo
        LogUtil.log("#Rate homeOpenTimes= " + statsRepo.getSessionHoursTotal())
        LogUtil.log("#Rate showFeedback= " + statsRepo.isSfShown())
        LogUtil.log("#Rate isChatFirstResponseToShow= " + rateState.getChatFirstResponseToShow())
        LogUtil.log("#Rate getChatShowTimes= " + statsRepo.getSessionCountTotal())
        // The rate dialog is offered only if rating is enabled, no feedback was shown, there is no
        // rate result above 0, it was not shown this open, and the first-response marker is still
        // -1. When it is offered, the marker is set to 1 so it is not offered again.
        val showRate = if (RateState.isRateDisabled() || statsRepo.isSfShown() || rateState.getRateResult() > 0 ||
            rateState.isShowRateThisOpen() || rateState.getChatFirstResponseToShow() != -1
        ) {
            false
        } else {
            rateState.setChatFirstResponseToShow(1)
            true
        }
        if (showRate) {
            viewModel.isRateShowing = true
            AppLogger.showRateDialog(this)
            return
        }
        // The exit ad is skipped while the rate dialog is flagged as showing.
        if (!viewModel.isRateShowing && InterstitialAdManager.getInstance(this).hasCache(this)) {
            LogUtil.log("#chat_ad, Exit ChatActivity had cache ad, show")
            InterstitialAdManager.getInstance(this).setAdListener(object : AdListener {
                override fun onUserEarnedReward(isReward: Boolean) {}
                override fun onAdClicked() {}
                override fun onAdImpression() {}
                override fun onAdFailedToShow() {}
                override fun onAdLoaded(isSuccessLoaded: Boolean) {}
                // Closing the ad finishes the activity with no animation, and the listener removes
                // itself so it does not fire for later ads.
                override fun onAdClosed(isShowSuccess: Boolean) {
                    finish()
                    overridePendingTransition(0, 0)
                    InterstitialAdManager.getInstance(this@RoleActivity).removeAdListener(this)
                }

                override fun onAdShown() {}
            })
            InterstitialAdManager.getInstance(this).show(this)
        } else {
            LogUtil.hideKeyboard(inputEditText)
            super.onBackPressed()
            overridePendingTransition(
                R.anim.anim_home_activity,
                R.anim.anim_chat_activity_out
            )
        }
    }

    /**
     * Hides the keyboard and rebinds every row so items redraw for the new configuration.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        LogUtil.hideKeyboard(inputEditText)
        chatAdapter?.notifyDataSetChanged()
    }

    /**
     * firstCreate is set before super.onCreate so it is already true if the base class calls
     * initData or initView from there; a restore with saved state leaves it false.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        if (savedInstanceState == null) {
            firstCreate = true
        }
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The shared rate and feedback flags are reset only when this activity opened them, so a
        // dialog owned by another screen keeps its state.
        if (AppLogger.rateDialogActivity == "RoleActivity") {
            LogUtil.log("#Rate resetDialogShowState")
            AppLogger.isRateDialogShowing = false
            AppLogger.isFeedbackDialogShowing = false
            AppLogger.rateDialogActivity = ""
        } else {
            LogUtil.log("#Rate Not SameActivity , don't resetDialogShowState")
        }
        if (needAdDismiss) {
            RewardAdManager.getInstance(this).release(this)
        }
    }

    override fun onPause() {
        // A pending callback stored in the view model is delivered with its pending result before
        // the activity pauses.
        if (viewModel.hasPendingCallback) {
            viewModel.pendingCallback?.invoke(viewModel.pendingResult)
        }
        if (viewModel.isNewChat) {
            if (!fromHistory) {
                if (!fromSavedChat) {
                    // A new chat not opened from history or a saved chat is saved with its first
                    // item set to status 9, pointing at the latest message id with an updated
                    // time.
                    val i =
                        viewModel.messages.value?.get(0)
                            ?.apply {
                                status = 9
                                lastMessageId = viewModel.getLastMessage()?.id ?: 0L
                                updateTime = System.currentTimeMillis()
                            }
                    i?.apply { viewModel.saveChat(this) }
                }
            }
        }
        super.onPause()
    }

    /**
     * Refreshes the saved-chat flag, the banner and hint visibility, and restarts the chat if its
     * id has dropped out of the stored robot list. It finishes by hiding the keyboard and
     * scrolling to the end.
     */
    override fun onResume() {
        if (fromSavedChat) {
            // The message lookup runs on the IO dispatcher; an id of null or -1, or no stored
            // messages, clears fromSavedChat so onPause treats the chat as new.
            lifecycleScope.launch {
                val chatId = currentChatId
                val noMessages = if (chatId != null && chatId != -1L) {
                    withContext(Dispatchers.IO) {
                        viewModel.database.chatDao().getMessagesByRobot(chatId).isEmpty()
                    }
                } else {
                    true
                }
                if (noMessages) {
                    fromSavedChat = false
                }
            }
        }
        // Uses the same banner rule as the freeCount observer, with an added not-subscribed check.
        if (viewModel.statsRepo.getRewardAdShowCount() < (RemoteConfig.getInstance().maxPaywallShowTimes.toIntOrNull()
                ?: Int.MAX_VALUE) && !viewModel.isSubscribed()
            && (viewModel.freeCount.value ?: 0) <= 0
        ) {
            bannerLayout?.visibility = View.VISIBLE
        } else {
            bannerLayout?.visibility = View.GONE
        }
        vipHintView?.visibility =
            if (viewModel.isSubscribed()) View.GONE else View.VISIBLE
        // Cleared so that later recreations and returns do not repeat the first-create behaviour
        // in initData or initView.
        firstCreate = false
        // If currentChatId is valid but missing from the stored robot list, the role id is
        // re-added and a fresh chat is seeded exactly as in initData. It is marked new and not
        // from history or a saved chat, so onPause will save it.
        if (currentChatId != -1L
            && !viewModel.statsRepo.getRobotIds()
                .contains(currentChatId)
        ) {
            currentChatId = (role?.id ?: -1).toLong()
            val list = ArrayList(viewModel.statsRepo.getRobotIds())
            list.add(currentChatId ?: -1L)
            viewModel.statsRepo.setRobotIds(list)
            viewModel.chatId = System.currentTimeMillis()
            viewModel.messages.value = arrayListOf(
                ChatMessage.createBotMessage(
                    role?.defaultSystemPrompt ?: "",
                    viewModel.chatId,
                    viewModel.chatId
                ),
                ChatMessage.createTimeDivider(
                    viewModel.chatId,
                    viewModel.chatId
                )
            )
            viewModel.messageEvent.value = 2
            viewModel.isNewChat = true
            fromHistory = false
            fromSavedChat = false
        }

        // A subscription found on return closes the paywall dialog if one is open.
        if (viewModel.isSubscribed()) {
            dialog?.dismiss()
        }

        super.onResume()
        LogUtil.hideKeyboard(inputEditText)
        scrollToBottom()
    }


    companion object {
        @JvmField
        var currentActivity: WeakReference<RoleActivity>? = null

        /**
         * The button is dimmed when the trimmed input is empty, longer than 400 characters, or the
         * chat state is not 4. For example, 401 characters in state 4 stays dimmed, and "hi" in
         * state 6 stays dimmed.
         */
        @JvmStatic
        fun RoleActivity.updateSendButtonTint() {
            val e =
                inputEditText?.text?.toString()?.trim().isNullOrEmpty() || inputEditText?.text?.toString()
                    ?.trim()
                    .toString().length > 400 || viewModel.chatState.value != 4

            val colorResId =
                if (e) R.color.color_green_send_no_click_tint_4D06CE9E else R.color.color_green_main_06CE9E
            sendButton?.imageTintList =
                ColorStateList.valueOf(ContextCompat.getColor(this, colorResId))
        }

        /**
         * Builds the hint as the formatted count message, two spaces, then the watch-for-VIP text,
         * and makes only that trailing text clickable and underlined.
         */
        @JvmStatic
        fun RoleActivity.setVipHint(string: Int, count: Int) {
            vipHintView?.movementMethod = LinkMovementMethod.getInstance()
            val clickSpan = VipSpan(this)

            // The same concatenation is built as a plain string below so indexOf can locate the
            // link text inside it.
            val builder = SpannableString(
                getString(string, count.toString()) +
                        "  " + getString(R.string.watch_get_vip_gpt)
            )

            val vipString = getString(string, count.toString()) +
                    "  " + getString(R.string.watch_get_vip_gpt)

            // The span runs from the first occurrence of the link text to its end, so the click,
            // underline and direction spans all cover the same range.
            val start = vipString.indexOf(getString(R.string.watch_get_vip_gpt))
            val end = start + getString(R.string.watch_get_vip_gpt).length
            builder.setSpan(clickSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            builder.setSpan(UnderlineSpan(), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

            // Right-to-left locales get RtlSpan on the link range; others get LtrSpan, which is
            // given the string resource and count.
            if (TextUtils.getLayoutDirectionFromLocale(LocaleUtil.getLocale(this)) == View.LAYOUT_DIRECTION_RTL) {
                builder.setSpan(
                    RtlSpan(this),
                    start,
                    end,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
            } else {
                builder.setSpan(
                    LtrSpan(this, string, count),
                    start,
                    end,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
            }

            vipHintView?.text = builder
        }
    }


}
