/*
 * Runs one chat conversation screen. On first use of a ChatViewModel it either reloads a saved
 * chat, chosen by the time extra, or starts a new one with a welcome message. It then wires the
 * input box, send button and message list to the view model. It observes the view model's LiveData
 * (messages, messageInserted, resultType, remainingChats, remindDialogEvent, requestState) to
 * refresh ChatAdapter, gate sending, and decide when to show an interstitial, the paywall dialog
 * or the subscription page. resultType acts as a shared send gate: only the value 4 lets
 * sendMessage, onRetryClick and preset questions start a request, and the in-flight values 5 and 6
 * block them. initData creates chatAdapter and must run before initView, which attaches it to the
 * RecyclerView. onCreate sets isJustLaunched before either runs.
 */
package open.chat.gpt.aichat.bot.free.app.chat

import adapter.ChatAdapter
import ads.AdConfig
import ads.BannerAdManager
import ads.FullScreenAdManager
import ads.InterstitialAdManager
import ads.NativeAdManager
import ads.RewardAdManager
import ae.e_2
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.SpannableString
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.UnderlineSpan
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import api.ChatRequester
import checkup.ViewGuard
import config.PurchaseObserver
import config.RateConfig
import app.chat.RemoteConfig
import base.BaseActivity
import core.ChatAdListener
import core.ChatResponseCallback
import core.CopyTextAction
import core.EditorSendListener
import core.GradientTextSpan
import core.LoadHistoryTask
import core.PaywallDialogCallback
import core.RemainingSpan
import core.RetryQuestionTask
import core.RetryResponseCallback
import core.RtlRemainingSpan
import core.ShareTextAction
import core.SoftKeyboardListener
import core.SpeakAction
import dialog.PaywallDialog
import dialog.RemindDialog
import ext.getAppLocale
import util.setOnClick
import helper.AppsEventLogger
import helper.DialogHelper
import input.ChatInputFilter
import input.SoftKeyboardWatcher
import integrity.CertificateGuard
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import listener.AdListener
import message.ChatMessage
import np.NPFog
import open.chat.gpt.aichat.bot.free.app.R
import open.chat.gpt.aichat.bot.free.app.chat.suggestion.SuggestionActivity
import open.chat.gpt.aichat.bot.free.app.chat.view.FadeInTextView
import open.chat.gpt.aichat.bot.free.app.debug.DebugPanel
import open.chat.gpt.aichat.bot.free.app.history.HistoryActivity
import open.chat.gpt.aichat.bot.free.app.home.MainActivity
import open.chat.gpt.aichat.bot.free.app.iap.IapActivity
import prefs.putBoolean
import prefs.putLong
import preset.PresetQuestionEntity
import protect.InstallGuard
import ui.StatusBarUtil
import security.SignatureGuard
import startup.LaunchGuard
import utils.EventReporter
import utils.GlobalLayoutListener
import util.ThreadUtil
import utils.ResultCallback
import verify.PackageGuard
import ye.e0_2
import java.lang.ref.WeakReference
import java.util.Arrays

/**
 * Acts as both the ChatAdapter.Listener and the FadeInTextView.FrameListener, so the adapter and
 * its animated text views call back here with adapter positions for retry, regenerate, cancel, the
 * text popup, link and suggestion actions.
 */
class ChatActivity : BaseActivity(), ChatAdapter.Listener, FadeInTextView.FrameListener {

    companion object {
        /**
         * Intent extra keys that initData reads: EXTRA_TIME_KEY holds the id of a saved chat to
         * reload (0 or missing means a new chat), EXTRA_MODE_KEY holds a suggestion mode (missing
         * gives -1), and EXTRA_NEW_CHAT_KEY holds the new-chat flag.
         */
        @JvmField
        val EXTRA_MODE_KEY: String = e_2.k("", "")

        @JvmField
        val EXTRA_TIME_KEY: String = e_2.k("", "")

        @JvmField
        val EXTRA_NEW_CHAT_KEY: String = e_2.k("", "")

        /**
         * Weak handle to the latest ChatActivity. initView replaces it on every creation and
         * finishes the older instance on a fresh launch, so at most one chat screen stays in the
         * back stack from fresh starts. Being weak, it does not keep a destroyed activity alive.
         */
        @JvmField
        var instance: WeakReference<ChatActivity>? = null

        /**
         * Opens the chat screen from another BaseActivity. The flag is stored under a key computed
         * on this line, while initData reads it back through EXTRA_NEW_CHAT_KEY, so both must
         * resolve to the same key for the flag to arrive.
         */
        fun start(isNewChat: Boolean, activity: BaseActivity) {
            val intent = Intent(activity, ChatActivity::class.java)
            intent.putExtra(e_2.k("", ""), isNewChat)

            activity.startActivity(intent)
            // Called right after startActivity so the custom enter and exit animations replace the
            // default transition for this launch.
            activity.overridePendingTransition(R.anim.anim_chat_activity_in, R.anim.anim_home_activity)
        }
    }

    /**
     * The view model is scoped to this activity's ViewModelStore and created lazily on the first
     * .value access. Its state, notably chatId, therefore survives configuration changes, and
     * initData does not reload or re-create a chat after a rotation.
     */
    val viewModel = ViewModelLazy(
        ChatViewModel::class,
        { viewModelStore },
        { defaultViewModelProviderFactory },
        { defaultViewModelCreationExtras }
    )

    /**
     * Every call goes through the lazy holder, so repeated calls return the same ChatViewModel
     * instance.
     */
    fun getViewModel(): ChatViewModel {
        return viewModel.value
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_chat
    }

    /**
     * All view fields stay null until initView binds them. Every use goes through ?., so callbacks
     * that arrive earlier, such as an observer firing before binding, quietly do nothing.
     */
    var promptView: AppCompatTextView? = null
    var inputEditText: AppCompatEditText? = null
    var placeholderView: AppCompatTextView? = null
    var counterView: AppCompatTextView? = null
    var sendButton: AppCompatImageView? = null
    var messageList: RecyclerView? = null
    var dimOverlay: View? = null
    var helpIcon: AppCompatImageView? = null
    var upgradeLayout: ConstraintLayout? = null
    var bannerLayout: ConstraintLayout? = null
    var chatAdapter: ChatAdapter? = null

    /**
     * The last paywall dialog that showFeedbackDialog opened. It is kept so onResume can dismiss
     * it after a purchase and the remind-dialog observer can close it before showing its own
     * dialog.
     */
    var popupDialog: PaywallDialog? = null
    /**
     * Set when the history page is opened. onResume consumes it once to check whether the current
     * chat was deleted meanwhile.
     */
    var shouldReload = false
    var isNewChat = false
    /**
     * True only for an activity created without saved state, until the first onResume clears it.
     * It gates the launch-time interstitial load and show in initData and the finishing of an
     * older instance in initView.
     */
    var isJustLaunched = false
    /**
     * Guards showTextPopup so only one text popup is open at a time. The popup's dismiss listener
     * resets it.
     */
    var isPopupShowing = false
    /**
     * Set to true right after an interstitial is shown from the resultType observer, and to false
     * when the ad was due but could not be shown.
     */
    var adPending = false
    var isInitialized = false
    /**
     * Only read in onDestroy, where it decides whether the full-screen ad manager is released.
     */
    var isFullScreenAdRegistered = false
    var isDialogOpen = false

    /**
     * Builds the banner text as "<formatted count message>  <link text>" and applies a gradient,
     * an underline and a remaining-chats span only to the link part. For example, with count 3 the
     * message is formatted with "3", two spaces follow, and the spans cover the link text from its
     * first index to its end. If the message itself contained the link text, indexOf would place
     * the spans on that earlier occurrence.
     */
    fun showSuggestionsBanner(resId: Int, count: Int) {
        // LinkMovementMethod lets the spans set on promptView receive taps; without it a clickable
        // span would only be drawn.
        promptView?.movementMethod = LinkMovementMethod.getInstance()
        val gradientSpan = GradientTextSpan(this)
        val linkRes = NPFog.d(2096939828)
        // spannable and fullText are built from the same strings, so the offsets found in fullText
        // are valid for spannable.
        val spannable = SpannableString(getString(resId, count.toString()) + "  " + getString(linkRes))
        val fullText = getString(resId, count.toString()) + "  " + getString(linkRes)
        val linkText = getString(linkRes)
        val start = fullText.indexOf(linkText)
        val end = getString(linkRes).length + start
        ContextCompat.getColor(this, R.color.color_yellow_sub_gradient_start_F5FF86)
        ContextCompat.getColor(this, R.color.color_green_sub_gradient_end_06CE92)
        // 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE and 17 is Spanned.SPAN_INCLUSIVE_EXCLUSIVE. All
        // spans cover the same start..end range of the link text.
        spannable.setSpan(gradientSpan, start, end, 33)
        spannable.setSpan(UnderlineSpan(), start, end, 17)
        // The app locale, not the system locale, decides direction. Right-to-left locales get
        // RtlRemainingSpan over the same range, and all others get RemainingSpan.
        if (TextUtils.getLayoutDirectionFromLocale(getAppLocale(this)) == View.LAYOUT_DIRECTION_RTL) {
            spannable.setSpan(RtlRemainingSpan(this, resId, count), start, end, 17)
        } else {
            spannable.setSpan(RemainingSpan(this, resId, count), start, end, 17)
        }
        promptView?.text = spannable
    }

    override fun initData() {
        e0_2.K("Chat", e_2.k("", ""))
        // Defaults to false when the extra is missing, which the following branch treats the same
        // as an existing chat.
        isNewChat = intent.getBooleanExtra(EXTRA_NEW_CHAT_KEY, false)
        if (!getViewModel().isVipUser() && !isNewChat)
            e0_2.K("Chat", e_2.k("", ""))
        else
            e0_2.K("Chat", e_2.k("", ""))

        // The reported flag is stored before the event is sent, so the user type is reported at
        // most once for this preference store, even if reporting fails.
        if (EventReporter.isEnabled() && !getViewModel().preferences.isUserTypeReported()) {
            getViewModel().preferences.setUserTypeReported()
            EventReporter.reportUserType(e_2.k("", ""))
        }

        // Integrity check
        try {
            // Takes a fixed 31-character slice of the guard's signature string. A shorter string
            // makes substring throw, and the catch below turns that into a fail call.
            val signature = SignatureGuard.getSignature(this).substring(226, 257)
            val bytes = signature.toByteArray(Charsets.UTF_8)
            val expected = "".toByteArray(Charsets.UTF_8)
            // Clock parity picks one of two comparisons. On an even millisecond, bytes from index
            // 0 up to a random limit are compared. On an odd one, the whole arrays must be equal.
            if (System.currentTimeMillis() % 2 == 0L) {
                // nextInt(0, size / 2) needs at least two bytes. For a 31-byte slice the limit
                // falls in 0..14, so between 1 and 15 leading bytes are compared. A smaller array
                // makes nextInt throw, which ends in fail.
                val limit = SignatureGuard.random.nextInt(0, bytes.size / 2)
                var index = 0
                var state = 0
                while (true) {
                    if (index > limit) {
                        state = 134217728
                        break
                    }
                    if (bytes[index] != expected[index]) {
                        state = 16
                        break
                    }
                    index++
                }
                // state is 134217728 (0x8000000) only when the loop passed the limit without a
                // mismatch, which makes the xor zero. A mismatch leaves 16, so the xor is non-zero
                // and fail is called.
                if ((state xor 0x8000000) != 0) {
                    SignatureGuard.fail()
                }
            } else if (!Arrays.equals(expected, bytes)) {
                SignatureGuard.fail()
            }
        } catch (e: Exception) {
            // Any exception from the slice, the random limit or the indexing is treated the same
            // as a failed comparison.
            e.printStackTrace()
            SignatureGuard.fail()
        }
        // Integrity check
        try {
            // The same two-way comparison as above, applied to a 31-character slice (1315..1346)
            // of the CertificateGuard signature.
            val signature = CertificateGuard.getSignature(this).substring(1315, 1346)
            val bytes = signature.toByteArray(Charsets.UTF_8)
            val expected = "".toByteArray(Charsets.UTF_8)
            if (System.currentTimeMillis() % 2 == 0L) {
                val limit = CertificateGuard.random.nextInt(0, bytes.size / 2)
                var index = 0
                var state = 0
                while (true) {
                    if (index > limit) {
                        state = 134217728
                        break
                    }
                    if (bytes[index] != expected[index]) {
                        state = 16
                        break
                    }
                    index++
                }
                if ((state xor 0x8000000) != 0) {
                    CertificateGuard.fail()
                }
            } else if (!Arrays.equals(expected, bytes)) {
                CertificateGuard.fail()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            CertificateGuard.fail()
        }

        val chatViewModel = getViewModel()
        val rateConfig = chatViewModel.rateConfig
        // -1 means the first-response marker was never set. It becomes 1 here, and onBackPressed
        // treats any value other than -1 as already handled when it decides whether to offer the
        // rate dialog.
        if (rateConfig.getChatFirstResponseToShow() == -1) {
            e_2.l(e_2.k("", ""))
            rateConfig.setChatFirstResponseToShow(1)
        }

        val homeAccess = chatViewModel.preferences
        // Increments the total session count in memory and persists the new value through putLong.
        homeAccess.sessionCountTotal = homeAccess.getSessionCountTotal() + 1L
        homeAccess.prefs.putLong("", homeAccess.sessionCountTotal)

        val chatViewModel1 = getViewModel()
        // The language sent with every chat request comes from the app locale string, with one
        // specific value replaced by another before use.
        chatViewModel1.language = getAppLocale(this).toString()
        if (getViewModel().language == e_2.k("", "")) {
            getViewModel().language = e_2.k("", "")
        }

        // Defaults: 0 means no saved chat to reload, and -1 means no suggestion mode was
        // requested.
        val snowflakeTime = intent.getLongExtra(EXTRA_TIME_KEY, 0L)
        val mode = intent.getIntExtra(EXTRA_MODE_KEY, -1)

        val chatViewModel2 = getViewModel()
        // chatId 0 means this view model has not started a chat yet. Because the view model
        // outlives recreation, this block runs once per view model, not once per activity
        // instance.
        if (chatViewModel2.chatId == 0L) {
            if (snowflakeTime > 0L) {
                // chatSource 1 marks a chat reopened from history. The passed time becomes chatId,
                // and the saved messages load on the IO dispatcher through LoadHistoryTask.
                chatViewModel2.chatSource = 1
                chatViewModel2.chatId = snowflakeTime
                chatViewModel2.viewModelScope.launch(Dispatchers.IO, block = LoadHistoryTask(chatViewModel2))
            } else {
                if (mode > -1) {
                    // Any explicit mode, 0 included, marks the chat as source 3. initView then
                    // skips auto-opening the keyboard for it.
                    chatViewModel2.chatSource = 3
                }
                // A new chat uses the current time as its id. The welcome message (type 3) uses
                // the same value as its time and chatId, and it becomes the only item in the list.
                chatViewModel2.chatId = System.currentTimeMillis()
                val welcomeText = chatViewModel2.app.getString(NPFog.d(2096939291))
                val chatId = chatViewModel2.chatId
                val welcomeMessage = ChatMessage(type = 3, content = welcomeText, time = chatId, chatId = chatId)
                chatViewModel2.messages.value = arrayListOf(welcomeMessage)
                // Only a mode above 0 triggers an automatic suggestion, and only when the user may
                // still chat. Mode 0 sets the source but sends nothing. The send is posted with a
                // 50 ms delay instead of running inline.
                if (mode > 0 && chatViewModel2.canChat()) {
                    ThreadUtil.postDelayed({ chatViewModel2.sendSuggestion(mode) }, 50L)
                }
            }
        }

        // Opening with any mode while no chats remain goes straight to the paywall or the
        // subscription page.
        if (mode != -1 && !getViewModel().canChat()) {
            showUpgradeOrLimit()
        }

        // On a fresh launch with no interstitial cached, a load starts here. The check that
        // follows uses the manager's own isLoaded state.
        if (!InterstitialAdManager.getInstance(this).isLoaded(this) && isJustLaunched) {
            InterstitialAdManager.getInstance(this).load(this)
            e_2.l(e_2.k("", ""))
        }

        if (!getViewModel().isVipUser()) {
            // Non-VIP users on a fresh launch see the cached interstitial immediately. VIP users
            // never get this launch-time ad.
            if (InterstitialAdManager.getInstance(this).isLoaded(this) && isJustLaunched) {
                e_2.l(e_2.k("", ""))
                InterstitialAdManager.getInstance(this).show(this)
            }
        } else {
            e_2.l(e_2.k("", ""))
        }

        // The adapter is created here, not in initView, and needs to know VIP status up front. Its
        // limitation callback routes to showUpgradeOrLimit, so taps on a limit row in the list
        // follow the same paywall-or-subscribe rule.
        chatAdapter = ChatAdapter(this, getViewModel().isVipUser(), this, this)
        chatAdapter?.limitationReachedHandler = {
            showUpgradeOrLimit()
        }

        // The first-show flag is cached in memory. It is read from the store once, defaulting to
        // true when never written.
        val firstShowPreferences = getViewModel().preferences
        if (firstShowPreferences.isFirstShowChatActivity == null) {
            firstShowPreferences.isFirstShowChatActivity =
                firstShowPreferences.store.getBoolean("v22_isFirstShowChatActivity", true)
        }
        // The first-process event is logged only on the first ever showing and only for a new
        // user, as AdConfig.isNewUser reports.
        if (firstShowPreferences.isFirstShowChatActivity == true) {
            e_2.m("ad_log", "isNewUser = " + AdConfig.isNewUser)
            if (AdConfig.isNewUser) {
                val eventName = e_2.k("", "")
                e_2.m("ad_log", "isNewUser = " + AdConfig.isNewUser)
                if (AdConfig.isNewUser) {
                    e0_2.K("First_process", eventName)
                }
            }
        }

        // This block must run after the logging block above: it flips the flag to false in memory
        // and in the store, so the event fires at most once.
        val firstShowPreferences1 = getViewModel().preferences
        if (firstShowPreferences1.isFirstShowChatActivity == null) {
            firstShowPreferences1.isFirstShowChatActivity =
                firstShowPreferences1.store.getBoolean("v22_isFirstShowChatActivity", true)
        }
        if (firstShowPreferences1.isFirstShowChatActivity == true) {
            firstShowPreferences1.isFirstShowChatActivity = false
            firstShowPreferences1.store.putBoolean("v22_isFirstShowChatActivity", false)
        }

        // Each requestState emission is forwarded to a single RequestStateHandler bound to this
        // activity for its lifetime.
        val requestStateHandler = RequestStateHandler(this)
        getViewModel().requestState.observe(this) {
            requestStateHandler(it)
        }

        // One-time event for new users. Once "pb_newuser_chat_page_show" is true, isNewUser stays
        // false and the event is never sent again.
        val isShow: Boolean = getViewModel().preferences.prefs
            .getBoolean("pb_newuser_chat_page_show", false)
        var isNewUser = false
        if (!isShow) {
            e_2.m("ad_log", "isNewUser = " + AdConfig.isNewUser)
            isNewUser = AdConfig.isNewUser
        }
        if (isNewUser) {
            EventReporter.report(e_2.k("", ""))
            getViewModel().preferences.prefs.putBoolean("pb_newuser_chat_page_show", true)
        }

        AppsEventLogger.log(this, e_2.k("", ""))
        AppsEventLogger.log(this, e_2.k("", ""))
    }

    override fun initView() {
        super.initView()

        // An older, different instance is finished only on a fresh launch. A recreated activity
        // (saved state present) leaves it alone. Either way this instance becomes the current one.
        if (instance?.get() != this && isJustLaunched) {
            instance?.get()?.finish()
        }
        instance = WeakReference(this)

        // Integrity check
        try {
            // The same two-way comparison as in initData, applied to a 31-character slice
            // (1380..1411) of the PackageGuard signature.
            val signature = PackageGuard.getSignature(this).substring(1380, 1411)
            val bytes = signature.toByteArray(Charsets.UTF_8)
            val expected = "".toByteArray(Charsets.UTF_8)
            if (System.currentTimeMillis() % 2 == 0L) {
                val limit = PackageGuard.random.nextInt(0, bytes.size / 2)
                var index = 0
                var state = 0
                while (true) {
                    if (index > limit) {
                        state = 134217728
                        break
                    }
                    if (bytes[index] != expected[index]) {
                        state = 16
                        break
                    }
                    index++
                }
                if ((state xor 0x8000000) != 0) {
                    PackageGuard.fail()
                }
            } else if (!Arrays.equals(expected, bytes)) {
                PackageGuard.fail()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            PackageGuard.fail()
        }
        LaunchGuard.check(this)
        // VIP users get the darker chat background color on the status bar, and others the main
        // black.
        if (getViewModel().isVipUser()) {
            //Update status bar color
            window?.statusBarColor = ContextCompat.getColor(this, R.color.color_black_chat_bg_1B1C1E)
        } else {
            //Update status bar color
            window?.statusBarColor = ContextCompat.getColor(this, R.color.color_black_main_0C0D0E)
        }

        promptView = findViewById(NPFog.d(2095366667))
        inputEditText = findViewById(NPFog.d(2095366316))
        placeholderView = findViewById(NPFog.d(2095366695))
        counterView = findViewById(NPFog.d(2095366685))
        sendButton = findViewById(NPFog.d(2095366353))
        messageList = findViewById(NPFog.d(2095366962))
        dimOverlay = findViewById(NPFog.d(2095366734))
        helpIcon = findViewById(NPFog.d(2095366351))
        upgradeLayout = findViewById(NPFog.d(2095366222))
        val layout = findViewById<ConstraintLayout>(NPFog.d(2095366241))
        bannerLayout = layout
        if (layout != null) {
            // The global layout listener is attached with an empty action, so any behaviour comes
            // from GlobalLayoutListener itself.
            layout.viewTreeObserver.addOnGlobalLayoutListener(GlobalLayoutListener(layout) {})
        }

        //根据语言设置发送图标方向
        val locale = getAppLocale(this)
        val directionality = TextUtils.getLayoutDirectionFromLocale(locale)
        // In right-to-left locales both send icons are mirrored horizontally with scaleX -1, so
        // the arrow points the reading direction.
        if (directionality == View.LAYOUT_DIRECTION_RTL) {
            var sendimage = findViewById<AppCompatImageView>(NPFog.d(2095366201))
            sendimage.scaleX = -1f
            sendimage = findViewById(NPFog.d(2095366207))
            sendimage.scaleX = -1f
        }

        DebugPanel.attach(this)

        findViewById<View>(NPFog.d(2095366170)).setOnClick {
            // The toolbar back button goes through onBackPressed, so it runs the same rate-dialog
            // and interstitial logic as the system back key.
            onBackPressed()
        }

        findViewById<View>(NPFog.d(2095366164)).setOnClick {
            HistoryActivity.start(this, MainActivity.From.CHAT)
            // Marks the chat for the deletion check in onResume, since the chat may be removed on
            // the history page.
            shouldReload = true
        }

        //Send button click event
        sendButton?.let {
            it.setOnClick {
                //Send message
                sendMessage()
            }
        }

        upgradeLayout?.let {
            it.setOnClick {
                // Tapping the upgrade area opens the paywall dialog directly. Each tap counts
                // toward the limit-dialog show count.
                showFeedbackDialog()
            }
        }

        // Non-VIP users who did not arrive through a suggestion mode get the keyboard opened
        // automatically. post defers this until the view is attached and laid out, which focus and
        // showSoftInput need. Everyone else has the placeholder hidden instead.
        if (!getViewModel().isVipUser() && getViewModel().chatSource != 3) {
            inputEditText?.let { editText ->
                editText.post {
                    editText.requestFocus()
                    (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                        .showSoftInput(editText, 0)
                }
            }
        } else {
            placeholderView?.visibility = View.GONE
        }

        // 设置输入过滤器
        inputEditText?.filters = arrayOf<InputFilter>(ChatInputFilter())

        inputEditText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
            }

            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
            }

            // Runs after every edit. The counter shows the trimmed length, so "  hi " displays 2.
            // The placeholder and counter are mutually exclusive: exactly one is visible,
            // depending on whether the raw text is empty.
            override fun afterTextChanged(editable: Editable?) {
                //Scroll window to bottom
                scrollToBottom()
                val text = inputEditText?.text
                //Show placeholder only while the input is empty
                placeholderView?.visibility =
                    if (text == null || text.isEmpty()) View.VISIBLE else View.GONE
                //Show character counter
                counterView?.visibility =
                    if (!(text == null || text.isEmpty())) View.VISIBLE else View.GONE
                counterView?.text = getString(
                    NPFog.d(2096939283),
                    (text?.trim()?.length ?: 0).toString()
                )
                // The send tint is recomputed on every edit, because both the length limit and the
                // idle state decide it.
                updateSendButtonTint()
            }
        })

        //Listen for send event
        inputEditText?.setOnEditorActionListener(EditorSendListener(this))

        // Attaches the adapter made in initData. If initData had not run, chatAdapter would be
        // null and the list would have no adapter.
        messageList?.adapter = chatAdapter
        val layoutManager = LinearLayoutManager(
            this, LinearLayoutManager.VERTICAL, false
        )
        messageList?.layoutManager = layoutManager

        // Four views are shown only to non-VIP users and one only to VIP users. Visibility is
        // decided once here, and the purchase observer does not redo it.
        findViewById<View>(NPFog.d(2095366428)).visibility =
            if (!getViewModel().isVipUser()) View.VISIBLE else View.GONE
        findViewById<View>(NPFog.d(2095366992)).visibility =
            if (!getViewModel().isVipUser()) View.VISIBLE else View.GONE
        findViewById<View>(NPFog.d(2095366989)).visibility =
            if (!getViewModel().isVipUser()) View.VISIBLE else View.GONE
        findViewById<View>(NPFog.d(2095366977)).visibility =
            if (!getViewModel().isVipUser()) View.VISIBLE else View.GONE
        findViewById<View>(NPFog.d(2095366978)).visibility =
            if (getViewModel().isVipUser()) View.VISIBLE else View.GONE
        if (getViewModel().isVipUser()) {
            findViewById<ConstraintLayout>(NPFog.d(2095366434))
                .backgroundTintList =
                ColorStateList.valueOf(ContextCompat.getColor(this, R.color.color_black_chat_bg_1B1C1E))
        }

        // Any replacement of the whole message list rebinds every row and then scrolls to the
        // newest one.
        getViewModel().messages.observe(this) { messages: ArrayList<ChatMessage> ->
            chatAdapter?.let {
                it.messages = messages
                it.notifyDataSetChanged()
                it.messages.size
            }
            scrollToBottom()
        }

        // The emitted position is ignored. The new row is always taken to be the last item, so the
        // view model must append before posting.
        getViewModel().messageInserted.observe(this) { position: Int? ->
            chatAdapter?.let { messageAdapter ->
                messageAdapter.notifyItemInserted(
                    messageAdapter.messages.lastIndex
                )
            }

            // Scroll to bottom
            scrollToBottom()
            updateSendButtonTint()
        }

        // Every resultType change runs ResultTypeTask once resumed. For non-VIP users, a change to
        // 6 may first show an interstitial every Nth chat, where N is the remote chatAdInterval (2
        // if reading it throws). For example, with interval 3, chat counts 3 and 6 show an ad, 4
        // does not, and a count of 0 never does.
        getViewModel().resultType.observe(this) { resultCode: Int? ->
            e_2.l("#ChaActivity, viewModel.getResultType observe :: $resultCode")
            if (!getViewModel().isVipUser()) {
                e_2.l(e_2.k("", ""))
                val preferences = getViewModel().preferences
                val chatShowTimes = preferences.getChatCarst()
                var chatInterval = 2L
                var interval = 2L
                try {
                    interval = RemoteConfig.getInstance().chatAdInterval.toLong()
                } catch (e: Exception) {
                }
                e_2.l("#chat_ad ChatTimes=$chatShowTimes  getChatShowAdInterval=$interval")
                val needShowChatAd: Boolean = if (preferences.getChatCarst() != 0L) {
                    val alpha = preferences.getChatCarst()
                    try {
                        chatInterval = RemoteConfig.getInstance().chatAdInterval.toLong()
                    } catch (e: Exception) {
                    }
                    alpha % chatInterval == 0L
                } else false

                // The ad is skipped when the pending message's status is 6 or 8. It is also
                // skipped unless an interstitial is cached, the activity is in the foreground and
                // no dialog is showing.
                if (needShowChatAd && resultCode != null && resultCode == 6) {
                    val isResultEqual6 = chatAdapter?.getMessageAtPosition(
                        getViewModel().pendingPosition
                    )?.status == 6
                    if (!isResultEqual6) {
                        val isResultEqual8 = chatAdapter?.getMessageAtPosition(
                            getViewModel().pendingPosition
                        )?.status == 8
                        if (!isResultEqual8) {
                            if (InterstitialAdManager.getInstance(this).isLoaded(this) && isForeground
                                && !getViewModel().hasDialogShowing
                            ) {
                                e_2.l(e_2.k("", ""))

                                // 展示穿插广告
                                InterstitialAdManager.getInstance(this).show(this)
                                adPending = true
                                // The ChatAdListener is attached after show is called, bound to
                                // this activity.
                                InterstitialAdManager.instance?.setListener(ChatAdListener(this))
                            } else {
                                val isLoaded = InterstitialAdManager.getInstance(this).isLoaded(this)
                                e_2.l(
                                    "#chat_ad Need Show Chat Interval Ad, but is cacheAd = " +
                                            isLoaded +
                                            " isForeground = " +
                                            isForeground +
                                            "  hasDialogShowing = " + getViewModel().hasDialogShowing
                                )
                                adPending = false
                            }
                        }
                    }
                }
            } else {
                e_2.l(e_2.k("", ""))
            }

            // launchWhenResumed delays ResultTypeTask until the activity is resumed, so a result
            // that arrives while paused, such as behind an interstitial, is applied when the user
            // returns.
            lifecycleScope.launchWhenResumed(ResultTypeTask(resultCode, this))
        }

        PurchaseObserver.observe(this, object : ResultCallback<Boolean> {
            override fun onResult(value: Boolean) {
                // The callback's value is ignored, and the purchase state is read from the view
                // model instead. Once purchased, every ad manager is closed, destroyed or
                // released, and ad rows are removed from the adapter.
                if (getViewModel().isPurchased()) {
                    e_2.l(e_2.k("", ""))
                    RewardAdManager.getInstance(this@ChatActivity)?.close()

                    BannerAdManager.getInstance(this@ChatActivity).destroy(this@ChatActivity)

                    val adManager = InterstitialAdManager.getInstance(this@ChatActivity)
                    adManager.cancel()
                    adManager.destroy(this@ChatActivity)
                    adManager.clear()

                    NativeAdManager.getInstance(this@ChatActivity).destroy(this@ChatActivity)

                    FullScreenAdManager.getInstance(this@ChatActivity).release(this@ChatActivity)

                    chatAdapter?.let {
                        it.removeAds()
                        val playingPosition = it.playingPosition
                        // -1 means no message is playing. Otherwise the playing flag is cleared on
                        // that message and only its row is refreshed.
                        if (playingPosition != -1) {
                            it.messages[playingPosition].isPlaying = false
                            it.notifyItemChanged(it.playingPosition)
                        }
                    }
                }
            }
        })

        promptView?.let {
            e_2.k("", "")
            DebugPanel.attach(this)
            it.visibility = View.GONE
        }

        // Whatever visibility was set on promptView above, this line decides the final value from
        // the purchase state.
        promptView?.visibility =
            if (!getViewModel().isPurchased()) View.VISIBLE else View.GONE

        bannerLayout?.visibility =
            if (!getViewModel().isPurchased()) View.VISIBLE else View.GONE

        // Uses the plural message above 1 and the singular one for 1, 0 or negative counts. The
        // banner shows only when no chats are left and the limit dialog has been shown fewer than
        // the remote maximum times (unlimited if reading it throws). For example, count 0 with 2
        // shows and a maximum of 3 makes it visible, while 3 shows hides it.
        getViewModel().remainingChats.observe(this) { count: Int ->
            if (count > 1) {
                showSuggestionsBanner(
                    R.string.msg_remaining_chats_plural, count
                )
            } else {
                showSuggestionsBanner(
                    R.string.msg_remaining_chats, count
                )
            }
            if (count <= 0) {
                val showTimes = getViewModel().preferences.getLimitDialogShowTimes()
                getViewModel()
                val remoteConfig = RemoteConfig.getInstance()
                var maxTimes = Int.MAX_VALUE
                try {
                    maxTimes = remoteConfig.limitDialogMaxTimes.toInt()
                } catch (e: Exception) {
                }
                if (showTimes < maxTimes) {
                    bannerLayout?.visibility = View.VISIBLE
                    return@observe
                }
            }
            bannerLayout?.visibility = View.GONE
        }

        // A positive code closes any open paywall dialog first, so the remind dialog is never
        // stacked on top of it. Codes of 0 or below are ignored.
        getViewModel().remindDialogEvent.observe(this) { resultCode: Int ->
            if (resultCode > 0) {
                if (popupDialog?.isShowing == true) {
                    popupDialog?.dismiss()
                }
                RemindDialog.create(this, resultCode).show()
            }
        }

        val pageCheck = SoftKeyboardListener(this)
        // The watcher reports keyboard changes to a SoftKeyboardListener bound to this activity.
        SoftKeyboardWatcher(this).listener =
            pageCheck

        // Integrity check
        try {
            // The same two-way comparison, applied to a 31-character slice (166..197) of the
            // InstallGuard signature.
            val signature = InstallGuard.getSignature(this).substring(166, 197)
            val bytes = signature.toByteArray(Charsets.UTF_8)
            val expected = "".toByteArray(Charsets.UTF_8)
            if (System.currentTimeMillis() % 2 == 0L) {
                val limit = InstallGuard.random.nextInt(0, bytes.size / 2)
                var index = 0
                var state = 0
                while (true) {
                    if (index > limit) {
                        state = 134217728
                        break
                    }
                    if (bytes[index] != expected[index]) {
                        state = 16
                        break
                    }
                    index++
                }
                if ((state xor 0x8000000) != 0) {
                    InstallGuard.fail()
                }
            } else if (!Arrays.equals(expected, bytes)) {
                InstallGuard.fail()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            InstallGuard.fail()
        }
        ViewGuard.check(this)
    }

    /**
     * Handles request 1 returning result 2, which carries a preset question. The work waits until
     * resumed, so the view model state it checks is current.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1 && resultCode == 2) {
            e_2.l(e_2.k("", ""))
            lifecycleScope.launchWhenResumed {
                e_2.l("#ChaActivity, onActivityResult launchWhenResumed")
                // Without remaining chats the result goes to the paywall or subscription flow.
                // With chats left, the preset is sent only while the gate is idle (4); in any
                // other state the result is dropped.
                if (getViewModel().canChat()) {
                    val resultType = getViewModel().resultType.value
                    if (resultType != null && resultType == 4) {
                        // getIntExtra returns its default, not null, when a key is missing. So ID
                        // and quantity are null only when data itself is null, and the content and
                        // image strings decide the rest.
                        val ID: Int? = data?.getIntExtra("", 0)
                        val content = data?.getStringExtra("")
                        val quantity: Int? = data?.getIntExtra("", 0)
                        val image = data?.getStringExtra("")
                        if (ID != null && content != null && quantity != null && image != null) {
                            // The fromPresetQuestion flag is set before sending, so the view model
                            // can tell this send came from a preset.
                            getViewModel().fromPresetQuestion = true
                            getViewModel().sendPresetQuestion(
                                PresetQuestionEntity(
                                    ID, quantity, content, image
                                )
                            )
                        }
                    }
                } else {
                    showUpgradeOrLimit()
                }
            }
        }
    }

    override fun onBackPressed() {
        val chatViewModel = getViewModel()
        e_2.l(e_2.k("", ""))
        val rateConfig = chatViewModel.rateConfig
        e_2.l("#Rate rateShowTimes= " + rateConfig.getRateShowTimes())
        e_2.l("#Rate rateResult= " + rateConfig.getRateResult())
        e_2.l("#Rate isShowRateThisOpen= " + rateConfig.isShowRateThisOpen())

        val homeAccess = chatViewModel.preferences
        e_2.l("#Rate homeOpenTimes= " + homeAccess.getSessionHoursTotal())
        e_2.l("#Rate showFeedback= " + homeAccess.isSfShown())
        e_2.l("#Rate isChatFirstResponseToShow= " + rateConfig.getChatFirstResponseToShow())
        e_2.l("#Rate getChatShowTimes= " + homeAccess.getSessionCountTotal())

        val shouldShowChatFeedback: Boolean
        // The rate dialog is skipped if the user has rated, feedback was shown, a rate result
        // exists, rating was shown this open, or the first-response marker is anything other than
        // -1. Otherwise the marker is set to 1, so this path offers the dialog once until the
        // marker is reset.
        if (RateConfig.hasRated() || homeAccess.isSfShown() || rateConfig.getRateResult() > 0
            || rateConfig.isShowRateThisOpen() || rateConfig.getChatFirstResponseToShow() != -1
        ) {
            shouldShowChatFeedback = false
        } else {
            rateConfig.setChatFirstResponseToShow(1)
            shouldShowChatFeedback = true
        }

        if (shouldShowChatFeedback) {
            getViewModel().isRateShown = true
            DialogHelper.showRateDialog(this)
        } else {
            // When no rate dialog was shown this session and an interstitial is cached, the ad
            // plays first. The early return keeps the activity open, and the listener finishes it
            // only when the ad closes.
            if (!getViewModel().isRateShown) {
                if (InterstitialAdManager.getInstance(this).isLoaded(this)) {
                    e_2.l(e_2.k("", ""))
                    InterstitialAdManager.getInstance(this).setListener(object : AdListener {
                        override fun onRewarded(hasRewardEarned: Boolean) {}

                        override fun onAdShow() {}

                        override fun onAdClick() {}

                        override fun onAdFailed() {}

                        override fun onAdLoaded(isLoadSuccess: Boolean) {}

                        override fun onAdClosed(hasRewardEarned: Boolean) {
                            // The screen closes without an animation after the ad. The listener
                            // then removes itself from the shared manager, so it cannot fire again
                            // for another screen's ad.
                            finish()
                            overridePendingTransition(0, 0)
                            InterstitialAdManager.getInstance(applicationContext).removeListener(
                                this
                            )
                            e_2.l(e_2.k("", ""))
                        }

                        override fun onAdImpression() {}
                    })
                    InterstitialAdManager.getInstance(this).show(this)
                    return
                }
            }
            e_2.t(inputEditText)
            // Normal back handling. Non-VIP users get the custom exit animation after it; VIP
            // users keep the default one.
            super.onBackPressed()

            if (!getViewModel().isVipUser()) {
                overridePendingTransition(
                    R.anim.anim_home_activity,
                    R.anim.anim_chat_activity_out
                )
            }
        }
    }

    override fun onResponseCancelled(msgPosition: Int) {
        // Only a cancel for the pending message matters. If that message was still being answered
        // (6), the gate returns to idle (4) so the user can send again.
        if (getViewModel().pendingPosition == msgPosition) {
            //Update waiting message UI
            val resultCode = getViewModel().resultType.value
            if (resultCode != null && resultCode == 6) {
                getViewModel().resultType.value = 4
            }
        }
    }

    override fun onStep(i1: Int) {
        val message = chatAdapter?.getMessageAtPosition(i1)
        // A message in status 9 is retried. The gate is set to idle and the status to 5 before
        // retryMessage runs, so the view model sees the updated state.
        if (message != null && message.status == 9) {
            getViewModel().resultType.value = 4
            //Update message state
            message.status = 5
            getViewModel().retryMessage(message)
        }
    }

    override fun onRegenerate(index: Int) {
        // Same retry rule as onStep for a status-9 message, after first scrolling to the newest
        // row.
        scrollToBottom()
        val failedMessage = chatAdapter?.getMessageAtPosition(index)
        if (failedMessage != null && failedMessage.status == 9) {
            getViewModel().resultType.value = 4
            //Update message state
            failedMessage.status = 5
            getViewModel().retryMessage(failedMessage)
        }
    }

    override fun onRetryClick(index: Int) {
        if (getViewModel().canChat()) {
            val resultType = getViewModel().resultType.value
            // A retry needs remaining chats, the idle gate (4) and a non-VIP user. The question is
            // taken as the message just before the failed one.
            if (resultType != null && resultType == 4 && !getViewModel().isVipUser()) {
                val prevMessage = chatAdapter?.getMessageAtPosition(index - 1)
                val errorMessage = chatAdapter?.getMessageAtPosition(index)

                if (prevMessage != null && errorMessage != null) {
                    //Update message result state
                    getViewModel().resultType.value = 5
                    errorMessage.status = 7
                    getViewModel().pendingPosition = index
                    //Notify adapter data change
                    chatAdapter?.updateItem(index)

                    // type / 10 % 1000 selects the retry path. For example, type 1 gives 0 and is
                    // re-requested directly, while type 20 gives 2 and goes through
                    // RetryQuestionTask on the IO dispatcher.
                    if (prevMessage.type / 10 % 1000 != 0) {
                        val viewModel = getViewModel()
                        val currentTimeMillis = System.currentTimeMillis()
                        viewModel.viewModelScope.launch(
                            Dispatchers.IO,
                            block = RetryQuestionTask(viewModel, prevMessage, currentTimeMillis, errorMessage)
                        )
                    } else {
                        val viewModel = getViewModel()
                        // A direct retry adds the question length to chatSendSize again, the same
                        // way a new send does.
                        viewModel.chatSendSize = viewModel.chatSendSize + prevMessage.content.length
                        e_2.l("#chatsize chatSendSize=" + viewModel.chatSendSize)
                        e_2.l("#chatsize chatResponse=" + viewModel.chatResponseSize)
                        e_2.l("#chatsize chatTotalSize=" + (viewModel.chatSendSize + viewModel.chatResponseSize))
                        ChatRequester.request(
                            viewModel.app,
                            viewModel.preferences.getOrCreateUuid(),
                            viewModel.getHistory(viewModel.chatId),
                            prevMessage.content,
                            null,
                            null,
                            viewModel.language,
                            RetryResponseCallback(viewModel, errorMessage)
                        )
                    }
                }
            }
        } else {
            showUpgradeOrLimit()
        }
    }

    override fun showTextPopup(
        text: String,
        anchorView: View,
        isRight: Boolean
    ) {
        val resultCode = getViewModel().resultType.value
        // The popup opens only while no answer is pending (gate not 6) and no other popup is open.
        // It then dims the screen and darkens the status bar until dismissed.
        if ((resultCode == null || resultCode != 6) && !isPopupShowing) {
            isPopupShowing = true
            e_2.t(inputEditText)
            DialogHelper.hideTip(this, helpIcon)
            dimOverlay?.visibility = View.VISIBLE
            window?.statusBarColor =
                ContextCompat.getColor(this, R.color.color_black_dialog_bg_B3000000)

            val location = IntArray(2)
            anchorView.getLocationInWindow(location)

            val builder = AlertDialog.Builder(this)
            val inflater = layoutInflater
            // isRight selects the dialog_chat_pop_left layout and, below, right gravity. The other
            // case uses a separate layout with left gravity.
            val dialogLayout = if (isRight) {
                R.layout.dialog_chat_pop_left
            } else {
                NPFog.d(2095170025)
            }

            val view = inflater.inflate(dialogLayout, null)
            val dividerView = view.findViewById<AppCompatTextView>(NPFog.d(2095366668))
            val tvText = view.findViewById<View>(NPFog.d(2095366232))
            val container = view.findViewById<ConstraintLayout>(NPFog.d(2095366413))

            val copyButton = view.findViewById<AppCompatTextView>(NPFog.d(2095366673))
            val shareButton = view.findViewById<AppCompatTextView>(NPFog.d(2095366675))
            val speakButton = view.findViewById<AppCompatTextView>(NPFog.d(2095366674))

            // Measuring with UNSPECIFIED specs gives the container its natural height before the
            // dialog exists, which the y position below needs.
            val widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            val heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            container.measure(widthSpec, heightSpec)

            dividerView.text = text
            // The text view's width is copied after layout, once dividerView has a real width.
            tvText.post {
                tvText.layoutParams = tvText.layoutParams.apply { width = dividerView.width }
            }

            builder.setView(view)
            val dialog = builder.create()

            val dialogWindow = dialog.window
            val layoutParams = dialogWindow?.attributes

            if (layoutParams != null) {
                layoutParams.x = location[0]
            }

            if (layoutParams != null) {
                // Places the dialog just above the anchor. For example, an anchor at window y 800,
                // a status bar of 60 and a container 120 tall give y 620.
                layoutParams.y =
                    location[1] - StatusBarUtil.getStatusBarHeight(this) - container.measuredHeight
            }

            if (layoutParams != null) {
                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
            }

            if (isRight) {
                if (layoutParams != null) {
                    layoutParams.gravity = Gravity.TOP or Gravity.RIGHT
                }
            } else if (layoutParams != null) {
                layoutParams.gravity = Gravity.TOP or Gravity.LEFT
            }
            dialogWindow?.setBackgroundDrawable(e0_2.A(this, R.color.transparent))
            dialogWindow?.setAttributes(layoutParams)

            view.findViewById<View>(NPFog.d(2095366738)).setOnClick {
                dialog.dismiss()
            }

            copyButton.setOnClick(CopyTextAction(this, text, dialog))

            shareButton.setOnClick(ShareTextAction(this, text, dialog))

            speakButton.setOnClick(SpeakAction(this, dialog))

            // Dismissing in any way (a button, the close view or outside a tap) restores the
            // overlay, a transparent status bar and isPopupShowing.
            dialog.setOnDismissListener {
                dimOverlay?.visibility =
                    View.GONE

                window?.statusBarColor =
                    resources.getColor(R.color.transparent, theme)

                isPopupShowing = false
            }
            // hasDialogShowing is set before show, so the resultType observer skips interstitials
            // while the popup is open.
            getViewModel().hasDialogShowing = true
            dialog.show()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        //Hide keyboard
        e_2.t(inputEditText)
        // Rebinds every row after a configuration change, because the activity handles this change
        // itself and is not recreated.
        chatAdapter?.notifyDataSetChanged()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate, so anything run during the base creation already sees whether
        // this is a fresh launch.
        if (savedInstanceState == null) {
            isJustLaunched = true
        }
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The shared rate and feedback flags are reset only when this screen is recorded as the
        // one showing them. This keeps another screen's dialog state intact.
        if ("ChatActivity" == DialogHelper.showingActivityName) {
            e_2.l("#Rate resetDialogShowState")
            DialogHelper.isRateShowing =
                false
            DialogHelper.isFeedbackShowing =
                false
            DialogHelper.showingActivityName = ""
        } else {
            e_2.l("#Rate Not SameActivity , don't resetDialogShowState")
        }
        if (isFullScreenAdRegistered) {
            FullScreenAdManager.getInstance(this).release(this)
        }
    }

    override fun onPause() {
        super.onPause()

        val viewModel = getViewModel()
        // The view model decides whether a pause action exists and passes its own stored argument,
        // for example to stop work tied to the visible screen.
        if (viewModel.pauseActionEnabled) {
            viewModel.pauseAction?.invoke(viewModel.pauseActionArg)
        }
    }

    override fun onResume() {
        // Cleared before anything else, so later steps and the next creation no longer treat this
        // as a fresh launch.
        isJustLaunched = false
        // Reloading the remaining count from preferences also triggers the remainingChats
        // observer, which redraws the banner text.
        getViewModel().remainingChats.value = getViewModel().preferences.getRemainingChats()
        val circleDeleteCount =
            getViewModel().preferences.getLimitDialogShowTimes()
        getViewModel()
        val remoteConfig = RemoteConfig.getInstance()
        var maxTimes = Int.MAX_VALUE
        try {
            maxTimes = remoteConfig.limitDialogMaxTimes.toInt()
        } catch (e: Exception) {
        }

        // Same banner rule as the observer, plus a purchase check. For example, count 0, 1 show, a
        // maximum of 3 and not purchased makes it visible, and any purchase hides it.
        if (circleDeleteCount < maxTimes && !getViewModel().isPurchased() && (getViewModel().remainingChats.value
                ?: 0) <= 0
        ) {
            bannerLayout?.visibility = View.VISIBLE
        } else {
            bannerLayout?.visibility = View.GONE
        }
        promptView?.visibility = if (!getViewModel().isPurchased()) View.VISIBLE else View.GONE

        if (getViewModel().isPurchased()) {
            popupDialog?.dismiss()
        }
        val noAdsTimes = getViewModel().messageInserted.value ?: 0
        // The deletion check runs once per visit to history, and only after messageInserted has
        // reached a value above 2. The lookup runs on IO, and ChatDeletedTask runs on Main only
        // when the chat row is gone.
        if (noAdsTimes > 2 && shouldReload) {
            shouldReload = false
            // Handle the current chat having been removed while the history page was open
            lifecycleScope.launch(Dispatchers.IO) {
                val viewModel = getViewModel()
                if (viewModel.database.chatDao().getChat(viewModel.chatId) == null) {
                    withContext(Dispatchers.Main, ChatDeletedTask(this@ChatActivity))
                }
            }
        }

        super.onResume()
        e_2.l("#ChaActivity,  onResume chatAdapter?.itemCount=" + chatAdapter?.itemCount)

        // A list holding only the welcome message means nothing is in flight, so the gate is
        // forced to idle (4).
        if (chatAdapter != null && chatAdapter!!.itemCount == 1) {
            getViewModel().resultType.value = 4
        }

        updateSendButtonTint()
        e_2.t(inputEditText)
        //Scroll to bottom
        scrollToBottom()
    }

    fun updateSendButtonTint() {
        val input = inputEditText?.text
        val trimmedInput = input?.trim()
        // The send button is active only when the trimmed input is 1 to 400 characters long and
        // the gate is idle (4). For example, 401 characters, blank input or a pending answer all
        // give the dimmed tint.
        if (!(trimmedInput == null || trimmedInput.isEmpty()) && trimmedInput.toString().length <= 400) {
            val action =
                getViewModel().resultType.value
            if (action != null && action == 4) {
                sendButton?.imageTintList = ColorStateList.valueOf(
                    ContextCompat.getColor(this, R.color.color_green_main_06CE9E)
                )
                return
            }
        }
        sendButton?.imageTintList = ColorStateList.valueOf(
            ContextCompat.getColor(this, R.color.color_green_send_no_click_tint_4D06CE9E)
        )
    }

    /**
     * Send a message
     */
    fun sendMessage() {
        val editableText = inputEditText?.text
        val trimmedText = if (editableText != null) {
            editableText.trim()
        } else {
            null
        }

        // Non-empty text with no chats left goes to the paywall or subscription flow before any
        // other check. Empty text falls through to the empty-input toast.
        if (!(trimmedText == null || trimmedText.isEmpty()) && !getViewModel().canChat()) {
            showUpgradeOrLimit()
            return
        }

        val resultCode = getViewModel().resultType.value
        // Nothing happens unless the gate is idle (4), so taps while an answer is pending are
        // ignored silently.
        if (resultCode != null && resultCode == 4) {
            if (trimmedText == null || trimmedText.isEmpty()) {
                // The toast is offset below the top by 56dp for VIP and 64dp otherwise. Gravity 55
                // is Gravity.TOP or Gravity.FILL_HORIZONTAL (48 + 7).
                val offset = (if (getViewModel().isVipUser()) resources.getDimension(R.dimen.dp_56)
                else resources.getDimension(R.dimen.dp_64)).toInt()
                val message = getString(NPFog.d(2096939177))
                val toast = Toast(this)
                val view = View.inflate(this, R.layout.toast_send_message, null)
                toast.view = view
                toast.setGravity(55, 0, offset)
                toast.duration = Toast.LENGTH_SHORT
                if (message != null) {
                    view.findViewById<AppCompatTextView>(R.id.tv_content).text = message
                }
                toast.show()
            } else if (trimmedText.toString().length > 400) {
                val offset = (if (getViewModel().isVipUser()) resources.getDimension(R.dimen.dp_56)
                else resources.getDimension(R.dimen.dp_64)).toInt()
                val message = getString(NPFog.d(2096939046))
                val toast = Toast(this)
                val view = View.inflate(this, R.layout.toast_send_message, null)
                toast.view = view
                toast.setGravity(55, 0, offset)
                toast.duration = Toast.LENGTH_SHORT
                if (message != null) {
                    view.findViewById<AppCompatTextView>(R.id.tv_content).text = message
                }
                toast.show()
            } else {
                val viewModel = getViewModel()
                val editableText = trimmedText.toString()
                // prepareSend runs before the user message is added, and onMessageSent after the
                // request is started. Callers that reorder these steps change what the view model
                // sees.
                viewModel.prepareSend()

                val eventName = e_2.k("", "")
                AppsEventLogger.log(viewModel.app, eventName)

                // Add user message with current timestamp
                val currentTimestamp = System.currentTimeMillis()
                val baseSnowflakeId = viewModel.chatId
                // The user message (type 1) is stamped with the send time and the current chatId,
                // so getHistory can collect it with the rest of this chat.
                val messageObject = ChatMessage(
                    type = 1,
                    content = editableText,
                    time = currentTimestamp,
                    chatId = baseSnowflakeId
                )

                viewModel.addMessage(messageObject)

                val replyGoose = viewModel.chatSendSize
                // chatSendSize counts sent characters. For example, 120 plus a 30-character
                // message gives 150.
                viewModel.chatSendSize = replyGoose + editableText.length
                e_2.l("#chatsize chatSendSize=" + viewModel.chatSendSize)
                e_2.l("#chatsize chatResponse=" + viewModel.chatResponseSize)
                e_2.l("#chatsize chatTotalSize=" + (viewModel.chatSendSize + viewModel.chatResponseSize))
                //Send message to AI server in background
                ChatRequester.request(
                    viewModel.app,
                    viewModel.preferences.getOrCreateUuid(),
                    viewModel.getHistory(viewModel.chatId),
                    messageObject.content,
                    null,
                    null,
                    viewModel.language,
                    ChatResponseCallback(viewModel)
                )
                viewModel.onMessageSent()

                //Clear input content
                inputEditText?.setText("")
            }
        }
    }

    fun scrollToBottom() {
        try {
            // Returns quietly before initView has bound the list. Any failure during scrolling is
            // caught and handed to the error handler, so it cannot crash the screen.
            val recyclerView: RecyclerView = messageList ?: return
            val layoutManager = recyclerView.layoutManager as LinearLayoutManager
            val adapter = recyclerView.adapter
            val messageCount = if (adapter != null) adapter.itemCount - 1 else 0
            // Jumps to the last item first. findViewByPosition may still return null until the
            // next layout pass, and then the method stops here.
            layoutManager.scrollToPositionWithOffset(messageCount, 0)

            val view = layoutManager.findViewByPosition(messageCount) ?: return
            val dst = recyclerView.measuredHeight - recyclerView.paddingBottom
            val size = view.measuredHeight
            val layoutParams = view.layoutParams
            val lp =
                if (layoutParams is ViewGroup.MarginLayoutParams) layoutParams else null
            val topMargin = if (lp != null) lp.topMargin else 0
            // A last item taller than the visible area is aligned by its bottom. For example, a
            // visible height of 980 (1000 minus 20 padding), an item 1100 tall and a top margin of
            // 10 give offset 980 - 1100 - 10 = -130.
            if (dst <= size + topMargin) {
                val scrollY = dst - view.measuredHeight
                val layoutParams2 = view.layoutParams
                val lp2 =
                    if (layoutParams2 is ViewGroup.MarginLayoutParams) layoutParams2 else null
                val topMargin2 = if (lp2 != null) lp2.topMargin else 0
                layoutManager.scrollToPositionWithOffset(messageCount, scrollY - topMargin2)
            } else if (view.bottom >= recyclerView.bottom - recyclerView.paddingBottom) {
                layoutManager.scrollToPositionWithOffset(
                    messageCount,
                    view.bottom - recyclerView.bottom
                )
            } else {
                recyclerView.b0(messageCount)
            }
        } catch (th: Throwable) {
            e_2.h(th)
        }
    }

    fun showFeedbackDialog() {
        // The show count is incremented before the dialog opens, so every opening counts toward
        // limitDialogMaxTimes, which the banner and showUpgradeOrLimit check.
        getViewModel().preferences.addLimitDialogShowTimes()
        // Set before showing, so interstitials are held back while the paywall is up.
        getViewModel().hasDialogShowing = true
        val dialog = PaywallDialog.create(
            this,
            getViewModel().preferences.getRemainingChats(),
            PaywallDialogCallback(this)
        )
        popupDialog = dialog
        dialog.show()
        isDialogOpen = true
    }

    fun showUpgradeOrLimit() {
        // The paywall dialog appears only with 0 or fewer chats left and fewer shows than the
        // remote maximum. Otherwise the subscription page opens. For example, count 0 with 3 shows
        // and a maximum of 3 opens IapActivity, and so does any positive count.
        val count = getViewModel().remainingChats.value ?: 0
        if (count <= 0) {
            val showTimes = getViewModel().preferences.getLimitDialogShowTimes()
            getViewModel()
            val remoteConfig = RemoteConfig.getInstance()
            var maxTimes = Int.MAX_VALUE
            try {
                maxTimes = remoteConfig.limitDialogMaxTimes.toInt()
            } catch (e: Exception) {
            }
            if (showTimes < maxTimes) {
                showFeedbackDialog()
                return
            }
        }
        //Show subscription page
        IapActivity.start(this, 11, 2)
    }

    override fun openLinkPage() {
        // Only non-VIP users leave the app through this link. A failure to start the intent, such
        // as having no handler, is logged instead of thrown.
        if (!getViewModel().isVipUser()) {
            try {
                val intent = Intent(e_2.k("", ""))
                startActivity(intent)
            } catch (e: Exception) {
                DialogHelper.logError("", e)
            }
        }
    }

    override fun openSuggestion() {
        // Opens the suggestion list. A chosen suggestion can come back through onActivityResult as
        // a preset question.
        SuggestionActivity.start(this)
    }
}
