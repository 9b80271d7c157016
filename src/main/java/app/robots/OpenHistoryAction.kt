/*
 * Click action that opens the history screen for the robots page, doing nothing if the owning
 * fragment has no MainActivity yet.
 */
package app.robots

import open.chat.gpt.aichat.bot.free.app.page.history.HistoryActivity
import open.chat.gpt.aichat.bot.free.app.page.main.MainActivity

class OpenHistoryAction(val owner: RobotsFragment) : () -> Unit {

    override fun invoke() {
        val activity = owner.mainActivity
        if (activity != null){
            HistoryActivity.Launcher.start(
                activity, MainActivity.PageType.ROBOTS
            )
        }
    }
}
