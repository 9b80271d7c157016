/*
 * Maps a FileInfo to its fileName, so files with equal names share a key.
 */
package chat.delegate

import app.chat.attachment.FileInfo

object ItemKeySelector : Function1<FileInfo, String> {
    override fun invoke(it: FileInfo): String {
        return it.fileName
    }
}
