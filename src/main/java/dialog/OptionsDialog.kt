package dialog

import android.app.Activity
import android.content.Context
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import base.BaseDialog
import open.chat.gpt.aichat.bot.free.app.R
import prefs.PrefsStore
import role.callbacks.DialogDismissListener
import util.setOnClick

// The watch-ad dialog shown when the free messages run out: watch one ad, watch two for more messages, or go premium.
class OptionsDialog(activity: Activity, private val freeCount: Int, var listener: OptionsDialogListener?) : BaseDialog(activity) {

    interface OptionsDialogListener {
        fun onDismiss()
        fun onWatchAdClick(isRewarded: Boolean)
        fun onPurchaseClick()
    }

    companion object {
        // a rewarded ad is loading over the screen (the open ad waits)
        @JvmStatic
        var isFullScreenLoadingShow = false

        fun newInstance(activity: Activity, count: Int, listener: OptionsDialogListener?): OptionsDialog =
            OptionsDialog(activity, count, listener)
    }

    val hostContext: Context = activity
    // the two-ads choice: the dialog stays open until both are watched
    var stayOpenAfterReward = false
    var dialogView: View? = null
    // a list shown inside the dialog, if any (DispatchRunnable fits it to the screen)
    var recyclerView: RecyclerView? = null
    private var loadingView: View? = null
    private var failedView: View? = null

    override fun getLayoutId(): Int = R.layout.dialog_watch_ads

    override fun bindViews() {
        dialogView = findViewById(R.id.ll_dialog)
        loadingView = findViewById(R.id.pb_loading)
        failedView = findViewById(R.id.tv_load_failed)
        findViewById<AppCompatTextView>(R.id.tv_free_count).text =
            hostContext.getString(R.string.watch_ads_free_count, freeCount)
        findViewById<View>(R.id.tv_watch_one).setOnClick { watch(false) }
        findViewById<View>(R.id.tv_watch_two).setOnClick { watch(true) }
        findViewById<View>(R.id.tv_upgrade).setOnClick { listener?.onPurchaseClick() }
        setOnDismissListener(DialogDismissListener(this, 2))
    }

    private fun watch(twoAds: Boolean) {
        stayOpenAfterReward = twoAds
        failedView?.visibility = View.GONE
        loadingView?.visibility = View.VISIBLE
        isFullScreenLoadingShow = true
        listener?.onWatchAdClick(twoAds)
    }

    fun hideLoading() {
        loadingView?.visibility = View.GONE
        isFullScreenLoadingShow = false
    }

    fun showLoadFailed() {
        hideLoading()
        failedView?.visibility = View.VISIBLE
    }

    // counts the ads watched for the two-ads choice (pi_w2awc)
    fun setUnlockFlag(twoAds: Boolean) {
        if (twoAds) {
            val prefs = PrefsStore.getInstance(hostContext)
            prefs.putInt("pi_w2awc", prefs.getInt(0, "pi_w2awc") + 1)
        }
    }

    fun applyReward(twoAds: Boolean) = setUnlockFlag(twoAds)
}
