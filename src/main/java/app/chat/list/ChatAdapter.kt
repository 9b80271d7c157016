/*
 * Turns a list of MessageEntity rows into a chat screen: left bubbles, right bubbles, an ad banner
 * row, a preset-question row and an image-design row. The row kind comes from the last decimal
 * digit of MessageEntity.type. The state field then selects how a left bubble is styled: loading
 * dots, error tint, or text that is rendered or revealed. Callers mutate the public messages list
 * and then notify the adapter; refreshNeighbors sends the "c_llt" and "c_lrt" payloads that the
 * payload overload handles without a full rebind. Loading-dot animators, the attachment renderer
 * and the ad banner position are shared by all rows.
 */
package app.chat.list

import android.animation.ObjectAnimator
import android.app.Activity
import android.content.res.ColorStateList
import android.os.Build
import android.os.Parcelable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import app.ads2.ChatNativeBannerAd
import app.chat.attachment.Callback as AttachmentCallback
import app.chat.attachment.ChatDelegate
import app.chat.attachment.ChatGuide
import app.chat.attachment.ChatMode
import app.chat.attachment.ChatType
import app.chat.attachment.DelegateData
import app.chat.attachment.DocumentAttachmentBinder
import app.chat.attachment.ImageGridBinder
import app.chat.attachment.Source
import app.color.DispatchRunnable
import app.message.cache.MessageEntity
import app.message.cache.getFileUris
import app.message.cache.isFileType
import io.noties.markwon.Markwon
import util.Logger
import app.di.ActivityComponentParent
import base.FileSizeValidator
import util.setOnClick
import compat.getDelegateData
import time.TimeFormatter
import open.chat.gpt.aichat.bot.free.app.R
import open.chat.gpt.aichat.bot.free.app.page.chat.ChatActivity
import open.chat.gpt.aichat.bot.free.app.page.chat.ChatViewModel
import open.chat.gpt.aichat.bot.free.app.page.chat.view.FadeInTextView
import androidx.core.content.ContextCompat
import app.image.GradientText
import app.image.FoldTextRunnable
import java.util.ArrayList
import java.util.Calendar

/**
 * Adapter for the chat list. Its behaviour depends on showAds, on the intent extras of the
 * activity it is given (read once to choose adRenderer), and on the listeners passed in, which are
 * called back from bound rows.
 */
class ChatAdapter(
    val activity: ChatActivity,
    val showAds: Boolean,
    val itemListener: Listener?,
    val textClickListener: FadeInTextView.ProgressListener?,
    val viewModel: ChatViewModel,
    chatDelegate: ChatDelegate?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Inflater created once from the activity and reused by onCreateViewHolder for every row
     * layout.
     */
    val inflater: LayoutInflater = LayoutInflater.from(activity)
    /**
     * Backing list read by index in every bind path. Whoever changes it must send the matching
     * notify call, because the adapter never copies or checks it.
     */
    var messages = ArrayList<MessageEntity>()
    /**
     * Captured when the adapter is built and passed to TimeFormatter.formatTime on every bind as a
     * fixed reference time.
     */
    val startTime = System.currentTimeMillis()

    /**
     * Index of the row that may host the native ad. -1 equals RecyclerView.NO_POSITION and means
     * no row shows it; it is compared with holder.adapterPosition or the bound position.
     */
    var adBannerPosition: Int = -1
    /**
     * Markwon instance used to render message text as markdown into a TextView via setMarkdown.
     */
    val clipboardHelper = Markwon.create(activity)

    /**
     * Supplies the suggestions and the isPro flag used only by left rows of file-type messages.
     * When it is null, suggestions and presets stay hidden.
     */
    var presetQuestions: ChatGuide? = null

    /**
     * Default bubble tint, resolved on first use and then shared by every left row in states 5, 7
     * and 9.
     */
    val normalBgColor by lazy {
        ColorStateList.valueOf(
            ContextCompat.getColor(
                activity,
                R.color.color_white_chat_time_bg_0DF5FAFF
            )
        )
    }

    /**
     * Renderer for right-row attachments, chosen from the DelegateData in the launching intent. On
     * API 33+ it is read through getDelegateData; below that it is read from the "kdd" extra with
     * a safe cast. A ChatType value selects image grids, ChatMode.ModeB selects document
     * rendering, and anything else (including missing extras) leaves it null so onBindViewHolder
     * can pick one later from the first file's MIME type.
     */
    var adRenderer: AttachmentCallback? = run {
        val parcelable: Parcelable? = if (Build.VERSION.SDK_INT >= 33) {
            val extras = activity.intent.extras
            extras?.getDelegateData()
        } else {
            val extras = activity.intent.extras
            val parcelable1: Parcelable? = extras?.getParcelable("kdd")
            parcelable1 as? DelegateData
        }
        val mode = (parcelable as DelegateData?)?.type
        val source = sourceOf(activity)

        when {
            mode is ChatType -> ImageGridBinder(activity)
            mode == ChatMode.ModeB -> DocumentAttachmentBinder(activity, source.getOutput())
            else -> {
                null
            }
        }
    }

    /**
     * Binds the stand-alone preset-question row. Its activity is also used as the context for the
     * question strings.
     */
    val preQuestionHelper = DefaultQuestionBinder(
        viewModel,
        activity,
        chatDelegate
    )

    /**
     * These three animators are adapter-wide rather than per holder, so only one loading row
     * animates at a time; starting dots on another row ends the previous set.
     */
    var dotAnimator1: ObjectAnimator? = null
    var dotAnimator2: ObjectAnimator? = null
    var dotAnimator3: ObjectAnimator? = null

    /**
     * Only its null-ness is checked: the content-changed notifications in the "c_llt" reveal path
     * are sent only while it is non-null.
     */
    var listener: Callback? = null
    var scrollListener: AdVisibilityListener? = null

    /**
     * Marker interface with no members; a non-null instance gates itemListener.onContentChanged
     * calls.
     */
    interface Callback

    /**
     * Events raised from left rows. Each position argument is the adapter position at bind time.
     */
    interface Listener {
        fun onRetry(position: Int)

        fun onErrorShown(position: Int)

        fun onLinkClick()

        fun onSuggestionClick()

        fun onAnswerStart(position: Int)

        fun onTextLongClick(text: String, view: View, isLeft: Boolean)

        fun onContentChanged()
    }

    interface AdVisibilityListener {
        fun onAdVisibilityChanged(visible: Boolean)
    }

    /**
     * end() jumps each animator to its last keyframe, so after this the dots rest at alpha 1, 0.3
     * and 0.3. Null animators are skipped.
     */
    fun stopAnimations() {
        dotAnimator1?.end()
        dotAnimator2?.end()
        dotAnimator3?.end()
    }


    /**
     * Bounds-checked lookup: returns null for -1 or for any index at or beyond the list size
     * instead of throwing.
     */
    fun getItem(position: Int): MessageEntity? =
        messages.takeIf { position >= 0 && position < it.size }?.get(position)

    /**
     * Holder for the assistant-side bubble. It covers text, a three-line measuring view, loading
     * dots, an ad slot, a suggestion entry and up to five preset question slots.
     */
    inner class LeftViewHolder(val root: View) : RecyclerView.ViewHolder(root) {

        val bubble: ConstraintLayout = root.findViewById(R.id.cl_chat_bg)
        val messageText: FadeInTextView = root.findViewById(R.id.tv_chat_text)
        val messageTextThreeLine: TextView = root.findViewById(R.id.tv_chat_text_three_line)
        val timeText: AppCompatTextView = root.findViewById(R.id.tv_chat_time)
        val loadingLayout: LinearLayout = root.findViewById(R.id.ll_loading_chat)
        val loadingDot1: AppCompatImageView = root.findViewById(R.id.iv_loading_1)
        val loadingDot2: AppCompatImageView = root.findViewById(R.id.iv_loading_2)
        val loadingDot3: AppCompatImageView = root.findViewById(R.id.iv_loading_3)
        val adLayout: FrameLayout = root.findViewById(R.id.fl_ad_layout)
        val suggestionLayout: LinearLayout = root.findViewById(R.id.ll_suggestion)
        val presetLayout: View = root.findViewById(R.id.ll_preset_questions)

        // Fixed five slots; suggestions past the fifth are never shown because the bind loop stops
        // at this list's size.
        val presetItems = listOf(
            presetLayout.findViewById<ConstraintLayout>(R.id.item_question1),
            presetLayout.findViewById<ConstraintLayout>(R.id.item_question2),
            presetLayout.findViewById<ConstraintLayout>(R.id.item_question3),
            presetLayout.findViewById<ConstraintLayout>(R.id.item_question4),
            presetLayout.findViewById<ConstraintLayout>(R.id.item_question5)
        )
    }

    /**
     * Holder for the user-side bubble. It covers text, time, a warning tip icon and a files list.
     */
    inner class RightViewHolder(val root: View) : RecyclerView.ViewHolder(root) {
        val messageText: AppCompatTextView = root.findViewById(R.id.tv_chat_right)
        val timeText: AppCompatTextView = root.findViewById(R.id.tv_chat_time)
        val tipIcon: AppCompatImageView = root.findViewById(R.id.iv_chat_tip)
        val filesList: RecyclerView = root.findViewById(R.id.rv_files_list)

    }

    /**
     * Its root view itself is the ViewGroup the banner ad is drawn into.
     */
    class AdBannerViewHolder(val root: View) : RecyclerView.ViewHolder(root)

    /**
     * Holder whose container keeps the question slots that the full bind fills from string
     * resources.
     */
    class PreQuestionViewHolder(val root: View) : RecyclerView.ViewHolder(root) {
        val preQuestionContainer: LinearLayout = root.findViewById(R.id.rv_ai_pre_question)
    }

    /**
     * One row per message; loading, ad and preset rows are ordinary entries in messages.
     */
    override fun getItemCount() = messages.size

    /**
     * Maps the last digit of type to a view type. For example, type 11 gives 1, so view type 2,
     * which onCreateViewHolder inflates as a right bubble. Type 25 gives 5, so view type 6 (ad
     * banner). Type 16 gives 6, so view type 4 (image design). Any other digit, or an out-of-range
     * position, gives 1 (left bubble).
     */
    override fun getItemViewType(position: Int): Int {
        return when {
            position < 0 || position >= messages.size || messages[position] == null -> 1
            messages[position].type % 10 == 1 -> 2
            messages[position].type % 10 == 5 -> 6 // 广告
            messages[position].type % 10 == 4 -> 3 // pre
            messages[position].type % 10 == 6 -> 4 // 图片设计
            else -> 1
        }
    }

    /**
     * Removes only the first message whose type is exactly 5, not type % 10. Before removing it,
     * it clears needFold on the message just above, so that row renders its text directly on its
     * next bind. If no such message exists, nothing changes.
     */
    fun removeLoadingItem() {
        val loadingIndex = messages.indexOfFirst { it.type == 5 }

        if (loadingIndex != -1) {
            if (loadingIndex - 1 != -1) {
                messages[loadingIndex - 1].needFold = false
            }
            messages.removeAt(loadingIndex)
            notifyItemRemoved(loadingIndex)
        }
    }


    /**
     * Sends two partial updates. "c_lrt" goes to the row above so its tip icon is re-evaluated
     * against this row's new state. "c_llt" goes to this row to redraw the left bubble for its
     * state. Position 0 gets only the "c_llt" update.
     */
    fun refreshNeighbors(position: Int) {
        if (position < 0) return
        val aboveIndex = position - 1
        if (aboveIndex >= 0) {
            notifyItemChanged(aboveIndex, "c_lrt")
        }
        notifyItemChanged(position, "c_llt")
    }


    /**
     * 绑定广告文本项的通用方法
     * 该方法用于处理广告文本项的显示逻辑，包括文本设置、剪贴板处理和广告位置显示
     */
    fun bindAdItem(item: MessageEntity, holder: LeftViewHolder) {
        // 获取消息文本内容
        val text = item.text
        // 根据消息是否需要折叠来决定处理方式
        if (item.needFold) {
            // 显示广告文本并应用折叠逻辑
            showAdText(holder, text, SaveTextCallback(this, holder))
        } else {
            // 直接设置文本到剪贴板帮助器
            clipboardHelper.setMarkdown(holder.messageText, text)
        }
        // 检查当前项是否是广告位置，如果是则显示广告，否则隐藏广告布局
        if (adBannerPosition != RecyclerView.NO_POSITION && adBannerPosition == holder.adapterPosition) {
            // 显示原生广告
            showNativeAd(holder, holder.adapterPosition)
        } else {
            // 隐藏广告布局
            holder.adLayout.isVisible = false
        }
    }

    /**
     * The plain text is set on the three-line view first so FoldTextRunnable has laid-out text to
     * measure. The runnable is posted rather than run so it executes on a later main-thread pass.
     * The callback passed in receives the built SpannableStringBuilder through TypewriterCallback
     * and SpanBuilderAction.
     */
    fun showAdText(
        holder: LeftViewHolder,
        text: String,
        callback: (SpannableStringBuilder) -> Unit
    ) {
        // 设置三行文本内容
        holder.messageTextThreeLine.text = text
        // Logs the full message text on every folded bind.
        Logger.log("showNativeAd text = $text")
        // 使用TextRevealHelper处理文本显示效果
        holder.messageTextThreeLine.post(
            FoldTextRunnable(
                holder.messageTextThreeLine,
                { },
                text,
                SpannableStringBuilder(),
                TypewriterCallback(callback, holder),
                SpanBuilderAction(callback, text),
                SetTextAndMarkReadAction(holder, text, this)
            )
        )
    }

    /**
     * Does nothing unless position is the ad row. Otherwise it re-anchors the message text's
     * bottom to the ad layout, then fills the ad only when the shared banner is ready and
     * isAdjustEnabled allows it. Full binds reset the anchor to space_bottom, so this change lasts
     * only until the next bind.
     */
    fun showNativeAd(
        holder: LeftViewHolder, position: Int
    ) {
        Logger.log("showNativeAd position = $position,adBannerPos=$adBannerPosition")
        // Guard repeated here so callers passing any row cannot move the text constraint of a
        // non-ad row.
        if (position != adBannerPosition) return

        val messageText = holder.messageText
        val params = messageText.layoutParams as ConstraintLayout.LayoutParams
        val adLayout = holder.adLayout
        // Pins the message text above the ad slot so the two do not overlap when the ad is filled.
        params.bottomToTop = adLayout.id
        messageText.layoutParams = params
        val instance = ChatNativeBannerAd.getInstance(activity)
        // Both checks must pass; if either fails, the text stays anchored to the ad slot but no ad
        // is drawn.
        if (instance.isReady() && ChatNativeBannerAd.isAdjustEnabled(activity)) {
            instance.showInto(activity, adLayout)
        }
    }

    /**
     * Always ends the previous shared animators first, so two rows never drive the same fields.
     * Each dot runs five evenly spaced keyframes over 2000 ms, which is 500 ms per step. The three
     * sequences are shifted by one step (dot 1 starts at 1, dot 2 at 0.6, dot 3 at 0.3), so the
     * brightest point walks across the dots.
     */
    fun startLoadingAnimation(
        dotView1: AppCompatImageView, dotView2: AppCompatImageView, dotView3: AppCompatImageView
    ) {
        stopAnimations()
        // 创建三个点的透明度动画，设置关键帧
        dotAnimator1 = ObjectAnimator.ofFloat(
            dotView1, "alpha", 1f, 0.6f, 0.3f, 0.6f, 1f
        )
        // The second dot's sequence is the first one shifted one keyframe later.
        dotAnimator2 = ObjectAnimator.ofFloat(
            dotView2, "alpha", 0.6f, 1f, 0.6f, 0.3f, 0.6f
        )
        // The third dot starts dimmest and peaks at the midpoint, 1000 ms in.
        dotAnimator3 = ObjectAnimator.ofFloat(
            dotView3, "alpha", 0.3f, 0.6f, 1f, 0.6f, 0.3f
        )
        // 2000 ms per cycle, shared by all three dots so they stay in phase.
        dotAnimator1?.duration = 2000
        dotAnimator2?.duration = 2000
        dotAnimator3?.duration = 2000
        // 设置重复播放
        dotAnimator1?.repeatCount = ObjectAnimator.INFINITE
        // INFINITE with RESTART loops until stopAnimations or the next startLoadingAnimation ends
        // it.
        dotAnimator2?.repeatCount = ObjectAnimator.INFINITE
        dotAnimator3?.repeatCount = ObjectAnimator.INFINITE
        dotAnimator1?.repeatMode = ObjectAnimator.RESTART
        dotAnimator2?.repeatMode = ObjectAnimator.RESTART
        dotAnimator3?.repeatMode = ObjectAnimator.RESTART

        // 开始动画
        dotAnimator1?.start()
        dotAnimator2?.start()
        dotAnimator3?.start()
    }

    /**
     * Full bind. It branches on the holder class created by onCreateViewHolder. For left rows it
     * resets every view that a recycled holder may have changed, then styles the bubble by
     * item.state. Right rows get time, tip icon, text and attachments. The other row kinds
     * delegate to their binders or to the shared ad.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = messages[position]
        val showAds = this.showAds
        val activity = this.activity
        if (holder is LeftViewHolder) {
            // 设置文本点击可交互
            holder.messageText.movementMethod = LinkMovementMethod.getInstance()

            // 文件消息在非该模式且为 pro 时显示建议入口
            val showSuggestions = item.isFileType() && !showAds && presetQuestions?.isPro == true
            // Only file-type messages show the suggestion entry, and only when ads are off and the
            // guide reports a pro user.
            holder.suggestionLayout.isVisible = showSuggestions

            val container = holder.presetLayout

            if (!item.isFileType()) {
                container.isGone = true
            } else {
                val questions = presetQuestions?.getSuggestions(activity)
                // Presets appear only when the file message is the sole item in the list. Any
                // second message hides them, even when suggestions exist.
                if (questions.isNullOrEmpty() || messages.size != 1) {
                    container.isGone = true
                } else {
                    container.isVisible = true

                    // Hides all slots first because a recycled holder may still show slots from a
                    // longer list.
                    holder.presetItems.forEach { it.isGone = true }

                    // The suggestions are fetched a second time here. Index 5 and above are
                    // skipped, so at most five slots are filled.
                    presetQuestions?.getSuggestions(activity)?.forEachIndexed { index, question ->
                        if (index >= holder.presetItems.size) return@forEachIndexed
                        val itemView = holder.presetItems[index]
                        itemView.isVisible = true
                        itemView.findViewById<AppCompatTextView>(R.id.tv_robots_pre_question).text =
                            question.toString()

                        setOnClick(
                            itemView,
                            RobotQuestionAction(this, itemView, container, index)
                        )
                    }
                }
            }

            val timeText = holder.timeText
            // The row above is used as the reference; the first row always shows its time.
            if (position != 0) {
                val previousTimestamp = messages[position - 1].timestamp
                val currentTimestamp = item.timestamp

                val calendar1 = Calendar.getInstance().apply { timeInMillis = previousTimestamp }
                val calendar2 = Calendar.getInstance().apply { timeInMillis = currentTimestamp }

                // Compares calendar year, month and day-of-year in the default time zone. For
                // example, a previous message at 23:50 and this one at 00:10 the next day differ
                // in DAY_OF_YEAR, so the time label is shown.
                val isSameDay =
                    calendar1[Calendar.DAY_OF_YEAR] == calendar2[Calendar.DAY_OF_YEAR] && calendar1[Calendar.MONTH] == calendar2[Calendar.MONTH] && calendar1[Calendar.YEAR] == calendar2[Calendar.YEAR]
                if (isSameDay) {
                    timeText.isGone = true
                } else {
                    timeText.isVisible = true
                    timeText.text =
                        TimeFormatter.formatTime(activity, false, startTime, item.timestamp)
                }
            } else {
                timeText.isVisible = true
                timeText.text =
                    TimeFormatter.formatTime(activity, false, startTime, item.timestamp)
            }
            val text = holder.messageText
            // State 7 hides the text and shows the loading dots instead.
            text.isVisible = item.state != 7

            val textParams = text.layoutParams as ConstraintLayout.LayoutParams
            // Restores the default bottom anchor because showNativeAd may have re-anchored this
            // recycled view to the ad slot.
            textParams.bottomToTop = R.id.space_bottom
            text.layoutParams = textParams

            val adLayout = holder.adLayout
            // The ad slot starts hidden on every full bind; bindAdItem may show the ad afterwards
            // for the ad row only.
            adLayout.visibility = View.GONE

            holder.loadingLayout.isVisible =
                item.state == 7
            val bubble = holder.bubble
            // States outside 5 to 9 fall through with no styling, leaving whatever tint and text
            // the recycled holder had.
            when (item.state) {
                // File-type messages in state 5 show raw text. Others go through bindAdItem for
                // folding or markdown and the ad slot.
                5 -> {
                    bubble.backgroundTintList = normalBgColor
                    if (item.isFileType()) {
                        text.text = item.text
                    } else {
                        bindAdItem(item, holder)
                    }
                }

                // Error-style row: reports the position to onErrorShown, tints the bubble yellow
                // and colors a formatted string resource with GradientText.
                6 -> {
                    itemListener?.onErrorShown(position)
                    bubble.backgroundTintList = ColorStateList.valueOf(
                        ContextCompat.getColor(activity, R.color.color_yellow_chat_offline_bg_26FFA53A)
                    )
                    val msg = activity.getString(2131820674, "\uD83E\uDD72")
                    text.text = GradientText.colorize(
                        ContextCompat.getColor(activity, R.color.color_yellow_main_FFA53A), msg
                    )
                    setOnClick(text) {
                        itemListener?.onLinkClick()
                    }
                }

                // Loading row: default tint and the shared dot animation.
                7 -> {
                    bubble.backgroundTintList = normalBgColor
                    startLoadingAnimation(
                        holder.loadingDot1, holder.loadingDot2, holder.loadingDot3
                    )
                }

                // Retryable error row: same yellow styling as state 6 with a different string
                // resource.
                8 -> {
                    itemListener?.onErrorShown(position)
                    bubble.backgroundTintList = ColorStateList.valueOf(
                        ContextCompat.getColor(activity, R.color.color_yellow_chat_offline_bg_26FFA53A)
                    )
                    val message = activity.getString(2131820613)
                    text.text = GradientText.colorize(
                        ContextCompat.getColor(activity, R.color.color_yellow_main_FFA53A), message
                    )
                    setOnClick(text) {
                        // The state is switched to 7 in the list before onRetry is called, so any
                        // rebind of this row draws the loading dots.
                        messages[position].state = 7
                        itemListener?.onRetry(position)
                    }
                }

                // Answer-ready row: ends any dot animation, reports onAnswerStart, then renders
                // text through bindAdItem.
                9 -> {
                    stopAnimations()
                    itemListener?.onAnswerStart(position)
                    bubble.backgroundTintList = normalBgColor
                    bindAdItem(item, holder)
                }
            }

            // Click handling is delegated to ItemActionDispatchAlt with the bound position and
            // item.
            setOnClick(text, ItemActionDispatchAlt(position, item, this))

            // The long-click listener holds the item and adapter so it can reach
            // itemListener.onTextLongClick.
            text.setOnLongClickListener(ChatItemLongClickListener(item, this))

            setOnClick(holder.suggestionLayout) {
                itemListener?.onSuggestionClick()
            }
        } else if (holder is RightViewHolder) {
            // 设置右侧文本项的信息

            val messageText = holder.messageText
            val timeText = holder.timeText
            val tipIcon = holder.tipIcon
            // 显示时间

            val isTimeVisible = if (position != 0) {
                val previousTimestamp = messages[position - 1].timestamp
                val currentTimestamp = item.timestamp

                val calendar1 = Calendar.getInstance().apply { timeInMillis = previousTimestamp }
                val calendar2 = Calendar.getInstance().apply { timeInMillis = currentTimestamp }

                val isSameDay =
                    calendar1[Calendar.DAY_OF_YEAR] == calendar2[Calendar.DAY_OF_YEAR] && calendar1[Calendar.MONTH] == calendar2[Calendar.MONTH] && calendar1[Calendar.YEAR] == calendar2[Calendar.YEAR]
                // The right side uses the same same-day test as the left; the first row always
                // shows its time.
                !isSameDay
            } else {
                true // 第一条信息总是需要显示时间
            }
            timeText.isVisible = isTimeVisible
            // Unlike the left side, the label text is set even when it is hidden.
            timeText.text =
                TimeFormatter.formatTime(activity, false, startTime, item.timestamp)
            // 根据位置和消息状态设置警告图标的显示
            val showTip =
                position != messages.size - 1 && (messages[position + 1].state == 8 || messages[position + 1].state == 6)
            // INVISIBLE keeps the icon's space so the bubble does not shift when the tip toggles.
            tipIcon.visibility = if (showTip) View.VISIBLE else View.INVISIBLE
            // 设置消息文本
            val isTextEmpty = item.text.isEmpty()
            // Empty text hides both the text and the tip, which suits messages that carry only
            // attachments.
            if (isTextEmpty) {
                messageText.visibility = View.GONE
                tipIcon.visibility = View.GONE
            } else {
                messageText.visibility = View.VISIBLE
                messageText.text = item.text
            }
            messageText.setOnLongClickListener(ChatItemLongClickAltListener(item, this))
            // When ads are on and no renderer came from the intent, the renderer is chosen once
            // from this message's first file and then reused for every later right row.
            if (showAds) {
                if (adRenderer == null) {
                    // 获取 ViewModel
                    val source = sourceOf(activity)
                    // Messages without files leave the renderer null, so the next right row with a
                    // file gets another chance to set it.
                    val fileUri = item.getFileUris().firstOrNull()

                    // uri 转文件 type ,根据 item type 动态创建
                    adRenderer = if (fileUri != null) {
                        // Prefers the content resolver's MIME type and falls back to the
                        // extension. For example, a URI ending in ".pdf" with no resolver type
                        // gives "pdf", which maps to "application/pdf" and selects
                        // DocumentAttachmentBinder. When neither lookup succeeds, the type is ""
                        // and document rendering is used.
                        val type = activity.contentResolver.getType(fileUri) ?: run {
                            val ext =
                                MimeTypeMap.getFileExtensionFromUrl(fileUri.toString())
                            MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext)
                        } ?: ""

                        val renderer: AttachmentCallback =
                            if (type.startsWith("image/")) {
                                ImageGridBinder(activity)
                            } else {
                                DocumentAttachmentBinder(
                                    activity,
                                    source.getOutput()
                                )

                            }
                        renderer
                    } else {
                        null
                    }
                }
            }
            // Runs for every right row when a renderer exists, whether or not showAds is set.
            adRenderer?.onResult(holder, item)


        } else if (holder is AdBannerViewHolder) {
            // Full bind of the ad row draws the shared banner into the row root without the
            // readiness check used by showNativeAd.
            Logger.log("onBindViewHolder ChatSmallNativeAdViewHolder")
            val instance =
                ChatNativeBannerAd.getInstance(activity) // 获取单例实例
            instance.showInto(activity, holder.root as ViewGroup)
        } else if (holder is PreQuestionViewHolder) {
            val binder = preQuestionHelper
            val viewGroup = holder.preQuestionContainer
            val context = binder.activity
            // Exactly four string resources, which match the four filled slots below.
            val questions = arrayListOf(
                context.getString(2131821066),
                context.getString(2131820750),
                context.getString(2131821018),
                context.getString(2131821002)
            )
            val preQuestion1 = viewGroup.findViewById<ConstraintLayout>(R.id.item_question1)
            val preQuestion2 = viewGroup.findViewById<ConstraintLayout>(R.id.item_question2)
            val preQuestion3 = viewGroup.findViewById<ConstraintLayout>(R.id.item_question3)
            val preQuestion4 = viewGroup.findViewById<ConstraintLayout>(R.id.item_question4)
            // 第四个问题不显示发送图标，第五个问题隐藏
            val sendIcon: View = preQuestion4.findViewById(R.id.iv_robots_pre_send)
            // The fourth slot's send icon is hidden here and never restored, since this holder
            // type is only bound on this path.
            sendIcon.visibility = View.GONE
            val question5: View = viewGroup.findViewById<ConstraintLayout>(R.id.item_question5)
            question5.visibility = View.GONE
            // Each slot is bound with its index into the same questions list.
            binder.bindQuestions(preQuestion1, 0, questions)
            binder.bindQuestions(preQuestion2, 1, questions)
            binder.bindQuestions(preQuestion3, 2, questions)
            binder.bindQuestions(preQuestion4, 3, questions)
        } else if (holder is ChatImageViewHolder) {
            // Image-design rows bind themselves. Retries are forwarded to onRetry, and
            // ToggleCallback gets the position and item.
            holder.bind(
                item,
                position,
                itemListener,
                { intValue: Int -> itemListener?.onRetry(intValue) },
                ToggleCallback(position, item, this)
            )
        }
    }

    /**
     * View type 2 has no case of its own and falls to the else branch, so right bubbles are
     * created for it and for any unknown type.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            1 -> {
                val view = inflater.inflate(R.layout.item_chat_left, parent, false)
                LeftViewHolder(view)
            }

            6 -> {
                val view = inflater.inflate(R.layout.item_role_ad_banner, parent, false)
                AdBannerViewHolder(view)
            }

            3 -> {
                val view =
                    inflater.inflate(R.layout.item_chat_pre_question_parent, parent, false)
                PreQuestionViewHolder(view)
            }

            4 -> {
                val view = inflater.inflate(R.layout.item_image_design_message, parent, false)
                ChatImageViewHolder(view)
            }

            else -> {
                val view = inflater.inflate(R.layout.item_chat_right, parent, false)
                RightViewHolder(view)
            }
        }
    }

    /**
     * 重写onBindViewHolder方法，支持局部刷新
     * @param holder 视图持有者
     * @param position 位置
     * @param payloads 更新负载列表
     */
    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // Only the first payload is read; later ones are ignored. An unrecognised key does nothing
        // and still returns without a full bind.
        if (payloads.isNotEmpty()) {
            // 可以在这里根据payload中的标识进行局部刷新
            val key = payloads[0].toString()
            val activity = this.activity
            when (key) {
                "c_adb" -> {
                    // Re-fills the banner without rebinding anything else in the row.
                    if (holder is AdBannerViewHolder) {
                        val instance = ChatNativeBannerAd.getInstance(activity)
                        instance.showInto(activity, holder.root as ViewGroup)
                    }
                }

                "c_llt" -> {
                    // Redraws a left or image row after its state changed, without the time,
                    // suggestion or preset work of a full bind.
                    val item = messages[position]
                    if (holder is LeftViewHolder) {
                        val text = holder.messageText
                        val textParams = text.layoutParams as ConstraintLayout.LayoutParams
                        textParams.bottomToTop = R.id.space_bottom
                        text.layoutParams = textParams
                        // Restores the bottom anchor and link handling and hides the dots. Final
                        // visibility is then set again from state below.
                        text.movementMethod = LinkMovementMethod.getInstance()
                        stopAnimations()
                        val loadingLayout = holder.loadingLayout
                        loadingLayout.isVisible = false
                        text.isVisible = true

                        // Width available for wrapped text: the row width minus the dp_76
                        // dimension. It is 0 or negative if the row has not been laid out yet.
                        val dimension =
                            holder.itemView.width - activity.resources.getDimension(R.dimen.dp_76)

                        text.isVisible = item.state != 7
                        loadingLayout.isVisible = item.state == 7
                        val bubble = holder.bubble
                        when (item.state) {
                            9 -> {
                                stopAnimations()
                                bubble.backgroundTintList = normalBgColor
                                text.isVisible = true
                                loadingLayout.isVisible = false

                                // Attaches the progress listener so the fade-in text can report
                                // progress.
                                text.listener = textClickListener
                                val msg = item.text
                                // Folded answers use the three-line measuring path with
                                // FadeInStartAction, which gets the row width and position. The ad
                                // slot is then decided by adBannerPosition.
                                if (item.needFold) {
                                    showAdText(
                                        holder,
                                        msg,
                                        FadeInStartAction(
                                            holder,
                                            position,
                                            dimension,
                                            this
                                        )
                                    )


                                    // 检查是否需要显示广告：当前位置是广告位置
                                    if (adBannerPosition != RecyclerView.NO_POSITION && adBannerPosition == position) {
                                        // 显示原生广告
                                        showNativeAd(holder, position)
                                    } else {
                                        // 隐藏广告布局
                                        holder.adLayout.isVisible = false
                                    }
                                } else {
                                    // Unfolded answers wrap the text to the measured width and
                                    // then animate it.
                                    text.setWrappedText(dimension, position, msg)
                                    text.startWithCallbacks(
                                        // 处理动画开始回调
                                        {
                                            // The start callback only notifies itemListener; it
                                            // does nothing while the adapter's listener is null.
                                            val listener1 = this.listener
                                            if (listener1 != null) {
                                                itemListener?.onContentChanged()
                                            }
                                        }, {
                                            // When the animation ends, the plain revealed text is
                                            // replaced by rendered markdown, then the
                                            // content-changed event is sent under the same
                                            // listener check.
                                            clipboardHelper.setMarkdown(holder.messageText, msg)
                                            val listener1 = this.listener
                                            if (listener1 != null) {
                                                itemListener?.onContentChanged()
                                            }
                                        })
                                }
                            }

                            6 -> {
                                stopAnimations()
                                itemListener?.onErrorShown(position)
                                bubble.backgroundTintList = ColorStateList.valueOf(
                                    ContextCompat.getColor(
                                        activity, R.color.color_yellow_chat_offline_bg_26FFA53A
                                    )
                                )
                                val msg = activity.getString(2131820674, "\uD83E\uDD72")
                                text.text = GradientText.colorize(
                                    ContextCompat.getColor(
                                        activity, R.color.color_yellow_main_FFA53A
                                    ), msg
                                )
                            }

                            // Resolves the same color as normalBgColor directly instead of using
                            // the cached list.
                            7 -> {
                                bubble.backgroundTintList = ColorStateList.valueOf(
                                    ContextCompat.getColor(
                                        activity, R.color.color_white_chat_time_bg_0DF5FAFF
                                    )
                                )
                                text.isVisible = false
                                loadingLayout.isVisible = true
                                startLoadingAnimation(
                                    holder.loadingDot1, holder.loadingDot2, holder.loadingDot3
                                )
                            }

                            // Same styling as the full bind's state 8, but no retry click is set
                            // here; the click is handled by ItemActionDispatch below.
                            8 -> {
                                stopAnimations()
                                itemListener?.onErrorShown(position)

                                bubble.backgroundTintList = ColorStateList.valueOf(
                                    ContextCompat.getColor(
                                        activity, R.color.color_yellow_chat_offline_bg_26FFA53A
                                    )
                                )
                                val msg = activity.getString(2131820613)
                                text.text = GradientText.colorize(
                                    ContextCompat.getColor(
                                        activity, R.color.color_yellow_main_FFA53A
                                    ), msg
                                )
                            }
                        }
                        // Replaces the click action with ItemActionDispatch, a different class
                        // from the one used in the full bind.
                        setOnClick(
                            holder.messageText,
                            ItemActionDispatch(position, item, this)
                        )
                    } else if (holder is ChatImageViewHolder) {
                        // Same image bind as the full path, but ResultCallback is passed instead
                        // of ToggleCallback.
                        holder.bind(
                            item,
                            position,
                            itemListener,
                            { intValue: Int -> itemListener?.onRetry(intValue) },
                            ResultCallback(position, item, this)
                        )
                    }
                }

                "c_lrt" -> {
                    // Re-evaluates only the tip icon when the row below changed state; an empty
                    // message keeps it GONE as in the full bind.
                    if (holder is RightViewHolder) {
                        // 根据位置和消息状态设置警告图标的显示
                        val showTip =
                            position != messages.size - 1 && (messages[position + 1].state == 8 || messages[position + 1].state == 6)
                        val tipIcon = holder.tipIcon
                        tipIcon.visibility = if (showTip) View.VISIBLE else View.INVISIBLE
                        if (messages[position].text.isEmpty()) tipIcon.visibility = View.GONE
                    }
                }
            }
            return
        }
        // Empty payloads mean a normal update, so the full bind runs.
        onBindViewHolder(holder, position)
    }

    companion object {
        /**
         * 显示错误状态
         * @param position 当前项在适配器中的位置
         * @param item 消息实体对象
         * @param adapter 聊天适配器实例
         */
        @JvmStatic
        fun showErrorState(
            position: Int, item: MessageEntity, adapter: ChatAdapter
        ) {
            // Only the first call for a message does anything: it sets state 8 and schedules a UI
            // update. Repeated calls while the state is already 8 are ignored.
            if (item.state != 8) {
                item.state = 8

                // Update UI on main thread
                val activity: Activity = adapter.activity
                // Skips the UI update when the activity is finishing or destroyed; the state
                // change above is kept either way.
                if (!activity.isFinishing && !activity.isDestroyed) {
                    // runOnUiThread runs the DispatchRunnable at once on the main thread, or posts
                    // it there from other threads.
                    activity.runOnUiThread(DispatchRunnable(adapter, position, 2))
                }
            }
        }
    }
}

// The activity graph as the entry point Source: the file-info use case of the chat's document mode
private fun sourceOf(activity: ChatActivity): Source = object : Source {
    // Each call casts the application to FileSizeValidator, calls createSubcomponent on its
    // appComponent, and returns the file-info use case from a new ActivityComponentParent.
    override fun getOutput() = (activity.application as FileSizeValidator).appComponent.let {
        ActivityComponentParent(it, it.createSubcomponent(), activity).getFileInfoUseCase()
    }
}
