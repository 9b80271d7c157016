/*
 * Hides the delegate's picker whenever the watched view gains focus; losing focus changes nothing.
 */
package chat.delegate

import android.view.View

class DocumentFocusListener(
    val delegate: DocumentToolsDelegateImpl
) : View.OnFocusChangeListener {

    override fun onFocusChange(
        view: View,
        hasFocus: Boolean
    ) {

        if (hasFocus) {
            delegate.hidePicker()
        }
    }
}
