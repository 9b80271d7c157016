package billing

import android.content.Context
import com.android.billingclient.api.BillingClient
import payment.BillingController
import purchase.ConsumeProductPurchase

// Once billing is connected, queries the purchases and hands them to the consume step.
class QueryPurchaseRequest(
    val billingManager: BillingController,
    val context: Context,
    val consume: ConsumeProductPurchase
) : (BillingClient) -> Unit {
    override fun invoke(client: BillingClient) {
        billingManager.queryPurchase(context, consume)
    }
}
