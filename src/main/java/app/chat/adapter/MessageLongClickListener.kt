/*
 * Long-press handler that consumes the press in states 6 and 8 without notifying anyone. Other
 * states report the text and position with true as the first argument.
 */
package app.chat.adapter

import android.view.View
import app.message.cache.MessageEntity

class MessageLongClickListener(
    private val position: Int,
    private val data: MessageEntity,
    private val owner: RoleChatAdapter
) : View.OnLongClickListener {

    override fun onLongClick(v: View): Boolean {
        val entity = data
        val adapter = owner
        val state = entity.state
        if (state == 6 || state == 8) return true

        val action = adapter.actionListener
        action?.onMessageAction(true, v, entity.text, position)
        return true
    }
}
