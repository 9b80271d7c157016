/*
 * Runs the fourth guide page, a RecyclerView of comments that seems endless because the adapter
 * reports Int.MAX_VALUE items and cycles through ten stored comments. initView wires the adapter,
 * an AutoScrollLinearLayoutManager, a fade-in layout animation and a spacing decoration, then
 * posts a ScrollRunnable with START_INDEX. As on the fifth page, onPageShow logs the show event
 * and onResume reports it once to a GuideAb2Activity host.
 */
package app.guide2

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.LayoutAnimationController
import android.view.animation.LinearInterpolator
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.DividerItemDecoration
import base.BaseFragment
import common.ScrollRunnable
import android.graphics.drawable.InsetDrawable
import open.chat.gpt.aichat.bot.free.app.R
import open.chat.gpt.aichat.bot.free.app.page.splash.guide.AutoScrollLinearLayoutManager
import open.chat.gpt.aichat.bot.free.app.page.splash.guide.ab2.GuideAb2Activity
import navigation.GuideState
import app.image.Analytics

class GuideFourFragment : BaseFragment() {

    companion object {
        private const val START_INDEX = 28
    }

    var recyclerView: RecyclerView? = null

    var pageState: GuideState? = null

    var pendingExposure: Boolean = true

    override fun getLayoutId(): Int {
        return R.layout.fragment_guide_b_page_4
    }

    override fun onPageShow(activity: FragmentActivity) {
        Analytics.logEvent(pageState?.getGuideType() ?: 4, "guide4_show", pageState?.getGuideFlag() ?: false)
    }

    override fun initView(activity: FragmentActivity) {
        val rv: RecyclerView = findView(R.id.rv_comment) as RecyclerView

        val adapter = CommentAdapter(activity)
        rv.adapter = adapter

        val layoutManager = AutoScrollLinearLayoutManager(activity)
        rv.layoutManager = layoutManager

        val divider = DividerItemDecoration(activity, DividerItemDecoration.VERTICAL)
        // If the drawable resolves to null, initView returns here, and the layout animation,
        // spacing and initial scroll are never set up.
        divider.setDrawable(ContextCompat.getDrawable(activity, R.drawable.shape_guide_divider) ?: return)

        val fadeIn: Animation = AlphaAnimation(0.0f, 1.0f).apply { setInterpolator(LinearInterpolator())
            duration = 500
        }
        // A delay of 0 makes every child run the 500 ms fade at the same time instead of one after
        // another.
        val controller = LayoutAnimationController(fadeIn, 0.0f)
        rv.layoutAnimation = controller

        recyclerView = rv

        val spaceSize = resources.getDimensionPixelSize(R.dimen.dp_16)
        val spaceDecoration = DividerItemDecoration(activity, DividerItemDecoration.VERTICAL)
        val spaceDrawable: Drawable = ColorDrawable(Color.TRANSPARENT)
        // A transparent drawable inset by spaceSize at the bottom, so this decoration paints
        // nothing visible between items.
        val spaceInset = InsetDrawable(
            spaceDrawable,
            0, 0, 0, spaceSize
        )
        spaceDecoration.setDrawable(spaceInset)
        recyclerView?.addItemDecoration(spaceDecoration)

        // post puts the runnable on the view's message queue, so it runs after initView has
        // finished setting up the list.
        recyclerView?.post(ScrollRunnable(this, START_INDEX))
    }

    override fun onResume() {
        super.onResume()
        // A host other than GuideAb2Activity gets no report, yet the flag is still cleared.
        if (pendingExposure) {
            pendingExposure = false
            (activity as? GuideAb2Activity)?.reportEvent("guide4_show")
        }
    }


    class CommentAdapter(activity: FragmentActivity) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        val context: Context = activity

        val comments = arrayListOf<Comment>()

        init {
            // Two passes over the five string pairs give ten entries, the same five comments twice
            // in a row.
            for (i in 0..1) {
                comments.add(Comment(context.getString(R.string.good_comment_1a_gpt), context.getString(R.string.good_comment_1b_gpt)))
                comments.add(Comment(context.getString(R.string.good_comment_2a_gpt), context.getString(R.string.good_comment_2b_gpt)))
                comments.add(Comment(context.getString(R.string.good_comment_3a_gpt), context.getString(R.string.good_comment_3b_gpt)))
                comments.add(Comment(context.getString(R.string.good_comment_4a_gpt), context.getString(R.string.good_comment_4b_gpt)))
                comments.add(Comment(context.getString(R.string.good_comment_5a_gpt), context.getString(R.string.good_comment_5b_gpt)))
            }
        }

        override fun getItemCount(): Int {
            // Makes the list effectively unbounded; onBindViewHolder folds each position back into
            // comments by modulo, and that list is never empty.
            return Int.MAX_VALUE
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // The cast holds because onCreateViewHolder only ever builds CommentViewHolder.
            val vh = holder as CommentViewHolder
            // Example: position 28 gives 28 % 10 = 8, the second copy of the fourth comment.
            val comment = comments[position % comments.size]
            vh.titleView.text = comment.commentTitle
            vh.contentView.text = comment.commentContent
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // attachToRoot is false because the RecyclerView adds the item view itself.
            val itemView = LayoutInflater.from(context)
                .inflate(R.layout.item_guide_2_comment, parent, false)
            return CommentViewHolder(itemView)
        }

        inner class CommentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val titleView = itemView.findViewById<TextView>(R.id.tv_comment_title)
            val contentView = itemView.findViewById<TextView>(R.id.tv_comment_content)
        }

        data class Comment(val commentTitle: String, val commentContent: String)
    }

}
