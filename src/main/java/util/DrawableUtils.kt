package util

// The ads' shared clock: the last time handed out, so that it only moves forward.
object DrawableUtils {
    @JvmStatic
    var lastTimestamp: Long = 0L
}
