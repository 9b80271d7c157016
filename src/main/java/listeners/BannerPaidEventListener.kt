/*
 * Forwards an ad's paid event to its owning AdBase, with the view's ad unit id and a format label:
 * kind 2 gives BANNER, and any other value gives NATIVE.
 */
package listeners

import android.content.Context
import app.ads.AdBase
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.OnPaidEventListener

// Reports a banner's paid event (kind 2: banner).
class BannerPaidEventListener(
    private val owner: AdBase,
    private val context: Context,
    private val adView: AdView,
    private val kind: Int
) : OnPaidEventListener {
    override fun onPaidEvent(adValue: AdValue) {
        owner.reportPaidEvent(
            context, adValue, adView.adUnitId, null,
            if (kind == 2) "BANNER" else "NATIVE"
        )
    }
}
