package app.chat.list

import app.image.Analytics
import base.ActivityContext
import kotlinx.coroutines.launch

class ShareClickAction(
	val holder: ChatImageViewHolder
): () -> Unit {
	override fun invoke() {
		val currentMessage = holder.message ?: return
		val imageUrl = ChatImageViewHolder.extractImageUrl(currentMessage.text) ?: return
		val imageViewContext = holder.itemView.context
		val activity = imageViewContext as? ActivityContext ?: return

		Analytics.logEvent("photoplus", "share_click")

		val lifecycleObserver = ShareToastObserver(holder, activity)
		activity.lifecycle.a(lifecycleObserver)

		holder.lifecycleScope()?.launch {
			shareImageCoroutine(holder, activity, imageUrl, lifecycleObserver)
		}
	}
}
