package tracking

import android.content.SharedPreferences

// The cached "pro" revenue-event switch (prefs sp_tai_chi / taichi_pro_enable).
object TaiChi {
    @JvmStatic
    var prefs: SharedPreferences? = null

    @JvmStatic
    var proEnabled: Boolean? = null
}
