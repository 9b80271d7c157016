/*
 * Moves the guide pager forward one page without animation, finishing the activity and calling
 * onLastPage once the target index reaches 5.
 */
package app.guide2

import open.chat.gpt.aichat.bot.free.app.page.splash.guide.ab2.GuideAb2Activity

class GuideNextAction(val activity: GuideAb2Activity) : Function0<Unit> {
    override fun invoke() {
        // With no pager this yields 0, so the pager call below does nothing.
        val current: Int = activity.viewPager?.currentItem?.plus(1) ?: 0
        if (current == 5) {
            activity.finish()
            activity.onLastPage()
        }
        activity.viewPager?.setCurrentItem(current, false)
    }
}
