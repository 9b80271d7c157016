/*
 * Switches a chat bubble between a parsed video summary and a plain message, depending on whether
 * YoutubeUtils.parseSummary can read the message content. A summary shows the option row and the
 * open, share and more buttons, and uses the parsed text with a tinted rounded background.
 * Otherwise those parts are hidden, the raw content is shown and the tint is removed. Both
 * branches set every view they touch, because a recycled holder may have shown the other kind
 * before.
 */
package open.chat.gpt.aichat.bot.free.app.page.chat.delegate

import android.content.res.ColorStateList
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import open.chat.gpt.aichat.bot.free.app.R
import unnamed.ChatMessage
import unnamed.YoutubeClickListener
import unnamed.YoutubeUtils
import unnamed.YoutubeViewHolder

class YoutubeSummaryMessageDelegate : MessageAdapterDelegate {
    override fun bind(
        holder: RecyclerView.ViewHolder,
        message: ChatMessage,
    ) {
        if (holder !is YoutubeViewHolder) return

        val parseSummary = YoutubeUtils.parseSummary(message.content)
        if (parseSummary != null) {
            val title1 = holder.itemView.findViewById<View>(R.id.flex_video_options)
            title1.visibility = View.VISIBLE
            val bubble: View = holder.bubble
            val textView: AppCompatTextView = holder.textView
            holder.openView.visibility = View.VISIBLE
            holder.shareView.visibility = View.VISIBLE
            holder.moreView.visibility = View.VISIBLE
            // Long press on the summary text is turned off.
            textView.setOnLongClickListener(null)
            textView.text = parseSummary.text
            bubble.setBackgroundResource(R.drawable.shape_bg_r16)
            bubble.backgroundTintList = ColorStateList.valueOf(
                ContextCompat.getColor(
                    holder.itemView.context,
                    R.color.color_white_chat_time_bg_0DF5FAFF
                )
            )
        } else {
            val title1 = holder.itemView.findViewById<View>(R.id.flex_video_options)
            title1.visibility = View.GONE
            val bubble: View = holder.bubble
            holder.openView.visibility = View.GONE
            holder.shareView.visibility = View.GONE
            holder.moreView.visibility = View.GONE
            holder.textView.text = message.content
            bubble.setBackgroundResource(R.drawable.shape_bg_chat_right)
            // Cleared so that a tint from an earlier summary bind does not carry into a plain
            // bubble.
            bubble.backgroundTintList = null
        }

        // Both listeners are attached even when parseSummary is null; the argument order selects a
        // different YoutubeClickListener constructor for each button.
        holder.shareView.setOnClickListener(YoutubeClickListener(holder, parseSummary))
        holder.openView.setOnClickListener(YoutubeClickListener(parseSummary, holder))
    }
}
