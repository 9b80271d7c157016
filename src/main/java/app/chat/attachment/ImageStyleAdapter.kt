/*
 * Lists every ImageStyle, in enum declaration order, with its icon and name, and marks one of them
 * as selected. The choice lives only in selectedIndex. A tap moves it and rebinds both the old and
 * the new row, so only one indicator shows; writing selectedIndex from outside redraws nothing by
 * itself.
 */
package app.chat.attachment

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import open.chat.gpt.aichat.bot.free.app.R
import util.setOnClick

class ImageStyleAdapter(defaultStyle: ImageStyle) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    val styles = ImageStyle.values().toList()
    var selectedIndex: Int

    init {
        // Falls back to the first style if indexOf returns -1.
        selectedIndex = styles.indexOf(defaultStyle).takeIf { it >= 0 } ?: 0
    }

    inner class ImageStyleHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageView: ImageView = itemView.findViewById(R.id.iv_style_image)
        val nameView: TextView = itemView.findViewById(R.id.tv_style_name)
        val selectedIndicator: View = itemView.findViewById(R.id.view_selected_indicator)
    }

    override fun getItemCount(): Int = styles.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as ImageStyleHolder
        val style = styles[position]
        val isSelected = position == selectedIndex
        holder.imageView.setImageResource(style.iconResId)
        holder.nameView.text = holder.itemView.context.getString(style.nameResId)
        holder.selectedIndicator.isVisible = isSelected
        holder.itemView.setOnClick {
            // The position is read when the tap happens instead of being captured at bind time,
            // because a held position can go stale; taps that get NO_POSITION are ignored.
            val pos = holder.bindingAdapterPosition
            if (pos != RecyclerView.NO_POSITION) {
                val old = selectedIndex
                selectedIndex = pos
                // For example, with style 2 selected, tapping style 5 rebinds row 2 to hide its
                // indicator and row 5 to show it. Tapping the row that is already selected rebinds
                // that row twice.
                notifyItemChanged(old)
                notifyItemChanged(selectedIndex)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_image_style, parent, false)
        return ImageStyleHolder(view)
    }
}
