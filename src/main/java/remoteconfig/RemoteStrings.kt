package remoteconfig

// The remote settings as fetched: key -> value. Keys that were not fetched read as their default.
object RemoteStrings {
    @JvmStatic
    val values: MutableMap<String, String> = HashMap()

    @JvmStatic
    fun get(key: String, default: String): String = values[key] ?: default
}
