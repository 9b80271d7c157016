/*
 * Shows the documents attached to a chat message in a nested list inside a right-hand chat row.
 * onResult adjusts the row's tip icon from the message text, hides the list when the message has
 * no file URIs, and otherwise maps each URI through GetFileInfoUseCase and hands the results to a
 * DocumentPreviewAdapter. The list's layout manager and adapter are created on the first bind and
 * then kept, so a recycled row reuses them and only its items are replaced.
 */
package app.chat.attachment

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.chat.document.GetFileInfoUseCase
import app.chat.list.ChatAdapter
import app.image.MediaPickerUseCase
import app.message.cache.getFileUris
import open.chat.gpt.aichat.bot.free.app.R

class DocumentAttachmentBinder(
    val activity: Activity,
    val getFileInfoUseCase: GetFileInfoUseCase
) : Callback {
    override fun onResult(holder: ChatAdapter.RightViewHolder, message: app.message.cache.MessageEntity) {
        val documentList = holder.itemView.findViewById<RecyclerView>(R.id.rv_files_list)
        val tipIcon = holder.tipIcon

        // 根据 text 控制 tip_text 图标
        if (tipIcon.visibility == View.INVISIBLE && message.text.isEmpty()) {
            tipIcon.isVisible = false
        }
        if (!tipIcon.isVisible && message.text.isNotEmpty()) {
            tipIcon.visibility = View.INVISIBLE
        }

        val fileUris = message.getFileUris()
        if (fileUris.isEmpty()) {
            documentList.isVisible = false
            return
        }

        documentList.isVisible = true
        if (documentList.layoutManager == null) {
            documentList.layoutManager = LinearLayoutManager(documentList.context)
        }

        // 获取文件信息
        val fileInfoList = fileUris.map { uri ->
            getFileInfoUseCase.saveAndGetFileInfo(
                fileUri = uri,
                mediaType = MediaPickerUseCase.MediaType.AnyMediaType
            )
        }

        // Replacing the whole item list and calling notifyDataSetChanged redraws every row,
        // because old and new items are not compared.
        if (documentList.adapter == null) {
            val adapter = DocumentPreviewAdapter()
            documentList.adapter = adapter
            adapter.items.clear()
            adapter.items.addAll(fileInfoList)
            adapter.notifyDataSetChanged()
        } else {
            (documentList.adapter as? DocumentPreviewAdapter)?.let {
                it.items.clear()
                it.items.addAll(fileInfoList)
                it.notifyDataSetChanged()
            }
        }
    }

    inner class DocumentPreviewAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        val items = mutableListOf<FileInfo?>()

        inner class DocumentPreviewHolder(itemView: android.view.View) : RecyclerView.ViewHolder(itemView) {
            val fileNameView: TextView = itemView.findViewById(R.id.tv_document_name)
        }

        override fun onCreateViewHolder(parent: android.view.ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = android.view.LayoutInflater.from(parent.context)
                .inflate(R.layout.item_chat_document_preview, parent, false)
            return DocumentPreviewHolder(view)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // A null entry shows the fallback name instead of being skipped, so the row count
            // always equals the message's URI count.
            val fileInfo = items[position]
            val fileName = fileInfo?.fileName ?: "unknown"
            (holder as DocumentPreviewHolder).fileNameView.text = fileName
        }

        override fun getItemCount(): Int = items.size
    }
}
