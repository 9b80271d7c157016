package listener

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.CompoundButton
import app.color.TaskRunnable
import callback.ActivityComponentParent
import com.android.billingclient.api.Purchase
import open.chat.gpt.aichat.bot.free.app.debug.DebugActivity
import open.chat.gpt.aichat.bot.free.app.debug.PrefsCache
import prefs.PrefsStore

// The debug screens' switches: each keeps its state in the preferences. kind 0: test server, 1: debug app config.
class DebugSwitchListener(val context: Context, val kind: Int) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        val prefs = PrefsCache.getInstance(context)
        if (kind == 0) {
            prefs.testServer = isChecked
            PrefsStore.getInstance(prefs.context).putBoolean(PrefsCache.KEY_TEST_SERVER, isChecked)
        } else {
            PrefsStore.getInstance(prefs.context).putBoolean("pb_debug_app_config", isChecked)
        }
    }
}

// The test VIP switch: a debug-only flag, read by nothing that decides the paid state.
class VipSwitchListener(val context: Context) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        val prefs = PrefsCache.getInstance(context)
        prefs.testVip = isChecked
        PrefsStore.getInstance(prefs.context).putBoolean(PrefsCache.KEY_TEST_VIP, isChecked)
    }
}

class ServerSwitchListener(val context: Context) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        PrefsStore.getInstance(context).putBoolean("pb_debug_server", isChecked)
    }
}

class AdSwitchListener : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        PrefsStore.getInstance(buttonView.context).putBoolean("pb_debug_ad", isChecked)
    }
}

// Shows on the debug screen what a purchase query or consume found.
class PurchaseCallback(val activity: DebugActivity) : ActivityComponentParent {
    override fun onPurchases(context: Context, type: String?, responseCode: Int, purchases: List<Purchase>) {
        val text = "$type: code $responseCode, ${purchases.size} purchase(s)"
        Handler(Looper.getMainLooper()).post(TaskRunnable(21, activity, text))
    }
}
