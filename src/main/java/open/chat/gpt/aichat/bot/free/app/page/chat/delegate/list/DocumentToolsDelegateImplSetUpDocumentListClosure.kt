/*
 * Suspending block that upserts one file info into the repository under the document category,
 * passing null as the third argument along with the given context.
 */
package open.chat.gpt.aichat.bot.free.app.page.chat.delegate.list

import android.content.Context

import kotlinx.coroutines.CoroutineScope

import open.chat.gpt.aichat.bot.free.app.page.chat.delegate.FileInfo

import unnamed.FileCategory
import unnamed.FileRepository

internal class DocumentToolsDelegateImplSetUpDocumentListClosure(
    val repository: FileRepository, val fileInfo: FileInfo, val context: Context,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        repository.upsert(fileInfo, FileCategory.DOCUMENT, null, context)
    }
}
