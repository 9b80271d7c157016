/*
 * Suspends for delayMillis, then decides on the main dispatcher whether the native ad load timed
 * out. If adFinished is set, or no waiting ad item sits at the ad position, it only clears
 * isRequesting. Otherwise it reports a failed result through onAdResult(false), when a handler is
 * set.
 */
package app.chat.handlers

import app.message.cache.MessageEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import open.chat.gpt.aichat.bot.free.app.page.chat.ChatViewModel
import util.Logger

internal class WaitNativeAdTimeOutJob(
    private val delayMillis: Long,
    private val model: ChatViewModel
) {
    suspend fun run() {
        Logger.logWithTag("ChatNativeAd", "Start waiting for NativeAd to load")
        delay(delayMillis)
        // The delay runs on the caller's dispatcher, and only the check and its writes move to
        // Main.
        withContext(Dispatchers.Main) {
            if (model.adFinished) {
                model.isRequesting = false
                Logger.logWithTag("ChatNativeAd", "timeout not occurred")
                return@withContext
            }
            // Only an item of type 2 in state 9 at the ad position counts as timed out
            val desMsg = runCatching {
                val lastMsg = model.isLastMessage()
                val data = model.chatList.value as ArrayList<*>?
                val msg = data?.getOrNull(
                    if (lastMsg) model.adIndex else model.adIndex - 1
                ) as MessageEntity?
                if (msg != null && msg.type == 2 && msg.state == 9) msg else null
            }.getOrNull()
            if (desMsg != null) {
                Logger.logWithTag("ChatNativeAd", " Loading the ad timed out, displaying the content directly.")
                model.onAdResult?.invoke(false)
            } else {
                model.isRequesting = false
                Logger.logWithTag("ChatNativeAd", "timeout not occurred")
            }
        }
    }
}
