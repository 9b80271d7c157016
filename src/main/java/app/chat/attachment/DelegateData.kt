/*
 * Parcelable record of a chat mode with an optional file and prompt. The defaults are no file and
 * an empty prompt.
 */
package app.chat.attachment

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class DelegateData(
    val type: ChatMode,
    val fileInfo: FileInfo? = null,
    val prompt: String = "",
) : Parcelable
