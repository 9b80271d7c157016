/*
 * Holds one activity-result launcher registered on the activity; on RESULT_OK it passes a URI to
 * callback, while other result codes or a missing URI invoke nothing.
 */
package app.imageselect

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity

/**
 * Handles launching system pickers and cameras.
 */
class ImagePickerLauncher(
    val activity: AppCompatActivity
) {
    var selectedUri: Uri? = null
    var callback: ((Uri) -> Unit)? = null

    val launcher: ActivityResultLauncher<Intent> =
        activity.registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                // The returned intent's URI wins; selectedUri, set before launching, covers
                // results that carry none.
                val uri = result.data?.data ?: selectedUri
                uri?.let { callback?.invoke(it) }
            }
        }
}
