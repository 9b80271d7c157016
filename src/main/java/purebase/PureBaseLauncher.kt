package purebase

import android.app.Activity
import android.content.Intent
import app.chat.UsageState2
import open.chat.gpt.aichat.bot.free.app.page.splash.GuideActivity
import open.chat.gpt.aichat.bot.free.app.page.splash.guide.ab1.GuideAb1Activity
import open.chat.gpt.aichat.bot.free.app.page.splash.guide.ab2.GuideAb2Activity

// Opens the onboarding guide of the user's guide type (as the debug menu maps them: 1 guide A, 2 guide B, else the five-step guide).
object PureBaseLauncher {
    @JvmStatic
    fun launch(userDataRepo: UsageState2, activity: Activity) {
        val guide = when (userDataRepo.getGuideType()) {
            1 -> GuideAb1Activity::class.java
            2 -> GuideAb2Activity::class.java
            else -> GuideActivity::class.java
        }
        activity.startActivity(Intent(activity, guide))
    }
}
