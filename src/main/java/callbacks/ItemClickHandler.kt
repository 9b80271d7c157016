package callbacks

import open.chat.gpt.aichat.bot.free.app.page.role.RoleActivity

// The role chat list's per-item callback: a reply at [position] has finished typing, so the screen closes it
class ItemClickHandler(private val activity: RoleActivity) : (Int) -> Unit {
    override fun invoke(position: Int) {
        activity.onItemEnd(position)
    }
}
