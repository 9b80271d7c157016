/*
 * Logs that document selection was canceled; the file argument is ignored and nothing else
 * changes.
 */
package chat.delegate

import app.chat.attachment.FileInfo
import util.Logger

object DocumentSelectionCanceledHandler : (FileInfo?) -> Unit {

    override fun invoke(file: FileInfo?) {
        Logger.log(
            "DocumentToolsDelegate",
            "Document selection canceled"
        )
    }
}
