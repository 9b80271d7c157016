package app.ad.listeners

// What an ad unit tells its listeners; each event does nothing unless overridden.
interface AdListener2 {
    fun onLoadStart() {}
    fun onLoaded() {}
    fun onLoadFailed() {}
    fun onClick() {}
    fun onImpression() {}
    fun onShowResult(success: Boolean) {}
    fun onClosed(closed: Boolean) {}
    fun onReward(rewarded: Boolean) {}
}
