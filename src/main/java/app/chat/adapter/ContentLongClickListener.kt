/*
 * Reports a long-pressed message's text and position to the adapter's action listener, with false
 * as the first argument. It consumes the press even when no listener is set.
 */
package app.chat.adapter

import android.view.View
import app.message.cache.MessageEntity

class ContentLongClickListener(
    private val position: Int,
    private val data: MessageEntity,
    private val owner: RoleChatAdapter
) : View.OnLongClickListener {

    override fun onLongClick(v: View): Boolean {
        val entity = data
        val adapter = owner
        val listener = adapter.actionListener
        listener?.onMessageAction(
            false,
            v,
            entity.text,
            position
        )
        return true
    }
}
