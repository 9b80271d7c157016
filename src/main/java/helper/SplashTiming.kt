package helper

// How long the splash stays after its last resume before it may leave.
object SplashTiming {
    private const val SPLASH_DELAY_TO_NEXT = 300L

    @JvmStatic
    fun getSplashDelayToNextTimeStamp(): Long = SPLASH_DELAY_TO_NEXT
}
