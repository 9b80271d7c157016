/*
 * Makes a span of text clickable, so a tap opens the purchase screen from the role page, passing
 * 12 and 1 to the launcher.
 */
package role.callbacks

import android.text.style.ClickableSpan
import android.view.View
import open.chat.gpt.aichat.bot.free.app.page.role.RoleActivity
import open.chat.gpt.aichat.bot.free.app.page.iap.IapActivity

class IapLinkSpan(private val activity: RoleActivity) : ClickableSpan() {
    override fun onClick(widget: View) {
        IapActivity.IapLauncher.start(activity, 12, 1)
    }
}
