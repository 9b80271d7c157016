package navigation

import android.content.Intent
import androidx.activity.addCallback
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import app.chat.UsageState2
import config.DrawableUtils
import dev.rotech.common.core.activity.PolicyActivity
import guide.GuideBaseActivity
import open.chat.gpt.aichat.bot.free.app.page.main.MainActivity
import open.chat.gpt.aichat.bot.free.app.page.splash.guide.ab1.GuideAb1Activity
import open.chat.gpt.aichat.bot.free.app.page.splash.guide.ab2.GuideAb2Activity
import open.chat.gpt.aichat.bot.free.app.settings.TermsOfUseActivity

// A pager guide: told when its pager shows another page.
interface GuideNavigation {
    fun onPageChanged(position: Int)

    // Joins the pager guides to their pages, their legal links and their end.
    object GuideRouter {
        // Back does not leave a guide.
        fun register(activity: GuideBaseActivity) {
            activity.onBackPressedDispatcher.addCallback(activity) {}
        }

        fun bindPager(activity: GuideBaseActivity, navigation: GuideNavigation, viewPager: ViewPager2?) {
            viewPager ?: return
            val fragments = activity.getPageFragments()
            viewPager.adapter = object : FragmentStateAdapter(activity) {
                override fun getItemCount(): Int = activity.getStepCount()

                override fun createFragment(position: Int): Fragment = fragments[position]
            }
            viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    activity.updateIndicators(position)
                    navigation.onPageChanged(position)
                }
            })
        }

        // The guide is over: it is not shown again and the main screen opens.
        fun refreshPaywall(activity: GuideBaseActivity, userDataRepo: UsageState2, purchased: Boolean) {
            userDataRepo.markSwShown()
            MainActivity.start(activity)
        }

        // Indicator lit for each page of guide A (the last pages keep the last one)
        fun pageTypes(): List<Int> = listOf(0, 1, 2, 3, 4, 4, 4)

        fun handleFirstAction(activity: GuideAb1Activity) {
            activity.startActivity(Intent(activity, PolicyActivity::class.java).putExtra("url", DrawableUtils.policyUrl))
        }

        fun handleSecondAction(activity: GuideAb1Activity) {
            activity.startActivity(Intent(activity, TermsOfUseActivity::class.java))
        }

        fun close(activity: GuideAb2Activity) {
            complete(activity)
        }

        fun complete(activity: GuideAb2Activity) {
            activity.userDataRepo.markSwShown()
            MainActivity.start(activity)
            activity.finish()
        }
    }
}
