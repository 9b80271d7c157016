/*
 * Closing the PhotoDesignDialog always opens ChatActivity in ModeE, using the activity passed in
 * at construction.
 */
package app.chat.ui

import androidx.fragment.app.FragmentActivity
import app.chat.attachment.ChatMode
import app.chat.attachment.DelegateData
import app.chat.attachment.PhotoDesignDialog
import open.chat.gpt.aichat.bot.free.app.page.chat.ChatActivity

class ImageSettingsListener(val activity: FragmentActivity) : PhotoDesignDialog.DismissCallback {
    override fun onClose() {
        ChatActivity.start(activity, DelegateData(ChatMode.ModeE, null))
    }
}
