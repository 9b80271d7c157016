/*
 * Toggles the chat input between the image picker and the soft keyboard, and acts only when the
 * view model's quotaCount holds 4. If the picker is showing, it is hidden and the input field is
 * refocused. Otherwise the picker is shown and the keyboard is hidden.
 */
package chat.delegate

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import app.image.Analytics
import open.chat.gpt.aichat.bot.free.app.R
import open.chat.gpt.aichat.bot.free.app.page.chat.ChatActivity
import util.KeyboardUtils
import util.Logger

class KeyboardToggleAction2(val activity: ChatActivity, val delegate: ImageAnalysisDelegate) : () -> Unit {
    override fun invoke() {
        val type = activity.viewModel.quotaCount.value
        if (type == 4) {
            if (delegate.pickerShown) {
                Logger.debug("ImageAnalysisDelegate", "Keyboard button clicked")
                delegate.hidePicker(false)
                // The 200 ms delay gives hidePicker time to take effect before focus and the
                // keyboard are requested.
                activity.findViewById<View>(R.id.et_bottom_ask)?.let { view ->
                    // Bring the keyboard back once the picker is gone
                    view.postDelayed({
                        view.requestFocus()
                        val inputMethodManager =
                            view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        inputMethodManager.showSoftInput(view, 0)
                    }, 200)
                }
            } else {
                Logger.debug("ImageAnalysisDelegate", "Showing image picker")
                delegate.filePickerContainer?.visibility = View.VISIBLE
                delegate.pickerShown = true
                // Posting the height update makes it run after the container has been laid out as
                // visible.
                delegate.filePickerContainer?.post { delegate.updateBottomViewHeight() }
                Analytics.logEvent("imagetools", "choose_action_show_all")
                // The keyboard is hidden so the picker takes its place at the bottom of the
                // screen.
                KeyboardUtils.hideKeyboard(activity.findViewById<View>(R.id.et_bottom_ask))
            }
        }
    }
}
