/*
 * Sends form-encoded POST requests to resolved URLs through one shared OkHttpClient, which is
 * built with the first call. The reply comes back asynchronously through RequestCallback, which
 * decrypts it before it reaches the caller's StringCallback.
 */
package app.network

import android.content.Context
import java.util.HashMap
import java.util.concurrent.TimeUnit
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request

object ApiClient {
    // 创建OkHttpClient
    private var client: OkHttpClient? = null

    @JvmStatic
    fun post(
        context: Context,
        url: String,
        data: HashMap<String, String>,
        callback: StringCallback
    ) {
        // form-encode every name and value of the body
        val form = FormBody.Builder()
        for ((key, value) in data) {
            form.add(key, value)
        }
        val formBody = form.build()

        val request = Request.Builder()
            .url(ApiConfig.resolve(url))
            .method("POST", formBody)
            .build()

        // If building throws, runCatching swallows it and client stays null. That request is then
        // silently never sent, and the next call tries the build again.
        if (client == null) {
            runCatching {
                val builder = OkHttpClient.Builder()
                // 30 s to connect, and 60 s each for reading and writing.
                builder.connectTimeout(30_000, TimeUnit.MILLISECONDS)
                builder.readTimeout(60_000, TimeUnit.MILLISECONDS)
                builder.writeTimeout(60_000, TimeUnit.MILLISECONDS)
                client = builder.build()
            }
        }
        client?.let {
            it.newCall(request).enqueue(RequestCallback(context, callback, url))
        }
    }
}
