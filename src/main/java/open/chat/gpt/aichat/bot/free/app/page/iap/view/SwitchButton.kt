package open.chat.gpt.aichat.bot.free.app.page.iap.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.SwitchCompat

// The paywall's free-trial switch.
class SwitchButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : SwitchCompat(context, attrs)
