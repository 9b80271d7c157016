package chatpage

import open.chat.gpt.aichat.bot.free.app.page.role.RoleActivity

// Posted once the role chat list has new rows: brings the list to its end. [kind] is the case the caller picks (1: list grown)
class ChatRunnable(private val activity: RoleActivity, private val kind: Int) : Runnable {
    override fun run() {
        if (kind == 1) activity.scrollToBottom()
    }
}
