package callback

import com.android.billingclient.api.BillingClient
import listener.SubscriptionSupportListener

// Tells its listener whether the connected store supports subscriptions.
class BillingCallback(private val listener: SubscriptionSupportListener) {
    fun onConnected(client: BillingClient) {
        val result = client.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS)
        listener.onResult(result.responseCode == BillingClient.BillingResponseCode.OK)
    }
}
