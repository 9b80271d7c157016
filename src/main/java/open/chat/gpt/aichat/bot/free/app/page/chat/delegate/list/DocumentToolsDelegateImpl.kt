/*
 * Runs the document mode of the chat screen: the user picks files through a picker, picked files
 * appear in a horizontal list, and sending either queues them or sends them with text. The request
 * path uploads files that have no hash yet and streams the reply into the loading message. The
 * fields `documents` (files on screen), `pendingFiles` (files queued by earlier sends without
 * text), the two counters and `canUpload` are the state shared by these steps. `initialize` must
 * run first because it sets the activity, view model and picker. `release` saves state into the
 * view model, `initialize` restores it when the bundle flag is set, and `reset` empties it.
 */
package open.chat.gpt.aichat.bot.free.app.page.chat.delegate.list

import android.content.Context
import android.graphics.Rect
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import org.json.JSONObject

import np.NPFog

import open.chat.gpt.aichat.bot.free.app.R
import open.chat.gpt.aichat.bot.free.app.page.chat.ChatActivity
import open.chat.gpt.aichat.bot.free.app.page.chat.ChatViewModel
import open.chat.gpt.aichat.bot.free.app.page.chat.delegate.ChatDelegate
import open.chat.gpt.aichat.bot.free.app.page.chat.delegate.ChatType
import open.chat.gpt.aichat.bot.free.app.page.chat.delegate.DelegateData
import open.chat.gpt.aichat.bot.free.app.page.chat.delegate.FileInfo
import open.chat.gpt.aichat.bot.free.app.page.chat.delegate.RecordProcessLogImpl

import unnamed.Analytics
import unnamed.ChatPluginHost
import unnamed.ClickUtils
import unnamed.CommonUtils
import unnamed.DocumentFileCache
import unnamed.DocumentRepository
import unnamed.DocumentRequest
import unnamed.EventReporter
import unnamed.FilePickerHelper
import unnamed.InputMode
import unnamed.Logger
import unnamed.MessageItem
import unnamed.MessageRequestCallback
import unnamed.NetworkUtils
import unnamed.PickerCallbackHolder
import unnamed.PremiumSettings
import unnamed.RequestCallback
import unnamed.RequestTimer
import unnamed.ResponseException
import unnamed.StringCipher
import unnamed.ToastUtils
import unnamed.UsageLimitChecker

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import java.io.File
import java.util.Objects
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext

class DocumentToolsDelegateImpl(
    delegateData: DelegateData?,
    val fileCache: DocumentFileCache,
    val documentRepository: DocumentRepository,
    val pluginHost: ChatPluginHost,
    val permissionChecker: PremiumSettings
) : ChatDelegate {

    /**
     * Its `initialFile` is added to the list only on a fresh start, not when state is being
     * restored.
     */
    val delegateData: DelegateData? = delegateData
    /**
     * Started at the beginning of each request and written to when a reply completes.
     */
    val recordLog = RecordProcessLogImpl()

    /**
     * Set in `initialize` and cleared in `release`, so every use checks for null, and UI updates
     * are skipped after release.
     */
    var activity: ChatActivity? = null
    var viewModel: ChatViewModel? = null
    var pickerHelper: FilePickerHelper? = null
    var pickerView: View? = null
    var recyclerView: RecyclerView? = null
    var adapter: DocumentAdapter? = null
    /**
     * This exact list is handed to `DocumentAdapter`, so a removal in the adapter changes this
     * list directly.
     */
    val documents = ArrayList<FileInfo>()
    /**
     * Insertion order is kept, so queued files come before newly picked ones when they are sent
     * together.
     */
    val pendingFiles = LinkedHashSet<FileInfo>()

    /**
     * Counts sends without text that showed the tip. It is set to 2 after a text send, and at 2 or
     * more an empty send no longer just queues files.
     */
    var sendCount: Int = 0
    /**
     * Number of files queued so far. `sendMessage` adds it to the size of the current list to
     * decide when to show the tip.
     */
    var addedCount: Int = 0
    /**
     * Set to false by `hidePicker` and read through the lambda handed to `HidePickerDelegate`.
     */
    var pickerShowing: Boolean = false
    var isActive: Boolean = false
    /**
     * Once true, a history chat is treated like a new one: uploads are allowed and the picker
     * opens on start.
     */
    var resetDone: Boolean = false
    /**
     * Set to false for a history chat until `reset` runs. It is saved and restored across
     * recreation.
     */
    var canUpload: Boolean = true

    /**
     * The title comes from a string resource whose id is produced by `NPFog.d`.
     */
    override fun getTitle(activity: ChatActivity): String {
        return activity.getString(NPFog.d(2140075029))
    }


    /**
     * Types 1, 3 and 5 each log a `document` event, and other types log none. The add button is
     * then re-enabled and two simple events are logged.
     */
    override fun onSourceSelected(type: Int) {
        when (type) {
            1 -> {
                Analytics.logEvent("document", StringCipher.decode("", ""))
            }
            3 -> {
                Analytics.logEvent("document", StringCipher.decode("", ""))
            }
            5 -> {
                Analytics.logEvent("document", StringCipher.decode("", ""))
            }
        }

        // After `release` there is no activity, so the button update and the two trailing events
        // are skipped.
        val hostActivity = activity ?: return
        updateAddButtonState(hostActivity, true)

        Analytics.logSimpleEvent(StringCipher.decode("", ""))
        Analytics.logSimpleEvent(StringCipher.decode("", ""))
    }


    override fun isEnabled(): Boolean {
        return true
    }


    override fun getDocuments(): List<FileInfo> = documents

    override fun supportsMultipleFiles(): Boolean {
        return true
    }

    /**
     * The size is read before clearing so the adapter is told the exact range. For example, 3
     * files give `notifyItemRangeRemoved(0, 3)`. The notify comes after the clear so the adapter's
     * count already matches the shared list.
     */
    override fun clearDocuments() {
        val removedCount = documents.size
        documents.clear()
        adapter?.notifyItemRangeRemoved(0, removedCount)
    }

    override fun onPause() {
    }
    /**
     * Returns the delegate to an empty state. It cancels any running request, drops queued and
     * shown files, zeroes the counters and re-enables uploads. It marks `resetDone`, detaches the
     * picker dialog and result, and clears the file cache.
     */
    override fun reset() {
        this.viewModel?.let { model ->
            model.requestJob?.cancel()
            model.requestJob = null
        }
        pendingFiles.clear()
        clearDocuments()
        canUpload = true
        addedCount = 0
        sendCount = 0
        resetDone = true
        pickerHelper?.let { picker ->
            picker.dialog = null
            picker.pendingResult = null
        }
        fileCache.clear()
    }

    /**
     * Dismisses a visible picker dialog and saves all state into the view model under the
     * companion keys, so `initialize` can rebuild it after recreation. Dismissal errors are only
     * printed. `dismissedForRelease` marks this dismissal as coming from release rather than from
     * the user.
     */
    override fun release() {
        // The picker is reopened after recreation only if it was showing and not closed by the user.
        var reopenPicker = false
        pickerHelper?.let { picker ->
            val wasShowing = picker.dialog?.isShowing == true
            val shouldReopen = wasShowing && !picker.closedByUser
            if (wasShowing) {
                picker.dismissedForRelease = true
                try {
                    picker.dialog?.dismiss()
                } catch (ignored: Exception) {
                    ignored.printStackTrace()
                }
            }
            picker.dialog = null
            if (shouldReopen) {
                reopenPicker = true
            }
        }
        // Written outside the picker block, so the flag is saved as false even when there is no
        // picker.
        viewModel?.saveState(reopenPicker, KEY_PICKER_VISIBLE)
        viewModel?.let { model ->
            model.saveState(canUpload, KEY_ENABLED)
            model.saveState(sendCount, KEY_SEND_COUNT)
            model.saveState(addedCount, KEY_ADDED_COUNT)
            // Both collections are saved as new `ArrayList` snapshots, so later changes to the
            // live fields do not touch the saved copies.
            model.saveState(ArrayList(pendingFiles), KEY_SELECTED_IDS)
            model.saveState(ArrayList(documents), KEY_DOCUMENTS)
        }
        activity = null
    }
    /**
     * Wires the picker, the list and the input focus to this delegate, then either restores saved
     * state or starts fresh. It shows the picker when the saved flag asks for it, or on a fresh
     * start unless this is a history chat that has not been reset.
     */
    override fun initialize(activity: ChatActivity, viewModel: ChatViewModel, savedInstanceState: Bundle?) {
        this.activity = activity
        this.viewModel = viewModel
        val masterLayoutId = NPFog.d(2140599570)
        activity.findViewById<View>(masterLayoutId).visibility = View.VISIBLE
        pickerHelper = activity.getFilePickerHelper()
        // A null bundle, or a bundle without the flag, means a fresh start.
        val restoringState = savedInstanceState != null &&
            savedInstanceState.getBoolean(StringCipher.decode("", ""))

        if (viewModel.isHistoryChat() && !resetDone) {
            canUpload = false
        }

        Logger.log(LOG_TAG, StringCipher.decode("", ""))

        val containerId = NPFog.d(2140599707)
        val container = activity.findViewById<FrameLayout>(containerId)
        // `attachToRoot` is true, so the picker layout is added straight into the container.
        val inflatedPicker = activity.layoutInflater.inflate(
            R.layout.layout_document_master_file_picker,
            container,
            true
        )

        val closeLayout = inflatedPicker.findViewById<View>(NPFog.d(2140599780))
        closeLayout?.let { view ->
            ClickUtils.setOnSingleClickListener(view) { hidePicker() }
        }
        activity.findViewById<View>(masterLayoutId)?.let { layout ->
            ClickUtils.setOnSingleClickListener(layout) { pickerHelper?.show() }
        }
        // `pickerView` is the container, so `hidePicker` hides the whole picker area.
        pickerView = activity.findViewById(containerId)
        recyclerView = activity.findViewById(NPFog.d(2140600182))
        if (!restoringState) {
            delegateData?.initialFile?.let { addDocumentChecked(activity, it) }
        }

        if (restoringState) {
            // Each value falls back to the current field value when its key was never saved.
            canUpload = viewModel.restoreState(KEY_ENABLED) as Boolean? ?: canUpload
            sendCount = viewModel.restoreState(KEY_SEND_COUNT) as Int? ?: sendCount
            addedCount = viewModel.restoreState(KEY_ADDED_COUNT) as Int? ?: addedCount
            val restoredIds = viewModel.restoreState(KEY_SELECTED_IDS) as ArrayList<FileInfo>?
            if (restoredIds != null) {
                pendingFiles.clear()
                pendingFiles.addAll(restoredIds)
            }

            val restoredDocs = viewModel.restoreState(KEY_DOCUMENTS) as ArrayList<FileInfo>?
            if (restoredDocs != null) {
                for (doc in restoredDocs) {
                    // `updateCache` is false, so restored files are not copied into the cache
                    // again. Instead they are recorded in `usedFiles` below.
                    setUpDocumentList(activity, doc, false)
                }
            }

            // Queued and shown files are added to `fileCache.usedFiles` under its lock, skipping
            // any uri already there. Example: queued {a}, shown {a, b}, used {b} adds only a,
            // once.
            val usedFiles = pendingFiles.toList() + documents
            synchronized(fileCache.lock) {
                for (info in usedFiles) {
                    if (fileCache.usedFiles.none { it.uri == info.uri }) {
                        fileCache.usedFiles.add(info)
                    }
                }
            }
            activity.updateInputState()
        }
        // Picked files go through `addDocumentChecked`, so picker results get the same limit and
        // duplicate checks as the initial file.
        pickerHelper?.let { picker ->
            picker.onFilePicked = { info -> addDocumentChecked(activity, info) }
            picker.onCancel = { }
            val callbacks = PickerCallbackHolder.current
            callbacks?.onOpen = { picker.show() }
            callbacks?.onClose = { }
        }

        // Hands over the hide action and a check of `pickerShowing`.
        HidePickerDelegate().attach(
            activity,
            { hidePicker() },
            { pickerShowing }
        )
        // Read in both cases but only used when restoring.
        val shouldShowPicker = viewModel.restoreState(KEY_PICKER_VISIBLE) == true

        if (restoringState) {
            if (shouldShowPicker) {
                pickerHelper?.show()
            }
        } else {
            if (!viewModel.isHistoryChat() || resetDone) {
                pickerHelper?.show()
            }
        }

        // When this view gains focus, the picker is hidden.
        activity.findViewById<View>(NPFog.d(2140599682))
            ?.setOnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    hidePicker()
                }
            }
        pluginHost.attach(activity, viewModel, InputMode.DOCUMENT)
    }

    override fun getDelegateData(): DelegateData? {
        return delegateData
    }

    /**
     * The first value is true only for non-empty input. The string is returned in both cases.
     */
    override fun checkInput(activity: ChatActivity, input: CharSequence?): Pair<Boolean, String> {
        val hasInput = input != null && input.length > 0
        return Pair(hasInput, activity.getString(NPFog.d(2140075370)))
    }

    /**
     * An empty text with fewer than 2 tip sends only queues the current files. Otherwise the
     * queued and current files are sent together, unless structured mode is on, in which case only
     * the input is refocused. Both paths end by emptying the visible list and hiding the picker.
     */
    override fun sendMessage(
        activity: ChatActivity,
        viewModel: ChatViewModel,
        text: String,
        input: Pair<Boolean, Boolean>
    ) {
        // When usage is blocked, the method returns before any state or UI changes.
        if (UsageLimitChecker.shouldBlock(activity, permissionChecker, activity.getSubscriptionInfo(), activity.premiumLauncher)) {
            return
        }
        val structuredMode = input.second
        if (text.isNotEmpty() && !structuredMode) {
            viewModel.resetInput()
        }
        // Disabled here and re-enabled by `failRequest`, by `onSourceSelected` or by a failed
        // request setup.
        updateAddButtonState(activity, false)
        val queue = pendingFiles
        // Without text, the first sends only queue the files for a later message.
        if (text.isEmpty() && sendCount < 2) {
            // Example: 2 shown plus 1 queued gives 3, so the tip variant runs and `sendCount`
            // becomes 1. A second such send makes it 2, and empty sends after that take the branch
            // below.
            val newCount = documents.size + addedCount
            val model = this.viewModel
            if (newCount >= 3) {
                model?.addDocumentsWithTip(files = documents)
                sendCount++
            } else {
                model?.addDocuments(files = documents)
            }
            // The files move to the queue here. The shown list itself is emptied at the end of the
            // method.
            queue.addAll(documents)
            addedCount += documents.size
        } else {
            // Queued files come first, then the files on screen.
            val attachments = queue.toList() + documents
            if (attachments.size >= 3) {
                Analytics.logEvent("document", StringCipher.decode("", ""))
            }
            // In structured mode nothing is sent, and the queue and counters are left as they are.
            // The focus request is posted 200 ms later.
            if (structuredMode) {
                val inputLayout = activity.inputLayout
                inputLayout?.postDelayed({ inputLayout.requestFocus() }, 200L)
            } else {
                // After sending, the queue and `addedCount` are emptied. `sendCount` is set to 2,
                // so later empty sends also go through this branch.
                viewModel.sendDocumentMessage(text, attachments, input.first)
                val builder = StringBuilder()
                CommonUtils.appendDecoded("OW4wbA9jIlMObhQ6IA==", "EZM2Efji", text, builder)
                val logMessage = builder.append(StringCipher.decode("", ""))
                    .append(attachments).toString()
                Logger.log(LOG_TAG, logMessage)
                queue.clear()
                addedCount = 0
                sendCount = 2
            }
        }
        clearDocuments()
        hidePicker()
    }

    /**
     * Every path shown returns `Unit`. Failures are shown on the message through `failRequest` or
     * reported through `policy.onError`, and not returned. Steps: find the target message, check
     * the network, check and upload files, then stream the reply.
     */
    override suspend fun delegateRequest(
        token: String?,
        model: String?,
        messages: List<FileInfo>?,
        policy: RequestCallback,
        isPremium: Boolean,
        isFollowUp: Boolean
    ): Any {
        val tag = LOG_TAG
        val feature = FEATURE_NAME
        val noResult = Unit
        recordLog.start()
        // Request events and errors are only reported for the first attempt.
        val logRequest = !isFollowUp
        val vm = viewModel
        // The message comes from the callback when it carries one, otherwise from the view model's
        // loading message.
        val currentMessage = (policy as? MessageRequestCallback)?.message ?: vm?.findLoadingMessage()
        // Without a view model or a target message there is nothing to fill, so the error goes to
        // the callback and the add button is re-enabled.
        if (vm == null || currentMessage == null) {
            val reason = StringCipher.decode("", "")
            CommonUtils.logDecoded("EHIqbwQgG2MWdQVyUWRQIA==", "XswJN0O1", StringBuilder(), reason, tag)
            policy.onError(reason, null)
            val host = activity ?: return noResult
            updateAddButtonState(host, true)
            return noResult
        }
        activity?.let { host ->
            val cm = host.getSystemService("connectivity") as ConnectivityManager
            val caps = cm.getNetworkCapabilities(cm.activeNetwork)
            // No active network, or a network without capability 16, fails the message before any
            // upload.
            if (caps == null || !caps.hasCapability(16)) {
                if (!isFollowUp) {
                    Analytics.logEvent("api_request", StringCipher.decode("", ""))
                }
                failRequest(vm, currentMessage)
                return noResult
            }
        }
        // `messages` must not be null here. The set holds every distinct uri in order and is
        // passed to the upload along with the files to upload.
        val remoteIds = messages!!.mapTo(LinkedHashSet()) { it.uri }

        // Only files with no hash that are not yet loaded need uploading. Example: [a(hash "h"),
        // b(no hash), b(no hash)] gives unresolved [b].
        val fresh = messages.distinctBy { it.uri }
        val unresolved = ArrayList<FileInfo>()
        for (fi in fresh) {
            if (fi.hash.length == 0 && !fi.loaded) {
                unresolved.add(fi)
            }
        }
        // The uri string is used as a file path. One missing file fails the whole request.
        val hasMissingFile = withContext(Dispatchers.IO) {
            unresolved.any { !File(it.uri.toString()).exists() }
        }
        if (hasMissingFile) {
            failRequest(vm, currentMessage)
            return noResult
        }

        // `CancellationException` is rethrown so cancellation still ends the coroutine. Any other
        // upload error is logged and the message fails.
        val fileIds = try {
            withContext(Dispatchers.IO) {
                documentRepository.uploadFiles(unresolved, remoteIds)
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            val message = e.message
            CommonUtils.logDecoded("Em8vdSVlKnRHdQhsKWEvIAFhH2wEZE8g", "qZvLHDYw", StringBuilder(), message, tag)
            if (logRequest) {
                EventReporter.reportError(feature, e)
            }
            failRequest(vm, currentMessage)
            return noResult
        }
        if (fileIds == null) {
            failRequest(vm, currentMessage)
            return noResult
        }

        if (logRequest) {
            Analytics.logEvent("api_request", feature + "_request")
        }

        // Marks the start time that `reportUsage` measures from.
        val tracker = RequestTimer()
        tracker.enabled = true
        tracker.startTime = tracker.clock.invoke()

        // Only one document request may run at a time.
        val job = coroutineContext[Job]
        val previousJob = vm.requestJob
        // A different earlier job is cancelled before this one is recorded, so only the newest
        // request keeps writing to the chat.
        if (previousJob != job && previousJob != null) {
            previousJob.cancel()
        }
        vm.requestJob = job
        val request = DocumentRequest(token, model, fileIds)

        val sb = StringBuilder()
        // Stays true until the first chunk, so the response event is logged at most once per
        // request.
        var responsePending = true

        var rawResponse: String? = null

        // Guards completion and failure so only one of them runs for this request.
        var finished = false
        var chunkCount = 0

        // Finalizes the streamed reply: it sets the final text, marks status 5, saves or updates
        // the message, notifies listeners and moves the chat state on. Blank output is treated as
        // a failure.
        fun completeRequest() {
            if (finished) {
                return
            }
            finished = true
            val combined = sb.toString()
            if (combined.isBlank()) {
                failRequest(vm, currentMessage)
                return
            }

            currentMessage.isLoading = false
            vm.setMessageText(currentMessage, combined)
            currentMessage.status = 5
            // For premium the existing message is updated. Otherwise it gets a parent id (0 when
            // there is no last message) and a creation time, the session name is reported, and the
            // message is saved.
            if (isPremium) {
                vm.updateMessage(currentMessage)
            } else {
                val lastMessage = vm.findLastMessage()
                currentMessage.parentId = lastMessage?.id ?: 0L
                currentMessage.createdAt = System.currentTimeMillis()
                vm.scrollState.f(-1)
                val app = vm.appContext
                val bundle = Bundle()
                bundle.putString(StringCipher.decode("", ""), vm.getSessionName())
                GlobalScope.launch { EventReporter.reportBundle(app, bundle) }

                val entries = vm.messages.d() as ArrayList<MessageItem>?
                if (!vm.isHistoryChat() && entries != null && entries.size == 3) {
                    for (item in entries) {
                        vm.saveMessage(item)
                    }
                } else {
                    vm.saveMessage(currentMessage)
                }
            }

            vm.replyCount++
            vm.reportLog?.logCount(vm.replyCount)
            vm.onMessageChanged?.invoke(currentMessage)
            vm.chatState.j(4)
            vm.refreshEvent.k(Unit)
            vm.launchAfterReply { vm.onMessageChanged?.invoke(currentMessage) }

            if (tracker.enabled && tracker.firstResponseTime == null) {
                tracker.firstResponseTime = tracker.clock.invoke()
            }
            recordLog.record(StringCipher.decode("", ""))
            // The file cache is emptied only after a reply is accepted.
            fileCache.clear()
        }

        try {
            val flow = documentRepository.request(request)
            // Each chunk is appended, and the message shows the full text so far. Example: chunks
            // "Hel" then "lo" show "Hel" and then "Hello".
            flow.collect { chunk ->
                if (responsePending) {
                    responsePending = false
                    if (logRequest) {
                        Analytics.logEvent("api_request", feature + "_response")
                    }
                }
                if (tracker.enabled && tracker.firstResponseTime == null) {
                    tracker.firstResponseTime = tracker.clock.invoke()
                }
                chunkCount++
                sb.append(chunk)
                rawResponse = sb.toString()
                vm.setMessageText(currentMessage, sb.toString())
                vm.onMessageChanged?.invoke(currentMessage)
            }
            // Runs only after the flow ends without an exception.
            completeRequest()
            if (logRequest) {
                rawResponse?.let { raw ->
                    reportRawResponse(raw)
                }
            }
            reportUsage(tracker)
            return noResult
        } catch (ce: CancellationException) {
            throw ce
        } catch (err: ResponseException) {
            if (!finished) {
                finished = true
                if (logRequest) {
                    if (responsePending) {
                        responsePending = false
                        Analytics.logEvent("api_request", feature + "_response")
                    }
                    err.rawResponse?.let { raw ->
                        reportRawResponse(raw)
                    }
                }
                failRequest(vm, currentMessage)
            }
            return noResult
        } catch (err: Throwable) {
            if (!finished) {
                finished = true
                if (logRequest) {
                    EventReporter.reportError(feature, err)
                }
                failRequest(vm, currentMessage)
            }
            return noResult
        }
    }

    /**
     * `items` is the delegate's `documents` list, so removing a row also removes the file from
     * what `sendMessage` will send.
     */
    class DocumentAdapter(val items: ArrayList<FileInfo>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        var removeListener: (() -> Unit)? = null
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(NPFog.d(2140402799), parent, false)

            return DocumentViewHolder(Objects.requireNonNull(view))

        }
        /**
         * The position is read at click time, not bind time, because earlier removals shift rows.
         * The bounds check also ignores `NO_POSITION` (-1).
         */
        override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
            val holder = viewHolder as DocumentViewHolder
            val doc = items[position]
            holder.nameView.text = doc.name
            holder.typeView.text = doc.mimeType
            val btnRemove = holder.removeButton
            ClickUtils.setOnSingleClickListener(btnRemove) {
                val index = holder.adapterPosition
                if (index in items.indices) {
                    items.removeAt(index)
                    notifyItemRemoved(index)
                    removeListener?.invoke()
                }
            }
        }

        override fun getItemCount(): Int {
            return items.size
        }

        /**
         * Each field is looked up once per inflated row through `CommonUtils.findRequiredView` and
         * reused on every bind.
         */
        inner class DocumentViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val nameView: TextView = CommonUtils.findRequiredView(
                view, R.id.tv_document_name, "EmkAZBppMncleTFkbi5lLik=", "LjtnLWq2"
            ) as TextView
            val typeView: TextView = CommonUtils.findRequiredView(
                view, R.id.tv_document_type, "M2k2ZCBpEXc3eT5kHC5ELik=", "rde5pPZK"
            ) as TextView
            val removeButton: AppCompatImageView = CommonUtils.findRequiredView(
                view, R.id.iv_remove_document, "M2k2ZCBpEXc3eT5kHC5ELik=", "3luLUSy4"
            ) as AppCompatImageView
        }
    }

    /**
     * Ends the loading state with status 8 when the network is available and 6 when it is not. It
     * then re-enables the add button if an activity is attached.
     */
    fun failRequest(vm: ChatViewModel, target: MessageItem) {
        target.isLoading = false
        target.status = if (NetworkUtils.isAvailable(vm.appContext)) 8 else 6
        vm.onMessageChanged?.invoke(target)
        vm.chatState.j(4)
        val hostRef = activity ?: return
        updateAddButtonState(hostRef, true)
    }

    /**
     * Adds a picked file unless it is null, the list is full, or its uri is already shown or
     * queued. Rejections show a toast and change nothing.
     */
    fun addDocumentChecked(activity: ChatActivity, doc: FileInfo?) {
        if (doc == null) {
            return
        }
        // Only the shown list counts toward the limit. For example, with 10 files shown the 11th
        // is rejected, while queued files are not counted.
        if (documents.size >= 10) {
            Logger.log(LOG_TAG, StringCipher.decode("", ""))
            val offset = activity.getToastOffset().toInt()
            val rawFormat = activity.getString(NPFog.d(2140075930))
            ToastUtils.show(
                activity, R.layout.toast_send_message,
                offset, String.format(rawFormat, StringCipher.decode("", ""))
            )
            return
        }

        // Duplicates are matched by uri only, across both shown and queued files.
        val existing = documents + pendingFiles
        if (existing.isNotEmpty()) {
            for (item in existing) {
                val same = item.uri == doc.uri
                if (same) {
                    Logger.log(
                        LOG_TAG,
                        StringCipher.decode("", "")
                    )
                    ToastUtils.show(
                        activity, R.layout.toast_send_message,
                        activity.getToastOffset().toInt(),
                        activity.getString(NPFog.d(2140075468))
                    )
                    return
                }
            }
        }
        setUpDocumentList(activity, doc, true)
        activity.updateInputState()
    }

    /**
     * `updateInputState` is posted so it runs after the visibility change is processed.
     */
    fun hidePicker() {
        Logger.log(LOG_TAG, StringCipher.decode("", ""))
        pickerView?.visibility = View.GONE
        pickerShowing = false
        pickerView?.post { activity?.updateInputState() }
    }

    /**
     * Adds one file to the shown list, creating the list's layout and adapter when needed. With
     * `updateCache`, the file is first copied into the cache off the main thread.
     */
    fun setUpDocumentList(activity: ChatActivity, doc: FileInfo, updateCache: Boolean) {
        val message = StringCipher.decode("", "") + doc
        Logger.log(LOG_TAG, message)
        val context = activity.applicationContext
        // The cache copy runs in `viewModelScope` on IO, so it can outlive a recreated activity.
        if (updateCache) {
            viewModel?.let { model ->
                model.viewModelScope.launch(Dispatchers.IO) {
                    fileCache.addCacheFile(doc, context)
                }
            }
        }

        // Without the list view the method returns before the file is added to `documents`.
        val recycler = recyclerView ?: return
        val parentGroup = recycler.parent as? ViewGroup
        if (parentGroup != null && parentGroup.visibility != View.VISIBLE) {
            StringCipher.decode("", "")
            parentGroup.visibility = View.VISIBLE
        }
        // A height of 0 or less would keep the list invisible, so it is switched to wrap content.
        if (recycler.layoutParams.height <= 0) {
            StringCipher.decode("", "")
            val lp = recycler.layoutParams
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
            recycler.layoutParams = lp
        }

        val wasHidden = recycler.visibility == View.GONE
        val currentAdapter = recycler.adapter
        // The adapter is rebuilt when there is none or the list was hidden. The new adapter wraps
        // the same `documents` list, so no files are lost.
        if (currentAdapter == null || wasHidden) {
            StringCipher.decode("", "")
            recycler.layoutManager = LinearLayoutManager(
                activity,
                LinearLayoutManager.HORIZONTAL,
                false
            )
            recycler.adapter = null
            recycler.recycledViewPool.clear()
            val spacing = recycler.context.resources.getDimensionPixelSize(R.dimen.dp_6)
            // The spacing decoration is added only once, so gaps do not grow on each rebuild.
            if (recycler.itemDecorationCount == 0) {
                recycler.addItemDecoration(object : RecyclerView.ItemDecoration() {
                    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                        outRect.right = spacing
                    }
                })
            }
            adapter = DocumentAdapter(documents)
            recycler.adapter = adapter
            // When the last file is removed, the list is hidden, and the next add rebuilds the
            // adapter through the branch above.
            adapter?.removeListener = {
                if (documents.isEmpty()) {
                    recycler.visibility = View.GONE
                }
                activity.updateInputState()
            }
        }

        // The file is added and then announced at the last index. The scroll is posted so it runs
        // after the new row is laid out.
        documents.add(doc)
        val docAdapter = recycler.adapter as? DocumentAdapter
        docAdapter?.notifyItemInserted(documents.size - 1)
        recycler.visibility = View.VISIBLE
        recycler.post {
            recycler.adapter?.let { recycler.smoothScrollToPosition(it.itemCount - 1) }
        }
    }

    /**
     * The keys are used for both `saveState` and `restoreState`, so a saved value is found only
     * under the same key.
     */
    companion object {
        @JvmField
        val LOG_TAG: String = StringCipher.decode("", "")
        @JvmField
        val KEY_PICKER_VISIBLE: String = StringCipher.decode("", "")
        @JvmField
        val KEY_ENABLED: String = StringCipher.decode("", "")
        @JvmField
        val KEY_SEND_COUNT: String = StringCipher.decode("", "")
        @JvmField
        val KEY_ADDED_COUNT: String = StringCipher.decode("", "")
        @JvmField
        val KEY_SELECTED_IDS: String = StringCipher.decode("", "")
        @JvmField
        val KEY_DOCUMENTS: String = StringCipher.decode("", "")
        @JvmField
        val FEATURE_NAME: String = EventReporter.featureKey(ChatType.PremiumFeature.DocumentMaster.id)

        /**
         * Timing is logged only when `toTiming` returns a value.
         */
        fun reportUsage(v: RequestTimer) {
            v.toTiming()?.let { metrics ->
                Analytics.logTiming(
                    FEATURE_NAME,
                    metrics.label,
                    metrics.startTime,
                    metrics.firstResponseTime,
                    metrics.endTime,
                    metrics.duration,
                    metrics.errorTime
                )
            }
        }

        /**
         * `raw` must parse as JSON. If parsing or reporting throws, the error is swallowed and
         * nothing is sent.
         */
        fun reportRawResponse(raw: String) {
            try {
                val json = JSONObject()
                    .put(
                        StringCipher.decode("", ""),
                        JSONObject().put(StringCipher.decode("", ""), JSONObject(raw))
                    )
                EventReporter.reportData(FEATURE_NAME, json)
            } catch (ignored: Throwable) {
            }
        }

        /**
         * Contexts other than `ChatActivity` are ignored. The update is launched on the main
         * thread in the activity's lifecycle scope, so it can be called from IO coroutines.
         */
        fun updateAddButtonState(context: Context, enabled: Boolean) {
            val activity = context as? ChatActivity ?: return
            activity.lifecycleScope.launch(Dispatchers.Main) {
                activity.setAddFileEnabled(enabled)
            }
        }
    }
}
