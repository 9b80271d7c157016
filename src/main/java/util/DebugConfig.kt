package util

// Whether the app runs with its debug ad setup (test devices).
object DebugConfig {
    @JvmStatic
    var isDebug = false
}
