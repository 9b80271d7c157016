/*
 * Handles the continue action of a link input dialog: it logs an event, and when offline it
 * dismisses the dialog, stores a string resource through the parent delegate and stops. When
 * online it runs the source fetch on the IO dispatcher in the view model's scope and stores that
 * deferred task on the view model. It then marks the parent delegate as parsing and hands the task
 * to a main-thread coroutine in the activity's lifecycle scope.
 */
package open.chat.gpt.aichat.bot.free.app.page.chat.delegate.list

import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import np.NPFog
import open.chat.gpt.aichat.bot.free.app.page.chat.ChatActivity
import unnamed.AnalyticsLogger
import unnamed.InputLinkListener
import unnamed.NetworkUtils
import unnamed.StringDecoder

class YoutubeSummaryDelegateImplShowInputLinkDialogClosure2(
    private val skipModelCheck: Boolean,
    private val parentDelegate: YoutubeSummaryDelegateImpl,
    private val activity: ChatActivity,
) : InputLinkListener {

    override fun onContinue(inputLink: String) {

        AnalyticsLogger.logEvent(StringDecoder.decode("NW8ddA9uPGU0YxxpAmsXYSFs", "YzwRwxkg"))

        val viewModel = parentDelegate.viewModel

        if (!skipModelCheck) {
            // The extra event is logged only for a non-null view model without an active session,
            // because a null view model gives null, which is not false.
            if (viewModel?.hasActiveSession() == false) {
                AnalyticsLogger.logEvent(StringDecoder.decode("Nm82dB9uAWUqYxtpV2s=", "q2l2UBsa"))
            }
        }

        // The offline return happens before any task exists, so parsing and parseTask stay
        // unchanged.
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            parentDelegate.inputDialog?.dismissDialog()
            parentDelegate.storeInputLink(activity.getString(NPFog.d(2140075725)))
            return
        }

        // With no view model the method ends here, and the dialog is left open.
        val model = viewModel ?: return
        val provider = parentDelegate.sourceProvider
        val key = model.modeKey(model.currentMode())
        // The parse runs off the main thread; the view model keeps the handle to it
        val task = model.viewModelScope.async(Dispatchers.IO) {
            provider.fetch(key, inputLink)
        }
        model.parseTask = task
        parentDelegate.parsing = true
        activity.lifecycleScope.launch(
            Dispatchers.Main,
            block = YoutubeSummaryDelegateImplAwaitParseResultClosure(task, parentDelegate, activity)
        )
    }

}
