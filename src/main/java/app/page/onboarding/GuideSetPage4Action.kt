/*
 * Posts 4 to the guide view model's pageEvent, which is delivered later on the main thread.
 */
package app.page.onboarding

import open.chat.gpt.aichat.bot.free.app.page.splash.GuideActivity

class GuideSetPage4Action(private val activity: GuideActivity) : () -> Unit {
    override fun invoke() {
        activity.viewModel.pageEvent.postValue(4)
    }
}
