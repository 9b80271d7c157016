package adflow

// The splash screen's side of the splash-ad flow: the flow calls it when the splash may leave, after its ad or without one.
interface SplashAdCallback {
    fun showAdThenToNextPage()

    fun goToNextPage()

    companion object {
        @JvmStatic
        var callback: SplashAdCallback? = null
    }
}
