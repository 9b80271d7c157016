/*
 * Clickable text that starts IapActivity with 12 and 1 and then dismisses the activity's options
 * dialog, if one is open.
 */
package app.chat.handlers

import android.text.style.ClickableSpan
import android.view.View
import open.chat.gpt.aichat.bot.free.app.page.chat.ChatActivity
import open.chat.gpt.aichat.bot.free.app.page.iap.IapActivity

internal class VipLinkSpan(private val activity: ChatActivity) : ClickableSpan() {
    override fun onClick(widget: View) {
        IapActivity.IapLauncher.start(activity, 12, 1)
        val upgradeDialog = activity.optionsDialog
        upgradeDialog?.dismiss()
    }
}
