/*
 * Forwards a long-pressed message's text and view to the item listener with the flag true, except
 * for messages in state 6 or 8.
 */
package app.chat.list

import android.view.View
import app.message.cache.MessageEntity

class ChatItemLongClickListener(
    private val data: MessageEntity,
    private val adapter: ChatAdapter,
) : View.OnLongClickListener {

    override fun onLongClick(v: View): Boolean {
        if (data.state != 6 && data.state != 8) {
            adapter.itemListener?.onTextLongClick(data.text, v, true)
        }
        // The press is consumed even when state 6 or 8 skips the listener.
        return true
    }

}
