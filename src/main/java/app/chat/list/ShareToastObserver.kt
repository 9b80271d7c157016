package app.chat.list

import androidx.lifecycle.e_2
import androidx.lifecycle.v_2
import androidx.appcompat.app.AppCompatActivity
import open.chat.gpt.aichat.bot.free.app.R

class ShareToastObserver(private val owner: ShareHelper, private val activity: AppCompatActivity) : e_2 {
    override fun a(source: v_2) {
        if (owner.shareSuccessPending) {
            val toast = activity.getString(R.string.share_successfully_1)
            owner.showToast(toast)
            owner.shareSuccessPending = false
            activity.lifecycle.c(this)
        }
    }

    override fun c(owner: v_2) {}

    override fun h(owner: v_2) {}

    override fun i(owner: v_2) {}

    override fun l(owner: v_2) {}

    override fun m(owner: v_2) {}
}
