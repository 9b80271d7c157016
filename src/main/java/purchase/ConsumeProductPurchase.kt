package purchase

import android.content.Context
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import listener.PurchaseCallback

// Debug step over the purchases found: reports those of productId to the callback.
class ConsumeProductPurchase(
    val context: Context,
    val callback: PurchaseCallback,
    val productId: String
) : PurchasesResponseListener {
    override fun onQueryPurchasesResponse(billingResult: BillingResult, purchases: List<Purchase>) {
        callback.onPurchases(context, productId, billingResult.responseCode, purchases.filter { productId in it.products })
    }
}
