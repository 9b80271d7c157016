// Stand-in for the maker's native asset decoder: it reports itself loaded and decodes nothing (the encrypted assets are not in the tree).
package dev.rotech.decode

import android.content.res.AssetManager

object Decoder {
    @JvmStatic
    val isLoaded: Boolean = true

    @JvmStatic
    fun getAllJsonNative(assets: AssetManager, path: String): String? = null
}
