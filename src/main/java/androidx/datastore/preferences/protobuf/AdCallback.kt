package androidx.datastore.preferences.protobuf

// Not DataStore: the app's SDK-level ad callback, under the name the ad code imports (R8 placed it here).
abstract class AdCallback {
    open fun onAdClicked() {}
    open fun onAdClosed() {}
    open fun onAdImpression() {}
    open fun onAdLoadFailed(error: String?) {}
    open fun onAdLoaded() {}
    open fun onAdShowResult(success: Boolean) {}
}
