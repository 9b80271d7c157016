/*
 * Records the page-5 first-option click as a guide_page analytics event, then posts page 6 to the
 * guide view model's pageEvent.
 */
package app.page.onboarding

import open.chat.gpt.aichat.bot.free.app.page.splash.GuideActivity
import app.image.Analytics

class GuidePage5Click1Action(private val activity: GuideActivity) : () -> Unit {
    override fun invoke() {
        Analytics.logEvent("guide_page", "page5_1_click")
        activity.viewModel.pageEvent.postValue(6)
    }
}
