/*
 * Lets an activity pick an image or any document and get back a URI. One result launcher is
 * registered, at construction or in onCreate, and launcherRegistered guards against registering it
 * twice. launch stores the caller's callbacks in companion fields that the launcher's result
 * handler reads, so only the most recent caller is notified. Those callbacks are cleared when the
 * activity is destroyed.
 */
package app.image

import app.ads2.OpenAdManager
import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import base.ActivityContext
import util.Logger

class MediaPickerUseCase(
    private val activity: ActivityContext
) : DefaultLifecycleObserver {
    /**
     * Turns true only after registerForActivityResult has returned without throwing.
     */
    private var launcherRegistered = false

    private var mediaType: MediaType? = null

    private var launcher: ActivityResultLauncher<Intent>? = null

    companion object {
        /**
         * Shared by every instance; each launch overwrites them.
         */
        var onImagePicked: ((Uri?) -> Unit)? = null
        var onSelectionCanceled: (() -> Unit)? = null

        private const val DEFAULT_MIME_TYPE_ALL = "*/*"
        private const val DEFAULT_MIME_TYPE_IMAGE = "image/*"
    }

    init {
        // Observing the lifecycle lets onCreate retry registration and onDestroy drop the
        // callbacks.
        activity.lifecycle.addObserver(this)
        try {
            if (!launcherRegistered) registerLauncher()
        } catch (e: Exception) {
            Logger.info("MediaPickerUseCase", "Error initializing media launcher: ${e.message}")
        }
    }

    sealed class MediaType(val mimeType: String) {
        object ImageMediaType : MediaType(DEFAULT_MIME_TYPE_IMAGE)
        object AnyMediaType : MediaType(DEFAULT_MIME_TYPE_ALL)
    }

    fun launch(
        mediaType: MediaType,
        onPicked: ((Uri?) -> Unit)?,
        onSelectionCanceled: () -> Unit
    ) {
        MediaPickerUseCase.onImagePicked = onPicked
        MediaPickerUseCase.onSelectionCanceled = onSelectionCanceled
        this.mediaType = mediaType
        // registerForActivityResult throws once the activity is past CREATED. A first registration
        // this late therefore fails, and launch gives up after logging.
        if (!launcherRegistered) registerLauncher()
        if (!launcherRegistered) {
            Logger.info("MediaPickerUseCase", "Cannot open media picker right now. Please try again later.")
            return
        }

        // Images use ACTION_GET_CONTENT with a list of accepted image types. Any other type uses
        // ACTION_OPEN_DOCUMENT, which also asks for persistable read permission.
        val intentAction = when (mediaType) {
            is MediaType.ImageMediaType -> {
                Intent.ACTION_GET_CONTENT
            }
            is MediaType.AnyMediaType -> {
                Intent.ACTION_OPEN_DOCUMENT
            }
        }

        val intent = Intent(intentAction).apply {
            type = mediaType.mimeType

            if (intentAction == Intent.ACTION_GET_CONTENT) {
                putExtra(
                    Intent.EXTRA_MIME_TYPES,
                    arrayOf("image/png", "image/jpeg", "image/jpg", "image/webp", "image/gif")
                )
            }
            addCategory(Intent.CATEGORY_OPENABLE)
            if (intentAction == Intent.ACTION_OPEN_DOCUMENT) {
                this.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                this.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION)
            }
        }

        try {
            Logger.info("MediaPickerUseCase", "Opening media picker for type: ${mediaType.mimeType}")
            // ignoreNextShow is set only when the launch call returns without throwing.
            launcher?.launch(intent)
            OpenAdManager.getInstance(
                activity
            ).ignoreNextShow = true
        } catch (e: Exception) {
            Logger.info("MediaPickerUseCase", "Error launching media picker: ${e.message}")
        }
    }

    override fun onStart(owner: LifecycleOwner) {
    }

    override fun onCreate(owner: LifecycleOwner) {
        registerLauncher()
    }

    override fun onResume(owner: LifecycleOwner) {
    }

    override fun onPause(owner: LifecycleOwner) {
    }

    override fun onStop(owner: LifecycleOwner) {
    }

    override fun onDestroy(owner: LifecycleOwner) {
        // Clearing the static callbacks keeps them from holding this activity's lambdas after it
        // is gone.
        MediaPickerUseCase.onImagePicked = null
        MediaPickerUseCase.onSelectionCanceled = null
    }

    fun registerLauncher() {
        try {
            if (!launcherRegistered) {
                launcher = activity.registerForActivityResult(
                    ActivityResultContracts.StartActivityForResult()
                ) { result ->
                    if (result?.resultCode == Activity.RESULT_OK) {
                        MediaPickerUseCase.onImagePicked?.invoke(result.data?.data)
                    } else {
                        MediaPickerUseCase.onSelectionCanceled?.invoke()
                    }
                }
                launcherRegistered = true
            }
        } catch (e: Exception) {
            Logger.info("MediaPickerUseCase", "Failed to initialize media launcher: ${e.message}")
        }
    }
}
