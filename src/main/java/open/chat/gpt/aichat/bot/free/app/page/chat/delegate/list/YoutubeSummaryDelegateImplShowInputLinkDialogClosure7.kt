/*
 * Coroutine body that hides the loading indicator of the parent delegate's input dialog, and does
 * nothing when no dialog is held.
 */
package open.chat.gpt.aichat.bot.free.app.page.chat.delegate.list

import kotlinx.coroutines.CoroutineScope

internal class YoutubeSummaryDelegateImplShowInputLinkDialogClosure7(
    private val parentDelegate: YoutubeSummaryDelegateImpl,
) : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        parentDelegate.inputDialog?.hideLoading()
    }
}
