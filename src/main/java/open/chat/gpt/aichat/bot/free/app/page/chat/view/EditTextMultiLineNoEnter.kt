/*
 * An edit text that keeps the keyboard's action key usable even when multi-line, and keeps parent
 * views from intercepting its touches.
 */
package open.chat.gpt.aichat.bot.free.app.page.chat.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection

import androidx.appcompat.widget.AppCompatEditText

class EditTextMultiLineNoEnter(context: Context, attrs: AttributeSet?) :
    AppCompatEditText(context, attrs) {

    override fun onCreateInputConnection(editorInfo: EditorInfo): InputConnection? {
        // Super fills editorInfo and sets the no-enter flag for multi-line fields, so the flag has
        // to be cleared after this call.
        val connection = super.onCreateInputConnection(editorInfo)

        // delete the "no enter" flag
        editorInfo.imeOptions = editorInfo.imeOptions and EditorInfo.IME_FLAG_NO_ENTER_ACTION.inv()
        return connection
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        parent.requestDisallowInterceptTouchEvent(true)
        return super.onTouchEvent(event)
    }
}
