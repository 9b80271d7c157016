package chat.delegate

import app.chat.attachment.FileInfo
import app.util.Logger

object DocumentSelectionCanceledHandler : (FileInfo?) -> Unit {

    override fun invoke(file: FileInfo?) {
        Logger.log(
            "DocumentToolsDelegate",
            "Document selection canceled"
        )
    }
}
