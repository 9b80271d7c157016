/*
 * A chat delegate that answers a prompt with a single requester call and reports its steps to
 * analytics. delegateRequest resets the per-instance processLog and sends the model name and input
 * through ChatRequester. It hands the result to the callback under code 0 and reports any
 * exception through onError. The delegate exposes no pages, is always supported and takes its
 * title from a string resource; onCreate and onReset do nothing, while onClose and onStep only
 * record analytics.
 */
package open.chat.gpt.aichat.bot.free.app.page.chat.delegate.list

import android.os.Bundle
import open.chat.gpt.aichat.bot.free.app.R
import open.chat.gpt.aichat.bot.free.app.page.chat.ChatActivity
import open.chat.gpt.aichat.bot.free.app.page.chat.ChatViewModel
import open.chat.gpt.aichat.bot.free.app.page.chat.delegate.ChatDelegate
import open.chat.gpt.aichat.bot.free.app.page.chat.delegate.DelegateData
import open.chat.gpt.aichat.bot.free.app.page.chat.delegate.RecordProcessLogImpl
import unnamed.AnalyticsLogger
import unnamed.ChatRequester
import unnamed.ResultCallback
import unnamed.Strings

class DeepSeekR1DelegateImpl(
    val delegateData: DelegateData,
    private val requester: ChatRequester,
) : ChatDelegate {
    /**
     * Owned by this delegate and reset at the start of each request, so it holds entries only for
     * the latest request.
     */
    private val processLog = RecordProcessLogImpl()

    override val pages: List<String>
        get() {
            return emptyList()
        }

    override fun isSupported(): Boolean {
        return true
    }

    override fun getData(): DelegateData {
        return delegateData
    }

    override fun getTitle(activity: ChatActivity): String {
        return activity.getString(R.string.deepseek_r1)
    }

    override fun onCreate(
        activity: ChatActivity,
        model: ChatViewModel,
        savedInstanceState: Bundle?,
    ) {
        // nothing
    }

    override fun onClose() {
        AnalyticsLogger.logEvent(
            "deepseek",
            Strings.decrypt("", "")
        )
    }

    override fun onReset() {
        // Nothing
    }

    override suspend fun delegateRequest(
        inputContent: String,
        model: String,
        sendHistory: MutableList<Any?>,
        callback: ResultCallback,
        networkEnable: Boolean,
        webSearch: Boolean,
    ): Any {
        processLog.reset()
        try {
            val result = requester.send(model, inputContent)
            callback.onData(
                0, result
            )
            // Runs only after onData returns; if onData throws, the exception goes to onError and
            // nothing is logged here.
            processLog.log(Strings.decrypt("", ""))
        } catch (e: Exception) {
            callback.onError("", e)
        }
        // Always returns Unit; the answer reaches the caller only through the callback.
        return Unit
    }

    /**
     * Steps 1, 3 and 5 each log one event, under the same tag as onClose, before the two state
     * entries that every step logs; any other step, say 2, logs only those two state entries.
     */
    override fun onStep(activeStep: Int) {
        when (activeStep) {
            1 -> {
                AnalyticsLogger.logEvent(
                    "deepseek",
                    Strings.decrypt("", "")
                )
            }

            3 -> {
                AnalyticsLogger.logEvent(
                    "deepseek",
                    Strings.decrypt("", "")
                )
            }

            5 -> {
                AnalyticsLogger.logEvent(
                    "deepseek",
                    Strings.decrypt("", "")
                )
            }
        }
        AnalyticsLogger.logState(Strings.decrypt("", ""))
        AnalyticsLogger.logState(Strings.decrypt("", ""))
    }
}
