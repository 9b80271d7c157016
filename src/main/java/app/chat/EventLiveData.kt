/*
 * One app-wide LiveData that carries purchase-success events to its observers.
 */
package app.chat

import androidx.lifecycle.MutableLiveData
import app.iap.PurchaseSuccessEvent

object EventLiveData {
    val chatEvents = MutableLiveData<PurchaseSuccessEvent>()
}
