/*
 * Binds the document attachments of a chat message into a nested vertical list inside the
 * message's view holder. bindViewHolder first sets the text and content views' visibility from
 * whether the message has text. It then turns each attachment uri into a FileInfo through the
 * injected converter and hands the result to a DocumentListAdapter. On a rebind it reuses the
 * adapter, layout manager and spacing decoration already on the list. One item decoration instance
 * is shared by every list this delegate binds.
 */
package open.chat.gpt.aichat.bot.free.app.page.chat.delegate

import android.app.Activity
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import java.util.Objects

import np.NPFog

import open.chat.gpt.aichat.bot.free.app.R

import unnamed.ChatMessage
import unnamed.ConversionMode
import unnamed.ListItemDecoration
import unnamed.ListState
import unnamed.MessageAttachments
import unnamed.MessageViewHolder
import unnamed.StringObfuscator
import unnamed.UriConverter

class DocumentMessageDelegateImpl(
    private val activity: Activity,
    private val uriConverter: UriConverter
) : MessageAdapterDelegate {

    /**
     * Adds a bottom gap of the dp_10 dimension under every document row except the last, so with
     * three rows only the first two get a gap.
     */
    private val itemDecoration = object : ListItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: ListState) {
            val position = RecyclerView.H(view)
            // The last item gets no bottom spacing
            if (position == state.getItemCount() - 1) {
                outRect.set(0, 0, 0, 0)
            } else {
                val spacing = activity.resources.getDimensionPixelSize(R.dimen.dp_10)
                outRect.set(0, 0, 0, spacing)
            }
        }
    }

    /**
     * Holds the FileInfo rows for one list; bindViewHolder replaces its items wholesale and then
     * refreshes every row with notifyDataSetChanged.
     */
    private inner class DocumentListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        val items = ArrayList<FileInfo>()

        inner class DocumentViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val nameView: TextView = view.findViewById(R.id.tv_document_name)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(
                NPFog.d(2140402786),
                parent,
                false
            )
            return DocumentViewHolder(Objects.requireNonNull(view))
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val holder = holder as DocumentViewHolder
            val document = items[position]
            holder.nameView.text = document?.getName() ?: StringObfuscator.decode("IG4zbhl3bg==", "SiaAPU0J")
        }

        override fun getItemCount() = items.size
    }

    override fun bindViewHolder(holder: RecyclerView.ViewHolder, message: ChatMessage) {
        if (holder !is MessageViewHolder) return
        val contentView = holder.contentView
        val listView = holder.itemView.findViewById<RecyclerView>(NPFog.d(2140600182))
        // Keep the content view's space only while the message has text
        if (contentView.visibility == View.INVISIBLE && message.text.isEmpty()) {
            contentView.visibility = View.GONE
        }
        holder.textView.visibility = if (message.text.isEmpty()) View.GONE else View.VISIBLE
        // A content view that is GONE or INVISIBLE becomes INVISIBLE when there is text, while one
        // that is already VISIBLE is left alone.
        if (contentView.visibility != View.VISIBLE && message.text.isNotEmpty()) {
            contentView.visibility = View.INVISIBLE
        }
        val documents = MessageAttachments.getAttachmentUris(message)

        // With no attachments the nested list is only hidden, so any adapter set on an earlier
        // bind stays attached.
        if (documents.isEmpty()) {
            listView.visibility = View.GONE
        } else {
            listView.visibility = View.VISIBLE
            // Adding the decoration only when the list has none keeps repeated binds of a recycled
            // holder from stacking the same spacing again and again.
            if (listView.itemDecorationCount == 0) {
                listView.f(itemDecoration)
            }
            if (listView.layoutManager == null) {
                listView.layoutManager =
                    LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
            }
            // Every bind converts all attachment uris again in DOCUMENT mode, before it is decided
            // whether the adapter is new or reused.
            val fileInfos = documents.map { uriConverter.toFileInfo(it, ConversionMode.DOCUMENT) }
            // The first bind creates and fills a new adapter, and later binds refill the existing
            // one; an adapter of some other type is left untouched.
            if (listView.adapter == null) {
                val adapter = DocumentListAdapter()
                listView.adapter = adapter
                adapter.apply {
                    items.clear()
                    items.addAll(fileInfos)
                    notifyDataSetChanged()
                }
            } else {
                (listView.adapter as? DocumentListAdapter)?.apply {
                    items.clear()
                    items.addAll(fileInfos)
                    notifyDataSetChanged()
                }
            }
        }
    }
}
