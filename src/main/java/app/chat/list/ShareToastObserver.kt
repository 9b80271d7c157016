/*
 * Waits for the activity to resume after a share. If the view holder has flagged a pending
 * success, it shows a share-success toast once, clears the flag and unregisters itself.
 */
package app.chat.list

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.appcompat.app.AppCompatActivity
import open.chat.gpt.aichat.bot.free.app.R

class ShareToastObserver(private val owner: ChatImageViewHolder, private val activity: AppCompatActivity) : DefaultLifecycleObserver {
    override fun onResume(source: LifecycleOwner) {
        if (owner.shareSuccessPending) {
            val toast = activity.getString(R.string.share_successfully_1)
            owner.showToast(toast)
            owner.shareSuccessPending = false
            // The observer stays registered across resumes until one of them finds a pending
            // share.
            activity.lifecycle.removeObserver(this)
        }
    }

    override fun onCreate(owner: LifecycleOwner) {}

    override fun onStart(owner: LifecycleOwner) {}

    override fun onPause(owner: LifecycleOwner) {}

    override fun onStop(owner: LifecycleOwner) {}

    override fun onDestroy(owner: LifecycleOwner) {}
}
