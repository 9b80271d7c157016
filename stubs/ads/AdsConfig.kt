// Stand-in for the maker's ads bridge SDK settings (ads.AdsConfig): release build, no test devices.
package ads

object AdsConfig {
    @JvmStatic
    var isDebug: Boolean = false

    @JvmStatic
    val testDevices: List<String> = emptyList()
}
