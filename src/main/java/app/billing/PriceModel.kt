/*
 * Holds a price amount in micros, its display string and currency code.
 */
package app.billing

data class PriceModel(
    val priceAmountMicros: Long,
    val formattedPrice: String,
    val currencyCode: String
) {
    constructor() : this(0L, "", "")
}
