package adapter

import android.content.Context
import callback.ActivityComponentParent
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener

// Hands the store's purchases to a checking caller, with the type it asked about.
class PurchaseCheckAdapter(
    private val context: Context,
    private val callback: ActivityComponentParent?,
    private val type: String?
) : PurchasesResponseListener {
    override fun onQueryPurchasesResponse(billingResult: BillingResult, purchases: MutableList<Purchase>) {
        callback?.onPurchases(context, type, billingResult.responseCode, purchases)
    }
}
