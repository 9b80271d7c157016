/*
 * Click action that starts the in-app purchase screen from the owning fragment's MainActivity, or
 * does nothing when that is null.
 */
package app.robots

import open.chat.gpt.aichat.bot.free.app.page.iap.IapActivity

class OpenIapAction(val owner: RobotsFragment) : () -> Unit {

    override fun invoke() {
        val activity = owner.mainActivity
        if (activity != null) {
            IapActivity.IapLauncher.start(
                activity,
                12,
                1
            )
        }
    }
}
