/*
 * Runs the document-attachment mode of the chat screen. bindViewModel wires the picker views and
 * handlers, addFile places chosen files in the horizontal list, and sendPrompt either posts them
 * as a file-only message or sends them with the typed text. fetchReply uploads the files not yet
 * uploaded, starts an analysis with their upload results, polls it and reports the outcome through
 * the callback. The send flow keeps its state in four fields: selectedFiles, selectedUris,
 * fileCount and sendState. activity and viewModel stay null until bindViewModel runs, so it must
 * come first.
 */
package chat.delegate

import kotlinx.coroutines.withContext
import kotlinx.coroutines.launch
import androidx.lifecycle.lifecycleScope
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.chat.attachment.ChatDelegate
import app.chat.attachment.DelegateData
import app.chat.attachment.FileInfo
import app.chat.document.ReUploadFileFromHistoryUseCase
import app.chat.document.DocumentFileSelectionUseCase
import app.chat.document.PollingUseCase
import app.color.TaskRunnable
import app.image.MediaPickerUseCase
import app.upload.PreUploadFileUseCase
import app.upload2.FileAnalysisUseCase
import app.upload2.AnalysisPullUseCase
import callback.ImageResultCallback
import bc.MessageFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CancellationException
import open.chat.gpt.aichat.bot.free.app.R
import open.chat.gpt.aichat.bot.free.app.page.chat.ChatActivity
import open.chat.gpt.aichat.bot.free.app.page.chat.ChatViewModel
import app.image.Analytics
import util.Logger
import model.AnalysisResult

import util.setOnClick
/**
 * The activity and viewModel references set in bindViewModel are reused by the later methods.
 * fetchReply returns without doing anything while activity is null.
 */
class DocumentToolsDelegateImpl(
    val delegateState: DelegateData?,
    private val fileRepository: FileAnalysisUseCase,
    val fileCache: PreUploadFileUseCase,
    val remoteSource: AnalysisPullUseCase,
    private val bottomBar: ReUploadFileFromHistoryUseCase
) : ChatDelegate {
    var fileSelectionUseCase: DocumentFileSelectionUseCase? = null
    var pickerShown = false
    var pickerView: View? = null
    var adapter: DocumentAdapter? = null
    private var recyclerView: RecyclerView? = null
    var activity: ChatActivity? = null
    var viewModel: ChatViewModel? = null
    /**
     * Governs sendPrompt's branch choice. Below 2, an empty prompt posts the files on their own. A
     * text send sets it to 2, and reset returns it to 0.
     */
    private var sendState = 0
    /**
     * Counts files already posted in file-only messages since the last text send. It is added to
     * selectedFiles.size for the threshold of 3 in sendPrompt.
     */
    var fileCount = 0
    /**
     * Set only by reset, so a later bindViewModel on a chat opened from history still allows
     * sending and shows the selector.
     */
    private var resetPending = false
    /**
     * Files currently shown in the picker list. DocumentAdapter holds this same list object, so
     * each change here needs a matching notify call.
     */
    val selectedFiles = ArrayList<FileInfo>()
    /**
     * Files already posted as file-only messages but not yet sent with text. A LinkedHashSet keeps
     * their order and drops entries that compare equal.
     */
    val selectedUris = LinkedHashSet<FileInfo>()
    var allowSend: Boolean = true


    override fun bindViewModel(activity: ChatActivity, chatViewModel: ChatViewModel) {
        this.activity = activity
        this.viewModel = chatViewModel

        activity.findViewById<View>(R.id.iv_add).visibility = View.VISIBLE
        fileSelectionUseCase = activity.fileSelectionUseCase

        // A chat opened from history starts with sending disabled unless reset ran first. reset
        // restores allowSend to true.
        if (chatViewModel.isOpenFromHistory() && !resetPending) {
            allowSend = false
        }
        Logger.log(TAG, "Setting up document picker")
        val bottomFilePicker = activity.findViewById<FrameLayout>(R.id.fl_bottom_file_picker)
        // attachToRoot is true, so each call adds another copy of the picker layout to the frame.
        val pickerLayout = activity.layoutInflater.inflate(
            R.layout.layout_document_master_file_picker,
            bottomFilePicker,
            true
        )
        pickerLayout.findViewById<View>(R.id.cl_upload_file)?.apply {
            setOnClick(this, DocumentPickerInvalidateAction(this@DocumentToolsDelegateImpl))
        }
        val ivAdd = activity.findViewById<View>(R.id.iv_add)
        ivAdd?.let {
            setOnClick(it, KeyboardToggleAction(activity, this@DocumentToolsDelegateImpl))
        }
        // pickerView is the whole frame rather than the inflated layout, so hidePicker hides the
        // entire picker area.
        pickerView = activity.findViewById(R.id.fl_bottom_file_picker)
        recyclerView = activity.findViewById(R.id.rv_files_list)
        // A file carried in delegateState goes through addFile, so it gets the same limit and
        // duplicate checks as a picked file.
        delegateState?.let { state ->
            state.fileInfo?.let { addFile(activity,it) }
        }
        fileSelectionUseCase?.apply {
            onDocumentSelected = DocumentSelectedHandler(activity, this@DocumentToolsDelegateImpl)
            onContinue = DocumentSelectionCanceledHandler
        }

        HidePickerDelegate().attach(activity, { pickerView?.visibility == View.VISIBLE }, {
            hidePicker()
        })

        // This is the negation of the condition above, so the selector opens exactly when sending
        // is left allowed.
        if (!chatViewModel.isOpenFromHistory() || resetPending) {
            fileSelectionUseCase?.show()
        }
        activity.findViewById<View>(R.id.et_bottom_ask)
            ?.onFocusChangeListener = DocumentFocusListener(this)
        bottomBar.observeAndReUpload(activity, chatViewModel, MediaPickerUseCase.MediaType.AnyMediaType)

    }

    /**
     * If pickerView is null, nothing is hidden and nothing is posted. The DelayedTaskRunnable is
     * queued on the view rather than run in this call.
     */
    fun hidePicker() {
        Logger.log(TAG, "Hiding document picker")
        pickerView?.visibility = View.GONE
        pickerShown = false
        pickerView?.post(DelayedTaskRunnable(this, 0))
    }

    /**
     * A null file is ignored. The file is refused when 10 are already listed or when its fileUri
     * is already present; otherwise the list is made visible and the file is appended.
     */
    fun addFile(activity: ChatActivity, documentInfo: FileInfo?) {
        if (documentInfo == null) return

        // Example: with 10 files listed, an eleventh is refused and the toast text gets "10"
        // filled into its format placeholder.
        if (selectedFiles.size >= 10) {
            Logger.log(TAG, "Maximum number of documents reached")
            val context: Context = activity
            val topOffset: Int = activity.toastOffset.toInt()
            val message: String = activity.getString(2131821195)
            val formattedMessage: String = message.format("10")

            val toast = Toast(context)
            val inflater = LayoutInflater.from(context)
            val layout = inflater.inflate(R.layout.toast_send_message, null)

            toast.view = layout
            toast.setGravity(Gravity.TOP or Gravity.CENTER_HORIZONTAL, 0, topOffset)
            toast.duration = Toast.LENGTH_SHORT
            val textView = layout.findViewById<AppCompatTextView>(R.id.tv_content)
            textView.text = formattedMessage
            toast.show()
            return
        }

        // The duplicate check covers both sets. A file posted earlier in a file-only message
        // cannot be attached again until a text send clears selectedUris.
        val existingFiles = selectedUris + selectedFiles
        if (existingFiles.any { it.fileUri == documentInfo.fileUri }) {
            Logger.log(TAG, "Document already exists in the list")
            val context: Context = activity
            val topOffset: Int = activity.toastOffset.toInt()
            val message: String = activity.getString(2131820773)

            val toast = Toast(context)
            val inflater = LayoutInflater.from(context)
            val layout = inflater.inflate(R.layout.toast_send_message, null)

            toast.view = layout
            toast.setGravity(Gravity.TOP or Gravity.CENTER_HORIZONTAL, 0, topOffset)
            toast.duration = Toast.LENGTH_SHORT
            layout.findViewById<AppCompatTextView>(R.id.tv_content).text = message
            toast.show()
            return
        }
        Logger.log(TAG, "Setting up document list with uri: $documentInfo")
        // DocumentListSetup is launched on IO in the activity's lifecycle scope before the file is
        // added to selectedFiles on the main thread.
        activity.lifecycleScope.launch(Dispatchers.IO, block = DocumentListSetup(this, documentInfo, activity))
        recyclerView?.apply {
            (parent as? ViewGroup)?.takeIf { it.visibility != View.VISIBLE }?.let {
                Logger.log(TAG, "Setting parent visibility to VISIBLE")
                it.visibility = View.VISIBLE
            }
            // Any non-positive height, including MATCH_PARENT (-1), is replaced by WRAP_CONTENT.
            if (layoutParams.height <= 0) {
                Logger.log(TAG, "Adjusting RecyclerView height")
                layoutParams = layoutParams.apply {
                    height = ViewGroup.LayoutParams.WRAP_CONTENT
                }
            }
            // When the list is GONE, a fresh layout manager and adapter are installed and the
            // recycled view pool is emptied. The spacing decoration is added only once.
            val needsNewAdapter = visibility == View.GONE
            if (adapter == null || needsNewAdapter) {
                Logger.log(TAG, "Creating new adapter to avoid ViewHolder cache issues")
                this.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
                this.adapter = null
                recycledViewPool.clear()
                if (itemDecorationCount == 0) {
                    addItemDecoration(
                        ItemSpacingDecoration(context.resources.getDimensionPixelSize(R.dimen.dp_6))
                    )
                }

                // The new adapter wraps selectedFiles itself, not a copy.
                this@DocumentToolsDelegateImpl.adapter = DocumentAdapter(selectedFiles)
                this.adapter = this@DocumentToolsDelegateImpl.adapter
                this@DocumentToolsDelegateImpl.adapter?.onItemClick =
                    RemoveDocumentAction(this@DocumentToolsDelegateImpl, this, activity)
            }
            // The file is added after the adapter is ready, and the insert is reported at the last
            // index. Example: with 2 files listed, the new one lands at index 2.
            selectedFiles.add(documentInfo)
            (adapter as? DocumentAdapter)?.notifyItemInserted(selectedFiles.size - 1)
            visibility = View.VISIBLE
            // The scroll is posted so it runs after the inserted item has been laid out.
            post { smoothScrollToPosition(selectedFiles.size - 1) }
        }
        activity.updateSendButton()
    }

    /**
     * The size is read before clearing so the removal notice covers every old row; with 3 files it
     * reports rows 0 to 2. selectedUris is left untouched.
     */
    fun clearFiles() {
        val count = selectedFiles.size
        selectedFiles.clear()
        adapter?.notifyItemRangeRemoved(0, count)
    }

    /**
     * Valid only for non-null, non-empty input. The message string is returned whether or not the
     * input is valid.
     */
    override fun validateInput(context: Context, input: CharSequence?): Pair<Boolean, String> {
        val isValid = input?.isNotEmpty() == true
        val message = context.getString(R.string.imput_not_null)
        return Pair(isValid, message)
    }

    fun supportsDocuments(): Boolean {
        return true
    }

    /**
     * Returns the live selectedFiles list, so later changes to it show through.
     */
    override val history: List<FileInfo>
        get() = selectedFiles

    /**
     * An empty prompt takes the file-only path while sendState is below 2; otherwise the files are
     * sent together with the text. Both paths then empty and hide the picker and disable the send
     * state.
     */
    override fun sendPrompt(
        activity: ChatActivity,
        chatViewModel: ChatViewModel,
        prompt: String,
        uploadStatus: Pair<Boolean, Boolean>
    ) {
        // Only the second flag of uploadStatus is read, as the "still uploading" flag.
        val isUploading = uploadStatus.second
        if (prompt.isNotEmpty() && !isUploading) {
            // Drop the last pending (type 4) entry once a prompt is sent
            val chatList = chatViewModel.chatList.value ?: ArrayList()
            val index = chatList.indexOfLast { it.type == 4 }
            if (index != -1) {
                chatList.removeAt(index)
                chatViewModel.chatList.value = chatList
            }
        }

        // Example: 2 selected files plus fileCount 1 gives 3, so addFileMessages runs and
        // sendState becomes 1. With 1 selected file and fileCount 0, a single user message with
        // empty text is built instead.
        if (prompt.isEmpty() && (sendState < 2)) {
            if (selectedFiles.size + fileCount >= 3) {
                viewModel?.addFileMessages(selectedFiles)
                sendState += 1
            } else {
                viewModel?.let { vm ->
                    val botGreetingItem = MessageFactory.createUserMessage(
                        "",
                        System.currentTimeMillis(),
                        vm.sessionId,
                        selectedFiles
                    )
                    // chatList is mutated in place and never reassigned. Only chatListSize gets a
                    // new value below.
                    val dataList = vm.chatList
                    val chatList = dataList.value ?: arrayListOf()
                    dataList.value?.add(botGreetingItem)

                    // Move the last pending (type 4) entry behind the new item
                    val lastIndex = chatList.indexOfLast { it.type == 4 }
                    if (lastIndex != -1) {
                        val removedItem = chatList.removeAt(lastIndex)
                        dataList.value?.add(removedItem)
                    }
                    vm.chatListSize.value = dataList.value?.size
                    vm.persistEntity(botGreetingItem)
                }
            }
            // The posted files are remembered for the duplicate check and for the next text send.
            // fileCount grows for the next threshold check.
            selectedUris.addAll(selectedFiles)
            fileCount += selectedFiles.size
        } else {
            // Current files come first, followed by the ones posted earlier.
            val combinedFiles = selectedFiles + selectedUris.toList()
            if (combinedFiles.size >= 3) {
                app.image.Analytics.logEvent("document","document_upload_3flies")
            }
            // While an upload is running, nothing is sent and a TaskRunnable is posted on the
            // input field after 200 ms. selectedUris and fileCount keep their values.
            if (uploadStatus.second) {
                activity.inputEditText?.let { view ->
                    view.postDelayed(TaskRunnable(22, view, view), 200L)
                }
            } else {
                // After the text send, selectedUris and fileCount are cleared. sendState 2 routes
                // any later empty prompt to this branch.
                chatViewModel.sendText(prompt, combinedFiles)
                Logger.log(TAG, "onClickSend: $prompt,files:$combinedFiles")
                selectedUris.clear()
                fileCount = 0
                sendState = 2
            }
        }
        // These run on every path, so the current selection is emptied even when nothing was sent.
        clearFiles()
        hidePicker()

        updateSendState(activity, false)
    }

    /**
     * Shows each file's name and readable type. The list is owned by the delegate, and the
     * delegate sets onItemClick.
     */
    class DocumentAdapter(private val documentList: ArrayList<FileInfo>) :
        RecyclerView.Adapter<DocumentAdapter.DocumentViewHolder>() {
        var onItemClick: ((Int) -> Unit)? = null

        inner class DocumentViewHolder(itemView: View) :
            RecyclerView.ViewHolder(itemView) {
            val nameView: TextView = itemView.findViewById(R.id.tv_document_name)
            val typeView: TextView = itemView.findViewById(R.id.tv_document_type)
            val removeButton: AppCompatImageView = itemView.findViewById(R.id.iv_remove_document)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DocumentViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_document_preview, parent, false)
            return DocumentViewHolder(view)
        }

        override fun onBindViewHolder(holder: DocumentViewHolder, position: Int) {
            val doc = documentList[position]
            holder.nameView.text = doc.fileName
            holder.typeView.text = doc.readableFileType
            // A new ItemClickAction is built on each bind, so a recycled holder never keeps an
            // action from its previous row.
            setOnClick(holder.removeButton, ItemClickAction(this, holder))
        }

        override fun getItemCount(): Int = documentList.size
    }

    /**
     * Returns the send flow to its starting state and clears the selector's dialog and document.
     * resetPending lets the next bindViewModel treat a history chat like a new one.
     */
    fun reset() {
        selectedUris.clear()
        clearFiles()
        allowSend = true
        fileCount = 0
        sendState = 0
        resetPending = true
        fileSelectionUseCase?.apply {
            dialog = null
            selectedDocument = null
        }
        // Pending uploads are dropped too, so the next fetchReply starts only from the files it is
        // given.
        fileCache.pendingFiles.clear()
    }


    override fun getTitle(activity: ChatActivity): String {
        return activity.getString(R.string.document_processing_gpt)
    }

    override suspend fun fetchReply(
        message: String,
        systemPrompt: String,
        fileUris: List<FileInfo>,
        callback: ImageResultCallback
    ) {
        // Only files that are neither uploaded nor currently uploading
        val allFiles = (fileCache.pendingFiles + fileUris)
            .partition { it.uploadResult.isNotEmpty() || it.isOnUploading }
            .second
        // All the work runs on IO. Errors go to the callback, except cancellation.
        withContext(Dispatchers.IO) {
            try {
                val currentActivity = activity ?: return@withContext
                fileCache.uploadFileList(
                    files = allFiles,
                    type = MediaPickerUseCase.MediaType.AnyMediaType,
                    request = null,
                    context = currentActivity
                )
                // If any file failed, analysis is skipped. The failed names are joined with ", "
                // into a single error message.
                val uploadedFiles = fileCache.checkUploadFinish()
                uploadedFiles.partition { it.isUploadFailed }.apply {
                    if (first.isNotEmpty()) {
                        val fa =
                            first.joinToString(", ", transform = ExtractDocumentName)
                        Logger.log(
                            TAG,
                            "DocumentToolsDelegate delegateRequest exist file uploaded,File upload failed for: $fa"
                        )
                        reportError(callback, "File upload failed: $fa")

                        return@withContext
                    }
                }
                // Each file's uploadResult is passed as a document id, and analyzeFile returns the
                // id that the polling uses.
                val documentIds = uploadedFiles.map { it.uploadResult }
                val conversationId = fileRepository.analyzeFile(message, documentIds, systemPrompt)
                val result = PollingUseCase(activity).poll(
                    TAG,
                    ConversationRequestFunction(this@DocumentToolsDelegateImpl, conversationId) as suspend () -> AnalysisResult,
                    ResultNotErrorPredicate,
                    ResultErrorPredicate
                )

                val status = result.status
                val content = result.content
                val error = result.message
                // Status 1 with content succeeds and clears pendingFiles, which happens only here.
                // Status 1 without content is an error. Status 3 with a message delivers that
                // message through onSuccess. Any other status, for example 2, reports "Unexpected
                // analysis status: 2".
                if (status == 1 && content.isNotEmpty()) {
                    callback.onSuccess(0, content)
                    fileCache.pendingFiles.clear()
                } else if (status == 1 && content.isEmpty()) {
                    reportError(callback, "File analysis completed but no content found")
                } else if (status == 3) {
                    if (error.isNullOrEmpty()) {
                        reportError(callback, "File analysis failed with unknown error")
                    } else {
                        callback.onSuccess(0,error)
                    }
                } else {
                    reportError(
                        callback,
                        "Unexpected analysis status: ${result.status}"
                    )
                }

            } catch (e: PollingUseCase.PollingException) {
                // The polling error's own message is used when present, with a fixed fallback
                // otherwise.
                reportError(
                    callback,
                    e.message ?: "Document analysis failed after multiple attempts"
                )
            } catch (e: Exception) {
                // Cancellation is rethrown so the coroutine stops instead of reporting an error.
                if (e is CancellationException) throw e
                reportError(callback, "An error occurred: ${e.message}")
            }
        }
    }

    /**
     * These lifecycle hooks do no work in this delegate.
     */
    override fun onDetach() {
    }

    /**
     * Always true, since supportsDocuments returns true.
     */
    override fun isEnabled(): Boolean = supportsDocuments()

    override fun onStart() {
    }

    override fun onAttach() {
    }

    override fun onClear() {
    }

    override fun onRetry() {
    }

    override fun onResume() {
    }

    fun onStop() {
    }

    fun onClose() {
    }

    /**
     * Only steps 1, 3 and 5 log an event. Every step re-enables the send state once an activity is
     * bound.
     */
    override fun onPageChanged(sendStep: Int) {
        when (sendStep) {
            1 -> app.image.Analytics.logEvent("document", "document_send1")
            3 -> app.image.Analytics.logEvent("document", "document_send3")
            5 -> app.image.Analytics.logEvent("document", "document_send5")
        }
        activity?.let {
            updateSendState(it, true)
        }
    }

    /**
     * A context that is not a ChatActivity is ignored. The update is launched on Main, so callers
     * on IO, such as reportError, can use it.
     */
    fun updateSendState(context: Context, enabled: Boolean) {
        val activity = context as? ChatActivity ?: return
        activity.lifecycleScope.launch(Dispatchers.Main, block = AddButtonStateUpdater(activity, enabled))
    }

    /**
     * Logs the message, passes it to onError with a null second argument, and re-enables the send
     * state so the user can try again.
     */
    private fun reportError(callback: ImageResultCallback, message: String) {
        Logger.log(TAG, "Error occurred: $message")
        callback.onError(message, null)
        activity?.let {
            updateSendState(it, true)
        }

    }

    companion object {
        private const val TAG = "DocumentToolsDelegate"
    }

}
