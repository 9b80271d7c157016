/*
 * Copies the reported subscription support into the repository flag that launchPurchaseFlow
 * checks.
 */
package app.iap.repo

import listener.SubscriptionSupportListener

internal class SubscriptionSupportCallback(private val repo: IapRepo) : SubscriptionSupportListener {
    override fun onResult(supported: Boolean) {
        repo.subscriptionSupported = supported
    }
}
