/*
 * Handles the guide's "next" click by working out the target page and choosing between three
 * outcomes: finish the activity, fade out the current page's cards and switch after 334 ms, or
 * switch pages at once. Page switches are made without the ViewPager's own scroll animation, since
 * setCurrentItem is given false.
 */
package app.guide

import android.animation.AnimatorSet
import android.view.View
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import open.chat.gpt.aichat.bot.free.app.R
import open.chat.gpt.aichat.bot.free.app.page.splash.guide.ab1.GuideAb1Activity

class GuideNextClickAction(private val activity:GuideAb1Activity) : () -> Unit {

    override fun invoke() {
        val vp = activity.viewPager
        // With no ViewPager the target is page 0; otherwise it is one past the current page, so
        // from page 2 the target is 3.
        val toIndex = if (vp != null) vp.currentItem + 1 else 0
        // Page 6 ends the guide only when the paywall is off; when it is on, page 6 is shown and
        // the guide ends on the step to page 7.
        if (toIndex == 6 && !activity.isPaywallEnabled()) {
          activity.refreshPaywallState()
          activity.finish()
        } else if (toIndex == 7) {
          activity.refreshPaywallState()
          activity.finish()
        } else {
          when (toIndex) {
            3 -> {
              // animate the cards of the current page, then switch page after the same delay
              activity.introPage.run {
                // A missing card view or failed cast is caught here, so the delayed page switch
                // below still runs.
                kotlin.runCatching {
                  val card1 = findView<View>(R.id.card_1)
                  val card2 = findView<View>(R.id.card_2)
                  val card3 = findView<View>(R.id.card_3)
                  val card4 = findView<View>(R.id.card_4)
                  // Each play() call has no with() or after(), so all four fades start together
                  // and finish at 334 ms.
                  AnimatorSet().apply {
                    play(fadeOut(card1).setDuration(334))
                    play(fadeOut(card2).setDuration(334))
                    play(fadeOut(card3).setDuration(334))
                    play(fadeOut(card4).setDuration(334))
                  }.start()
                }.onFailure { it.printStackTrace() }
              }
              // The 334 ms delay matches the fade duration, so the page changes just as the cards
              // disappear.
              activity.lifecycleScope.launch {
                  delay(334)
                  activity.viewPager?.setCurrentItem(toIndex, false)
              }
            }

            4 -> {
              // animate the cards of the current page, then switch page after the same delay
              activity.privacyPage.run {
                try {
                  val card1 = findView<View>(R.id.card_1)
                  val card2 = findView<View>(R.id.card_2)
                  val card3 = findView<View>(R.id.card_3)
                  val card4 = findView<View>(R.id.card_4)
                  AnimatorSet().apply {
                    play(fadeOut(card1).setDuration(334))
                    play(fadeOut(card2).setDuration(334))
                    play(fadeOut(card3).setDuration(334))
                    play(fadeOut(card4).setDuration(334))
                  }.start()
                } catch (e: Throwable) {

                }
                // The qualified reference is needed because this code runs inside run on
                // privacyPage, where an unqualified activity could resolve to a member of the
                // page.
                this@GuideNextClickAction.activity.lifecycleScope.launch {
                  delay(334)
                  this@GuideNextClickAction.activity.viewPager?.setCurrentItem(toIndex, false)
                }
              }
            }

            else -> {
              activity.viewPager?.setCurrentItem(toIndex, false)
            }
          }
      }

    }
}
