/*
 * A suspend function object that, when invoked, sends the stored content and video flag under the
 * delegate's feature key to the requester.
 */
package open.chat.gpt.aichat.bot.free.app.page.chat.delegate.list

internal class PhotoDesignDelegateImplDelegateRequestLoopResultClosure2x1(
    private val impl: PhotoDesignDelegateImpl,
    private val content: String,
    private val isVideo: Boolean
) : suspend () -> Any? {

    override suspend fun invoke(): Any? {
        val viewModel = impl.viewModel
        // A null view model doesn't stop the request; it goes out with an empty chat id.
        val chatId = if (viewModel != null) viewModel.chatSession.currentChatId() else ""
        return impl.requester.request(content, chatId, PhotoDesignDelegateImpl.featureKey, isVideo)
    }
}
