/*
 * Uploads picked files to S3 in three stages within one suspending call. First each entry's s3Path
 * is sent, encrypted, under filenames to the signing endpoint, and the coroutine waits for the
 * signed entries. Each signed file that exists locally and has no uploadResult yet is then PUT to
 * its presigned URL through the shared OkHttp client. Images take their S3 URL as the result;
 * AnyMediaType files are registered with the upload server and polled through startLoopFileUpload
 * until the server reports a result. Failures mark the entry with isUploadFailed instead of
 * throwing, and the input list is returned.
 */
package app.upload

import app.chat.attachment.FileInfo
import app.image.MediaPickerUseCase.MediaType
import app.network.ApiClient
import app.network.CommonParams
import crypto.AesGcmCrypto
import app.upload2.UploadServerUseCase
import common.resumeWithResult
import fileupload.LoopFileUploadUseCase
import app.upload2.UploadServerCallback
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.suspendCancellableCoroutine
import util.Logger
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import org.json.JSONArray
import org.json.JSONObject
import remote.GetUploadS3UrlUseCase
import presign.S3SignCallback
import status.UploadStatus
import java.io.File
import kotlin.coroutines.resume

class UploadFileS3UseCase(
    private val config: GetUploadS3UrlUseCase,
    private val s3Api: UploadServerUseCase,
    private val uploadConfig: LoopFileUploadUseCase,
) {

    suspend operator fun invoke(
        fileInfoList: ArrayList<FileInfo>,
        uploadType: MediaType
    ): ArrayList<FileInfo> {
        // An empty list returns at once, with no network request made.
        if (fileInfoList.isEmpty()) {
            Logger.log(
                "UploadFileS3UseCase",
                "fileInfoList is empty, no need to upload files to S3"
            )
            return fileInfoList
        }

        // Suspends until S3SignCallback, which is given this continuation, resumes it with the
        // list of signed entries.
        val signedFiles = suspendCancellableCoroutine<List<FileInfo>> { continuation ->
            if (fileInfoList.isEmpty()) {
                Logger.log(
                    "GetUploadS3UrlUseCase",
                    "fileInfoList is empty, no need to get upload s3 url"
                )
                if (continuation.isActive) {
                    continuation.resume(fileInfoList)
                }
                return@suspendCancellableCoroutine
            }

            val params = CommonParams.buildCommonParams()
            val dataArray = JSONArray()

            for (info in fileInfoList) {
                dataArray.put(info.s3Path)
            }

            val requestData = JSONObject().apply {
                putOpt("filenames", dataArray)
            }
            val requestUrl = config.url
            Logger.log("okhttp", "\nrequest: $requestUrl\n requestData: $requestData")
            val context = config.context
            // The request JSON, for example {"filenames":[...]} built from each s3Path in list
            // order, is encrypted with the context and sent as the data parameter.
            params["data"] = AesGcmCrypto.encrypt(context, requestData.toString())

            ApiClient.post(
                context,
                requestUrl,
                params,
                S3SignCallback(continuation, config, fileInfoList)
            )
        }

        // Entries are updated below from signedFiles, while the method returns fileInfoList
        // itself.
        for (fileInfo in signedFiles) {
            val docUri = fileInfo.fileUri
            // An entry whose URI has no path, or whose file does not exist, is skipped without
            // being marked failed.
            val path = docUri.path ?: continue
            val document = File(path)
            
            if (document.exists()) {
                // A non-empty uploadResult means the file was already uploaded, so repeat calls
                // skip it.
                if (fileInfo.uploadResult.isNotEmpty()) {
                    continue
                }

                val uploadResult = suspendCancellableCoroutine<UploadResult> { continuation ->
                    if (!document.exists()) {
                        Logger.log("upload_s3", "document not exist ${document.absolutePath}")
                        resumeWithResult(
                            UploadResult.Failure(
                                UploadError.Wrapped(
                                    "document not exit",
                                    IllegalArgumentException("document not exist")
                                )
                            ),
                            continuation
                        )
                        return@suspendCancellableCoroutine
                    }

                    var contentType = "application/octet-stream"
                    val extension = document.extension
                    // The extension is matched case-insensitively, so photo.JPG is sent as
                    // image/jpeg; any extension not listed, such as pdf, keeps
                    // application/octet-stream.
                    when (extension.lowercase()) {
                        "gif" -> contentType = "image/gif"
                        "png" -> contentType = "image/png"
                        "jpeg" -> contentType = "image/jpeg"
                        "tiff" -> contentType = "image/tiff"
                        "webp" -> contentType = "image/webp"
                        "svg" -> contentType = "image/svg+xml"
                        "bmp" -> contentType = "image/bmp"
                        "tif" -> contentType = "image/tiff"
                        "jpg" -> contentType = "image/jpeg"
                    }

                    // If parsing fails, the body is built with a null media type, and OkHttp then
                    // sends it without a Content-Type.
                    val mediaType = try {
                        contentType.toMediaType()
                    } catch (e: IllegalArgumentException) {
                        null
                    }
                    val body = document.asRequestBody(mediaType)

                    // Sets the S3 canned ACL so that the uploaded object is publicly readable.
                    val request = Request.Builder()
                        .url(fileInfo.s3URLWithSignature)
                        .header("X-Amz-Acl", "public-read")
                        .method("PUT", body)
                        .build()

                    try {
                        val call = HttpClientHolder.httpClient.newCall(request)
                        call.enqueue(
                            S3UploadCallback(
                                fileInfo.s3URLWithSignature,
                                continuation
                            )
                        )
                        // This is registered after enqueue, so cancelling the coroutine cancels
                        // the in-flight HTTP call through RequestCancelHandler.
                        continuation.invokeOnCancellation(RequestCancelHandler(call))
                    } catch (e: Throwable) {
                        e.printStackTrace()
                        Logger.log("upload_s3", "error ${e.message}")
                        val failure = UploadResult.Failure(
                            UploadError.Wrapped(
                                "request error",
                                java.lang.Exception(e)
                            )
                        )
                        // The isActive check stops this resume from running when the coroutine has
                        // already been cancelled or resumed.
                        if (continuation.isActive) {
                            continuation.resume(failure)
                        }
                    }
                }

                when (uploadResult) {
                    is UploadResult.Success -> {
                        // An image is finished once it is stored, and its S3 URL becomes the
                        // result; media types other than these two leave uploadResult unchanged.
                        if (uploadType == MediaType.ImageMediaType) {
                            fileInfo.uploadResult = fileInfo.s3URL
                        } else if (uploadType == MediaType.AnyMediaType) {
                            try {
                            // Registers the S3 URL with the upload server under file_url and waits
                            // for UploadServerCallback to resume with a string, which is then
                            // passed to startLoopFileUpload for polling.
                            val fileUrl = suspendCancellableCoroutine<String> { continuation ->
                                val params = CommonParams.buildCommonParams()
                                val data = JSONObject()
                                data.put("file_url", fileInfo.s3URL)

                                val requestUrl = s3Api.url
                                Logger.log("okhttp", "\nrequest: $requestUrl\n requestData: $data")

                                val context = s3Api.context
                                params["data"] = AesGcmCrypto.encrypt(context, data.toString())
                                
                                ApiClient.post(
                                    context,
                                    requestUrl,
                                    params,
                                    UploadServerCallback(continuation)
                                )
                            }
                            fileInfo.uploadResult = startLoopFileUpload(fileUrl)
                            } catch (e: CancellationException) {
                                throw e
                            } catch (e: Exception) {
                                // Any other error marks only this entry as failed, and the loop
                                // continues with the next file.
                                fileInfo.isUploadFailed = true
                                Logger.log("UploadFileS3UseCase", "Server upload failed for ${fileInfo.fileName}: ${e.message}")
                            }
                        }
                    }

                    is UploadResult.Failure -> {
                        // A failed PUT, whether from a network error or a non-2xx answer, marks
                        // the entry as failed and the loop moves on.
                        fileInfo.isUploadFailed = true
                        Logger.log(
                            "UploadFileS3UseCase",
                            "S3 upload failed for ${fileInfo.fileName}: ${uploadResult.exception.message}"
                        )
                    }
                }
            }
        }

        return fileInfoList
    }

    /**
     * Polls the upload-status endpoint with the given value as conversation_id after a first 2 s
     * wait. Status 1 returns the result, status 2 waits 2 s and asks again, and any other status
     * throws. Only pending answers count, so the 30th status 2 throws; at most 30 requests are
     * made over about 60 s of delays.
     */
    suspend fun startLoopFileUpload(conversationId: String): String {
        delay(2000)
        var polls = 0
        while (true) {
            val fileInfo = suspendCancellableCoroutine<UploadStatus> { continuation ->
                val params = CommonParams.buildCommonParams()
                val requestData = JSONObject()
                requestData.put("conversation_id", conversationId)

                val requestUrl = uploadConfig.url
                Logger.log("okhttp", "\nrequest: $requestUrl\n requestData: $requestData")

                val context = uploadConfig.context
                params["data"] = AesGcmCrypto.encrypt(context, requestData.toString())

                ApiClient.post(
                    context,
                    requestUrl,
                    params,
                    ConversationCallback(continuation)
                )
            }
            
            if (fileInfo.status == 1) {
                return fileInfo.result
            }
            // ++polls runs only when the status is 2, because || short-circuits when the status is
            // not 2.
            if (fileInfo.status != 2 || ++polls >= MAX_UPLOAD_POLLS) {
                throw Exception("file upload to server failed, status: ${fileInfo.status}")
            }
            delay(2000)
        }
    }

    companion object {
        /** The upload poll gives up after this many answers "pending" (2 s apart). */
        private const val MAX_UPLOAD_POLLS = 30
    }
}
