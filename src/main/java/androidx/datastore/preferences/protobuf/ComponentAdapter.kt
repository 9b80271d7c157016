package androidx.datastore.preferences.protobuf

// Not DataStore: what a full-screen ad unit tells its owner (the splash ad's Flutter bridge), under the name R8 gave it.
interface ComponentAdapter {
    fun onAdLoaded()
    fun onAdLoadFailed(error: String)
    fun onAdShow(result: Boolean)
    fun onAdClose()
}
