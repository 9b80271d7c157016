/*
 * Adapts a ChatActivity.EventCallback into a LiveData observer and passes each
 * PurchaseSuccessEvent it receives unchanged to the callback's accept.
 */
package app.chat

import androidx.lifecycle.Observer
import app.image.ValueCallback
import app.iap.PurchaseSuccessEvent
import open.chat.gpt.aichat.bot.free.app.page.chat.ChatActivity

class EventObserver(listener: ChatActivity.EventCallback) :
    Observer<PurchaseSuccessEvent> {
    val listener: ValueCallback<PurchaseSuccessEvent> = listener

    override fun onChanged(t: PurchaseSuccessEvent) {
        listener.accept(t)
    }
}
