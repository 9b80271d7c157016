/*
 * Reports whether any given document is unusable on disk. A uri with no path, a file that does not
 * exist or a zero-length file counts as missing, and an empty list gives false.
 */
package open.chat.gpt.aichat.bot.free.app.page.chat.delegate.list

import java.io.File

import kotlinx.coroutines.CoroutineScope

import open.chat.gpt.aichat.bot.free.app.page.chat.delegate.FileInfo

internal class DocumentToolsDelegateImplDelegateRequestHasMissingFileClosure(
    val files: ArrayList<FileInfo>,
) : suspend (CoroutineScope) -> Boolean {
    override suspend fun invoke(scope: CoroutineScope): Boolean {
        if (files.isEmpty()) return false
        return files.any { file ->
            val path = file.uri.path ?: return@any true
            val f = File(path)
            !f.exists() || f.length() == 0L
        }
    }
}
