/*
 * Groups a label with its price models and the product ids they cover.
 */
package app.billing

class ProductOffer {
    var label: String = ""
    val prices: ArrayList<PriceModel> = ArrayList()
    val productIds: ArrayList<String> = ArrayList()
}
