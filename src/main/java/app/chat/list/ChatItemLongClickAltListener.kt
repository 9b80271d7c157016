/*
 * Forwards a long-pressed message's text and view to the adapter's item listener with the flag
 * false.
 */
package app.chat.list

import android.view.View
import app.message.cache.MessageEntity

class ChatItemLongClickAltListener(
    private val data: MessageEntity,
    private val adapter: ChatAdapter,
) : View.OnLongClickListener {

    override fun onLongClick(v: View): Boolean {
        adapter.itemListener?.onTextLongClick(data.text, v, false)
        // Returning true consumes the long press.
        return true
    }

}
