/*
 * Single-method callback receiving a right-side chat view holder with its message entity.
 */
package app.chat.attachment

import app.chat.list.ChatAdapter
import app.message.cache.MessageEntity

fun interface Callback {

    fun onResult(viewHolder: ChatAdapter.RightViewHolder, message: MessageEntity)
}
