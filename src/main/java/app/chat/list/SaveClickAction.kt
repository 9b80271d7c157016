/*
 * Logs a save click and launches saveImageCoroutine in the holder's lifecycle scope. With no
 * message or no extractable URL, nothing is logged or launched.
 */
package app.chat.list

import app.image.Analytics
import kotlinx.coroutines.launch

class SaveClickAction(
	val holder: ChatImageViewHolder
): () -> Unit {
	override fun invoke() {
		val currentMessage = holder.message ?: return
		val imageUrl = ChatImageViewHolder.extractImageUrl(currentMessage.text) ?: return

		val imageViewContext = holder.itemView.context

		Analytics.logEvent("photoplus", "saved_click")

		holder.lifecycleScope()?.launch {
			saveImageCoroutine(holder, imageViewContext, imageUrl)
		}
	}
}
