/*
 * Confirms a link typed into the link dialog and starts parsing it. When the activity is not
 * ready, it resets the dialog and puts a message into the input instead of parsing. Otherwise it
 * starts the parse as an IO job in the view model's scope and stores that job on the view model.
 * It then marks the delegate as having started a parse. Finally, awaitParseResult waits for the
 * job on the main thread in the activity's lifecycle scope.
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
import unnamed.LinkInputCallback
import unnamed.b64d
import unnamed.isReady

class ShowInputLinkDialogCallback(
    private val enableLimit: Boolean,
    private val delegate: WebAnalysisDelegateImpl,
    private val activity: ChatActivity,
) : LinkInputCallback {
    override fun onContinue(url: String) {
        AnalyticsLogger.debug("Nm82dB9uAWUqYxtpV2s1YQNs".b64d("Mdkt7P5X"))
        // With enableLimit false, an unavailable view model only adds a debug log. The flow
        // continues the same either way.
        if (!enableLimit) {
            delegate.viewModel?.let { viewModel ->
                if (!viewModel.isAvailable()) {
                    AnalyticsLogger.debug("NW8ddA9uPGU0YxxpAms=".b64d("iLvGJxKe"))
                }
            }
        }
        val ready = activity.isReady()
        // Not ready: nothing is parsed and the dialog goes back to its reset state.
        if (!ready) {
            delegate.linkDialog?.reset()
            val message = activity.getString(NPFog.d(2140075725))
            delegate.setInputText(message)
            return
        }
        // Without a view model there is nowhere to keep the job, so the call ends quietly.
        val viewModel = delegate.viewModel ?: return
        val repository = delegate.chatHost
        val inputUrl = viewModel.currentText()
        val normalizedUrl = viewModel.normalize(inputUrl)
        // The parse job is kept on the view model so it outlives the dialog
        val parseJob = viewModel.viewModelScope.async(Dispatchers.IO) {
            // parse gets two inputs: the view model's normalized current text and the url argument
            // passed to onContinue.
            repository.parse(normalizedUrl, url)
        }
        // Both the job and the flag are set before the awaiting coroutine is launched.
        viewModel.parseJob = parseJob
        delegate.parseStarted = true
        // If the activity's lifecycle ends, only this wait is cancelled. The async job lives in
        // viewModelScope and keeps running.
        activity.lifecycleScope.launch(Dispatchers.Main) {
            awaitParseResult(parseJob, delegate, activity)
        }
    }
}
