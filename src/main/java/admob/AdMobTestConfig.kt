package admob

import android.app.Application
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration

// Debug builds only: marks every device as an ad test device.
object AdMobTestConfig {
    @JvmStatic
    fun setup(app: Application) {
        MobileAds.setRequestConfiguration(
            RequestConfiguration.Builder().setTestDeviceIds(listOf(DEVICE_ID_EMULATOR)).build()
        )
    }

    // The id the ads SDK gives the emulator (AdRequest.DEVICE_ID_EMULATOR)
    private const val DEVICE_ID_EMULATOR = "B3EEABB8EE11C2BE770B684D95219ECB"
}
