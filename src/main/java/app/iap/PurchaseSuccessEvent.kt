/*
 * Carries whether a completed purchase was weekly and its tag.
 */
package app.iap

data class PurchaseSuccessEvent(val isWeekly : Boolean,val purchaseTag : String)
