/*
 * Answers price and membership queries for one product, where productType decides the path: for
 * "subs" it scans offers, otherwise every query is answered from defaultPrice. Both price lookups
 * use the same offer match and differ only in returning the display string or the whole model.
 */
package app.billing

import com.android.billingclient.api.ProductDetails

class ProductRegistry {
    var client: ProductDetails? = null
    var productId: String = ""
    var productType: String = "subs"
    val offers: ArrayList<ProductOffer> = ArrayList()
    var defaultPrice: PriceModel = PriceModel()

    fun getFormattedPrice(product: String): String? {
        if (productType == "subs") {
            for (offer in offers) {
                // An offer matches only if it lists exactly one product id, and that id is the
                // requested one or the request is empty; the first match wins and yields its first
                // price, or null when it has no prices.
                if (offer.productIds.size == 1 && (product.isEmpty() || offer.productIds.contains(product))) {
                    val price = offer.prices.firstOrNull()
                    return price?.formattedPrice
                }
            }
            return null
        } else {
            return defaultPrice.formattedPrice
        }
    }

    fun findPriceModel(product: String): PriceModel? {
        if (productType == "subs") {
            for (offer in offers) {
                if (offer.productIds.size == 1 && (product.isEmpty() || offer.productIds.contains(product))) {
                    return offer.prices.firstOrNull()
                }
            }
            return null
        } else {
            return defaultPrice
        }
    }

    fun containsProduct(productId: String): Boolean {
        // An empty id counts as present for every product type.
        if (productId.isEmpty()) return true
        if (productType == "subs") {
            return offers.any { it.productIds.contains(productId) }
        } else {
            return true
        }
    }
}
