package app.network

import android.content.Context
import crypto.AesGcmCrypto
import util.Logger
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class RequestCallback(
    val context: Context,
    val callback: StringCallback,
    val url: String
) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        callback.onFailure(e)
        Logger.log("okhttp", "\nrequest: $url\nfailure: ${e.message}")
    }

    override fun onResponse(call: Call, response: Response) {
        val encryptedData = response.body?.string() ?: ""

        try {
            val decrypt = AesGcmCrypto.decrypt(context, encryptedData)

            callback.onSuccess(decrypt)
            Logger.log("okhttp", "\nrequest: $url\nresponse: $decrypt")
        } catch (e: Throwable) {
            callback.onFailure(Exception(e))
            Logger.record(context, "ohhor2: \n${encryptedData}")
        }
    }
}
