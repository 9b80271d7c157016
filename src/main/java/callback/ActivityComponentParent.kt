package callback

import android.content.Context
import com.android.billingclient.api.Purchase

// Receives the purchases found by IapRepo.queryPurchase.
interface ActivityComponentParent {
    fun onPurchases(context: Context, type: String?, responseCode: Int, purchases: List<Purchase>)
}
