/*
 * Stores the given document infos in the delegate's file cache. It then picks the cached entries
 * whose uri is in fileUris and returns their non-empty hashes as the list of file ids. It returns
 * null when the delegate has no activity, or when any picked entry has selected set.
 */
package open.chat.gpt.aichat.bot.free.app.page.chat.delegate.list

import android.net.Uri

import kotlinx.coroutines.CoroutineScope

import open.chat.gpt.aichat.bot.free.app.page.chat.delegate.FileInfo

import unnamed.FileCategory
import unnamed.IndexedLambda
import unnamed.StringCipher

internal class DocumentToolsDelegateImplDelegateRequestFileIdsClosure(
    val delegate: DocumentToolsDelegateImpl,
    val fileInfos: List<FileInfo>,
    val fileUris: Set<Uri>,
) : suspend (CoroutineScope) -> List<String>? {
    override suspend fun invoke(scope: CoroutineScope): List<String>? {
        val cache = delegate.fileCache
        // This check runs before the upsert, so the cache is left unchanged when there is no
        // activity.
        delegate.activity ?: return null

        cache.upsertAll(fileInfos, FileCategory.DOCUMENT, null)
        val selectedFiles =
            cache.getAll().filter { it.uri in fileUris }
        val selectedUnUsedFiles = selectedFiles.filter { it.selected }
        if (selectedUnUsedFiles.isNotEmpty()) {
            // The values built here are not used
            StringCipher.decode("Em8QdQtlJ3Q_bx9sEkQtbChnA3Rl", "KIjVlOk2")
            selectedUnUsedFiles.joinToString(
                StringCipher.decode("eSA=", "zMG6jwm0"),
                transform = IndexedLambda(15)
            )
            StringCipher.decode(
                "EW87dRtlGnQhbxhsR0QPbApnM3QjIFVlC2VQYRdlJGUkdT1zAiAyaRllV3VEbAVhCyA0YS9sVGRHZlhyWSA=",
                "g7cvMFr0"
            )
            return null
        }
        // Keeps the cache order and drops entries with an empty hash, so the list can be shorter
        // than the selection, or empty.
        return buildList {
            selectedFiles.forEach { fileInfo ->
                fileInfo.hash.takeIf { it.isNotEmpty() }?.also { add(it) }
            }
        }
    }
}
