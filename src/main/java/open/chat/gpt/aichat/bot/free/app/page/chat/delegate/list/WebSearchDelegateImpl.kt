/*
 * Chat delegate for web-search mode. onCreate binds the activity and view model, restores the
 * enabled flag and step count when saved state carries a marker flag, and wires an image view as
 * an on/off toggle. delegateRequest runs the searcher with that flag and reports results or errors
 * to the callback. onSearchStep counts steps and logs analytics. onDestroy saves the flag and the
 * count back into the view model. The toast list is shared by the toggle's click handler, onStop
 * and onDestroy, so a visible toast can be cancelled.
 */
package open.chat.gpt.aichat.bot.free.app.page.chat.delegate.list

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import kotlin.coroutines.cancellation.CancellationException
import np.NPFog
import open.chat.gpt.aichat.bot.free.app.R
import open.chat.gpt.aichat.bot.free.app.page.chat.ChatActivity
import open.chat.gpt.aichat.bot.free.app.page.chat.ChatViewModel
import open.chat.gpt.aichat.bot.free.app.page.chat.delegate.ChatDelegate
import open.chat.gpt.aichat.bot.free.app.page.chat.delegate.DelegateData
import open.chat.gpt.aichat.bot.free.app.page.chat.delegate.RecordProcessLogImpl
import unnamed.AnalyticsLogger
import unnamed.PremiumGate
import unnamed.PremiumSettings
import unnamed.SearchCallback
import unnamed.Searcher
import unnamed.SendCallback
import unnamed.b64d
import unnamed.setOnSingleClickListener

class WebSearchDelegateImpl(
    override val data: DelegateData,
    private val searcher: Searcher,
    private val premiumSettings: PremiumSettings,
) : ChatDelegate {
    companion object {
        /**
         * Keys under which enabled and searchCount are saved to, and restored from, the view
         * model.
         */
        private val KEY_ENABLED = "PnMHdxNiB2UUchRoa2UEYQ1sZQ==".b64d("Eau3zmnX")
        private val KEY_SEARCH_COUNT =
            "KnMqdy1iK2UGchtoGW8lbA5uE18SdRZjC3M4XwhvP250".b64d("UHAuHXjk")
    }

    override val isSearchable: Boolean = true
    private val processLog = RecordProcessLogImpl()
    private var viewModel: ChatViewModel? = null
    private var activity: ChatActivity? = null
    /**
     * Counts onSearchStep calls made while search is enabled. It is restored in onCreate and saved
     * in onDestroy.
     */
    private var searchCount = 0
    private var enabled = true
    /**
     * Holds at most the latest toggle toast. Items are stored as Any and cast back to Toast when
     * cancelled.
     */
    private val toasts = ArrayList<Any>()
    override val actions: List<Any> = emptyList()
    override fun getTitle(activity: ChatActivity): String {
        return activity.getString(NPFog.d(2140075891))
    }

    /**
     * The count only grows while enabled, and enabled counts of 1, 3 or 5 add a log. For example,
     * the third enabled call logs with 3. Separately, the step argument logs for 1, 3 and 5, and
     * both events fire on every call whatever the state.
     */
    override fun onSearchStep(step: Int) {
        if (enabled) {
            searchCount++
        }
        if (enabled) {
            when (searchCount) {
                1, 3, 5 -> {
                    AnalyticsLogger.log("JmU2ZF8=".b64d("TYjFt5P2") + searchCount + "Zm8ebA1uZQ==".b64d("PE9pdmVu"))
                }
            }
        }
        when (step) {
            1 -> {
                AnalyticsLogger.log("JmU2ZCkx".b64d("eJ2vHG6S"))
            }

            3 -> {
                AnalyticsLogger.log("JWUdZDkz".b64d("ERkMg1uT"))
            }

            5 -> {
                AnalyticsLogger.log("OGVdZCU1".b64d("7FK3zw9m"))
            }
        }
        AnalyticsLogger.event("JmU2ZClmBm8YXwBlVnMPYR1jaA==".b64d("sAgzasnt"))
        AnalyticsLogger.event("ImU6cxNhBmMdXwR1V2MPc3M=".b64d("0nMVEEkj"))
    }

    override suspend fun delegateRequest(
        requestId: String,
        request: String,
        data: List<ChatData>,
        callback: SearchCallback,
        isContext: Boolean,
        isSearch: Boolean
    ) {
        // Cleared first so the log holds only this request's entries.
        processLog.clear()
        try {
            // The current toggle state is passed along, so disabling the toggle changes how the
            // searcher is asked to run.
            val searchResults = searcher.search(request, requestId, enabled)
            val requestUrl = "ImU6XwVlFXIWaCh0XW1l".b64d("Y0OR602J")
            processLog.add(requestUrl)
            callback.onResult(0, searchResults)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            callback.onError(e.toString(), null)
        }
    }

    override fun onDetach() {
        // Only logs. Nothing is released here, and it returns early if onCreate never ran.
        val viewModel = this.viewModel ?: return
        if (!viewModel.isAvailable()) {
            AnalyticsLogger.log("JmEUZTlzIW93".b64d("yfJdNjm6"))
        }
    }

    override fun onRestore() {}

    override fun onStop() {
        toasts.forEach {
            (it as Toast).cancel()
        }
    }

    override fun onDestroy() {
        toasts.forEach {
            (it as Toast).cancel()
        }
        // Toasts are cancelled first. If onCreate never set a view model, nothing is saved.
        val viewModel = this.viewModel ?: return
        viewModel.save(enabled, KEY_ENABLED)
        viewModel.save(searchCount, KEY_SEARCH_COUNT)
    }

    override fun onSend(
        activity: ChatActivity,
        viewModel: ChatViewModel,
        request: String,
        sendCallback: SendCallback
    ) {
        // When the gate returns true, sending stops here. Otherwise the default ChatDelegate send
        // runs.
        if (PremiumGate.checkAndShow(activity, premiumSettings, activity.premiumController(), activity.launcher)) return
        super.onSend(activity, viewModel, request, sendCallback)
    }

    override fun onCreate(
        activity: ChatActivity,
        viewModel: ChatViewModel,
        savedInstanceState: Bundle?
    ) {
        this.viewModel = viewModel
        this.activity = activity
        // Restores only when saved state exists and its marker boolean is true. A missing marker
        // reads as false. A null restored value keeps the current default, true or 0.
        if (savedInstanceState != null &&
            savedInstanceState.getBoolean("PnMHchNjBmUUdBJfVnk1YwBuNGln".b64d("SNDMD83h"))
        ) {
            enabled = viewModel.restore(KEY_ENABLED) as Boolean? ?: enabled
            searchCount = viewModel.restore(KEY_SEARCH_COUNT) as Int? ?: searchCount
        }
        // Same view lookup as updateAddButtonState. Here the view acts as the web-search toggle
        // and is forced visible.
        val imageView = activity.findViewById<ImageView>(NPFog.d(2140599570))
        imageView.visibility = View.VISIBLE
        imageView.setImageResource(if (enabled) R.drawable.ic_chat_ai_web_seleted else R.drawable.ic_chat_ai_web)
        imageView.setOnSingleClickListener {
            // Each click flips the flag and the icon. The previous toast is cancelled and the list
            // cleared before the new one is shown, so toasts do not stack up.
            enabled = !enabled
            imageView.setImageResource(if (enabled) R.drawable.ic_chat_ai_web_seleted else R.drawable.ic_chat_ai_web)
            val resId = if (enabled) R.string.web_browsing_enabled
            else R.string.web_browsing_disabled
            val msg = activity.getString(resId)
            val toast = Toast.makeText(activity, msg, Toast.LENGTH_SHORT)
            toasts.forEach { (it as Toast).cancel() }
            toasts.clear()
            toasts.add(toast)
            toast.show()
        }
    }
}
