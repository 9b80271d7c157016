// Stand-in for the maker's ads bridge SDK state (ads.AdState): no splash ad shown yet, organic install.
package ads

object AdState {
    // How many splash interstitials were shown (none: ads never fill)
    @JvmStatic
    fun getShowCount(): Int = 0

    // Install source: 0 organic, 1 google_ad, 2 pre_inst, 3 meta, 4 applovin
    @JvmStatic
    fun currentSource(): Int = 0
}
