/*
 * Bottom dialog built from the bottom_dialog_load_reward_ad layout. bindViews looks up the close,
 * title, description, retry and progress views, makes close dismiss the dialog, and sends
 * dismissal through a DismissDispatcher given 1. onPrepare adds nothing, so what the dialog shows
 * is set by callers through the public view fields.
 */
package app.dialog.reward

import android.app.Activity
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import app.rate.DismissDispatcher
import base.BaseDialog
import util.Logger
import util.setOnClick
import open.chat.gpt.aichat.bot.free.app.R

class LoadRewardAdDialog(private val ownerActivity: Activity) : BaseDialog(ownerActivity) {

    companion object {
        const val defaultCode = 0
    }

    /**
     * These stay null until bindViews runs, and remain null if the layout lacks the matching id.
     * Callers must check before use.
     */
    var closeButton: AppCompatImageView? = null
    var titleView: AppCompatTextView? = null
    var descriptionView: AppCompatTextView? = null
    var retryView: AppCompatTextView? = null
    var progressBar: ProgressBar? = null

    override fun getLayoutId(): Int = R.layout.bottom_dialog_load_reward_ad

    override fun bindViews() {
        closeButton = findViewById(R.id.iv_close)
        titleView = findViewById(R.id.tv_load_title)
        descriptionView = findViewById(R.id.tv_load_des)
        retryView = findViewById(R.id.tv_retry)
        progressBar = findViewById(R.id.pb_load)
        // When findViewById finds nothing, ?.let skips wiring the click, so a missing view is not
        // an error.
        closeButton?.let { button ->
            setOnClick(button) { dismiss() }
        }
        retryView?.let { view ->
            // Retry has no action of its own
            setOnClick(view) { }
        }
        // Set here, so the dispatcher is only in place once views are bound. It runs on every
        // dismissal, including the one from the close button.
        setOnDismissListener(DismissDispatcher(this, 1))
    }

    override fun onPrepare() {
    }
}
