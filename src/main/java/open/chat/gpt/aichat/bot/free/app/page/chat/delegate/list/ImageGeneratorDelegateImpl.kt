/*
 * Turns a chat prompt into a generated image and reports the outcome to a callback. sendContent
 * works on the IO dispatcher: it notifies apiClient, retries the image generation call within a
 * timeout, and passes the response to handleResponse. handleResponse posts either a JSON
 * description of the image or a text message, or reports an error. attach should run before
 * sendContent, because activity and viewModel supply the preset-prompt text and the session id.
 * Most other overrides only emit analytics events.
 */
package open.chat.gpt.aichat.bot.free.app.page.chat.delegate.list

import android.os.Bundle

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.json.JSONObject

import np.NPFog

import open.chat.gpt.aichat.bot.free.app.page.chat.ChatActivity
import open.chat.gpt.aichat.bot.free.app.page.chat.ChatViewModel
import open.chat.gpt.aichat.bot.free.app.page.chat.delegate.ChatDelegate
import open.chat.gpt.aichat.bot.free.app.page.chat.delegate.ChatType
import open.chat.gpt.aichat.bot.free.app.page.chat.delegate.DelegateData
import open.chat.gpt.aichat.bot.free.app.page.chat.delegate.RecordProcessLogImpl

import unnamed.AnalyticsLogger
import unnamed.ApiCallException
import unnamed.ApiClient
import unnamed.AppConfig
import unnamed.ImageGenerator
import unnamed.ImageResponse
import unnamed.LogUtil
import unnamed.RequestConfig
import unnamed.ResponseCallback
import unnamed.ResponseException
import unnamed.ResponseType
import unnamed.RetryCondition
import unnamed.RetryHelper
import unnamed.StringDecoder

class ImageGeneratorDelegateImpl(
    private val delegateData: DelegateData,
    private val apiClient: ApiClient,
    private val imageGenerator: ImageGenerator
) : ChatDelegate {
    /**
     * Set only by attach. While it is null, no content counts as the preset prompt.
     */
    private var activity: ChatActivity? = null
    /**
     * Set only by attach. While it is null, the session id passed to both API calls falls back to
     * an empty string.
     */
    private var viewModel: ChatViewModel? = null
    /**
     * Started at the beginning of every send. It records an entry only when an image response has
     * a non-empty URL.
     */
    private val processLog = RecordProcessLogImpl()
    override fun canSend(): Boolean {
        return true
    }

    override fun getDelegateData(): DelegateData {
        return delegateData
    }

    override fun attach(
        activity: ChatActivity?, viewModel: ChatViewModel, savedInstanceState: Bundle?
    ) {
        this.activity = activity
        this.viewModel = viewModel
    }

    override fun onStart() {
        AnalyticsLogger.logEvent("image_generation", StringDecoder.decode("", ""))
    }

    override fun getTitle(activity: ChatActivity): String {
        return activity.getString(NPFog.d(2140075402))
    }

    override fun getExtraItems(): List<Any> {
        return emptyList()
    }

    /**
     * Only steps 1, 3 and 5 emit an event. Every step, including unlisted ones, logs the two
     * traces below.
     */
    override fun logStep(step: Int) {
        when (step) {
            1 -> AnalyticsLogger.logEvent("image_generation", StringDecoder.decode("", ""))
            3 -> AnalyticsLogger.logEvent("image_generation", StringDecoder.decode("", ""))
            5 -> AnalyticsLogger.logEvent("image_generation", StringDecoder.decode("", ""))
        }
        AnalyticsLogger.logTrace(StringDecoder.decode("", ""))
        AnalyticsLogger.logTrace(StringDecoder.decode("", ""))
    }

    override fun pause() {
    }

    override fun exitStep5() {
        AnalyticsLogger.logEvent("image_generation", StringDecoder.decode("", ""))
    }

    override fun clear5() {
        AnalyticsLogger.logEvent("image_generation", StringDecoder.decode("", ""))
    }

    override suspend fun sendContent(
        prompt: String,
        content: String,
        images: List<Any>,
        callback: ResponseCallback,
        isResend: Boolean,
        isSilent: Boolean
    ) {
        processLog.start()
        // Because content is non-null, this is false whenever activity is null, so the request
        // then uses the short timeout and debug logging.
        val isPrompt = content == activity?.getString(NPFog.d(2140075404))
        // The preset prompt text is sent with request type 4, anything else with 0
        val requestType = if (isPrompt) 4 else 0
        // A single flag decides three things: the preset prompt gets the long timeout, request
        // type 4 and no debug logging, and all other content gets the opposite.
        val isLongText = isPrompt
        val debug = !(isPrompt)

        val timeoutSec: Long = AppConfig.instance().run {
            if (isLongText) longTimeoutSec else shortTimeoutSec
        }
        StringDecoder.decode("", "")
        // For example, a 30-second setting becomes 30000 ms for the retry helper.
        val timeoutMs = timeoutSec * 1_000L
        // Runs all network work off the caller's thread and suspends sendContent until the work
        // finishes, so the callback is invoked from the IO dispatcher.
        withContext(Dispatchers.IO) {
            try {
                apiClient.send(
                    content, prompt, viewModel?.chatSession?.currentId() ?: "", requestType, 0, 1, 1
                )

                if (debug) AnalyticsLogger.logEvent("api_request", "${TAG}_request")

                // The generation call is wrapped so that RetryHelper can repeat it under the two
                // retry conditions within timeoutMs. Any failure surfaces as one of the exceptions
                // caught below.
                val response = RetryHelper(activity, false).retry<ImageResponse>(
                    sending = StringDecoder.decode("", ""),
                    timeoutMs = timeoutMs,
                    apiCall = { imageGenerator.generate(prompt, viewModel?.chatSession?.currentId() ?: "", TAG, debug) },
                    RetryCondition(27),
                    RetryCondition(28)
                )
                if (debug) AnalyticsLogger.logEvent("api_request", "${TAG}_response")
                // Reached only after a successful retry. handleResponse alone decides between post
                // and error for this response.
                handleResponse(this@ImageGeneratorDelegateImpl, response, callback, debug)
            } catch (e: ApiCallException) {
                e.printStackTrace()
                if (debug) {
                    val cause = e.cause
                    val ir = (e.response as? ImageResponse)
                    LogUtil.result(e.isRetryable, cause, ir?.json, TAG)
                }
                callback.error(StringDecoder.decode("", ""), e)
            } catch (e: ResponseException) {
                e.printStackTrace()
                if (debug) {
                    val ir = (e.response as? ImageResponse)
                    LogUtil.result(false, null, ir?.json, TAG)
                }
                callback.error(StringDecoder.decode("", ""), null)
            } catch (e: Exception) {
                // Coroutine cancellation must propagate. Without this rethrow, the generic catch
                // would report a cancelled send as an error.
                if (e is CancellationException) throw e
                e.printStackTrace()
                if (debug) LogUtil.error(TAG, e)
                callback.error(StringDecoder.decode("", ""), e)
            }
        }
    }

    /**
     * Always uses type 6 and status 7. Only the delay and the timestamp come from the caller.
     */
    override fun createRequestConfig(
        initialDelayMs: Long, currentTimeMs: Long
    ): RequestConfig {
        return RequestConfig(
            type = 6, currentTimeMs = currentTimeMs, status = 7, initialDelayMs = initialDelayMs
        )
    }

    companion object {
        private val TAG: String = LogUtil.tagOf(ChatType.ImageGenerator.key)

        /**
         * An IMAGE response with a non-empty URL posts JSON and returns. An IMAGE response with no
         * URL, and any TEXT response, fall through to the shared message fallback at the end. An
         * ERROR response posts its message or an error and never reaches that fallback.
         */
        private fun handleResponse(
            delegate: ImageGeneratorDelegateImpl,
            b: ImageResponse,
            j: ResponseCallback,
            enableLogging: Boolean
        ) {
            when (b.type) {

                ResponseType.IMAGE -> {
                    if (enableLogging) LogUtil.debug(TAG, b.json)
                    b.imageUrl?.takeIf { it.isNotEmpty() }?.let { imageUrl ->
                        delegate.processLog.record(StringDecoder.decode("", ""))
                        // org.json drops a key whose value is null, so a null thumbnailUrl or id
                        // is simply absent from the posted JSON.
                        val responseMetadata = JSONObject()
                        responseMetadata.put("imageUrl", imageUrl)
                        responseMetadata.put("thumbnailUrl", b.thumbnailUrl)
                        responseMetadata.put("id", b.id)
                        responseMetadata.put("type", StringDecoder.decode("", ""))
                        val jsonResult = responseMetadata.toString()
                        // The JSON is posted with code 0, appended to a decoded prefix.
                        j.post(0, StringDecoder.decode("", "") + jsonResult)
                        return
                    }
                }

                ResponseType.TEXT -> {}

                ResponseType.ERROR -> {
                    if (enableLogging) LogUtil.debug(TAG, b.json)
                    b.message?.takeIf { it.isNotEmpty() }?.let { message ->
                        j.post(0, message)
                        return
                    }
                    j.error(StringDecoder.decode("", ""), null)
                    return
                }
            }

            // Shared fallback: a non-empty message is posted as text. Otherwise the callback gets
            // an error with no exception.
            b.message?.takeIf { it.isNotEmpty() }?.let { message ->
                j.post(0, message)
                return
            }
            j.error(StringDecoder.decode("", ""), null)
        }
    }

    /**
     * Leaving this mode emits one analytics event and does not clear activity, viewModel or
     * processLog.
     */
    override fun onExit() {
        AnalyticsLogger.logEvent("image_generation", StringDecoder.decode("", ""))
    }

}
