/*
 * A RecyclerView whose hover interception only defers to RecyclerView's own handling. The override
 * is final, so subclasses cannot change it.
 */
package open.chat.gpt.aichat.bot.free.app.role

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

/**
 * Needs a non-null AttributeSet, so it is created from XML layouts.
 */
class ParentRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet) :
    RecyclerView(context, attrs) {

    final override fun onInterceptHoverEvent(event: MotionEvent?): Boolean {
        return super.onInterceptHoverEvent(event)
    }
}
