package config

// The dependency graph's build settings.
class AppConfig {
    companion object {
        @JvmField
        val DEFAULT = AppConfig()
    }
}
