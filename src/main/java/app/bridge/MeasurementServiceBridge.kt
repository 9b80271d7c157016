/*
 * Adapts one untyped target object to many callback and provider interfaces. Each override casts
 * target to the type it needs and forwards the call, so the constructor used decides which methods
 * work, and calling a method meant for another target type throws ClassCastException. The target
 * is fixed at construction. The only shared state is what that object holds, such as the lock and
 * fields used by the connection callbacks or the set edited by removeRoute.
 */
package app.bridge

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.webkit.WebView

import com.android.billingclient.api.ProxyBillingActivityV2
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.internal.a_2
import com.google.android.gms.common.api.internal.zabe
import com.google.android.gms.common.api.internal.zabz
import com.google.android.gms.common.internal.Preconditions
import com.google.android.gms.common.internal.zaj
import com.google.android.gms.common.util.Clock
import com.google.android.gms.dynamic.OnDelegateCreatedListener
import com.google.android.gms.internal.measurement.zzs
import com.google.android.gms.internal.measurement.zzv
import com.google.android.gms.internal.play_billing.zzb
import com.google.android.gms.measurement.internal.zzad
import com.google.android.gms.measurement.internal.zzae
import com.google.android.gms.measurement.internal.zzfv
import com.google.android.gms.measurement.internal.zzfw
import com.google.android.gms.measurement.internal.zzfy
import com.google.android.gms.measurement.internal.zzgw
import com.google.android.gms.measurement.internal.zzhg
import com.google.android.gms.measurement.internal.zzhj
import com.google.android.gms.measurement.internal.zziz
import com.google.android.gms.measurement.internal.zznt
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task

import util.Logger

import hf.d0_2

import i7.a0_2
import i7.k2_2
import i7.r0_2

import j9.z_2

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.lang.reflect.InvocationTargetException

import org.chromium.support_lib_boundary.StaticsBoundaryInterface
import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface
import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface
import org.json.JSONObject

open class MeasurementServiceBridge(private val target: Any) : NativeAppGlobalApiSetup, e.b_2,
    k4.d_2, zaj, zabz, OnDelegateCreatedListener, zzv, r0_2, k2_2, Continuation<Any?, Any?>, o9.a_2 {

    // Variant 14 holds a route set; any other variant holds an async main-looper Handler.
    constructor(variant: Int) : this(when (variant) {
        14 -> LinkedHashSet<Any>()
        else -> {
            val mainLooper = Looper.getMainLooper()
            // API 28 and above use k0.h_2.a. Older releases reach the three-argument Handler
            // constructor by reflection, passing true as its last argument.
            if (Build.VERSION.SDK_INT >= 28) k0.h_2.a(mainLooper)
            else try {
                val ctor = Handler::class.java.getDeclaredConstructor(Looper::class.java, Handler.Callback::class.java, Boolean::class.javaPrimitiveType)
                ctor.newInstance(mainLooper, null, true)
            } catch (e: InvocationTargetException) {
                val cause = e.cause
                when (cause) {
                    is RuntimeException -> throw cause
                    is Error -> throw cause
                    else -> throw RuntimeException(cause)
                }
            } catch (e: ReflectiveOperationException) {
                // If the constructor cannot be found or called, this falls back to a plain
                // Handler(mainLooper), which lacks the true flag.
                Log.w("HandlerCompat", "Unable to invoke Handler(Looper, Callback, boolean) constructor", e)
                Handler(mainLooper)
            }
        }
    })

    constructor(client: a_2) : this(target = client)

    constructor(host: zzhj) : this(target = host.also { Preconditions.j(it) })

    override fun a(origin: String?, name: String, bundle: Bundle?) {
        // TextUtils.isEmpty is true for both null and empty, so only a non-empty origin is
        // rejected. Accepted calls are forwarded under the origin "auto" with the current
        // wall-clock time.
        if (!TextUtils.isEmpty(origin)) {
            throw IllegalStateException("Unexpected call on client side")
        }
        val o1 = target as zziz
        o1.K("auto", name, bundle, true, true, System.currentTimeMillis())
    }

    override fun c(o: Any) {
        val context = target as ProxyBillingActivityV2
        o as e.a_2
        val data = o.b
        // The a field of zzb.zze's result is the response code. It is sent with the intent's
        // extras only when receiver c is set.
        val code = zzb.zze(data, "ProxyBillingActivityV2").a
        val receiver = context.c
        if (receiver != null) {
            receiver.send(code, data?.extras)
        }
        val resultCode = o.a
        // Only resultCode -1 (Activity.RESULT_OK) together with code 0 stays silent; resultCode 0
        // with code 0 is still logged. The activity finishes in every case.
        if (resultCode != -1 || code != 0) {
            zzb.zzk("ProxyBillingActivityV2",
                "Alternative billing only dialog finished with resultCode " + resultCode + " and billing's responseCode: " + code)
        }
        context.finish()
    }

    override fun createWebView(p1: WebView): WebViewProviderBoundaryInterface =
        wh.a_2.a(WebViewProviderBoundaryInterface::class.java, (target as WebViewProviderFactoryBoundaryInterface).createWebView(p1))

    override fun e(bundle: Bundle?) {
        val client = target
        (client as a_2).m.lock()
        try {
            client.k = ConnectionResult.e
            a_2.n(client)
        } finally {
            client.m.unlock()
        }
    }

    override fun f(): Array<String> = (target as WebViewProviderFactoryBoundaryInterface).getSupportedFeatures()

    override fun g(p1: Any, p2: File, p3: k4.i_2?): Boolean {
        val data = p1 as InputStream
        // The 65536-byte buffer comes from the n4.b_2 target and is handed back in finally on
        // every path.
        val bytes = (target as n4.b_2).c(65536, ByteArray::class.java)
        var success = true
        var streamz: OutputStream? = null
        try {
            streamz = FileOutputStream(p2)
            var read: Int
            while (data.read(bytes).also { read = it } != -1) {
                streamz.write(bytes, 0, read)
            }
            streamz.close()
        } catch (e: IOException) {
            if (Log.isLoggable("StreamEncoder", 3)) Log.d("StreamEncoder", "Failed to encode data onto the OutputStream", e)
            // Any IOException from opening, copying or closing makes the result false. The close
            // in finally ignores its own error.
            success = false
        } finally {
            if (streamz != null) {
                try { streamz.close() } catch (ignored: IOException) { }
            }
            (target as n4.b_2).put(bytes)
        }
        return success
    }

    override fun getStatics(): StaticsBoundaryInterface =
        wh.a_2.a(StaticsBoundaryInterface::class.java, (target as WebViewProviderFactoryBoundaryInterface).getStatics())

    override fun h(p1: Int, p2: Boolean) {
        val client = target as a_2
        client.m.lock()
        try {
            // Flag l makes calls alternate. When l is set, it is cleared and a_2.m gets p1 and p2.
            // When l is clear, it is set and d.onConnectionSuspended(p1) runs. Two calls in a row
            // therefore take each branch once.
            if (client.l) {
                client.l = false
                a_2.m(client, p1, p2)
            } else {
                client.l = true
                client.d.onConnectionSuspended(p1)
            }
        } finally {
            client.m.unlock()
        }
    }

    override fun i(connectionResult: ConnectionResult?) {
        val client = target as a_2
        client.m.lock()
        try {
            // Same locked update as e, but this stores the given result, which may be null.
            client.k = connectionResult
            a_2.n(client)
        } finally {
            client.m.unlock()
        }
    }

    override fun isConnected(): Boolean {
        val connection = (target as zabe).d
        // A null d counts as not connected.
        return connection?.c() ?: false
    }

    override fun j(p1: Bundle?) {
        (target as d9.a_2).b(p1, "clx", "_ae")
    }

    @Synchronized fun removeRoute(route: d0_2) {
        (target as MutableSet<d0_2>).remove(route)
    }

    fun super_onSettingsRequest(settingsJson: JSONObject): x9.c_2 {
        // getInt throws JSONException when settings_version is missing or not numeric. Version 3
        // uses x9.j_2. Any other version, such as 2, logs and falls back to x9.a_2.
        val version = settingsJson.getInt("settings_version")
        val settingsJsonTransform: x9.f_2 = when (version) {
            3 -> x9.j_2()
            else -> { Log.e("FirebaseCrashlytics", "Could not determine SettingsJsonTransform for settings version " + version + ". Using default settings values.", null); x9.a_2() }
        }
        return settingsJsonTransform.a(target as Logger, settingsJson)
    }

    fun super_getLogger(): zzae = (target as zzhj).g
    fun super_getEventStore(): zzfv = (target as zzhj).m
    /**
     * These getters, and the flush, pass the field through zzhj.c or zzhj.d before use. The two
     * getters above return their fields directly.
     */
    fun super_getSessionService(): a0_2 { val h = (target as zzhj).h; zzhj.c(h); return h }
    fun super_getReportService(): zznt { val l = (target as zzhj).l; zzhj.c(l); return l }
    open fun super_flushQueue() { val j = (target as zzhj).j; zzhj.d(j); j.q() }

    override fun then(task: Task<Any?>): Any? {
        val client = target as z_2
        // On success the result must be a String or null, or the cast throws. On failure the error
        // is logged and b receives the token NO_RECAPTCHA, so the exception is not rethrown.
        return if (task.isSuccessful) {
            val o = task.result
            client.b(o as String?)
        } else {
            val e = task.exception
            Preconditions.j(e)
            Log.e("RecaptchaCallWrapper", "Failed to get Recaptcha token, error - " + e?.message + "\n\n Failing open with a fake token.")
            client.b("NO_RECAPTCHA")
        }
    }

    override fun zza(p1: zzs, p2: String, p3: List<Any?>, p4: Boolean, p5: Boolean) {
        val host = target as zzgw
        // The ordinal of p1 picks a zzfy from zzj(). Ordinal 0 uses m and 3 uses n. Ordinals 1 and
        // 4 choose by flags, and any other ordinal, such as 2, uses l.
        when (p1.ordinal) {
            0 -> {
                val n: zzfy = host.zzj().m
                // The argument count picks the call. One argument goes to c, two go to a with the
                // first placed before the message, and three go to d. Zero or more than three call
                // b with the message alone and drop the arguments.
                when (p3.size) {
                    1 -> n.c(p2, p3[0])
                    2 -> n.a(p3[0], p2, p3[1])
                    3 -> n.d(p2, p3[0], p3[1], p3[2])
                    else -> n.b(p2)
                }
            }
            1 -> {
                // p4 wins over p5. If p4 is true, g is used. Otherwise p5 false gives h and p5
                // true gives f; for example, both false selects h.
                val level = when {
                    p4 -> host.zzj().g
                    !p5 -> host.zzj().h
                    else -> host.zzj().f
                }
                when (p3.size) {
                    1 -> level.c(p2, p3[0])
                    2 -> level.a(p3[0], p2, p3[1])
                    3 -> level.d(p2, p3[0], p3[1], p3[2])
                    else -> level.b(p2)
                }
            }
            4 -> {
                val level2 = when {
                    // Same flag rule as ordinal 1, with j, k and i in place of g, h and f.
                    p4 -> host.zzj().j
                    !p5 -> host.zzj().k
                    else -> host.zzj().i
                }
                when (p3.size) {
                    1 -> level2.c(p2, p3[0])
                    2 -> level2.a(p3[0], p2, p3[1])
                    3 -> level2.d(p2, p3[0], p3[1], p3[2])
                    else -> level2.b(p2)
                }
            }
            3 -> {
                val n: zzfy = host.zzj().n
                when (p3.size) {
                    1 -> n.c(p2, p3[0])
                    2 -> n.a(p3[0], p2, p3[1])
                    3 -> n.d(p2, p3[0], p3[1], p3[2])
                    else -> n.b(p2)
                }
            }
            else -> {
                val n: zzfy = host.zzj().l
                when (p3.size) {
                    1 -> n.c(p2, p3[0])
                    2 -> n.a(p3[0], p2, p3[1])
                    3 -> n.d(p2, p3[0], p3[1], p3[2])
                    else -> n.b(p2)
                }
            }
        }
    }

    override fun zza(): Context = (target as zzhj).a
    override fun zzb(): Clock = (target as zzhj).n
    override fun zzd(): zzad = (target as zzhj).f
    /**
     * zzj and zzl pass their field through zzhj.d before returning, unlike the three getters
     * above.
     */
    override fun zzj(): zzfw { val i = (target as zzhj).i; zzhj.d(i); return i }
    override fun zzl(): zzhg { val j = (target as zzhj).j; zzhj.d(j); return j }
}
