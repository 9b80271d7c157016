/*
 * Runs a view animation once layout has sized the views. Type 26 slides the app-open text back and
 * forth without end, and any other type scrolls the guide list far ahead.
 */
package common

import android.animation.ValueAnimator
import android.view.View
import app.guide2.GuideFourFragment
import open.chat.gpt.aichat.bot.free.app.page.splash.OpenAdActivity

// Posted once a view is laid out: 26 slides the app-open screen's text to and fro, 28 starts the guide's endless review list.
class ScrollRunnable(private val target: Any, private val type: Int) : Runnable {
    override fun run() {
        when (type) {
            26 -> {
                val textView = (target as OpenAdActivity).contentView ?: return
                val parent = textView.parent as View
                // With a 1000 px parent at x 0 and 400 px text, startX is 300 and endX is 900. The
                // animator runs between them and back, 1200 ms each way.
                val startX = (parent.width - textView.width) / 2f + parent.x
                val endX = startX + parent.width - textView.width
                ValueAnimator.ofFloat(startX, endX).run {
                    duration = 1200
                    repeatCount = ValueAnimator.INFINITE
                    repeatMode = ValueAnimator.REVERSE
                    // The animation cancels itself once the text leaves the window.
                    addUpdateListener { if (textView.isAttachedToWindow) textView.x = it.animatedValue as Float else it.cancel() }
                    start()
                }
            }
            else -> (target as GuideFourFragment).recyclerView?.smoothScrollToPosition(Int.MAX_VALUE - 1)
        }
    }
}
