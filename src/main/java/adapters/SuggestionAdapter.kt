/*
 * Shows ImageCard questions as plain text rows built in code and passes a tap on a row to the
 * ItemClickListener given at construction. The whole list is replaced through updateData.
 */
package adapters

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import entity.ImageCard
import open.chat.gpt.aichat.bot.free.app.R
import util.setOnClick

/** The preset questions of the selected category; a tap hands the question to the picker. */
class SuggestionAdapter(private val context: Context, private val listener: ItemClickListener) :
    RecyclerView.Adapter<SuggestionAdapter.ViewHolder>() {

    /**
     * Receives the tapped card itself, not its position.
     */
    interface ItemClickListener {
        fun onPresetQuestionSelected(presetQuestionEntity: ImageCard)
    }

    class ViewHolder(val textView: TextView) : RecyclerView.ViewHolder(textView)

    /**
     * updateData copies into this list, so later changes to the caller's list show only after
     * another updateData.
     */
    private val questions = ArrayList<ImageCard>()

    fun updateData(list: List<ImageCard>) {
        questions.clear()
        questions.addAll(list)
        /**
         * This is a full refresh without item animations, since any number of rows may have
         * changed.
         */
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(AppCompatTextView(context).apply {
        layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        setTextColor(ContextCompat.getColor(context, R.color.color_white_text_F5FAFF))
        // These paddings are raw pixels, not dp.
        setPadding(32, 24, 32, 24)
    })

    override fun getItemCount() = questions.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val question = questions[position]
        holder.textView.text = question.questionText
        // The handler captures the card bound now, so a recycled row always reports the question
        // it currently shows.
        holder.textView.setOnClick { listener.onPresetQuestionSelected(question) }
    }
}
