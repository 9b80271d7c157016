package role.callbacks

import open.chat.gpt.aichat.bot.free.app.page.role.RoleViewModel
import app.message.cache.MessageEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import util.Logger

class NativeAdTimeoutJob(private val timeoutMillis: Long, private val viewModel: RoleViewModel) {

    suspend fun run() {
        Logger.d("ChatNativeAd", "Start waiting for NativeAd to load")
        delay(timeoutMillis)
        withContext(Dispatchers.Main) {
            if (!viewModel.nativeAdLoaded) {
                // find this ad
                // in history messages
                var findMessageHasAd: MessageEntity? = null
                try {
                    val isNextReply = viewModel.isNextReply()
                    val historyMessages =
                        viewModel.messages.value as? ArrayList<MessageEntity>
                    if (historyMessages != null) {
                        val temp =
                            if (isNextReply) historyMessages.getOrNull(viewModel.nativeAdIndex)
                            else historyMessages.getOrNull(viewModel.nativeAdIndex - 1)
                        if (temp != null && temp.type == 2 && temp.state == 9) {
                            findMessageHasAd = temp
                        }
                    }
                } catch (t: Throwable) {
                    // a failed lookup counts as no waiting ad message
                }

                if (findMessageHasAd != null) {
                    Logger.d("ChatNativeAd", " Loading the ad timed out, displaying the content directly.")
                    viewModel.nativeAdLoadCallback?.invoke(false)
                } else {
                    viewModel.waitingNativeAd = false
                    Logger.d("ChatNativeAd", "timeout not occurred")
                }
            } else {
                viewModel.waitingNativeAd = false
                Logger.d("ChatNativeAd", "timeout not occurred")
            }
        }
    }
}
