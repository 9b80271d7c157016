/*
 * Answers billing calls from fixed in-memory products. queryProductDetails returns the weekly
 * subscription and the lifetime product only while listed is set and the type and id match.
 * purchase always records the offer token it was given; only while paid is set does it build a
 * Purchase from JSON and keep it with its product type for queryPurchases. All switches and
 * records live in the companion, shared by every instance.
 */
package app.iap

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PlayStore
import org.json.JSONObject

/** Test-only store: lists the weekly subscription and the lifetime product while [listed], sells only while [paid]. */
class TestPlayStore : PlayStore {
    companion object {
        var listed = false
        var paid = false
        val purchases = ArrayList<Pair<String, Purchase>>()
        var lastOfferToken: String? = null
    }

    private val weekly = ProductDetails(
        "openchat_premium", BillingClient.ProductType.SUBS, "Premium", null, listOf(
            offer("weeklybasic", null, "$5.49"),
            offer("weeklybasic", "weeklyfree3d", "Free")
        )
    )
    private val lifetime = ProductDetails(
        "openchat_lifetime_premium", BillingClient.ProductType.INAPP, "Lifetime",
        ProductDetails.OneTimePurchaseOfferDetails("$44.99", 44_990_000L, "USD"), null
    )

    /**
     * Tokens take the form token-<basePlan>-<offerId>, so the base offer gets
     * token-weeklybasic-null and the trial gets token-weeklybasic-weeklyfree3d.
     */
    private fun offer(basePlan: String, offerId: String?, price: String) = ProductDetails.SubscriptionOfferDetails(
        basePlan, offerId, listOfNotNull(basePlan, offerId), "token-$basePlan-$offerId",
        listOf(ProductDetails.PricingPhase(price, 5_490_000L, "USD", "P1W", 0, 1))
    )

    override fun queryProductDetails(productType: String, productIds: List<String>) =
        listOf(weekly, lifetime).filter { listed && it.productType == productType && it.productId in productIds }

    override fun queryPurchases(productType: String) = purchases.filter { it.first == productType }.map { it.second }

    override fun purchase(productDetails: ProductDetails, offerToken: String?): Purchase? {
        lastOfferToken = offerToken
        if (!paid) return null
        val json = JSONObject().put("productId", productDetails.productId).put("orderId", "GPA.1")
            .put("purchaseToken", "tok").put("purchaseTime", 1L).put("acknowledged", false)
        return Purchase(json.toString(), "").also { purchases.add(productDetails.productType to it) }
    }
}
