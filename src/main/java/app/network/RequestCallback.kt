package app.network

import android.content.Context
import codec.ResponseDecoder
import util.Logger
import java.io.IOException

class RequestCallback(
    val context: Context,
    val callback: StringCallback,
    val url: String
) : hf.f_2 {
    override fun a(call: lf.e_2, e: IOException) {
        callback.onFailure(e)
        Logger.log("okhttp", "\nrequest: $url\nfailure: ${e.message}")
    }

    override fun b(call: lf.e_2, response: hf.a0_2) {
        val encryptedData = response.h?.h() ?: ""

        try {
            val decrypt = ResponseDecoder.decode(context, encryptedData)

            callback.onSuccess(decrypt)
            Logger.log("okhttp", "\nrequest: $url\nresponse: $decrypt")
        } catch (e: Throwable) {
            callback.onFailure(Exception(e))
            Logger.record(context, "ohhor2: \n${encryptedData}")
        }
    }
}
