/*
 * Switches the delegate's link dialog, if one exists, into its loading state.
 */
package open.chat.gpt.aichat.bot.free.app.page.chat.delegate.list

internal fun showLinkDialogLoading(delegate: WebAnalysisDelegateImpl) {
    delegate.linkDialog?.showLoading()
}
