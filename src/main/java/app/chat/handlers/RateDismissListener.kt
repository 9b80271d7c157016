/*
 * Rate dialog callback that ignores both the positive and the negative choice and clears
 * hasDialogShowing only when the dialog is dismissed.
 */
package app.chat.handlers

import app.image.RateCallback
import open.chat.gpt.aichat.bot.free.app.page.chat.ChatActivity

internal class RateDismissListener(private val activity: ChatActivity) : RateCallback {
    override fun onPositive() {
    }

    override fun onNegative() {
    }

    override fun onDismiss() {
        activity.viewModel.hasDialogShowing = false
    }
}
