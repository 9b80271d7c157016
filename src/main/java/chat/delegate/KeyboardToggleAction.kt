/*
 * Toggles between the document picker and the soft keyboard when invoked as a click handler.
 * Nothing happens unless the view model's quotaCount value is 4. When the picker is showing, it
 * hides the picker and, 200 ms later, runs a TaskRunnable on the ask field. Otherwise it makes the
 * picker visible, marks it as shown, posts follow-up work to the picker and hides the keyboard.
 * The delegate's pickerShown flag is what decides the branch.
 */
package chat.delegate

import android.view.View
import app.color.TaskRunnable
import util.KeyboardUtils
import app.image.Analytics
import util.Logger
import open.chat.gpt.aichat.bot.free.app.R
import open.chat.gpt.aichat.bot.free.app.page.chat.ChatActivity

class KeyboardToggleAction(
    private val activity: ChatActivity,
    private val delegate: DocumentToolsDelegateImpl
) : Function0<Unit> {
    override fun invoke() {
        val state = activity.viewModel.quotaCount.value
        if (state != 4) {
            return
        }

        val isPickerShown = delegate.pickerShown

        if (isPickerShown) {
            Logger.log("DocumentToolsDelegate", "Keyboard button clicked")
            delegate.hidePicker()
            val bottomAskButton = activity.findViewById<View>(R.id.et_bottom_ask)
            // The 200 ms delay runs the task after hidePicker's changes instead of in the same
            // frame. If the ask field is not found, nothing is scheduled.
            bottomAskButton?.postDelayed(TaskRunnable(22, bottomAskButton, bottomAskButton), 200)
            return
        } else {
            Logger.log("DocumentToolsDelegate", "Showing document picker")
            val pickerView = delegate.pickerView
            pickerView?.visibility = View.VISIBLE
            // The flag is set right after the view is made visible, so the next click takes the
            // hide branch.
            delegate.pickerShown = true
            val pickerView2 = delegate.pickerView
            // post queues DelayedTaskRunnable to run after the picker has been laid out as
            // visible.
            pickerView2?.post(DelayedTaskRunnable(delegate, 0))
            KeyboardUtils.hideKeyboard(activity.findViewById<View>(R.id.et_bottom_ask))
            return
        }
    }
}
