package androidx.datastore.preferences.protobuf

// Not DataStore: the app's SDK-level ad callback, under the name the ad code imports (R8 placed it here).
// e click, f close, g impression, h load failed, i loaded, j show result.
abstract class n_2 {
    open fun e() {}
    open fun f() {}
    open fun g() {}
    open fun h(error: String?) {}
    open fun i() {}
    open fun j(success: Boolean) {}
}
