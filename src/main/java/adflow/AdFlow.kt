package adflow

// The splash-ad flow: once consent is settled it hands the splash on; a running ad controller is closed when the user subscribes.
object AdFlow {
    interface Controller {
        fun close(showAd: Boolean, onClosed: () -> Unit)
    }

    @JvmStatic
    var controller: Controller? = null

    // No splash ad is held here (the ads stand-in never fills), so the splash leaves without one.
    @JvmStatic
    fun onConsentDone() {
        SplashAdCallback.callback?.goToNextPage()
    }
}
