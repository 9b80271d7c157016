package app.iap.repo

import app.image.Analytics
import app.billing.PurchaseRecord
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import listener.PurchaseFlowListener

internal class PurchaseFlowCallback(private val repo: IapRepo) : PurchaseFlowListener {
    override fun onFailure(code: Int, errorMsg: String) {
        repo.notifyPurchaseFailed(code, errorMsg)
    }

    override fun onSuccess(
        productId: String,
        packageName: String?,
        orderId: String?,
        purchaseIdExpiryTime: Long,
        purchaseToken: String?,
        purchaseTime: Long,
        acknowledged: Boolean
    ) {
        val local = repo.purchasedIds
        if (!local.contains(productId)) {
            local.add(productId)
            repo.savePurchasedIds(ArrayList(local))
        }

        repo.refreshPurchases()

        val info = PurchaseRecord()
        info.productId = productId
        info.orderId = orderId
        info.token = purchaseToken
        info.purchaseTime = purchaseTime
        info.acknowledged = acknowledged
        info.packageName = packageName
        info.expiryTime = purchaseIdExpiryTime
        repo.scope.launch(Dispatchers.Main) {
            try {
                repo.purchaseListeners.forEach {
                    it.onPurchaseSuccess(info)
                }
            } catch (e: Throwable) {
                Analytics.logException("iarncps", e)
            }
        }
    }
}
