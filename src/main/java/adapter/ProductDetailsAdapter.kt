/*
 * Converts a product-details response into ProductRegistry entries for one ProductQueryListener. A
 * non-OK response goes to onFailure with the store's debug message. Otherwise every returned
 * ProductDetails becomes one entry, in list order, and all entries go together in a single
 * onSuccess call.
 */
package adapter

import app.billing.PriceModel
import app.billing.ProductOffer
import app.billing.ProductRegistry
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.ProductDetailsResponseListener
import listener.ProductQueryListener

// Turns the store's product details into ProductRegistry entries: one ProductOffer per subscription offer,
// tagged with its base plan id and its offer id, its token as the label.
class ProductDetailsAdapter(private val listener: ProductQueryListener) : ProductDetailsResponseListener {
    override fun onProductDetailsResponse(billingResult: BillingResult, productDetailsList: MutableList<ProductDetails>) {
        // Any code other than OK returns here, so onSuccess never sees a partial list.
        if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
            listener.onFailure(billingResult.responseCode, billingResult.debugMessage)
            return
        }
        // An empty details list still reaches onSuccess, as an empty list.
        val products = ArrayList<ProductRegistry?>()
        for (details in productDetailsList) {
            val product = ProductRegistry()
            product.client = details
            product.productId = details.productId
            product.productType = details.productType
            // When the store gives no one-time offer, as for subscriptions, defaultPrice is left
            // as ProductRegistry sets it.
            details.oneTimePurchaseOfferDetails?.let {
                product.defaultPrice = PriceModel(it.priceAmountMicros, it.formattedPrice, it.priceCurrencyCode)
            }
            details.subscriptionOfferDetails?.forEach { offerDetails ->
                val offer = ProductOffer()
                offer.label = offerDetails.offerToken
                offer.productIds.add(offerDetails.basePlanId)
                offerDetails.offerId?.let { offer.productIds.add(it) }
                // Prices follow the phase order, so a free trial followed by a paid phase gives
                // two PriceModel entries, trial first.
                offerDetails.pricingPhases.pricingPhaseList.forEach {
                    offer.prices.add(PriceModel(it.priceAmountMicros, it.formattedPrice, it.priceCurrencyCode))
                }
                product.offers.add(offer)
            }
            products.add(product)
        }
        listener.onSuccess(products)
    }
}
