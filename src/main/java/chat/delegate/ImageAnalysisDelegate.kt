/*
 * Runs the image-based chat modes. The user picks images from the gallery or camera. Each image is
 * shown in a horizontal list and uploaded right away, and sending a prompt submits the uploaded
 * file IDs with the prompt and polls for the result. bindViewModel must run first: it stores the
 * activity and view model, builds the picker panel and registers this object as the selection
 * listener. Until then activity is null and fetchReply returns without uploading or calling the
 * callback. Picked images go through onImageReady into addImageToList. photoUrls, the adapter
 * items and the uploader's pendingFiles together decide whether validateInput lets a prompt
 * through.
 */
package chat.delegate

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.chat.attachment.ChatDelegate
import app.chat.attachment.ChatMode
import app.chat.attachment.DelegateData
import app.chat.attachment.FileInfo
import app.chat.attachment.ChatType
import app.chat.document.PollingUseCase
import app.chat.document.ReUploadFileFromHistoryUseCase
import app.chat.list.ImageListAdapter
import app.image.Analytics
import app.image.MediaPickerUseCase
import imagemodel.ImageAnalysisResult
import app.image.api.ImageAnalysisApi
import app.image.api.ImageAnalysisPullApi
import app.imageselect.CameraResultHandler
import callback.ImageResultCallback
import app.imageselect.ImageSelectionListener
import app.imageselect.ImageSelectionUseCase
import app.message.cache.MessageEntity
import app.upload.PreUploadFileUseCase
import app.upload.UploadCallback
import app.upload.UploadRequest
import util.Logger
import util.setOnClick
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import open.chat.gpt.aichat.bot.free.app.R
import open.chat.gpt.aichat.bot.free.app.page.chat.ChatActivity
import open.chat.gpt.aichat.bot.free.app.page.chat.ChatViewModel

/**
 * requestState supplies the type whose code becomes the request's style ID, and an optional file
 * that is listed as soon as the view model is bound.
 */
class ImageAnalysisDelegate(val requestState: DelegateData?,                                          // 接收typeTools配置
                                private val imageTools: ChatMode,
                                val uploader: PreUploadFileUseCase,
                                private val analysisUseCase: ImageAnalysisApi,
                                val analysisRepository: ImageAnalysisPullApi,
                                private val viewBinder: ReUploadFileFromHistoryUseCase) : ChatDelegate, ImageSelectionListener {
    /**
     * Assigned in bindViewModel; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var imageSelectionUseCase: ImageSelectionUseCase
    private var chatViewModel: ChatViewModel? = null
    private var activity: ChatActivity? = null
    private var recyclerView: RecyclerView? = null
    /**
     * Replaced whenever addImageToList builds a new adapter; history and validateInput read its
     * items.
     */
    var adapter: ImageListAdapter? = null
    var filePickerContainer: ViewGroup? = null
    /**
     * Within this class it is only written by hidePicker, which sets it to false.
     */
    var pickerShown = false
    private var analysisResult: ImageAnalysisResult? = null
    /**
     * Collects upload results across sends and is never cleared here, so once filled it keeps
     * validateInput from asking for an image.
     */
    private val photoUrls = mutableListOf<String>()

    /**
     * Logs the message, passes it to the callback with a null second argument, and calls
     * updateActivity with isDisable true, while sendPrompt passes false.
     */
    private fun reportError(callback: ImageResultCallback, message: String) {
        Logger.log(TAG, "Error occurred: $message")
        callback.onError(message, null)
        activity?.let { updateActivity(it, true) }
    }

    /**
     * 发送提示词
     */
    override fun sendPrompt(activity: ChatActivity, chatViewModel: ChatViewModel, prompt: String, options: Pair<Boolean, Boolean>) {
        // The base behaviour runs first; then the picker is hidden and a scroll to the bottom is
        // queued.
        super.sendPrompt(activity, chatViewModel, prompt, options)
        hidePicker(true)
        updateActivity(activity, false)
    }

    override fun getTitle(activity: ChatActivity): String {
        // Matches imageTools against the ChatType values; any value not listed falls back to the
        // image analysis title.
        return when (imageTools) {
            ChatType.Analysis -> activity.getString(R.string.image_analysis_gpt)
            ChatType.DataParsing -> activity.getString(R.string.code_parsing_gpt)
            ChatType.Extraction -> activity.getString(R.string.text_extraction_gpt)
            ChatType.QAndA -> activity.getString(R.string.image_q_and_a_gpt)
            ChatType.InteriorDesign -> activity.getString(R.string.interior_design_gpt)
            ChatType.HealthyDiet -> activity.getString(R.string.bs_healthy_diet)
            ChatType.ImageToCode -> activity.getString(R.string.image_to_code_gpt)
            ChatType.UserRequests -> activity.getString(R.string.other_requests_gpt)
            else -> activity.getString(R.string.image_analysis_gpt)
        }
    }

    /**
     * Analytics events fire only for steps 1, 3 and 5, but every call runs updateActivity once an
     * activity is bound.
     */
    override fun onPageChanged(step: Int) {
        when (step) {
            1 -> Analytics.event("imagetools", "image_send1")
            3 -> Analytics.event("imagetools", "image_send3")
            5 -> Analytics.event("imagetools", "image_send5")
            else -> {}
        }
        activity?.let { updateActivity(it, true) }
    }

    override fun createBotMessage(snapshotLocalMessageId: Long, maxTimestamp: Long): MessageEntity {
        return super.createBotMessage(snapshotLocalMessageId, maxTimestamp)
    }

    override fun onStart() {}

    fun onPause() {}

    /**
     * Records an analytics event each time the delegate is cleared.
     */
    override fun onClear() {
        // 二次显示时添加埋点
        Analytics.event("imagetools", "imagetools_secend_show")
    }

    /**
     * 清空已选图片列表
     */
    override fun onResume() {
        // The count is read before clearing so the removal notice covers every old row; with 3
        // items, positions 0 to 2 are removed. photoUrls and pendingFiles are left as they are.
        adapter?.apply {
            val count = items.size
            items.clear()
            notifyItemRangeRemoved(0, count)
        }
    }

    override fun onAttach() {}

    override fun onDetach() {}

    override fun onRetry() {}

    @JvmName("requestDelegateData")
    fun getDelegateData(): DelegateData {
        // Throws NullPointerException when delegateData is null.
        return delegateData!!
    }

    /**
     * Builds the upload list from the uploader's leftover files plus this batch, keeping only
     * files with an empty uploadResult that are not already uploading.
     */
    override suspend fun fetchReply(
        prompt: String, extraHeaderParams: String, fileInfoList: List<FileInfo>, callback: ImageResultCallback
    ) {
        // 构建需要上传的文件列表：预处理遗留文件 + 当前批次文件
        val needUploadFileInfoList = (uploader.pendingFiles + fileInfoList)
            .filter { it.uploadResult.isEmpty() && !it.isOnUploading }

        Logger.log(TAG, "delegateRequest started - needUploadFileInfoList size: ${needUploadFileInfoList.size}")

        // Uploading, the network check and polling all run on the IO dispatcher.
        withContext(Dispatchers.IO) { // 切换到IO线程执行
            try {
                // Without a bound activity the block ends here and the callback is never invoked.
                val target = activity ?: return@withContext
                Logger.log(TAG, "Starting uploadFileList for ${needUploadFileInfoList.size} files")
                uploader.uploadFileList(
                    needUploadFileInfoList,
                    MediaPickerUseCase.MediaType.ImageMediaType,
                    UploadRequest(),
                    target
                )
                Logger.log(TAG, "uploadFileList completed, calling checkUploadFinish")

                // The returned list is checked for isUploadFailed entries before any upload result
                // is used.
                val uploadedFileList = uploader.checkUploadFinish()
                Logger.log(TAG, "checkUploadFinish completed - uploadedFileList size: ${uploadedFileList.size}")

                // 先检查是否有上传失败的文件
                val failedFiles = uploadedFileList.filter { it.isUploadFailed }
                // One failed file aborts the whole request; failures "a.jpg" and "b.jpg" give the
                // message "File upload failed: a.jpg, b.jpg".
                if (failedFiles.isNotEmpty()) {
                    val failedFileNames = failedFiles.joinToString(", ") { it.fileName }
                    Logger.log(TAG, "ImageAnalysisDelegate delegateRequest exist file uploaded,File upload failed for: $failedFileNames")
                    reportError(callback, "File upload failed: $failedFileNames")
                    return@withContext
                }

                // 拿到已上传文件的结果
                val document = uploadedFileList.map { fileInfo ->
                    Logger.log(TAG, "File: ${fileInfo.fileName}, uploadResult: ${fileInfo.uploadResult}, isUploadFailed: ${fileInfo.isUploadFailed}")
                    // Files whose uploadResult is empty are dropped rather than treated as errors.
                    fileInfo.uploadResult.takeIf { it.isNotEmpty() }
                }.filterNotNull()

                //检测网络状态,网络不可用就停止分析
                val connectivityManager = target.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                // Analysis only goes ahead when the active network reports
                // NET_CAPABILITY_VALIDATED; with no active network the capabilities are null and
                // the request stops.
                val networkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
                when {
                    networkCapabilities == null || !networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) -> {
                        Logger.log(TAG, "Network not available, stopping analysis")
                        reportError(callback, "Network connection unavailable")
                        return@withContext
                    }

                    else -> {}
                }
                // Results are added before the analysis is requested, so they stay in photoUrls
                // even if the analysis fails.
                photoUrls.addAll(document)
                Logger.log(TAG, "Added ${document.size} file IDs to photoUrls, total photoUrls: ${photoUrls.size}")
                // Duplicates are removed before joining, so ["a", "b", "a"] becomes "a|b".
                val fileId = document.toSet().joinToString("|")

                // A ChatType contributes its code; any other type, or a null requestState, uses
                // "1".
                val styleId = when (val t = requestState?.type) {
                    is ChatType -> t.code
                    else -> "1"
                }
                // 创建图片分析请求
                val request = analysisUseCase.analyzeImage(extraHeaderParams, fileId, prompt, styleId)
                // 轮询获取图片分析结果
                val pollingUseCase = PollingUseCase(activity)
                // Polling runs the request coroutine with the two result checks; a null or
                // differently typed result makes the cast throw, and the generic catch below
                // reports it.
                analysisResult = pollingUseCase.poll(
                    "ImageAnalysisDelegate", ImageAnalysisRequestCoroutine(this@ImageAnalysisDelegate, request),
                    IsTypeOneResult,
                    IsTypeTwoResult
                ) as ImageAnalysisResult
                // Status 1 counts as success. pendingFiles is cleared only on success, so after a
                // failure the leftover files are offered again on the next send.
                if (analysisResult?.status == 1) {
                    val result = (analysisResult as ImageAnalysisResult).content
                    callback.onSuccess(0, result)
                    uploader.pendingFiles.clear() // 消息响应成功，清空待上传文件列表
                } else {
                    reportError(callback, "Image analysis failed")
                }
            } catch (e: PollingUseCase.PollingException) {
                // 轮询失败，返回具体错误信息
                reportError(callback, e.message ?: "Analysis failed after multiple attempts")
            } catch (e: Exception) {
                // Cancellation is rethrown so that coroutine cancellation propagates instead of
                // being reported as an analysis error; polling failures are handled by the branch
                // above.
                if (e is CancellationException) throw e
                e.printStackTrace()
                reportError(callback, "An error occurred: ${e.message ?: "Unknown error"}")
            }
        }
    }

    /**
     * Returns the adapter's live items, or a new empty list when no adapter exists yet.
     */
    override val history: List<FileInfo>
        get() = adapter?.items ?: mutableListOf<FileInfo>()

    /**
     * Must run before images can be added or replies fetched, because it sets the activity, view
     * model, list view and picker container that the other methods read.
     */
    override fun bindViewModel(activity: ChatActivity, chatViewModel: ChatViewModel) {
        this.chatViewModel = chatViewModel
        this.activity = activity

        // 显示添加按钮和文件列表
        activity.findViewById<View>(R.id.iv_add).apply { visibility = View.VISIBLE }
        recyclerView = activity.findViewById<RecyclerView>(R.id.rv_files_list)

        // 支持按下返回按钮关闭弹窗
        HidePickerDelegate().attach(activity, { filePickerContainer?.visibility == View.VISIBLE }, { hidePicker(true) })

        // 初始化图片选择组件，用于处理相册和相机选择
        var selectionUseCase = activity.imageSelectionUseCase
        imageSelectionUseCase = selectionUseCase
        // From here on, picker results arrive through onImageReady and onError.
        selectionUseCase.listener = this

        val launcher = imageSelectionUseCase.launcher

        // 处理相机拍照结果的回调
        launcher.callback = CameraResultHandler(imageSelectionUseCase)

        // 立即将URI添加到图片列表进行显示
        val fileInfo = (requestState?.fileInfo ?: null)
        // The file from requestState is listed and uploaded at once as a pre-file, so its upload
        // completion is handled with isPreFileInfo true.
        fileInfo?.let {
            addImageToList(activity, it, true)
        }

        filePickerContainer = activity.findViewById(R.id.fl_bottom_file_picker)

        // 配置图片选择panel
        Logger.log(TAG, "Setting up image picker")
        // The picker layout is inflated into the container, so binding twice would add a second
        // copy of the panel.
        filePickerContainer?.also {
            activity.layoutInflater.inflate(R.layout.layout_image_analysis_img_picker, it).apply {
                //点击相册
                setOnClick(findViewById(R.id.cl_open_gallery), GalleryClickAction(this@ImageAnalysisDelegate))
                //点击相机
                setOnClick(findViewById(R.id.cl_open_camera), CameraClickAction(this@ImageAnalysisDelegate))
            }
            //点击加号
            activity.findViewById<View>(R.id.iv_add)?.run {
                // The plus button's click is handled by a keyboard toggle action that is given
                // this delegate.
                setOnClick(this, KeyboardToggleAction2(activity, this@ImageAnalysisDelegate))
            }
        }

        // 监听输入区域焦点变化
        activity.findViewById<View>(R.id.et_bottom_ask)?.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus -> if (hasFocus) hidePicker(false) }
        // 观察图片列表并自动重新上传失败的文件
        viewBinder.observeAndReUpload(activity, chatViewModel, MediaPickerUseCase.MediaType.ImageMediaType)

    }

    override fun isEnabled(): Boolean {
        return true
    }

    /**
     * An empty prompt fails first. The "no image" check runs only when the view model reports it
     * is not requesting; a null view model skips it. For example, text "hi" with no photoUrls, no
     * list items and no pending files returns false with the upload hint.
     */
    override fun validateInput(context: Context, userInput: CharSequence?): Pair<Boolean, String> {
        if (userInput.isNullOrEmpty()) {
            return false to context.getString(R.string.toast_file_analysis)
        }
        // 无图片校验：既无网络URL、无上传文件、无预处理文件
        if (chatViewModel?.isRequesting == false &&
            photoUrls.isEmpty() && (adapter?.items.isNullOrEmpty() && uploader.pendingFiles.isEmpty())
        ) {
            return false to context.getString(R.string.upload_file_hint)
        }
        // 所有校验通过
        return true to ""
    }


    /**
     * Validates the new image, shows it in the list and starts its upload in the background.
     */
    private fun addImageToList(activity: ChatActivity, fileInfo: FileInfo, isPreFileInfo: Boolean) {
        // 限制图片数量最多10张
        val currentItems = adapter?.items ?: mutableListOf<FileInfo>()
        // At 10 listed images the new one is rejected with a toast and nothing is uploaded.
        if (currentItems.size >= 10) {
            val hint = String.format(activity.getString(R.string.upload_up_to_x_images_gpt), 10.toString())
            activity.showToastMsg(hint)
            return
        }

        // 防止重复添加相同的图片
        if (currentItems.any { it.fileUri == fileInfo.fileUri }) {
            // Images are treated as duplicates when their fileUri is equal.
            val string = activity.getString(R.string.failed_image_exists)
            activity.showToastMsg(string,)
            return
        }
        Logger.log(TAG, "Setting up image list with uri: $fileInfo")

        recyclerView?.also { rv ->
            // 确保包含RecyclerView的父容器可见
            (rv.parent as? ViewGroup)?.let { container ->
                if (container.visibility != View.VISIBLE) {
                    Logger.log(TAG, "Setting parent visibility to VISIBLE")
                    container.visibility = View.VISIBLE
                }
            }

            val params = rv.layoutParams
            // A height of 0 or any negative layout constant is replaced by WRAP_CONTENT so the
            // horizontal list can size itself to its items.
            if (params.height <= 0) {
                Logger.log(TAG, "Adjusting RecyclerView height")
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT
                rv.layoutParams = params
            }

            // A hidden list, or one with no adapter, gets a fresh adapter so recycled ViewHolders
            // from the earlier display are not reused.
            val needCreateAdapter = rv.visibility == View.GONE
            if (rv.adapter == null || needCreateAdapter) {
                // 如果Adapter为空或显示状态从隐藏变为显示，必须创建新Adapter
                // 因为旧viewholder可能已被回收，复用会导致显示异常
                Logger.log(TAG, "Creating new adapter to avoid ViewHolder cache issues")

                // 重置布局和适配器
                rv.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
                rv.adapter = null
                // Clearing the pool drops cached ViewHolders that were built for the old adapter.
                rv.recycledViewPool.clear() // 清除旧的ViewHolder缓存

                // 创建新的适配器实例
                adapter = ImageListAdapter().also {
                    rv.adapter = it
                    // 设置删除监听器
                    it.removeListener = RemoveImageAction(this, activity, rv)
                }
            }

            (rv.adapter as? ImageListAdapter)?.apply {
                // The new item is appended and only its last position is announced, leaving
                // existing rows untouched.
                items.add(fileInfo)
                notifyItemInserted(items.size - 1)
            }
            // Made visible after the insert, so the next call sees VISIBLE and reuses this
            // adapter.
            rv.visibility = View.VISIBLE

            // 确保新添加的项目可见，滚动到最后一个位置
            rv.post { rv.smoothScrollToPosition(rv.adapter!!.itemCount - 1) }
        }

        activity.scrollToBottom(true)

        // Runs on the activity's lifecycle scope, so the upload is cancelled with the activity.
        // Failures are only logged, and the completion action receives isPreFileInfo.
        activity.lifecycleScope.launch(Dispatchers.IO) {
            try {
                // 上传文件并订阅上传结果
                uploader.uploadFile(fileInfo, MediaPickerUseCase.MediaType.ImageMediaType, UploadCallback(null, UploadCompleteAction(isPreFileInfo)), activity)
            } catch (t: Throwable) {
                t.printStackTrace()
                Logger.log("ImageAnalysisDelegate", "addImageIfPossible Upload failed for ${fileInfo.fileName}: ${t.message}")
                // 静默处理失败，不显示错误提示
            }
        }

    }


    /**
     * Always hides the container; only when hasToButton is true is a scroll to the bottom posted,
     * so it runs after the layout change.
     */
    fun hidePicker(hasToButton: Boolean) {
        Logger.log(TAG, "Hiding image picker")
        filePickerContainer?.visibility = View.GONE
        pickerShown = false

        if (hasToButton) {
            filePickerContainer?.post { updateBottomViewHeight() }
        }
    }

    /**
     * Contexts that are not a ChatActivity are ignored; the button update runs on the main
     * dispatcher.
     */
    private fun updateActivity(context: Context, isDisable: Boolean) {
        if (context !is ChatActivity) return
        // 在主线程更新按钮状态
        context.lifecycleScope.launch(Dispatchers.Main, block = UpdateAddButtonStateCoroutine(context, isDisable))
    }

    /**
     * Shows the selection error as a toast when an activity is bound; otherwise it is only logged.
     */
    override fun onError(message: String) {
        Logger.log(TAG, "Image selection failed: $message")
        val target = activity ?: return
        target.showToastMsg(message)
    }

    /**
     * Images from the gallery or camera are added as non-pre files, and only while an activity is
     * bound.
     */
    override fun onImageReady(fileInfo: FileInfo) {
        Logger.log(TAG, "Image selected/captured: $fileInfo")
        // 立即将图片添加到列表进行显示并上传
        activity?.let { if (fileInfo != null) addImageToList(it, fileInfo, false) }
    }


    /**
     * Only scrolls the chat to the bottom, passing false.
     */
    fun updateBottomViewHeight() {
        activity?.scrollToBottom(false)
    }

    companion object {
        /**
         * Log tag used by every log call in this class except the upload failure log, which
         * repeats the same string.
         */
        private const val TAG = "ImageAnalysisDelegate"
    }

}
