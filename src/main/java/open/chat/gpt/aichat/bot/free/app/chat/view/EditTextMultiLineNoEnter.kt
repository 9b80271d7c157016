/*
 * An edit text that clears the input method's "no enter action" flag, so the enter key runs the
 * editor action, and that claims touches from its parent so it handles its own scrolling.
 */
package open.chat.gpt.aichat.bot.free.app.chat.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import androidx.appcompat.widget.AppCompatEditText

class EditTextMultiLineNoEnter(
    context: Context,
    attrs: AttributeSet?
) : AppCompatEditText(context, attrs) {

    override fun onCreateInputConnection(outAttrs: EditorInfo): InputConnection? {
        // Super fills outAttrs first, so the flag is cleared after that call and the cleared value
        // is what is returned to the input method.
        val conn = super.onCreateInputConnection(outAttrs)

        // 清除 IME_FLAG_NO_ENTER_ACTION 标志，让回车键执行输入法动作
        if ((outAttrs.imeOptions and EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0) {
            outAttrs.imeOptions = outAttrs.imeOptions and EditorInfo.IME_FLAG_NO_ENTER_ACTION.inv()
        }

        return conn
    }
    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        // 不让父布局拦截触摸事件，由输入框自己处理滑动
        parent.requestDisallowInterceptTouchEvent(true)
        return super.onTouchEvent(ev)
    }
}
