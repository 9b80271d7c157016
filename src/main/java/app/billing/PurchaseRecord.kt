/*
 * A mutable holder for one purchase's id, token, order, timing and acknowledgement fields.
 */
package app.billing

class PurchaseRecord {
    var productId: String = ""
    var purchaseTime: Long = 0L
    var token: String = ""
    var orderId: String = ""
    var expiryTime: Long = 0L
    var acknowledged: Boolean = false
    var packageName: String = ""
}
