/*
 * Binds the supported languages into a single-choice list, naming each locale in its own language.
 * selectedPosition is the one piece of selection state. It starts at the index of the stored
 * language. Each row tap moves it, redraws the old and new rows so only one shows as selected, and
 * then calls the listener.
 */
package open.chat.gpt.aichat.bot.free.app.settings.language

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import locale.Language
import open.chat.gpt.aichat.bot.free.app.AppApplication
import open.chat.gpt.aichat.bot.free.app.R
import prefs.PrefsStore
import util.setOnClick

// The supported languages, each in its own name; the stored one ("ps_lc") starts selected.
class LanguageAdapter(val context: Context, val listener: Listener) : RecyclerView.Adapter<LanguageAdapter.Holder>() {

    interface Listener {
        fun onLanguageSelected()
    }

    val languages: List<Language> = (context.applicationContext as AppApplication).getSupportedLanguages()

    /**
     * A stored name that matches no language, or no stored value, makes indexOfFirst return -1,
     * which coerceAtLeast turns into row 0.
     */
    var selectedPosition: Int = languages.indexOfFirst { it.name == PrefsStore.getInstance(context).getString("ps_lc", "") }.coerceAtLeast(0)

    /**
     * getOrNull returns null instead of throwing when the list is empty and row 0 does not exist.
     */
    val selectedLanguage: Language?
        get() = languages.getOrNull(selectedPosition)

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.tv_language)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(context).inflate(R.layout.item_language, parent, false))

    override fun getItemCount(): Int = languages.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val locale = languages[position].locale
        // Passing the locale to itself gives its own-language name; for example, Locale.FRENCH
        // shows "français".
        holder.name.text = locale.getDisplayName(locale)
        holder.itemView.isSelected = position == selectedPosition
        holder.itemView.setOnClick {
            val previous = selectedPosition
            // The position is read at click time, because the position captured at bind time can
            // go stale after list changes.
            selectedPosition = holder.bindingAdapterPosition
            // Redrawing both rows moves isSelected from the old row to the new one; tapping the
            // current row simply redraws it twice.
            notifyItemChanged(previous)
            notifyItemChanged(selectedPosition)
            listener.onLanguageSelected()
        }
    }
}
