/*
 * Coroutine body that pushes a fixed state onto the chat view model's AI wait state.
 */
package open.chat.gpt.aichat.bot.free.app.page.chat.delegate.list

import kotlinx.coroutines.CoroutineScope
import unnamed.ObfuscatedStrings

/**
 * 重置聊天状态为无AI等待
 */
internal class PhotoDesignDelegateImplResetChatStateToNoWaitClosure(
    private val impl: PhotoDesignDelegateImpl
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        ObfuscatedStrings.decode("", "")
        ObfuscatedStrings.decode("", "")
        // Nothing happens if either the view model or its wait state is null.
        impl.chatViewModel?.aiWaitState?.setState(4)
    }
}
