/*
 * A no-argument callback that passes the guide activity to the router's first-action handler
 * whenever it is invoked.
 */
package app.guide

import navigation.GuideNavigation.GuideRouter
import open.chat.gpt.aichat.bot.free.app.page.splash.guide.ab1.GuideAb1Activity

class GuideFirstCallAction(private val activity: GuideAb1Activity) : () -> Unit {
    override fun invoke() {
        GuideRouter.handleFirstAction(activity)
    }
}
