/*
 * Debug screen with switches for debug mode, a test VIP flag and a test server flag, and buttons
 * that open the other debug screens or consume premium purchases. The VIP and server switches show
 * PrefsCache values, loading each from PrefsStore (default false) the first time its cached field
 * is null, and listener objects handle later changes. The cancel-purchase button connects the
 * billing controller under its lock with a request that queries and consumes one lifetime product,
 * then asks IapRepo to query a second product with the same callback.
 */
package open.chat.gpt.aichat.bot.free.app.debug

import base.BaseActivity
import android.content.Context
import android.content.Intent
import android.view.View
import androidx.appcompat.widget.SwitchCompat
import payment.BillingController
import billing.QueryPurchaseRequest
import app.iap.repo.IapRepo
import listener.DebugSwitchListener
import listener.PurchaseCallback
import listener.VipSwitchListener
import open.chat.gpt.aichat.bot.free.app.R
import prefs.PrefsStore
import util.Logger
import purchase.ConsumeProductPurchase
import app.ui.CheckedChangeHandler

public class DebugActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_debug
    }

    public override fun initView() {
        val scIsOpenDebug: SwitchCompat = findViewById(R.id.sc_is_open_debug) as SwitchCompat
        PrefsCache.getInstance(this)
        scIsOpenDebug.setChecked(false)
        scIsOpenDebug.setOnCheckedChangeListener(CheckedChangeHandler(this, 1))
        var swSwitchCompat: SwitchCompat = findViewById(R.id.sw_is_vip) as SwitchCompat
        val vipPrefs = PrefsCache.getInstance(this)
        // Null means the flag was not loaded yet; it is read once from the store and kept in the
        // cache for later reads.
        if (vipPrefs.testVip == null) {
            vipPrefs.testVip = PrefsStore.getInstance(vipPrefs.context).getBoolean(PrefsCache.KEY_TEST_VIP, false)
        }
        // testVip is a nullable Boolean, so comparing with true turns null into an unchecked
        // switch.
        swSwitchCompat.setChecked(vipPrefs.testVip == true)
        swSwitchCompat.setOnCheckedChangeListener(VipSwitchListener(this))
        swSwitchCompat = findViewById(R.id.sw_is_test_server) as SwitchCompat
        val serverPrefs = PrefsCache.getInstance(this)
        if (serverPrefs.testServer == null) {
            serverPrefs.testServer = PrefsStore.getInstance(serverPrefs.context).getBoolean(PrefsCache.KEY_TEST_SERVER, false)
        }
        swSwitchCompat.setChecked(serverPrefs.testServer == true)
        // The same listener class that DebugAppConfigActivity uses with 1 is attached here with 0.
        swSwitchCompat.setOnCheckedChangeListener(DebugSwitchListener(this, 0))
    }

    override fun initListener() {
        // ignore
    }

    /**
     * Each case is chosen by view id; a click from any other view does nothing.
     */
    public fun onClick(view: View) {
        val id: Int = view.getId()
        if (id == R.id.iv_back) {
            this.finish()
        } else if (id == R.id.debug_ui) {
            this.startActivity(Intent(this, DebugUIActivity::class.java))
        } else if (id == R.id.debug_ad) {
            this.startActivity(Intent(this, DebugAdActivity::class.java))
        } else if (id == R.id.debug_server) {
            this.startActivity(Intent(this, DebugServerActivity::class.java))
        } else if (id == R.id.debug_app_config) {
            this.startActivity(Intent(this, DebugAppConfigActivity::class.java))
        } else if (id == R.id.debug_firebase_realtime_database) {
            this.startActivity(Intent(this, DebugRealtimeDBActivity::class.java))
        } else if (id == R.id.debug_cancel_product_purchase) {
            // A single callback object is shared by both the billing-controller consume request
            // and the IapRepo query below.
            val consumePurchaseCallback = PurchaseCallback(this)

            val context: Context = IapRepo.getInstance(this).context
            val billingManager: BillingController = BillingController.getInstance()
            val consumeProductPurchase = ConsumeProductPurchase(
                context,
                consumePurchaseCallback,
                "openchat_lifetime_premium"
            )
            // Locking on the billing controller serializes this connect with any other code that
            // locks the same controller object.
            synchronized(billingManager) {
                val applicationContext: Context = context.applicationContext
                Logger.log("queryPurchase")
                billingManager.connect(
                    applicationContext,
                    QueryPurchaseRequest(billingManager, applicationContext, consumeProductPurchase)
                )
            }
            IapRepo.getInstance(this).queryPurchase("openchat_lifetime_pro_1", consumePurchaseCallback)
        }
    }
}
