/*
 * Runs the chat mode that turns a picked image into a chosen style. A chooser dialog picks the
 * image, a style dialog shows the image with its style, and each request becomes an img2img
 * message holding the style id, the source uri and the aspect ratio. resolveImageUri decides which
 * image a request converts. State lives in mutable fields (selected and pending style, selected
 * file, cached and source uris, last user message) that UI callbacks write and the request path
 * reads inside an IO context, so several are @Volatile. onViewCreated must run first because it
 * sets the activity, view model and prefs that the other methods read through null checks. release
 * dismisses both dialogs and writes style state into the view model so a later onViewCreated can
 * restore it.
 */
package open.chat.gpt.aichat.bot.free.app.page.chat.delegate.list

import android.content.Context
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import java.io.File
import java.net.UnknownHostException
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import open.chat.gpt.aichat.bot.free.app.R
import open.chat.gpt.aichat.bot.free.app.page.chat.ChatActivity
import open.chat.gpt.aichat.bot.free.app.page.chat.ChatViewModel
import open.chat.gpt.aichat.bot.free.app.page.chat.delegate.ChatDelegate
import open.chat.gpt.aichat.bot.free.app.page.chat.delegate.ChatType
import open.chat.gpt.aichat.bot.free.app.page.chat.delegate.DelegateData
import open.chat.gpt.aichat.bot.free.app.page.chat.delegate.FileInfo
import open.chat.gpt.aichat.bot.free.app.page.chat.delegate.RecordProcessLogImpl
import np.NPFog
import unnamed.AnalyticsLogger
import unnamed.ChatCallback
import unnamed.ChatDelegateCallback
import unnamed.ChatDialogFactory
import unnamed.ChatFileHelper
import unnamed.ChatMessage
import unnamed.ChatUiTask
import unnamed.ChooserCallback
import unnamed.ChooserDialog
import unnamed.DecorRunnable
import unnamed.DelegateHost
import unnamed.DialogCallback
import unnamed.ErrorCallback
import unnamed.ErrorReporter
import unnamed.FeatureTypeUtils
import unnamed.FileLoader
import unnamed.FileRepository
import unnamed.FileSource
import unnamed.FileUploader
import unnamed.ImageStyle
import unnamed.ImageStyleDialog
import unnamed.ImageStyleMessage
import unnamed.InsetsControllerImpl
import unnamed.InsetsListener
import unnamed.Logger
import unnamed.MessageConverter
import unnamed.MessageUtils
import prefs.PrefsStore
import unnamed.PremiumFeatureController
import unnamed.PremiumGuard
import unnamed.PremiumSettings
import unnamed.SoftKeyboardController
import unnamed.StateParser
import unnamed.StringDecoder
import unnamed.StyleObserver
import unnamed.StyleOption
import unnamed.StyleRepository
import unnamed.ToastHelper
import unnamed.UploadProgressCallback
import unnamed.ViewInsetsHelper

/**
 * Implements both the delegate hooks and the delegate callbacks. Uploads go through
 * fileRepository, which handleError and onFileSelected clear. Closures built in this class receive
 * `this` and read its internal members.
 */
class ImageStyleConversionDelegateImpl(
    override val delegateData: DelegateData,
    internal val fileRepository: FileRepository,
    internal val styleRepository: StyleRepository,
    private val uploader: FileUploader,
    private val config: PremiumSettings,
    private val fileLoader: FileLoader,
    dialogFactory: ChatDialogFactory,
    private val theme: PremiumFeatureController
) : ChatDelegate, ChatDelegateCallback {

    /**
     * Outcome of uploadFiles. isSuccess is true only when a non-empty hash came from the file
     * itself or from the repository; every failure path builds it with isSuccess false.
     */
    class UploadResult(val isSuccess: Boolean, val hash: String) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is UploadResult) return false
            return isSuccess == other.isSuccess && hash == other.hash
        }

        /**
         * Both fields feed the hash, so two results that equals() treats as equal always hash the
         * same. The formula is hash.hashCode() + 31 * isSuccess.hashCode().
         */
        override fun hashCode(): Int = hash.hashCode() + isSuccess.hashCode() * 31

        override fun toString(): String =
            StringDecoder.decode("", "") + isSuccess +
                StringDecoder.decode("", "") + hash +
                StringDecoder.decode("", "")
    }

    /**
     * Keys for viewModel.saveState/getSavedState that carry this delegate's state across activity
     * recreation, plus the tag used for every Logger.log call.
     */
    companion object {
        @JvmField
        val LOG_TAG: String = StringDecoder.decode("", "")
        @JvmField
        val SAVED_URI_KEY: String = StringDecoder.decode("", "")

        init {
            StringDecoder.decode("", "")
        }

        /**
         * Set to true while the chooser is open (showStylePicker) and to false when it is
         * dismissed (showDialog, onResume, onFileSelected). onViewCreated reads it to reopen the
         * picker after recreation.
         */
        @JvmField
        val LOADING_FLAG_KEY: String =
            StringDecoder.decode("", "")
        /**
         * Written by showDialog together with STYLE_ID_KEY. onViewCreated reads both to rebuild
         * the style dialog for the same image and style.
         */
        @JvmField
        val SELECTED_URI_KEY: String =
            StringDecoder.decode("", "")
        @JvmField
        val STYLE_ID_KEY: String =
            StringDecoder.decode("", "")
        /**
         * Holds autoDisplay. It is written in release and read back in onViewCreated.
         */
        @JvmField
        val SAVED_BOOLEAN_KEY: String =
            StringDecoder.decode("", "")
        /**
         * Holds restoredFlag. It is written in release and read back in onViewCreated.
         */
        @JvmField
        val SAVED_OTHER_BOOLEAN_KEY: String =
            StringDecoder.decode("", "")
        /**
         * Holds pendingStyle's id, or -1 when there is none. It is written in release and read
         * back in onViewCreated.
         */
        @JvmField
        val SAVED_STYLE_INDEX_KEY: String =
            StringDecoder.decode("", "")
        /**
         * Computed once per process from the premium feature type.
         */
        internal val featureType: String = FeatureTypeUtils.getKey(ChatType.PremiumFeature.ImageStyleConversion)

        // Hides the navigation bar of the dialog window and lets it come back on swipe
        @JvmStatic
        fun setupEdgeToEdge(dialog: ImageStyleDialog?) {
            if (dialog == null || dialog.window == null) return
            if (dialog.window?.decorView == null) return
            val window = dialog.window ?: return
            val decorView = dialog.window?.decorView ?: return

            val keyboard = SoftKeyboardController(decorView)
            // Picks the controller variant by API level, with 30 (Android 11) as the split. Both
            // variants are driven by the same hide and behaviour calls below.
            val controller = if (Build.VERSION.SDK_INT >= 30) {
                InsetsControllerImpl(window, keyboard, 1)
            } else {
                InsetsControllerImpl(window, keyboard, 0)
            }
            controller.hide(2)
            controller.setSystemBarsBehavior(2)
            dialog.window?.decorView?.setOnApplyWindowInsetsListener(InsetsListener(1))
        }
    }

    /**
     * The activity's delegate host. It is assigned and registered in onViewCreated.
     */
    private var listener: DelegateHost? = null
    private var viewModel: ChatViewModel? = null
    internal var activity: ChatActivity? = null
    private val recordLog = RecordProcessLogImpl()
    private var switchButton: AppCompatImageView? = null
    /**
     * Style chosen through onStyleSwitch. buildRequestMessage reads it, and delegateRequest
     * consumes it and resets it to null.
     */
    private var selectedStyle: ImageStyle? = null
    /**
     * Style handed to the style dialog when a file is picked. It is restored from saved state in
     * onViewCreated and saved by id in release.
     */
    private var pendingStyle: ImageStyle? = null
    /**
     * Set only by enableForceShow. When true, onViewCreated opens the picker for premium users
     * too.
     */
    private var forceShow = false
    private var styleDialog: ImageStyleDialog? = null
    private var chooserDialog: ChooserDialog? = null
    /**
     * Starts true and is cleared the first time showDialog succeeds. onResume reopens the picker
     * only while it is still true.
     */
    private var dialogEnabled = true
    private var autoDisplay = true
    private var dismissed = false
    @Volatile internal var selectedFile: FileInfo? = null
    private var pendingUri: Uri? = null
    /**
     * Checked only by validateInput as one of the "has an image" sources.
     */
    private val selectedFiles = ArrayList<FileInfo>()
    /**
     * Baseline uri that checkUriChanged compares an incoming uri against.
     */
    @Volatile private var sourceUri: Uri? = null
    /**
     * Last user message of kind 9 or 5. It is refreshed when the input loses focus and used by
     * validateInput and checkUriChanged.
     */
    @Volatile private var lastUserMessage: ChatMessage? = null
    private var styleHelper: PrefsStore? = null
    /**
     * Uri restored from SAVED_URI_KEY in onViewCreated. resolveImageUri falls back to it when no
     * file is selected.
     */
    @Volatile private var cachedUri: Uri? = null
    /**
     * Tri-state. It is null after handleError, and otherwise holds the last checkUriChanged result
     * computed in showDialog.
     */
    @Volatile private var uriChanged: Boolean? = null
    /**
     * Read and reset at the start of each delegateRequest, where it becomes the force flag for
     * resolveImageUri.
     */
    @Volatile private var pendingRequest = false
    private var restoredFlag = false
    /**
     * Aspect ratio of the style message picked in onStyleSwitch. delegateRequest sets it to 0.0
     * once a style has been consumed.
     */
    private var aspectRatio = 1.0

    override fun isSupported(): Boolean = true

    /**
     * Returns a fixed string resource of the activity.
     */
    override fun guestActivity(activity: ChatActivity): String {
        val string = activity.getString(NPFog.d(2140075414))
        return string
    }

    /**
     * Assigns viewModel, activity and styleHelper before anything else, because showStylePicker
     * and the message observer read them.
     */
    override fun onViewCreated(
        activity: ChatActivity,
        viewModel: ChatViewModel,
        savedInstanceState: Bundle?
    ) {
        this.viewModel = viewModel
        this.activity = activity
        this.styleHelper = PrefsStore.getInstance(activity)

        // Restores the flags and the pending style only when the saved bundle's marker boolean is
        // true. A missing saved value keeps the field's current default.
        if (savedInstanceState != null &&
            savedInstanceState.getBoolean(StringDecoder.decode("", ""))
        ) {
            val savedAutoDisplay = viewModel.getSavedState(SAVED_BOOLEAN_KEY) as Boolean?
            autoDisplay = savedAutoDisplay ?: autoDisplay

            val savedRestored = viewModel.getSavedState(SAVED_OTHER_BOOLEAN_KEY) as Boolean?
            restoredFlag = savedRestored ?: restoredFlag

            val styleIndex = viewModel.getSavedState(SAVED_STYLE_INDEX_KEY) as Int?
            val validIndex = styleIndex?.takeIf { it >= 0 }
            if (validIndex != null) {
                pendingStyle = listOf(
                    ImageStyle.DEFAULT,
                    ImageStyle.ALPHA,
                    ImageStyle.EPSILON,
                    ImageStyle.ZETA,
                    ImageStyle.BETA,
                    ImageStyle.GAMMA,
                    ImageStyle.DELTA,
                    ImageStyle.ETA
                ).firstOrNull { it.id == validIndex }
            }
        }

        // The style-select button is made visible and its clicks are routed through ChatCallback
        // with this delegate.
        val button: AppCompatImageView = activity.findViewById(NPFog.d(2140599570))
        button.visibility = View.VISIBLE
        button.setImageResource(R.drawable.ic_chat_img_style_select)
        ViewInsetsHelper.setOnClick(button, ChatCallback(activity, this))
        switchButton = button

        val rvChat: RecyclerView = activity.findViewById(NPFog.d(2140600182))
        val host = activity.delegateHost
        this.listener = host
        // Registers this delegate with the activity's host so the host can call back into it.
        host.register(activity, this)

        val loadingFlag = viewModel.getSavedState(LOADING_FLAG_KEY) == true
        // For example, a free user opening fresh (bundle null) gets the picker. A free user
        // recreated while the picker was open (flag true) gets it again. A recreated free user
        // whose picker had closed (flag false) does not. A premium user gets it only after
        // enableForceShow.
        val shouldShowPicker =
            (!viewModel.isPremium() || forceShow) && (savedInstanceState == null || loadingFlag)

        if (shouldShowPicker) {
            showStylePicker(activity)
        }

        // Premium users and any recreated page restore cachedUri and observe the message list
        // through StyleObserver, bound to the activity's lifecycle.
        if (viewModel.isPremium() || savedInstanceState != null) {
            cachedUri = viewModel.getSavedState(SAVED_URI_KEY) as Uri?
            val messages = viewModel.messages
            val owner = this.activity
            if (owner != null) {
                messages.observe(
                    owner,
                    ImageStyleConversionDelegateImplSamAndroidxLifecycleObserverClosure0(StyleObserver(this, viewModel))
                )
            }
        }

        val savedUri = viewModel.getSavedState(SELECTED_URI_KEY) as Uri?
        if (savedInstanceState != null && savedUri != null) {
            val savedStyleIndex = viewModel.getSavedState(STYLE_ID_KEY) as Int?
            val style = if (savedStyleIndex != null) {
                listOf(
                    ImageStyle.DEFAULT,
                    ImageStyle.ALPHA,
                    ImageStyle.EPSILON,
                    ImageStyle.ZETA,
                    ImageStyle.BETA,
                    ImageStyle.GAMMA,
                    ImageStyle.DELTA,
                    ImageStyle.ETA
                ).firstOrNull { it.id == savedStyleIndex }
            } else {
                null
            }

            pendingStyle = style
            pendingUri = savedUri
            showDialog(style, savedUri, activity, false)
            // Marks the rebuilt dialog's image as changed right after it is shown.
            styleDialog?.uriChanged = true
        }
    }

    /**
     * Option ids 1, 3 and 5 each log their own event, and other ids log none. The two logEventOnce
     * calls run for every option.
     */
    override fun onOptionSelected(optionId: Int) {
        when (optionId) {
            1 -> AnalyticsLogger.logEvent(StringDecoder.decode("", ""))
            3 -> AnalyticsLogger.logEvent(StringDecoder.decode("", ""))
            5 -> AnalyticsLogger.logEvent(StringDecoder.decode("", ""))
        }

        AnalyticsLogger.logEventOnce(StringDecoder.decode("", ""))
        AnalyticsLogger.logEventOnce(StringDecoder.decode("", ""))
    }

    /**
     * Builds the img2img request as a message with role 6 and kind 7. This is the same pair that
     * findLatestStyleTask searches for.
     */
    override fun buildRequestMessage(sender: Long, timestamp: Long): ChatMessage {
        val message = ChatMessage(
            role = 6,
            timestamp = timestamp,
            kind = 7,
            senderId = sender
        )

        // Reads the style and ratio as they are now. A message built after delegateRequest
        // consumed them carries style id -1 and ratio 0.0.
        val currentStyle = selectedStyle
        val fileUri = selectedFile?.uri?.toString()
        val currentAspectRatio = aspectRatio

        val styleId = currentStyle?.id ?: -1
        // With no selected file the origin is Uri.EMPTY rather than null, so originLocalUrl is
        // always present.
        val originUri = fileUri?.let { Uri.parse(it) } ?: Uri.EMPTY

        val extra = JSONObject().apply {
            put("text", "")
            put("imageStyleId", styleId)
            // org.json removes a key when put with a null value, so imageUrl and thumbnailUrl are
            // absent from the serialized extra.
            put("imageUrl", null)
            put("thumbnailUrl", null)
            put("originLocalUrl", originUri.toString())
            put("originAspectRatio", currentAspectRatio)
            put("id", 0)
            put("type", "img2img")
        }.toString()

        message.extra = extra
        return message
    }

    /**
     * Has an effect only if called before onViewCreated reads forceShow.
     */
    override fun enableForceShow() {
        forceShow = true
    }

    /**
     * Snapshots the chosen style and ratio, checks connectivity, and then runs the upload-and-send
     * work in an IO closure that receives all the snapshot values.
     */
    override suspend fun delegateRequest(
        content: String?,
        model: String?,
        attachments: List<FileInfo>,
        callback: ErrorCallback,
        isOptionReselect: Boolean,
        retry: Boolean
    ) {
        Logger.log(LOG_TAG, StringDecoder.decode("", ""))
        attachments.size
        val file = selectedFile
        StringDecoder.decode("", "")
        StringDecoder.decode("", "")
        file.toString()
        StringDecoder.decode("", "")
        StringDecoder.decode("", "")
        val fileUri = selectedFile?.uri
        StringDecoder.decode("", "")
        fileUri.toString()
        fileRepository.getFiles().size
        StringDecoder.decode("", "")
        val cached = cachedUri
        StringDecoder.decode("", "")
        cached.toString()
        val source = sourceUri
        StringDecoder.decode("", "")
        source.toString()

        val selected = selectedStyle
        val ratio = aspectRatio

        // The chosen style is consumed by this request
        if (selected != null) {
            pendingStyle = selected
            selectedStyle = null
            aspectRatio = 0.0
        }

        // With no activity the request ends quietly and the callback is not invoked.
        val ctx: Context = activity ?: return
        val manager = ctx.getSystemService("connectivity") as ConnectivityManager
        val networkCapabilities = manager.getNetworkCapabilities(manager.activeNetwork)
        // An absent active network, or one lacking NET_CAPABILITY_INTERNET (16), fails through
        // handleError with an UnknownHostException. That also re-enables the add button and clears
        // the repository.
        if (networkCapabilities == null || !networkCapabilities.hasCapability(16)) {
            handleError(
                callback,
                StringDecoder.decode("", ""),
                UnknownHostException()
            )
            return
        }

        // The force flag is consumed once, so only this request sees it.
        val force = pendingRequest
        pendingRequest = false

        // The latest style task is looked up before switching dispatcher. uriRef lets the IO
        // closure pass a resolved uri between its steps.
        val latestStyleTask = findLatestStyleTask()
        val uriRef = AtomicReference<Uri?>()
        withContext(
            Dispatchers.IO,
            ImageStyleConversionDelegateImplDelegateRequestClosure2(
                this,
                force,
                isOptionReselect,
                attachments,
                uriRef,
                callback,
                model,
                content,
                selected,
                latestStyleTask,
                ratio
            )
        )
    }

    /**
     * Picks the image to convert. With force, the order is: first image of the latest image
     * message older than the current last message, then the local file of latestMessage, then
     * cachedUri when no file is selected, then selectedFile. Without force, the order is: first
     * attachment when reselecting, then cachedUri when no file is selected, then latestMessage's
     * local file, then selectedFile.
     */
    internal fun resolveImageUri(
        isOptionReselect: Boolean,
        force: Boolean,
        attachments: List<FileInfo>,
        latestMessage: ChatMessage?
    ): Uri? {
        Logger.log(
            LOG_TAG,
            StringDecoder.decode("", "") + isOptionReselect +
                StringDecoder.decode("", "") + force
        )

        if (force) {
            StringDecoder.decode("", "")
            StringDecoder.decode(
                "",
                ""
            )

            val current = viewModel?.getLastMessage()
            val uri: Uri?
            if (current == null) {
                StringDecoder.decode("", "")
                uri = null
            } else {
                StringDecoder.decode(
                    "",
                    ""
                )

                // Latest image message sent before the current one
                val previous = viewModel?.messages?.value?.asReversed()?.firstOrNull {
                    // The strict < skips the current message itself and any message with the same
                    // timestamp.
                    MessageUtils.hasImages(it) && it.timestamp < current.timestamp
                }

                if (previous != null) {
                    StringDecoder.decode(
                        "",
                        ""
                    )
                    uri = MessageUtils.imageUris(previous).firstOrNull()
                    StringDecoder.decode(
                        "",
                        ""
                    )
                    uri.toString()
                } else {
                    StringDecoder.decode(
                        "",
                        ""
                    )
                    uri = null
                }
            }

            uri?.let {
                Logger.log(
                    LOG_TAG,
                    StringDecoder.decode(
                        "",
                        ""
                    ) + it
                )
                return it
            }

            // Converts latestMessage to a style message and accepts its file only when
            // resolveLocalFile finds a non-empty one.
            val src = latestMessage?.let { MessageConverter.toStyleMessage(it) }
            val local = src?.let { resolveLocalFile(it) }
            val localUri = local?.let { Uri.fromFile(it) }

            localUri?.let {
                Logger.log(
                    LOG_TAG,
                    StringDecoder.decode(
                        "",
                        ""
                    ) + it
                )
                return it
            }

            // cachedUri is consulted only when no file is selected. A selected file takes
            // precedence over it.
            if (selectedFile == null) {
                if (cachedUri != null) {
                    Logger.log(
                        LOG_TAG,
                        StringDecoder.decode(
                            "",
                            ""
                        ) + cachedUri
                    )
                    return cachedUri
                }
                Logger.log(
                    LOG_TAG,
                    StringDecoder.decode(
                        "",
                        ""
                    )
                )
                return null
            }

            Logger.log(
                LOG_TAG,
                StringDecoder.decode(
                    "",
                    ""
                ) + selectedFile?.uri
            )
            // selectedFile is re-read here. If another thread cleared it after the null check,
            // control falls through to the final null.
            selectedFile?.let { return it.uri }
        } else {
            StringDecoder.decode(
                "",
                ""
            )

            // On a reselect the first attachment wins over every stored uri. An empty attachment
            // list falls through to the normal order.
            if (isOptionReselect) {
                val first = attachments.firstOrNull()
                if (first != null) {
                    StringDecoder.decode(
                        "",
                        ""
                    )
                    first.uri.toString()
                    return first.uri
                }
            }

            if (selectedFile == null) {
                if (cachedUri != null) {
                    val cached = cachedUri
                    StringDecoder.decode(
                        "",
                        ""
                    )
                    cached.toString()
                    return cachedUri
                }

                val src = latestMessage?.let { MessageConverter.toStyleMessage(it) }
                val local = src?.let { resolveLocalFile(it) }
                val localUri = local?.let { Uri.fromFile(it) }

                if (localUri != null) {
                    StringDecoder.decode(
                        "",
                        ""
                    )
                    localUri.toString()
                    return localUri
                }

                StringDecoder.decode(
                    "",
                    ""
                )
                return null
            }

            val fileUri = selectedFile?.uri
            StringDecoder.decode(
                "",
                ""
            )
            fileUri.toString()
            selectedFile?.let { return it.uri }
        }
        return null
    }

    /**
     * A non-empty prompt means the label is a fixed string resource, which is null without an
     * activity. Otherwise the option's own name is used, which may itself be null.
     */
    internal fun getStyleLabel(option: StyleOption): String? {
        val prompt = option.prompt
        if (!prompt.isNullOrEmpty()) {
            return activity?.getString(NPFog.d(2140075069))
        }
        return option.name
    }

    /**
     * Newest message older than the current last one with kind 5 and role 6 whose style form
     * reports completed. It is null without a current message or a match.
     */
    internal fun findPreviousConvertedMessage(): ChatMessage? {
        val current = viewModel?.getLastMessage() ?: return null
        val previous = viewModel?.messages?.value?.asReversed()?.firstOrNull {
            it.kind == 5 && it.role == 6 && it.timestamp < current.timestamp &&
                MessageConverter.toStyleMessage(it)?.isCompleted() == true
        }
        Logger.log(LOG_TAG, StringDecoder.decode("", "") + previous)
        return previous
    }

    /**
     * Downloads through the view model's downloader. It returns true only if the resulting file
     * exists and is non-empty, and false when no downloader is available.
     */
    internal suspend fun prewarmDownload(url: String): Boolean {
        val downloader = viewModel?.downloader?.value ?: return false
        val file = downloader.download(url, true)
        return file.exists() && file.length() > 0L
    }

    /**
     * Resolves a hash for one file. A null file or a missing activity fails. A file that already
     * has a hash and is not flagged selected is reused, and so is a repository entry with the same
     * uri that meets the same test. Otherwise the file is uploaded and the outcome awaited.
     */
    internal suspend fun uploadFiles(file: FileInfo?): UploadResult {
        val repository = fileRepository
        if (file == null) {
            Logger.log(
                LOG_TAG,
                StringDecoder.decode("", "")
            )
            return UploadResult(false, "")
        }
        val uri = file.uri
        Logger.log(
            LOG_TAG,
            StringDecoder.decode("", "") + uri +
                StringDecoder.decode("", "") + file.fileName
        )
        if (activity == null) {
            StringDecoder.decode("", "")
            return UploadResult(false, "")
        }
        if (file.hash.isNotEmpty() && !file.selected) {
            StringDecoder.decode("", "")
            return UploadResult(true, file.hash)
        }

        // Reuse a result that is already known to the repository
        val existing = repository.getFiles().toList().firstOrNull { it.uri == uri }
        if (existing != null && existing.hash.isNotEmpty() && !existing.selected) {
            StringDecoder.decode(
                "",
                ""
            )
            return UploadResult(true, existing.hash)
        }
        StringDecoder.decode(
            "",
            ""
        )
        val tag = StringDecoder.decode("", "")
        // awaitUploaded suspends until the repository reports its uploaded files. The result is
        // then matched by uri. A missing match, an entry still flagged selected, or an empty hash
        // counts as failure.
        repository.upload(listOf(file), FileSource.IMAGE, UploadProgressCallback(tag, 21))

        val uploaded = repository.awaitUploaded()
        Logger.log(
            LOG_TAG,
            StringDecoder.decode(
                "",
                ""
            ) + uploaded.size
        )
        val result = uploaded.firstOrNull { it.uri == file.uri }
        if (result == null) {
            StringDecoder.decode(
                "",
                ""
            )
            return UploadResult(false, "")
        }
        if (result.selected) {
            StringDecoder.decode("", "")
            return UploadResult(false, "")
        }
        if (result.hash.isEmpty()) {
            StringDecoder.decode(
                "",
                ""
            )
            return UploadResult(false, "")
        }
        StringDecoder.decode("", "")
        return UploadResult(true, result.hash)
    }

    /**
     * Any exception from the loader is turned into null, as is a null uri.
     */
    internal fun loadFileInfo(uri: Uri?): FileInfo? {
        if (uri == null) return null
        return runCatching { fileLoader.load(uri, FileSource.IMAGE) }.getOrNull()
    }

    /**
     * Builds a fresh dialog. onConvert captures this uri and activity, and reopen tells the dialog
     * whether it replaces an earlier one. Premium is treated as false when no view model is set.
     */
    fun createNewImageStyleConversionDialog(
        style: ImageStyle?,
        uri: Uri?,
        activity: ChatActivity,
        reopen: Boolean
    ): ImageStyleDialog {
        val onConvert = ImageStyleConversionDelegateImplCreateNewImageStyleConversionDialogClosure(this, uri, activity)
        val onDismiss = DialogCallback(this, 19)
        val isPremium = viewModel?.isPremium() == true
        return ImageStyleDialog(
            activity,
            reopen,
            uri,
            onConvert,
            style,
            config,
            onDismiss,
            isPremium,
            theme,
            activity.purchaseHelper
        )
    }

    /**
     * Finds the newest role-6, kind-7 message, which is the shape buildRequestMessage produces,
     * and converts it. The result is null when there is none or conversion yields null.
     */
    internal fun findLatestStyleTask(): ImageStyleMessage? {
        val message = viewModel?.messages?.value?.lastOrNull {
            it.role == 6 && it.kind == 7
        } ?: return null
        return MessageConverter.toStyleMessage(message)
    }

    /**
     * Tries the local path first and the redirect url second. Each is accepted only if it resolves
     * to an existing file of non-zero length. For example, a local path that resolves to an empty
     * file makes the redirect url the candidate.
     */
    fun resolveLocalFile(style: ImageStyleMessage): File? {
        val localPath = style.localPath
        val redirectUrl = style.redirectUrl()

        if (localPath != null) {
            val resolved = ChatFileHelper.resolveFile(activity, localPath)
            if (resolved != null && resolved.exists() && resolved.length() > 0L) {
                return resolved
            }
        }

        if (redirectUrl != null) {
            val resolved = ChatFileHelper.resolveFile(activity, redirectUrl)
            if (resolved != null && resolved.exists() && resolved.length() > 0L) {
                return resolved
            }
        }

        return null
    }

    /**
     * Decides whether an incoming uri differs from the last known source. A null uri is never a
     * change. A source with no last user message is always a change. Without a source, the uri is
     * compared to the first image of the newest image message. Otherwise it is compared directly
     * with sourceUri.
     */
    fun checkUriChanged(incoming: Uri?): Boolean {
        Logger.log(
            LOG_TAG,
            StringDecoder.decode(
                "",
                ""
            )
        )
        StringDecoder.decode(
            "",
            ""
        )
        incoming.toString()
        val source = sourceUri
        StringDecoder.decode(
            "",
            ""
        )
        source.toString()
        val lastMessage = lastUserMessage
        StringDecoder.decode(
            "",
            ""
        )
        lastMessage.toString()

        if (incoming == null) {
            StringDecoder.decode(
                "",
                ""
            )
            return false
        }

        if (sourceUri != null && lastUserMessage == null) {
            StringDecoder.decode(
                "",
                ""
            )
            return true
        }

        if (sourceUri == null) {
            // Compare with the first image of the latest image message
            val latest = viewModel?.messages?.value?.asReversed()?.firstOrNull {
                MessageUtils.hasImages(it) && MessageUtils.imageUris(it).isNotEmpty()
            }
            val latestUri = latest?.let { MessageUtils.imageUris(it).firstOrNull() }
            // When no image message exists latestUri is null, so any non-null incoming uri counts
            // as changed.
            val changed = latestUri != incoming
            Logger.log(
                LOG_TAG,
                StringDecoder.decode(
                    "",
                    ""
                ) + latestUri
            )
            StringDecoder.decode("", "")
            StringDecoder.decode("", "")
            StringDecoder.decode("", "")
            return changed
        }

        val changed = incoming != sourceUri
        val current = sourceUri
        StringDecoder.decode(
            "",
            ""
        )
        incoming.toString()
        StringDecoder.decode("", "")
        current.toString()
        StringDecoder.decode(
            "",
            ""
        )
        return changed
    }

    fun flushRecordLog() {
        recordLog.flush()
    }

    /**
     * Creates a new chooser on each call and replaces the stored reference. onResume dismisses the
     * old one before calling. The loading flag is set so a recreated page reopens the picker, and
     * the analytics event is logged only for free users.
     */
    fun showStylePicker(activity: ChatActivity) {
        val dialog = ChooserDialog(
            activity,
            ChatCallback(this, activity, 2),
            ChooserCallback(this, 18),
            ChatCallback(this, activity, 3),
            false
        )
        chooserDialog = dialog
        dialog.show()
        viewModel?.saveState(true, LOADING_FLAG_KEY)
        val vm = viewModel
        if (vm != null && !vm.isPremium()) {
            AnalyticsLogger.logEvent(StringDecoder.decode("", ""))
        }
    }

    /**
     * The first call creates the dialog. Later calls dismiss it and rebuild it with reopen set to
     * true, first recording whether the uri changed. Any Throwable raised in here is caught and
     * ignored.
     */
    fun showDialog(
        style: ImageStyle?,
        uri: Uri?,
        activity: ChatActivity,
        showSFX: Boolean
    ) {
        try {
            val current = styleDialog
            if (current == null) {
                styleDialog = createNewImageStyleConversionDialog(style, uri, activity, false)
            } else {
                current.dismiss()
                styleDialog = null
                uriChanged = checkUriChanged(uri)
                val dialog = createNewImageStyleConversionDialog(style, uri, activity, true)
                styleDialog = dialog
                dialog.reopened = true
                val hasPrev = uriChanged == true
                dialog.currentUri = uri
                dialog.currentStyle = style
                dialog.uriChanged = hasPrev
                dialog.refresh()
                if (uri != null) {
                    dialog.loadImage(uri)
                    // A rebuilt dialog that is not yet showing copies its current uri and style
                    // into its saved fields.
                    if (!dialog.isShowing) {
                        dialog.savedUri = dialog.currentUri
                        dialog.savedStyle = dialog.currentStyle
                    }
                }
            }

            // The dialog is shown only while the activity is alive, and the edge-to-edge setup
            // follows the show. If it is already showing, work is posted to its decor view
            // instead.
            if (!activity.isFinishing && !activity.isDestroyed) {
                val dlg = styleDialog
                if (dlg != null && !dlg.isShowing) {
                    val toShow = styleDialog
                    if (toShow != null && !activity.isFinishing && !activity.isDestroyed) {
                        try {
                            toShow.show()
                            setupEdgeToEdge(styleDialog)
                            if (showSFX) {
                                val vm = viewModel
                                if (vm != null && !vm.isPremium()) {
                                    AnalyticsLogger.logEvent(
                                        StringDecoder.decode("", "")
                                    )
                                }
                            }
                        } catch (e: WindowManager.BadTokenException) {
                            e.message
                            e.printStackTrace()
                        } catch (e: Exception) {
                            e.message
                            e.printStackTrace()
                        }
                    }
                } else {
                    styleDialog?.window?.decorView?.post(DecorRunnable(this, 12))
                }

                // Once shown, the picker closes and the uri and style id (DEFAULT's id when style
                // is null) are saved for onViewCreated. Clearing dialogEnabled stops onResume from
                // reopening the picker.
                chooserDialog?.dismiss()
                viewModel?.saveState(false, LOADING_FLAG_KEY)
                viewModel?.saveState(uri, SELECTED_URI_KEY)
                viewModel?.saveState((style ?: ImageStyle.DEFAULT).id, STYLE_ID_KEY)

                dialogEnabled = false
            } else {
                Logger.log(
                    LOG_TAG,
                    StringDecoder.decode(
                        "",
                        ""
                    )
                )
            }
        } catch (throwable: Throwable) {
        }
    }

    /**
     * Non-ChatActivity contexts are ignored. The update is launched on Main in the activity's
     * lifecycle scope, so callers on other dispatchers can use it and it is dropped once the
     * lifecycle ends.
     */
    fun updateAddButtonState(
        context: Context,
        enabled: Boolean
    ) {
        val chatActivity = context as? ChatActivity ?: return
        chatActivity.lifecycleScope.launch(
            Dispatchers.Main,
            block = ImageStyleConversionDelegateImplUpdateAddButtonStateClosure(enabled, this)
        )
    }

    /**
     * Logs the error first. Without an activity it stops there, before the callback runs.
     * Otherwise it reports the error, notifies the callback, re-enables the add button, resets
     * uriChanged and clears the file repository.
     */
    fun handleError(callback: ErrorCallback, message: String, error: UnknownHostException? = null) {
        Logger.log(LOG_TAG, StringDecoder.decode("", "") + message)
        val current = activity ?: return
        ErrorReporter.report(
            current,
            StringDecoder.decode(
                "",
                ""
            ) + message
        )
        callback.onError(message, error)
        val ctx = activity ?: return
        updateAddButtonState(ctx, true)
        uriChanged = null
        fileRepository.clear()
    }

    /**
     * Always dismisses the chooser and clears the loading flag. The picker is reopened only until
     * the first style dialog has been shown.
     */
    override fun onResume() {
        chooserDialog?.dismiss()
        viewModel?.saveState(false, LOADING_FLAG_KEY)
        if (dialogEnabled) {
            activity?.let { showStylePicker(it) }
        }
    }

    /**
     * Empty text is always rejected. A free user is also rejected when no image source exists at
     * all: no selected file, no repository files, no entries in selectedFiles and no last user
     * message. A premium user passes with any non-empty text.
     */
    override fun validateInput(
        activity: ChatActivity,
        text: CharSequence?
    ): Pair<Boolean, String> {
        if (text.isNullOrEmpty()) {
            return Pair(false, activity.getString(NPFog.d(2140075370)))
        }

        val vm = viewModel
        // Free users need an image before they can send
        if (vm != null && !vm.isPremium() &&
            selectedFile == null &&
            fileRepository.getFiles().isEmpty() &&
            selectedFiles.isEmpty() &&
            lastUserMessage == null
        ) {
            return Pair(false, activity.getString(NPFog.d(2140075931)))
        }
        return Pair(true, "")
    }

    override fun onPause() {}

    override fun logStart() {
        val message =
            StringDecoder.decode(
                "",
                ""
            )
        Logger.log(LOG_TAG, message)
    }

    /**
     * Focus disables the add button and losing focus enables it. On losing focus, lastUserMessage
     * is refreshed to the newest user message of kind 9 or 5, or to null if there is none.
     */
    override fun onInputStateChanged(focused: Boolean) {
        StringDecoder.decode("", "")
        StringDecoder.decode("", "")
        val ctx = activity ?: return
        updateAddButtonState(ctx, !focused)

        if (!focused) {
            val msgs = viewModel?.messages?.value ?: return
            lastUserMessage = msgs.lastOrNull {
                MessageUtils.isUserMessage(it) && (it.kind == 9 || it.kind == 5)
            }
        }
    }

    /**
     * Dismisses both dialogs and saves autoDisplay, restoredFlag and the pending style id (-1 if
     * none) for onViewCreated to restore.
     */
    override fun release() {
        chooserDialog?.dismiss()
        chooserDialog = null
        dismissed = true
        styleDialog?.dismiss()
        styleDialog = null
        viewModel?.let { vm ->
            vm.saveState(autoDisplay, SAVED_BOOLEAN_KEY)
            vm.saveState(restoredFlag, SAVED_OTHER_BOOLEAN_KEY)
            vm.saveState(pendingStyle?.id ?: -1, SAVED_STYLE_INDEX_KEY)
        }
    }

    /**
     * The list holds at most the one selected file.
     */
    override fun getAttachedFiles(): List<FileInfo> {
        if (selectedFile == null) {
            return emptyList()
        }
        return listOf(selectedFile!!)
    }

    /**
     * Ignores the selection when the activity is gone. Otherwise it clears the repository so
     * earlier uploads are not reused, closes the picker and opens the style dialog with the
     * pending style. A null file clears pendingUri and opens nothing.
     */
    override fun onFileSelected(file: FileInfo?) {
        val message = StringDecoder.decode("", "") + file
        Logger.log(LOG_TAG, message)

        val ctx = activity ?: return
        if (ctx.isFinishing || ctx.isDestroyed) {
            StringDecoder.decode(
                "",
                ""
            )
            return
        }
        fileRepository.clear()
        StringDecoder.decode(
            "",
            ""
        )

        chooserDialog?.dismiss()
        viewModel?.saveState(false, LOADING_FLAG_KEY)

        pendingUri = file?.uri
        file?.uri?.let { showDialog(pendingStyle, it, ctx, true) }
    }

    /**
     * Shows the toast with the activity's toast offset. It does nothing beyond logging when no
     * activity is set.
     */
    override fun showToast(message: String) {
        Logger.log(LOG_TAG, StringDecoder.decode("", "") + message)
        val ctx = activity ?: return
        ToastHelper.show(
            ctx,
            R.layout.toast_send_message,
            ctx.getToastOffset().toInt(),
            message
        )
    }

    /**
     * Ignored while the switch button is disabled or when the click comes from another view. The
     * item id is parsed into a style message. Its id picks selectedStyle (null if unknown), and
     * its ratio becomes aspectRatio.
     */
    override fun onStyleSwitch(viewId: Int, itemId: String) {
        val prevButton = switchButton
        if (prevButton != null && !prevButton.isEnabled) {
            val message =
                StringDecoder.decode("", "")
            Logger.log(LOG_TAG, message)
            return
        }

        if (viewId != R.id.iv_switch_style) return

        try {
            (StateParser.parse(itemId) as? ImageStyleMessage)?.let { style ->
                val styleId = style.styleId
                selectedStyle = listOf(
                    ImageStyle.DEFAULT,
                    ImageStyle.ALPHA,
                    ImageStyle.EPSILON,
                    ImageStyle.ZETA,
                    ImageStyle.BETA,
                    ImageStyle.GAMMA,
                    ImageStyle.DELTA,
                    ImageStyle.ETA
                ).firstOrNull { it.id == styleId }
                aspectRatio = style.aspectRatio

                // The resolved local file, which may be null, is handed to a UI task on the
                // activity. Parse failures are printed and otherwise ignored.
                val file = resolveLocalFile(style)
                activity?.runTask(ChatUiTask(20, this, file))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun supportsMultipleFiles(): Boolean = true

    /**
     * Stops when the premium guard blocks the send. Otherwise it sends through the default
     * implementation and then disables the add button.
     */
    override fun sendMessage(
        activity: ChatActivity,
        viewModel: ChatViewModel,
        text: String,
        validation: Pair<Boolean, String>?
    ) {
        if (PremiumGuard.shouldBlock(activity, config, activity.premiumController, activity.purchaseHelper)) {
            return
        }
        super<ChatDelegate>.sendMessage(activity, viewModel, text, validation)
        updateAddButtonState(activity, false)
    }
}
