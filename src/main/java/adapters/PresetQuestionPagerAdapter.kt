/*
 * Each page is a full-size vertical RecyclerView built in code, and the page count follows the
 * activity view model's presetQuestions.
 */
package adapters

import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import open.chat.gpt.aichat.bot.free.app.page.chat.suggestion.SuggestionActivity

/** One page per category tab; every page lists the questions through the picker's one SuggestionAdapter. */
class PresetQuestionPagerAdapter(
    private val activity: SuggestionActivity,
    private val adapter: SuggestionAdapter?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val list = RecyclerView(activity).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            layoutManager = LinearLayoutManager(activity)
        }
        // The list itself is the holder's item view, which onBindViewHolder casts back to
        // RecyclerView.
        return object : RecyclerView.ViewHolder(list) {}
    }

    /**
     * Only the shared adapter is attached and position is unused, so every page shows that
     * adapter's current data; a null adapter leaves the page empty.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder.itemView as RecyclerView).adapter = adapter
    }

    override fun getItemCount() = activity.viewModel.presetQuestions.size
}
