/*
 * Shows the web search sources attached to a chat message as a horizontal strip of tappable cards.
 * bind parses the message's extra JSON through parseSources. It hides the sources container when
 * nothing valid comes back, and otherwise fills a fresh WebSearchSourceAdapter and attaches it to
 * the container's RecyclerView. The adapter inflates one card per source and, on tap, passes the
 * source's title and url to Messages.openWebView. One itemSpacingDecoration instance belongs to
 * the delegate and is shared by every list it binds.
 */
package open.chat.gpt.aichat.bot.free.app.page.chat.delegate

import android.graphics.Rect
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import open.chat.gpt.aichat.bot.free.app.R
import org.json.JSONArray
import unnamed.ChatMessage
import unnamed.ChatMessageViewHolder
import unnamed.LocaleUtils
import unnamed.Messages
import unnamed.ViewInsetsHelper
import unnamed.WebSearchSource

class WebSearchMessageDelegate : MessageAdapterDelegate {
    /**
     * Holds no state, so one instance can serve every holder's list; it reads the spacing and the
     * direction afresh for each item.
     */
    private val itemSpacingDecoration = object : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State,
        ) {
            super.getItemOffsets(outRect, view, parent, state)
            // The adapter position decides the spacing, so position 0 stays flush with the list
            // edge and each later card is pushed away from the card before it.
            val itemVisible = parent.getChildPosition(view)
            val spacingLeft = view.context.resources.getDimensionPixelSize(R.dimen.dp_6)
            // Every item but the first gets spacing on its leading side
            if (itemVisible != 0) {
                // Direction comes from the current locale rather than from the view, so a
                // right-to-left locale puts the gap on the right; e.g. if the dimension resolves
                // to 12 px, card 1 gets left = 12 in left-to-right and right = 12 in
                // right-to-left.
                if (TextUtils.getLayoutDirectionFromLocale(LocaleUtils.current(view.context))
                    == View.LAYOUT_DIRECTION_RTL
                )
                   outRect.right = spacingLeft
                else
                    outRect.left = spacingLeft
            }
        }
    }

    override fun bind(
        holder: RecyclerView.ViewHolder,
        message: ChatMessage,
    ) {
        // Holders of any other type are left untouched.
        if (holder !is ChatMessageViewHolder) return
        val sourcesContainer = holder.sourcesContainer
        val sources: List<WebSearchSource> = parseSources(message.extra)
        if (sources.isEmpty()) {
            // Malformed extra, or entries that lack a title or url, end up here and hide the whole
            // strip.
            sourcesContainer?.visibility = View.GONE
        } else {
            sourcesContainer?.visibility = View.VISIBLE
            sourcesContainer?.let {
                val recyclerView = it.findViewById<RecyclerView?>(R.id.rv_web_resources)
                recyclerView?.let { rv ->
                    if (rv.layoutManager == null) {
                        rv.layoutManager = LinearLayoutManager(
                            holder.itemView.context,
                            RecyclerView.HORIZONTAL,
                            false
                        )
                    }

                    // Each bind builds a new adapter and replaces any previous one, so no source
                    // list carries over from the message this holder showed before.
                    val adapter = WebSearchSourceAdapter()
                    val view =
                        holder.itemView.findViewById<View>(R.id.v_web_click_title_background)
                    // This branch is reached only with a non-empty list, so this sets the title
                    // background visible.
                    view.visibility = if (sources.isEmpty()) View.GONE else View.VISIBLE
                    adapter.sources.clear()
                    adapter.sources.addAll(sources)
                    adapter.notifyDataSetChanged()
                    rv.adapter = adapter
                    // Prevents repeated binds of the same holder from stacking offsets; it also
                    // skips adding when the list already has any other decoration.
                    if (rv.itemDecorationCount == 0) {
                        rv.addItemDecoration(itemSpacingDecoration)
                    }
                }
            }
        }
    }

    /**
     * Expects a JSON array of objects; any parsing exception falls back to an empty list through
     * runCatching.
     */
    private fun parseSources(extra: String): List<WebSearchSource> {
        val value = runCatching {
            val jsonArray = JSONArray(extra)
            ArrayList<WebSearchSource>().apply {
                for (i in 0 until jsonArray.length()) {
                    // Non-object entries are skipped without failing the rest; e.g.
                    // [{"title":"A","url":"u"}, 5, {"title":"B"}] yields one source, A, because B
                    // has no url.
                    val item = jsonArray.optJSONObject(i) ?: continue
                    val title = item.optString("title", "")
                    val url = item.optString("url", "")
                    if (title.isNotEmpty() && url.isNotEmpty()) {
                        add(WebSearchSource(title, url))
                    }
                }
            }
        }.getOrElse { emptyList() }
        return value
    }

    class WebSearchSourceAdapter :
        RecyclerView.Adapter<WebSearchSourceAdapter.WebSearchSourceViewHolder>() {
        /**
         * bind clears and refills this list before it attaches the adapter; getItemCount reads its
         * size directly.
         */
        val sources = ArrayList<WebSearchSource>()
        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int,
        ): WebSearchSourceViewHolder {
            // attachToRoot is false because RecyclerView adds the item view itself, while parent
            // still supplies the layout params.
            val inflate = LayoutInflater.from(
                parent.context
            ).inflate(R.layout.item_web_search_resource, parent, false)
            return WebSearchSourceViewHolder(
                inflate
            )
        }

        override fun onBindViewHolder(
            holder: WebSearchSourceViewHolder,
            position: Int,
        ) {
            val source = sources[position]
            holder.titleView.text = source.title
            holder.linkView.text = source.url
            // The listener is set on every bind, so a recycled card opens the source it now shows,
            // not the one it held before.
            ViewInsetsHelper.bindClick(holder.itemView, { _ ->
                Messages.openWebView(holder.itemView.context, source.title, source.url)
            })
        }


        override fun getItemCount(): Int {
            return sources.size
        }

        class WebSearchSourceViewHolder(view: View) :
            RecyclerView.ViewHolder(view) {
            /**
             * Looked up once per holder, so onBindViewHolder only has to set text.
             */
            val titleView: TextView = view.findViewById(R.id.tv_web_source_title)
            val linkView: TextView = view.findViewById(R.id.tv_web_link)

            companion object {
                private val DEFAULT_VALUE: Int = 0
            }
        }
    }
}
