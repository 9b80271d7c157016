package app.network

import android.content.Context
import hf.p_2
import hf.s_2
import hf.v_2
import hf.x_2
import if_.c_2
import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.TimeUnit
import lf.e_2

object ApiClient {
    // 创建OkHttpClient
    private var client: v_2? = null

    @JvmStatic
    fun post(
        context: Context,
        url: String,
        data: HashMap<String, String>,
        callback: StringCallback
    ) {
        // form-encode every name and value of the body
        val encodedNames = ArrayList<String>()
        val encodedValues = ArrayList<String>()
        for ((key, value) in data) {
            encodedNames.add(s_2.b_2.a(s_2.l, key, 0, 0, " \"':;<=>@[]^`{}|/\\?#&!\$(),~", false, false, true, false, null, 91))
            encodedValues.add(s_2.b_2.a(s_2.l, value, 0, 0, " \"':;<=>@[]^`{}|/\\?#&!\$(),~", false, false, true, false, null, 91))
        }
        val formBody = p_2(encodedNames, encodedValues)

        val request = x_2.a_2()
            .d(url)
            .c("POST", formBody)
            .a()

        if (client == null) {
            runCatching {
                val builder = v_2.a_2()
                builder.s = c_2.b(TimeUnit.MILLISECONDS)
                builder.t = c_2.b(TimeUnit.MILLISECONDS)
                builder.u = c_2.b(TimeUnit.MILLISECONDS)
                client = v_2(builder)
            }
        }
        client?.let {
            e_2(it, request, false).d(RequestCallback(context, callback, url))
        }
    }
}
