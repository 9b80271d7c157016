package app.chat.handlers

import app.image.RateCallback
import open.chat.gpt.aichat.bot.free.app.page.chat.ChatActivity

internal class RateDismissListener(private val activity: ChatActivity) : RateCallback {
    override fun onRateSubmit() {
    }

    override fun onRateLater() {
    }

    override fun onDismiss() {
        activity.viewModel.isShowingDialog = false
    }
}
