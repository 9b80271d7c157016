/*
 * A no-argument callback that ends the guide by handing the GuideAb2Activity to
 * GuideRouter.complete.
 */
package app.guide2

import navigation.GuideNavigation.GuideRouter
import open.chat.gpt.aichat.bot.free.app.page.splash.guide.ab2.GuideAb2Activity

class GuideCompleteAction(val activity: GuideAb2Activity) : Function0<Unit> {
    override fun invoke() {
        GuideRouter.complete(activity)
    }
}
