/*
 * Applies a subscription result to the view only while the shared flag is set, then clears it.
 * Each time ContinueAction sets the flag, one result is shown.
 */
package app.iap

import app.image.ValueCallback
import kotlin.jvm.internal.Ref
import open.chat.gpt.aichat.bot.free.app.page.iap.IapActivity

class SubscriptionStateObserver(
    private val flagHolder: Ref.BooleanRef,
    private val view: IapViewContract,
    private val activity: IapActivity
) : ValueCallback<Any?> {
    override fun accept(param: Any?) {
        val isSubscribed = param as Boolean
        flagHolder.element.let { shouldApply ->
            if (shouldApply) {
                view.onSubscriptionChanged(activity, isSubscribed)
                flagHolder.element = false
            }
        }
    }
}
