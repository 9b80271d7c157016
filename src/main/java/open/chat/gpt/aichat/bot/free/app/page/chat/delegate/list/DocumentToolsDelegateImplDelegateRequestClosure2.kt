/*
 * Collects the event stream of one document-tools request and turns it into chat message updates.
 * Meta events only record the response id and update the request session. Content events also
 * append text to the shared responseBuilder and log a response event once, while firstFlag is
 * still true. A done event hands the built text to DocumentToolsDelegateImpl.completeRequest. Any
 * other content event pushes partial text to the view model's messageListener, throttled by the
 * timestamp kept in throttle. The AtomicReferences and the builder are shared with the code that
 * creates this collector.
 */
package open.chat.gpt.aichat.bot.free.app.page.chat.delegate.list

import android.os.SystemClock

import java.util.concurrent.atomic.AtomicReference

import kotlinx.coroutines.flow.FlowCollector

import open.chat.gpt.aichat.bot.free.app.page.chat.ChatViewModel

import unnamed.AnalyticsLogger
import unnamed.ChatMessage
import unnamed.RequestSession
import unnamed.StreamEvent

internal class DocumentToolsDelegateImplDelegateRequestClosure2<T : StreamEvent>(
    val session: RequestSession,
    val firstFlag: AtomicReference<Boolean?>,
    val logEnabled: Boolean,
    val responseBuilder: StringBuilder,
    val throttle: AtomicReference<Long?>,
    val viewModel: ChatViewModel,
    val chatMessage: ChatMessage,
    val resultHolder: AtomicReference<String?>,
    val streamFlag: AtomicReference<Boolean?>,
    val delegate: DocumentToolsDelegateImpl,
    val useTools: Boolean
) : FlowCollector<T> {
    override suspend fun emit(value: T) = with(value) {
        when (isMeta) {
            true -> {
                // Each event that carries a response id overwrites resultHolder, so it ends up
                // holding the last id seen.
                responseId?.let { resultHolder.set(it) }
                session.updateValue(longValue)
                if (!detail.isNullOrBlank()) session.detail = detail
            }

            false -> {
                // Only the first content event passes, because the flag is cleared right away; a
                // null flag counts as already passed.
                if (firstFlag.get() == true) {
                    firstFlag.set(false)
                    if (logEnabled) {
                        AnalyticsLogger.logEvent(
                            "api_request",
                            "${DocumentToolsDelegateImpl.FEATURE_NAME}_response"
                        )
                    }
                }
                responseId?.let { resultHolder.set(it) }
                session.markReceived()
                session.updateValue(longValue)
                if (!detail.isNullOrBlank()) session.detail = detail
                responseBuilder.append(text)
                if (isDone) {
                    DocumentToolsDelegateImpl.completeRequest(
                        streamFlag,
                        responseBuilder,
                        delegate,
                        viewModel,
                        chatMessage,
                        useTools,
                        session
                    )
                } else {
                    // Push partial text to the UI at most every 80 ms
                    val now = SystemClock.elapsedRealtime()
                    // A null timestamp counts as 0, so the first partial event is pushed. For
                    // example, after a push at 1000 ms, an event at 1050 ms is skipped and one at
                    // 1080 ms is pushed.
                    if (now - (throttle.get() ?: 0L) >= 80L) {
                        throttle.set(now)
                        chatMessage.isStreaming = true
                        chatMessage.status = 9
                        chatMessage.content = responseBuilder.toString()
                        viewModel.messageListener?.invoke(chatMessage)
                    }
                }
            }
        }
        // The with block yields its last expression, so an explicit Unit makes emit return Unit.
        Unit
    }
}
