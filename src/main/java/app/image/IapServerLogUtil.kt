/*
 * Reports a purchase to a server. retrofitRequestData builds JSON from the purchase, the Firebase
 * app instance id and the advertising id. sendIapEvent encrypts that JSON, wraps it with
 * buildRequestParams and posts it, suspending until PayRequestCallback resumes with the reply.
 * Each id lookup falls back on failure, so the report still goes out without it, and any error in
 * sendIapEvent is passed to Analytics.warn rather than thrown.
 */
package app.image

import android.app.Application
import android.content.Context
import app.network.ApiClient
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.firebase.analytics.FirebaseAnalytics
import crypto.AesGcmCrypto
import app.image.Analytics
import util.Logger
import org.json.JSONObject
import java.util.HashMap
import kotlin.coroutines.suspendCoroutine

object IapServerLogUtil {

    /**
     * Purchase fields copied one to one into the JSON body; isFree is sent as 1 or 0.
     */
    data class IapServerLogModel(

        val subscriptionId: String,
        val token: String,
        val orderId: String,
        val value: Long,
        val valueUSD: Long,
        val currency: String,
        val isFree: Boolean,
        val type: String,
        val country: String,
        val tag: String
    )

    /**
     * The encrypted payload goes under data, next to the plain modetype, package name and version
     * name. A null versionName is sent as the text null.
     */
    fun buildRequestParams(context: Context, modeType: Int, data: String): HashMap<String, String> {
        val params = HashMap<String, String>()
        params["modetype"] = modeType.toString()
        params["data"] = data
        params["pkg"] = context.packageName
        val version = context.packageManager.getPackageInfo(context.packageName, 0).versionName
        params["version"] = version ?: "null"
        return params
    }

    fun logIapServerLog(msg: String ) {
        Logger.info("IapServerLog", msg)
    }

    suspend fun retrofitRequestData(app: Application, model: IapServerLogModel): String {

        val jsonObject = JSONObject().apply {
            put("packageName", app.packageName)
            put("subscriptionId", model.subscriptionId)
            put("token", model.token)
            put("orderId", model.orderId)
            put("value", model.value)
            put("valueUSD", model.valueUSD)
            put("currency", model.currency)
            put("isFree", if (model.isFree) 1 else 0)
            put("type", model.type)
            put("country", model.country)
            put("tag", model.tag)
            put("campaign", "")
        }

        try {
            // Suspends until FirebaseIdListener resumes. Its exception on failure or a null id
            // lands in the catch, and the id becomes unknown.
            val appInstanceId = suspendCoroutine { continuation ->
                val firebaseAnalytics = FirebaseAnalytics.getInstance(app)
                firebaseAnalytics.appInstanceId.addOnCompleteListener(FirebaseIdListener(continuation))
            }
            jsonObject.put("appInstanceId", appInstanceId)
        } catch (e: Exception) {
            jsonObject.put("appInstanceId", "unknown")
            Analytics.warn("isluf_aii", e)
        }

        var adId: String = ""
        var adInfo: AdvertisingIdClient.Info? = null
        // getAdvertisingIdInfo blocks and throws on the main thread, so this function must run off
        // it. On any error adId stays empty rather than becoming unknown.
        try {
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(app.applicationContext)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (adInfo != null) adId = adInfo.id ?: ""

        try{
            jsonObject.put("g_ad_id", adId)
        } catch (e: Exception) {
            jsonObject.put("g_ad_id", "unknown")
            Analytics.warn("isluf", e)
        }

        return jsonObject.toString()
    }

    suspend fun sendIapEvent(context: Application, modeType: Int, model: IapServerLogModel) {
        try {

            val data = retrofitRequestData(context, model)
            val encryptData = AesGcmCrypto.encrypt(context, data)
            val requestData = buildRequestParams(context, modeType, encryptData)
            // Suspends until ApiClient reports through PayRequestCallback. A failure resumes with
            // its exception, which the outer catch handles.
            val responseData = suspendCoroutine { continuation ->
                ApiClient.post(
                    context,
                    "https://api.example/api/v1/subscription/pay",
                    requestData,
                    PayRequestCallback(continuation)
                )
            }
            val decryptResponseData = responseData // ApiClient's RequestCallback has decrypted it
            // Mode 1 posts without logging. Every other mode writes the plaintext, the encrypted
            // data, the params and the reply to the log.
            if (modeType != 1) {
                logIapServerLog("****************************************** Iap Server Log Begin ****************************************************")
                logIapServerLog("data: $data")
                logIapServerLog("encryptData: $encryptData")
                logIapServerLog("requestData: $requestData")
                logIapServerLog("responseData: $responseData")
                logIapServerLog("decryptResponseData: $decryptResponseData")
                logIapServerLog("****************************************** Iap Server Log End *******************************************************")
            }
        } catch (t: Throwable) {
            Analytics.warn("islu", t)
        }
    }
}
