/*
 * Reports a fixed "Banner" key and the unit id it was given.
 */
package banner

import android.content.Context
import app.ads.BannerAd

// A banner unit with its key.
open class BannerAdBase(@JvmField val adUnitId: String? = null) : BannerAd() {
    @JvmField
    val adKey: String = "Banner"

    override fun getAdKey(): String = adKey

    /**
     * With no unit id given, this returns an empty id.
     */
    override fun getAdUnitId(context: Context): String = adUnitId ?: ""
}
