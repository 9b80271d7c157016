package signcheck

import android.content.Context
import android.content.pm.PackageManager
import util.Logger
import kotlin.random.Random

// The app's tamper check: the screens compare slices of the signing certificate (hex) with the values they expect.
object SignCheck {
    @JvmStatic
    val random: Random = Random.Default

    // Set once a check has failed
    @JvmStatic
    var failed = false

    // The hex text of the app's signing certificates, empty when none can be read
    @JvmStatic
    fun signature(context: Context): String = try {
        val info = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES)
        info.signatures.orEmpty().joinToString("") { sig -> sig.toByteArray().joinToString("") { "%02x".format(it) } }
    } catch (e: Exception) {
        ""
    }

    // Checks that the app carries a signature at all
    @JvmStatic
    fun run(context: Context) {
        if (signature(context).isEmpty()) fail()
    }

    @JvmStatic
    fun fail() {
        failed = true
        Logger.log("#SignCheck failed")
    }
}
