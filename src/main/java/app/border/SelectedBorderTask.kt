package app.border

import android.app.Activity
import android.graphics.drawable.Drawable
import android.view.View
import open.chat.gpt.aichat.bot.free.app.R

// The weekly plan tile chosen on the paywall: it takes the selected border, the lifetime tile the normal one.
class SelectedBorderTask(private val activity: Activity, private val selected: Drawable?, private val normal: Drawable?) : Runnable {
    override fun run() {
        activity.findViewById<View>(R.id.ll_week_sub)?.background = selected
        activity.findViewById<View>(R.id.ll_yearly_sub)?.background = normal
    }
}
