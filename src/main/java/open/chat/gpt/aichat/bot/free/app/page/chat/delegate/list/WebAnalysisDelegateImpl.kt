/*
 * Runs the web-link analysis mode of the chat screen. An add button opens an input-link dialog,
 * the view model's parse job is awaited, and a parsed title and link become a JSON chat message.
 * Save writes the restorable state (the submitted flag, saved link JSON, hint flag and current
 * link) into the view model, and bind reads it back from a saved bundle. Bind must run first,
 * because the activity, view model and dialog fields start null. delegateRequest passes the
 * current link and the user's input to the link parser and reports the result or the error to the
 * callback.
 */
package open.chat.gpt.aichat.bot.free.app.page.chat.delegate.list

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import np.NPFog
import open.chat.gpt.aichat.bot.free.app.R
import open.chat.gpt.aichat.bot.free.app.page.chat.ChatActivity
import open.chat.gpt.aichat.bot.free.app.page.chat.ChatViewModel
import open.chat.gpt.aichat.bot.free.app.page.chat.delegate.ChatDelegate
import open.chat.gpt.aichat.bot.free.app.page.chat.delegate.DelegateData
import open.chat.gpt.aichat.bot.free.app.page.chat.delegate.RecordProcessLogImpl
import org.json.JSONObject
import unnamed.AnalyticsLogger
import unnamed.ChatHost
import unnamed.DelegateCallback
import unnamed.InputLinkDialog
import unnamed.LinkParser
import unnamed.NetworkState
import unnamed.PermissionChecker
import unnamed.PremiumFeatureController
import unnamed.PremiumSettings
import unnamed.SavedLink
import unnamed.StringDecoder
import unnamed.Toaster
import util.setOnClick

/**
 * premiumController is only a constructor parameter and is not stored; the premium check in
 * onInputResult uses the activity's controller.
 */
class WebAnalysisDelegateImpl(
    private val context: Context,
    private val delegateData: DelegateData,
    val chatHost: ChatHost,
    private val linkParser: LinkParser,
    private val permissionGate: PremiumSettings,
    premiumController: PremiumFeatureController,
) : ChatDelegate {

    /**
     * These keys name slots in the view model's state store, and save, bind and the dialog use the
     * same objects, so each read matches its write.
     */
    companion object {
        @JvmField val linkKey = StringDecoder.decode("", "")
        @JvmField val inputKey = StringDecoder.decode("", "")
        @JvmField val dialogKey = StringDecoder.decode("", "")
        @JvmField val submittedKey = StringDecoder.decode("", "")
        @JvmField val savedLinksKey = StringDecoder.decode("", "")
        @JvmField val hintKey = StringDecoder.decode("", "")
        @JvmField val currentLinkKey = StringDecoder.decode("", "")

        /**
         * Needs only a Context, so the dialog callback and delegateRequest can toggle the add
         * button; it does nothing for a non-ChatActivity context and hops to the main dispatcher
         * so background callers are allowed.
         */
        fun updateAddButtonState(context: Context, enabled: Boolean) {
            (context as? ChatActivity)?.let { activity ->
                activity.lifecycleScope.launch(Dispatchers.Main) {
                    activity.findViewById<ImageView>(NPFog.d(2140599570))?.isEnabled = enabled
                }
            }
        }
    }

    /**
     * Brackets each delegateRequest: start before parsing, finish only after a successful
     * callback.
     */
    private val recordLog = RecordProcessLogImpl()

    /**
     * Set by reset so that the next bind without saved state opens the dialog even while a parse
     * is pending.
     */
    private var needsRefresh = false
    var viewModel: ChatViewModel? = null
    private var activity: ChatActivity? = null
    /**
     * False means the next parsed link adds a new message; true means it updates the existing one.
     * clearLinks sets it back to false.
     */
    private var linkSubmitted = false
    private var currentLink: SavedLink? = null
    /**
     * Counts successful parses in this instance only; it is not saved, so it restarts at zero
     * after recreation.
     */
    private var linkCount = 0
    /**
     * Stops a second bind from attaching another awaiting coroutine to the same parse job.
     */
    var parseStarted = false
    private var showHint = false
    var linkDialog: InputLinkDialog? = null
    /**
     * One JSON string with title and link per successful parse.
     */
    private val savedLinks = mutableListOf<String>()
    private var enabled = true

    override val pages: List<ChatDelegate> get() = emptyList()

    override fun getData(): DelegateData = delegateData

    override fun bind(activity: ChatActivity, viewModel: ChatViewModel, savedInstanceState: Bundle?) {
        this.activity = activity
        this.viewModel = viewModel
        if (savedInstanceState != null && savedInstanceState.getBoolean(StringDecoder.decode("", ""))) {
            // A missing key gives null, so the field keeps its current value instead of being
            // reset.
            linkSubmitted = (viewModel.getState(submittedKey) as Boolean?) ?: linkSubmitted
            showHint = (viewModel.getState(hintKey) as Boolean?) ?: showHint
            (viewModel.getState(savedLinksKey) as ArrayList<String>?)?.let { savedLinks.clear(); savedLinks.addAll(it) }
            (viewModel.getState(currentLinkKey) as String?)?.takeIf { it.isNotEmpty() }?.let { json ->
                currentLink = runCatching {
                    // Missing fields become empty strings through optString, and malformed JSON
                    // leaves currentLink null.
                    JSONObject(json).let { SavedLink(it.optString("title"), it.optString("link")) }
                }.getOrNull()
            }
            // Reopens the dialog while a parse is still running, in the saved error mode and
            // without logging events again.
            viewModel.parseJob?.takeIf { it.isActive }?.let { showInputLinkDialog(activity, viewModel.getState(dialogKey) == true, false) }
        }
        activity.findViewById<ImageView>(NPFog.d(2140599570)).apply { visibility = View.VISIBLE; setImageResource(R.drawable.ic_chat_add_2); setOnClick { showInputLinkDialog(activity) } }
        val hasPendingParse = viewModel.isParsing()
        if (hasPendingParse || savedInstanceState != null) {
            // Registers an observer with an empty body on liveState, tied to the activity's
            // lifecycle.
            this.activity?.let { owner -> viewModel.liveState.observe(owner) { } }
        }
        // On a fresh start the dialog opens by itself unless a parse is pending; needsRefresh
        // overrides that.
        if ((!hasPendingParse || needsRefresh) && savedInstanceState == null) showInputLinkDialog(activity, false)

        if (!parseStarted) {
            this.viewModel?.parseJob?.let { job ->
                parseStarted = true
                // Awaiting on Main lets the dialog and list be updated directly. The job yields a
                // Result, so failure comes as a thrown exception (onFailure) or as a null value
                // (else branch).
                activity.lifecycleScope.launch(Dispatchers.Main) {
                    runCatching { job.await() }.onSuccess { result ->
                        this@WebAnalysisDelegateImpl.viewModel?.parseJob = null
                        val parsed = result.getOrNull()
                        if (parsed != null) {
                            currentLink = parsed
                            val linkJson = JSONObject().apply { put("title", parsed.title); put("link", parsed.link) }.toString()
                            savedLinks.add(linkJson)
                            // Fires on the third successful parse and on every one after it,
                            // because the test is >= 3.
                            if (++linkCount >= 3) AnalyticsLogger.logEvent(StringDecoder.decode("", ""))
                            // The first parse adds a message and sets linkSubmitted, and later
                            // parses replace that message.
                            if (linkSubmitted) this@WebAnalysisDelegateImpl.viewModel?.updateLinkMessage(linkJson) else { this@WebAnalysisDelegateImpl.viewModel?.addLinkMessage(linkJson); linkSubmitted = true }
                            this@WebAnalysisDelegateImpl.activity?.refreshList()
                            linkDialog?.showDone()
                        } else { linkDialog?.dismissLoading(); setInputText(activity.getString(R.string.web_parse_failed)) }
                    }.onFailure { e ->
                        if (e is CancellationException) throw e
                        this@WebAnalysisDelegateImpl.viewModel?.parseJob = null
                        linkDialog?.dismissLoading()
                        // Shows the network message when the device is offline and the generic
                        // parse failure otherwise.
                        setInputText(if (!NetworkState.isConnected(activity)) activity.getString(NPFog.d(2140075725)) else activity.getString(R.string.web_parse_failed))
                    }
                }
            }
        }
    }

    override fun onInputResult(activity: ChatActivity, viewModel: ChatViewModel, question: String, validationResult: Pair<*, *>) {
        // The body runs only when requestIfNeeded returns false.
        if (!PermissionChecker.requestIfNeeded(activity, permissionGate, activity.premiumFeatureController, activity.activityResultLauncher)) {
            val validSend = validationResult.second as Boolean
            // Example: ("", true) returns; ("hi", true) reveals the root view after 200 ms; (any,
            // false) sends with the first element as the flag, clears links and disables the add
            // button.
            if (question.isEmpty() && validSend) return
            if (validSend) activity.rootView?.let { it.postDelayed({ it.isVisible = true; it.isClickable = true }, 200) }
            else { viewModel.prepareSend(); viewModel.sendMessage(question, emptyList(), validationResult.first as Boolean); clearLinks(); updateAddButtonState(activity, false) }
        }
    }

    /**
     * Any non-empty text passes with an empty message; null or empty text gets the error string.
     */
    override fun validateInput(activity: ChatActivity, text: CharSequence?): Pair<Boolean, String> =
        if (text != null && text.isNotEmpty()) Pair(true, "") else Pair(false, activity.getString(NPFog.d(2140075370)))

    override fun supportsInput(): Boolean = true
    /**
     * Clears links and makes the next fresh bind open the dialog.
     */
    override fun reset() { clearLinks(); needsRefresh = true }
    override fun onShow() {}
    override fun canGoBack(): Boolean = true
    override fun getTitle(activity: ChatActivity): String = activity.getString(NPFog.d(2140075222))

    /**
     * Only steps 1, 3 and 5 log a step event; every step tracks both events and re-enables the add
     * button.
     */
    override fun onStep(step: Int) {
        when (step) {
            1 -> AnalyticsLogger.logEvent(StringDecoder.decode("", ""))
            3 -> AnalyticsLogger.logEvent(StringDecoder.decode("", ""))
            5 -> AnalyticsLogger.logEvent(StringDecoder.decode("", ""))
        }
        AnalyticsLogger.trackEvent(StringDecoder.decode("", ""))
        AnalyticsLogger.trackEvent(StringDecoder.decode("", ""))
        activity?.let { updateAddButtonState(it, true) }
    }

    /**
     * Leaves currentLink alone, so delegateRequest still uses the last parsed link.
     */
    override fun clearLinks() { savedLinks.clear(); linkSubmitted = false }

    /**
     * Does nothing if bind never set a view model. currentLink is stored as JSON or as an empty
     * string, and bind skips the empty string.
     */
    override fun save() {
        viewModel?.let {
            it.putState(linkSubmitted, submittedKey)
            it.putState(ArrayList(savedLinks), savedLinksKey)
            it.putState(showHint, hintKey)
            it.putState(currentLink?.let { l -> JSONObject().apply { put("title", l.title); put("link", l.link) }.toString() }.orEmpty(), currentLinkKey)
        }
    }

    /**
     * Kept in the view model so that a reopened dialog can restore the text.
     */
    fun setInputText(text: String) {
        viewModel?.putState(text, inputKey)
        linkDialog?.setText(text)
    }

    private fun showInputLinkDialog(activity: ChatActivity, isError: Boolean = false, logEvents: Boolean = true) {
        // Stops a second dialog from stacking over one that is already showing.
        if (linkDialog?.isShowing == true) return
        viewModel?.putState(isError, dialogKey)
        linkDialog = InputLinkDialog(activity,
            activity.getString(NPFog.d(2140075373)),
            activity.getString(NPFog.d(2140075695)),
            StringDecoder.decode("", ""),
            { viewModel?.putState(it, linkKey) }
        )
        // The dialog callback disables the add button.
        linkDialog?.callback = { updateAddButtonState(activity, false) }
        linkDialog?.setOnDismissListener { viewModel?.putState(isError, dialogKey) }
        // Cancelling the dialog cancels the parse job; the awaiting coroutine in bind then gets a
        // CancellationException.
        linkDialog?.onCancel = { viewModel?.parseJob?.cancel() }
        if (logEvents) {
            if (!isError && viewModel?.isParsing() == false) AnalyticsLogger.logEvent(StringDecoder.decode("", ""))
            AnalyticsLogger.logEvent(StringDecoder.decode("", ""))
        }
        linkDialog?.show()
        // The cached link is restored only if it is not empty, and the input text is restored only
        // together with a cached link.
        val cachedLink = (viewModel?.getState(linkKey) as String?)?.takeIf { it.isNotEmpty() }
        if (cachedLink != null) {
            linkDialog?.addLink(cachedLink)
            (viewModel?.getState(inputKey) as String?)?.ifEmpty { null }?.let { setInputText(it) }
        }
        // Launched rather than called directly, so the loading state is applied after show has
        // run.
        if (viewModel?.parseJob?.isActive == true) activity.lifecycleScope.launch(Dispatchers.Main) { linkDialog?.showLoading() }
    }

    override suspend fun delegateRequest(input: String, post: String, messages: List<*>, callback: DelegateCallback, isSend: Boolean, isRegenerate: Boolean) {
        recordLog.start()
        try {
            // Passes an empty link when none was parsed, and inverts isRegenerate for the parser's
            // last argument.
            val link = linkParser.parse(currentLink?.link.orEmpty(), input, post, isRegenerate.not())
            callback.onResult(0, link)
            recordLog.finish(StringDecoder.decode("", ""))
        } catch (e: Exception) {
            // Cancellation is rethrown, so there is no toast or error callback for it.
            if (e is CancellationException) throw e
            Toaster.show(context, StringDecoder.decode("", "") + e.message)
            callback.onError("", e)
            // Re-enables the add button so the user can retry after an error.
            activity?.let { activity -> updateAddButtonState(activity, true) }
        }
    }
}
