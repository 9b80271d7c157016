/*
 * Maps a document entry to its fileName field, nothing more.
 */
package chat.delegate

import app.chat.attachment.FileInfo

object ExtractDocumentName : (FileInfo) -> String {

    override fun invoke(it: FileInfo): String {
        return it.fileName
    }
}
