package config

// Addresses the app links to; AppApplication sets them at start.
object DrawableUtils {
    @JvmStatic
    var policyUrl: String = ""
}
