/*
 * Handles a document chosen from the picker. While the delegate's allowSend flag is set, the first
 * non-null file is shown as a message, recorded, and used to start a document chat on the IO
 * dispatcher, and the flag is then cleared. Later picks go through addFile instead.
 */
package chat.delegate

import androidx.lifecycle.lifecycleScope
import app.chat.attachment.FileInfo
import util.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import open.chat.gpt.aichat.bot.free.app.page.chat.ChatActivity

class DocumentSelectedHandler(
    val activity: ChatActivity,
    val delegate: DocumentToolsDelegateImpl
) : (FileInfo?) -> Unit {

    override fun invoke(file: FileInfo?) {

        Logger.log(
            "DocumentToolsDelegate",
            "Document selected: $file"
        )

        if (delegate.allowSend) {

            // The counter rises even when the file is null, and the flag stays set in that case.
            delegate.fileCount++

            if (file != null) {

                delegate.viewModel?.addFileMessages(
                    listOf(file)
                )

                delegate.allowSend = false
                delegate.selectedUris.add(file)

                val currentActivity = delegate.activity

                if (currentActivity != null) {
                    // The launch is tied to the delegate's activity lifecycle, so the chat
                    // coroutine is cancelled if that activity is destroyed.
                    currentActivity.lifecycleScope.launch(
                        Dispatchers.IO,
                        block = StartDocumentChatCoroutine(
                            delegate,
                            file
                        )
                    )
                }
            }

            activity.updateSendButton()

        } else {

            val currentActivity = delegate.activity

            if (currentActivity != null) {

                delegate.addFile(
                    currentActivity,
                    file
                )

                activity.updateSendButton()
            }
        }
    }
}
