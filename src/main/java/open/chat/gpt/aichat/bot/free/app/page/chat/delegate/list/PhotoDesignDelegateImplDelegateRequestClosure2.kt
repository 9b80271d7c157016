/*
 * Runs one image-generation request as a suspend lambda. It saves the request, sends it through
 * RetryRunner, and hands the ApiResponse to PhotoDesignDelegateImpl.handleResult. Each failure
 * type gets its own error message for the callback, and logging happens only when isLog is set.
 * The finally block calls finishRequest after success, any handled error, or cancellation.
 */
package open.chat.gpt.aichat.bot.free.app.page.chat.delegate.list

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import open.chat.gpt.aichat.bot.free.app.page.chat.delegate.PhotoDesignDialog
import unnamed.AnalyticsLogger
import unnamed.ApiResponse
import unnamed.AppLog
import unnamed.ObfuscatedStrings
import unnamed.RequestException
import unnamed.ResultCallback
import unnamed.ResultException
import unnamed.RetryRule
import unnamed.RetryRunner

/**
 * 执行图片生成请求，处理各类异常，最后结束请求
 */
internal class PhotoDesignDelegateImplDelegateRequestClosure2(
    private val impl: PhotoDesignDelegateImpl,
    private val prompt: String,
    private val style: String,
    private val count: Int,
    private val isLog: Boolean,
    private val timeout: Long,
    private val callback: ResultCallback
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val tag = PhotoDesignDelegateImpl.TAG
        try {
            val viewModel = impl.chatViewModel
            // With no view model attached, the chat id falls back to an empty string and the
            // request is still saved.
            val chatId = if (viewModel != null) viewModel.chatStore.currentChatId() else ""
            val m = PhotoDesignDialog.primaryOption.value
            val n = PhotoDesignDialog.secondaryOption.value
            // The request is stored before the network call, so a record exists even if every
            // retry fails.
            impl.messageRepository.saveRequest(prompt, style, chatId, count, 1, m, n)

            if (isLog) {
                AnalyticsLogger.logEvent("api_request", "${tag}_request")
            }

            // 最多重试 3 次，每次间隔 3 秒
            val response = RetryRunner(impl.appContext, false).execute(
                ObfuscatedStrings.decode("", ""), 3, 3000L, timeout,
                PhotoDesignDelegateImplDelegateRequestLoopResultClosure2x1(impl, prompt, false),
                RetryRule(16),
                RetryRule(17)
            ) as ApiResponse

            // This is reached only if execute returned and the cast to ApiResponse succeeded; a
            // ClassCastException goes to the generic Exception branch.
            if (isLog) {
                AnalyticsLogger.logEvent("api_request", "${tag}_response")
            }
            PhotoDesignDelegateImpl.handleResult(impl, response, callback, isLog)

        } catch (e: ResultException) {
            e.printStackTrace()
            if (isLog) {
                // The response text is logged only when the payload is an ApiResponse; otherwise
                // null is logged.
                AppLog.logFailure(e.flag, e.cause, (e.payload as? ApiResponse)?.text, tag)
            }
            // The exception's flag chooses which of the two error messages the callback receives.
            if (e.flag) {
                val errMsg = ObfuscatedStrings.decode("", "")
                callback.onError(errMsg, e)
            } else {
                ObfuscatedStrings.decode("", "")
                ObfuscatedStrings.decode("", "")
                ObfuscatedStrings.decode("", "")
                ObfuscatedStrings.decode("", "")
                val errorMessage = ObfuscatedStrings.decode("", "")
                callback.onError(errorMessage, e)
            }
        } catch (e: RequestException) {
            e.printStackTrace()
            if (isLog) {
                // A RequestException logs no cause and reports a null throwable to the callback.
                AppLog.logFailure(false, null, (e.payload as? ApiResponse)?.text, tag)
            }
            callback.onError(ObfuscatedStrings.decode("", ""), null)
        } catch (e: CancellationException) {
            // CancellationException is an Exception, so it must be rethrown before the generic
            // branch, or cancellation would be reported as an error.
            throw e
        } catch (e: Exception) {
            e.printStackTrace()
            if (isLog) {
                AppLog.logError(tag, e)
            }
            // If e.message is null, the text "null" is appended.
            val errMsg = ObfuscatedStrings.decode("", "") + e.message
            callback.onError(errMsg, e)
        } finally {
            // 无论成功失败都结束本次请求
            PhotoDesignDelegateImpl.finishRequest(impl)
        }
    }
}
