/*
 * Binds a role chat's message list into a RecyclerView with four row kinds: the role's messages on
 * the left, the user's on the right, a row of suggested opening questions, and an ad banner row.
 * getItemViewType maps each entry's type to a layout, and onCreateViewHolder inflates it. The full
 * onBindViewHolder draws a row from scratch, while the payload overload redraws only the part
 * named by a short string key sent through notifyItemChanged. The left rows branch on the message
 * state to show text, an offline tip, a retry tip or three animated loading dots. One shared set
 * of three animators drives those dots, and onReconnect stops it before any new set starts.
 */
package app.chat.adapter

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.res.ColorStateList
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.ads2.ChatNativeBannerAd
import base.ActivityContext
import androidx.core.content.ContextCompat
import locale.LocaleUtil
import util.Logger
import util.setOnClick
import io.noties.markwon.Markwon
import app.image.GradientText
import app.image.FoldTextRunnable
import locale.Language
import app.message.cache.MessageEntity
import prefs.PrefsStore
import rolemodel.RoleInfo
import time.TimeFormatter
import dev.rotech.decode.Decoder
import open.chat.gpt.aichat.bot.free.app.R
import open.chat.gpt.aichat.bot.free.app.page.chat.view.FadeInTextView
import open.chat.gpt.aichat.bot.free.app.page.role.RoleViewModel
import org.json.JSONArray
import org.json.JSONObject
import java.util.Calendar

/**
 * The activity, listeners, role and view model are fixed at construction. dataList is swapped or
 * edited from outside, so whoever changes it must also send the matching notify call, or positions
 * and the list drift apart.
 */
class RoleChatAdapter(
    val activity: ActivityContext,
    val actionListener: ChatActionListener?,
    val typingListener: FadeInTextView.ProgressListener,
    val roleConfig: RoleInfo,
    private val viewModel: RoleViewModel,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Created once and reused by every onCreateViewHolder call.
     */
    private val layoutInflater = LayoutInflater.from(activity)
    /**
     * Public and mutable, with no copy taken. Every position passed to the bind methods indexes
     * straight into this list.
     */
    var dataList = ArrayList<MessageEntity>()
    /**
     * Taken once when the adapter is built and passed to TimeFormatter as the reference time for
     * every row. Time labels therefore keep the same reference until a new adapter is created.
     */
    private val nowTime = System.currentTimeMillis()
    /**
     * Stays at -1 when there is no inline ad. Otherwise it holds the one adapter position whose
     * left row gets the native ad in its adLayout.
     */
    var adBannerPos = -1

    /**
     * The three dot animators live on the adapter, not on a holder. Only one loading row can
     * animate at a time, and starting a new one ends the old set.
     */
    private var timerAnimator1: ObjectAnimator? = null
    private var timerAnimator2: ObjectAnimator? = null
    private var timerAnimator3: ObjectAnimator? = null

    /**
     * Told when typed text starts and finishes on a left row, so the owner can react to the
     * content growing.
     */
    var callback: ActionCallback? = null
    /**
     * Renders markdown into the left text view after typing ends.
     */
    val feedbackHelper: Markwon = Markwon.create(activity)

    /**
     * Ends all three loading-dot animators if they exist. Many bind branches call it before
     * showing final text, so no dot animation outlives its loading row.
     */
    fun onReconnect() {
        timerAnimator1?.end()
        timerAnimator2?.end()
        timerAnimator3?.end()
    }

    /**
     * Returns null rather than throwing for an index outside dataList.
     */
    fun getItem(position: Int): MessageEntity? {
        return if (position in dataList.indices) dataList[position] else null
    }

    /**
     * Refreshes the tip icon of the item before [position] and the content of the item at [position].
     */
    fun refreshAroundPosition(position: Int) {
        // A negative position, such as a RecyclerView NO_POSITION value, is ignored.
        if (position < 0) {
            return
        }
        if (position - 1 >= 0) {
            // The right row above a reply gets only its tip icon redrawn by the "c_lrt" branch of
            // the payload bind, because that icon depends on the state of the row below it.
            notifyItemChanged(position - 1, "c_lrt")
        }
        notifyItemChanged(position, "c_llt")
    }

    /**
     * Finds the first entry whose type is exactly 5, removes it and notifies the removal. If no
     * such entry exists, nothing changes.
     */
    fun removeLoadingItem() {
        var loadingIndex = -1
        for (i in dataList.indices) {
            if (dataList[i].type == 5) {
                loadingIndex = i
                break
            }
        }
        if (loadingIndex != -1) {
            // This holds only when the removed entry is not the first row. The entry above it then
            // has needFold cleared, so it is no longer drawn through the fold path.
            if (loadingIndex - 1 != -1) {
                dataList[loadingIndex - 1].needFold = false
            }
            dataList.removeAt(loadingIndex)
            notifyItemRemoved(loadingIndex)
        }
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    // View types: 1 left chat, 2 right chat, 4 pre-questions, 6 ad banner
    override fun getItemViewType(position: Int): Int {
        // Only the last decimal digit of type counts. For example, type 11 gives 11 % 10 = 1,
        // which is view type 2 (right). Type 24 gives view type 4, and type 15 gives view type 6.
        // Every other digit, and any position outside the list, falls back to 1 (left).
        var type = 1
        if (position in dataList.indices && dataList[position] != null) {
            when {
                dataList[position].type % 10 == 1 -> type = 2
                dataList[position].type % 10 == 4 -> type = 4
                dataList[position].type % 10 == 5 -> type = 6
            }
        }
        return type
    }

    /**
     * The full bind, used when there is no payload. It redraws every field of the row, because a
     * recycled holder still carries the visibility, text and listeners of its last row.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = dataList[position]
        if (holder is LeftChatViewHolder) {
            // Lets links in the text respond to taps.
            holder.chatText.movementMethod = LinkMovementMethod.getInstance()
            holder.roleAvatar.setImageResource(roleConfig.avatarRes)
            holder.suggestionLayout.visibility = View.GONE

            val timeTv = holder.chatTime
            // The first row always shows its time. Later rows show it only when the calendar day
            // differs from the row above.
            if (position == 0) {
                timeTv.visibility = View.VISIBLE
                timeTv.text = TimeFormatter.formatTime(activity, false, nowTime, item.timestamp)
            } else {
                val before = dataList[position - 1].timestamp
                val current = item.timestamp
                val preC = Calendar.getInstance()
                preC.timeInMillis = before
                val currC = Calendar.getInstance()
                currC.timeInMillis = current
                // The day, month and year are compared together, so the same day-of-year in two
                // different years still counts as a new day. For example, an item at 23:50
                // followed by one at 00:10 the next day shows the label on the second.
                if (preC[Calendar.DAY_OF_YEAR] != currC[Calendar.DAY_OF_YEAR] || preC[Calendar.MONTH] != currC[Calendar.MONTH] || preC[Calendar.YEAR] != currC[Calendar.YEAR]) {
                    timeTv.visibility = View.VISIBLE
                    timeTv.text = TimeFormatter.formatTime(activity, false, nowTime, item.timestamp)
                } else {
                    timeTv.visibility = View.GONE
                }
            }

            val textView = holder.chatText
            textView.visibility = if (item.state != 7) View.VISIBLE else View.GONE
            // The bottom constraint is set on every bind, because the payload branch sets the same
            // constraint and a recycled holder may carry either state.
            var bgChatLayoutParam = textView.layoutParams as ConstraintLayout.LayoutParams
            bgChatLayoutParam.bottomToBottom = R.id.space_bottom
            textView.layoutParams = bgChatLayoutParam

            holder.adLayout.visibility = View.GONE
            // The text and the loading dots are exclusive: state 7 shows only the dots, and any
            // other state shows only the text.
            holder.loadingLayout.visibility = if (item.state == 7) View.VISIBLE else View.GONE
            val chatBg = holder.chatBackground
            when (item.state) {
                5 -> {
                    chatBg.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(activity,
                        R.color.color_white_toolbar_line_bg_14F5FAFF))
                    // State 5 and state 9 both draw the message body through bindChatMessage. Only
                    // state 9 also stops the dots and reports onItemEnd.
                    bindChatMessage(holder, item)
                }

                // offline tip, tap to reconnect
                6 -> {
                    // The listener is told that this tip row is now on screen.
                    actionListener?.onItemShown(position)
                    chatBg.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(activity,
                        R.color.color_yellow_chat_offline_bg_26FFA53A))
                    val format = activity.getString(R.string.chat_offline_tip, "\ud83e\udd72")
                    textView.text = GradientText.create(
                        ContextCompat.getColor(activity, R.color.color_yellow_main_FFA53A), format)
                    // A tap asks the listener to reconnect.
                    textView.setOnClick {
                        actionListener?.onReconnect()
                    }

                }

                // failure tip, tap to retry
                8 -> {
                    actionListener?.onItemShown(position)
                    chatBg.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(activity,
                        R.color.color_yellow_chat_offline_bg_26FFA53A))
                    val format = activity.getString(R.string.fail_retry_chat_des)
                    textView.text =
                        GradientText.create(ContextCompat.getColor(activity,
                                R.color.color_yellow_main_FFA53A), format)
                    textView.setOnClick {
                        // The entry is set to state 7 before onRetry is called, so the next bind
                        // of this position draws loading dots. The position is the one captured at
                        // bind time.
                        dataList[position].state = 7
                        actionListener?.onRetry(position)
                    }
                }

                // loading dots
                7 -> {
                    chatBg.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(activity,
                        R.color.color_white_toolbar_line_bg_14F5FAFF))
                    // This restarts the shared animator set on this holder's dots and ends any set
                    // running on another row.
                    startLoadingAnimation(holder.loadingDot1,
                        holder.loadingDot2,
                        holder.loadingDot3)
                }

                9 -> {
                    // The loading animation is stopped first, then the listener is told that this
                    // reply has reached its end.
                    onReconnect()
                    actionListener?.onItemEnd(position)
                    chatBg.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(activity,
                        R.color.color_white_toolbar_line_bg_14F5FAFF))
                    bindChatMessage(holder, item)
                }
            }
            // This click handler is set for every state, after the when block.
            textView.setOnClick(MessageActionHandlerAlt(position, item, this))
            // A long press reports the message with isUser false and consumes the event by
            // returning true.
            textView.setOnLongClickListener {
                actionListener?.onMessageAction(false,
                    it,
                    item.text,
                    position)
                return@setOnLongClickListener true
            }
            // The suggestion layout is hidden above on every bind, but its click still goes to
            // onSuggestionClick.
            holder.suggestionLayout.setOnClick {
                actionListener?.onSuggestionClick()
            }

        } else if (holder is RightChatViewHolder) {
            // Despite its name, the flag is true for the first row, or when the calendar day
            // differs from the previous row. In those cases the time is shown.
            var isSameDay = false
            if (position == 0) {
                isSameDay = true
            } else {
                val before = dataList[position - 1].timestamp
                val current = item.timestamp
                val preC = Calendar.getInstance()
                preC.timeInMillis = before
                val currC = Calendar.getInstance()
                currC.timeInMillis = current
                if (preC[Calendar.DAY_OF_YEAR] != currC[Calendar.DAY_OF_YEAR] || preC[Calendar.MONTH] != currC[Calendar.MONTH] || preC[Calendar.YEAR] != currC[Calendar.YEAR]) {
                    isSameDay = true
                }
            }
            // The time text is set even when the label is hidden.
            holder.chatTime.visibility = if (isSameDay) View.VISIBLE else View.GONE
            holder.chatTime.text = TimeFormatter.formatTime(activity, false, nowTime,
                item.timestamp)

            // The icon shows only when the next row is an offline tip (6) or a failure tip (8).
            // The last row never has a next row, so it gets INVISIBLE, which keeps its space in
            // the layout.
            holder.tipIcon.visibility = if (position !=
                    dataList.lastIndex && (dataList[position + 1].state == 8 || dataList[position + 1].state == 6)) View.VISIBLE else View.INVISIBLE
            val text = item.text
            val textView = holder.chatText
            textView.text = text
            textView.setOnLongClickListener {
                actionListener?.onMessageAction(true,
                    it,
                    item.text,
                    position)
                return@setOnLongClickListener true
            }
        } else if (holder is PreQuestionViewHolder) {
            val roleId = roleConfig.id
            // The app language is restored from preferences only when none is set yet. An unknown
            // stored name makes Language.valueOf throw, which is caught and leaves the language
            // unset.
            if (LocaleUtil.currentLanguage == null) {
                try {
                    val lang = PrefsStore.get(activity).getString("ps_lc", "")
                    if (lang.isNotEmpty()) {
                        LocaleUtil.currentLanguage = Language.valueOf(lang)
                    }
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }
            // The fallback is EN. Only Spanish with country MX gets a separate folder, "es_MX".
            // Every other language uses the bare language code, for example "es" for Spanish with
            // any other country.
            val appLanguage = LocaleUtil.currentLanguage ?: Language.EN
            val jsonLang = LocaleUtil.toLocale(appLanguage).language
            val countryCode = LocaleUtil.toLocale(appLanguage).country
            val language =
                if (jsonLang == "es" && countryCode == "MX") "es_MX" else jsonLang
            val assets = activity.assets
            val path = "ec/role/$language"
            // Without the decoder there is no question list, and the row shows none
            try {
            val jsonString: String? = if (Decoder.isLoaded) Decoder.getAllJsonNative(assets, path) else null
            // When the decoder is not loaded, jsonString is null. Whatever this line or the lines
            // after it throw is caught below, and the row then keeps whatever its views already
            // held.
            val jsonArray = JSONArray(jsonString)
            // Role ids are treated as 1-based, so role id 1 reads element 0 of the array.
            val element: JSONObject = jsonArray.get(roleId - 1) as JSONObject
            val preQuestions = element.getJSONArray("list")
            val list = mutableListOf<String>()
            for (i in 0 until preQuestions.length()) {
                val quest: JSONObject = preQuestions.get(i) as JSONObject
                val question = quest.getString("question")
                list.add(question)
            }
            // The five slots are filled from list indexes 0 to 4. If the list has fewer than five
            // entries, the first missing index throws, the catch below runs, and the slots after
            // it are not bound.
            val container: LinearLayout = holder.preQuestionList
            val question1: ConstraintLayout = container.findViewById(R.id.item_question1)
            val question2: ConstraintLayout = container.findViewById(R.id.item_question2)
            val question3: ConstraintLayout = container.findViewById(R.id.item_question3)
            val question4: ConstraintLayout = container.findViewById(R.id.item_question4)
            val question5: ConstraintLayout = container.findViewById(R.id.item_question5)
            bindPreQuestion(question1, 0, list)
            bindPreQuestion(question2, 1, list)
            bindPreQuestion(question3, 2, list)
            bindPreQuestion(question4, 3, list)
            bindPreQuestion(question5, 4, list)
            } catch (e: Throwable) {
                e.printStackTrace()
            }

        } else if (holder is AdBannerViewHolder) {
            Logger.log("onBindViewHolder ChatSmallNativeAdViewHolder")
            val instance = ChatNativeBannerAd.getInstance(activity)
            // The singleton banner ad draws itself into this row's root view.
            instance.showInto(activity, holder.root as ViewGroup)
        }
    }

    /**
     * Implemented by the owner of the adapter. Its only method is called at the start and the end
     * of typed text on a left row.
     */
    interface ActionCallback {
        fun onContentChanged()
    }

    /**
     * View type 4, and any type not listed, inflates the suggested-question row.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when (viewType) {
            1 -> {
                val root = layoutInflater.inflate(R.layout.item_role_left, parent, false)
                return LeftChatViewHolder(root)
            }

            2 -> {
                val root = layoutInflater.inflate(R.layout.item_role_right, parent, false)
                return RightChatViewHolder(root)
            }

            6 -> {
                val root =
                    layoutInflater.inflate(R.layout.item_role_ad_banner, parent, false)
                return AdBannerViewHolder(root)
            }

            else -> {
                val root =
                    layoutInflater.inflate(R.layout.item_role_pre_question, parent, false)
                return PreQuestionViewHolder(root)
            }
        }
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any?>,
    ) {

        // With no payload, this falls through to the full bind above.
        if (payloads.isEmpty()) {
            this.onBindViewHolder(holder, position)
        } else {
            // Only the first payload is read. A key that is not one of the three below leaves the
            // row unchanged.
            when (payloads[0].toString()) {
                "c_llt" -> {
                    val item = dataList[position]
                    if (holder is LeftChatViewHolder) {
                        val textView = holder.chatText
                        val bgChatLayoutParam = textView.layoutParams as ConstraintLayout.LayoutParams
                        bgChatLayoutParam.bottomToBottom = R.id.space_bottom
                        textView.layoutParams = bgChatLayoutParam
                        textView.movementMethod = LinkMovementMethod.getInstance()
                        onReconnect()
                        val loadingLayout = holder.loadingLayout
                        loadingLayout.visibility = View.GONE
                        textView.visibility = View.VISIBLE

                        // The width available for wrapped text: the item's measured width minus a
                        // fixed margin. For example, a 1080 px row minus a dimension that resolves
                        // to 258 px gives 822 px. A row that has not been laid out yet has width
                        // 0.
                        val itemWidth =
                            holder.itemView.width - activity.resources.getDimension(R.dimen.dp_86)
                        // These repeat the visibility split from the full bind. The state branches
                        // below can then override it.
                        textView.visibility = if (item.state != 7) View.VISIBLE else View.GONE
                        loadingLayout.visibility = if (item.state == 7) View.VISIBLE else View.GONE
                        val chatBg = holder.chatBackground
                        when (item.state) {
                            // already typed by a full bind before this refresh: nothing left to type
                            5 -> actionListener?.onItemShown(position)

                            // offline tip
                            6 -> {
                                onReconnect()
                                actionListener?.onItemShown(position)
                                chatBg.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(activity,
                                        R.color.color_yellow_chat_offline_bg_26FFA53A))
                                val format = activity.getString(R.string.chat_offline_tip, "\ud83e\udd72")
                                textView.text =
                                    GradientText.create(ContextCompat.getColor(activity, R.color.color_yellow_main_FFA53A), format)

                            }

                            // failure tip
                            8 -> {
                                onReconnect()
                                actionListener?.onItemShown(position)
                                chatBg.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(activity,
                                        R.color.color_yellow_chat_offline_bg_26FFA53A))
                                val retryDes = activity.getString(R.string.fail_retry_chat_des)
                                textView.text =
                                    GradientText.create(ContextCompat.getColor(activity, R.color.color_yellow_main_FFA53A), retryDes)
                            }

                            // loading dots
                            7 -> {
                                chatBg.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(activity,
                                        R.color.color_white_toolbar_line_bg_14F5FAFF))
                                textView.visibility = View.GONE
                                loadingLayout.visibility = View.VISIBLE
                                startLoadingAnimation(holder.loadingDot1,
                                    holder.loadingDot2,
                                    holder.loadingDot3)
                            }

                            9 -> {
                                onReconnect()
                                chatBg.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(activity,
                                        R.color.color_white_toolbar_line_bg_14F5FAFF))
                                textView.visibility = View.VISIBLE
                                loadingLayout.visibility = View.GONE
                                // The typing listener is attached only on this path, where text is
                                // typed out.
                                textView.listener = typingListener
                                // When needFold is set, the text goes through the fold path with a
                                // FadeInTextAction that carries the measured width. The inline ad
                                // is also decided here, because this branch does not call
                                // bindChatMessage.
                                if (item.needFold) {
                                    bindTypingText(holder, item, FadeInTextAction(holder, position, itemWidth, this))
                                    if (adBannerPos != -1 && adBannerPos == position) {
                                        showNativeAd(holder, position)
                                    } else {
                                        holder.adLayout.visibility = View.GONE
                                    }

                                } else {
                                    // Otherwise the full text is wrapped to itemWidth and typed
                                    // out. At the end, Markwon replaces it with rendered markdown
                                    // and the callback fires again.
                                    textView.setWrappedText(itemWidth, position,
                                        item.text)
                                    textView.startWithCallbacks(startCallback = {
                                        callback?.onContentChanged()
                                    }, endCallback = {
                                        feedbackHelper.setMarkdown(holder.chatText, item.text)
                                        callback?.onContentChanged()
                                    })
                                }
                            }
                        }

                        // This click handler differs from the one the full bind sets on the same
                        // view.
                        holder.chatText.setOnClick(MessageActionHandler(position, item, this))
                    }
                }

                "c_adb" -> if (holder is AdBannerViewHolder) {
                    // The banner is shown again into an existing ad row without rebinding anything
                    // else.
                    val instance = ChatNativeBannerAd.getInstance(activity)
                    instance.showInto(activity, holder.root as ViewGroup)
                }

                "c_lrt" -> if (holder is RightChatViewHolder) {
                    // The same next-row rule as in the full bind, applied alone when the reply
                    // below this row changes state.
                    holder.tipIcon.visibility = if (position != dataList.lastIndex && (dataList[position + 1].state == 8 || dataList[position + 1].state == 6)) View.VISIBLE else View.INVISIBLE
                }
            }
        }

    }

    /**
     * Looks up every view of the left message layout once per holder. chatTextThreeLine is the
     * view used by bindTypingText to measure the folded text.
     */
    inner class LeftChatViewHolder(val root: View) : RecyclerView.ViewHolder(root) {
        val roleAvatar = root.findViewById<AppCompatImageView>(R.id.iv_role_left)
        val chatBackground = root.findViewById<ConstraintLayout>(R.id.cl_chat_bg)
        val chatText = root.findViewById<FadeInTextView>(R.id.tv_chat_text)
        val chatTextThreeLine = root.findViewById<TextView>(R.id.tv_chat_text_three_line)
        val chatTime = root.findViewById<AppCompatTextView>(R.id.tv_chat_time)
        val loadingLayout = root.findViewById<LinearLayout>(R.id.ll_loading_chat)

        val loadingDot1 = root.findViewById<AppCompatImageView>(R.id.iv_loading_1)
        val loadingDot2 = root.findViewById<AppCompatImageView>(R.id.iv_loading_2)
        val loadingDot3 = root.findViewById<AppCompatImageView>(R.id.iv_loading_3)
        val suggestionLayout = root.findViewById<LinearLayout>(R.id.ll_suggestion)
        val adLayout = root.findViewById<FrameLayout>(R.id.fl_ad_layout)

    }

    /**
     * The user's message row: text, time label and the tip icon driven by the state of the next
     * row.
     */
    inner class RightChatViewHolder(val root: View) : RecyclerView.ViewHolder(root) {
        val chatText = root.findViewById<AppCompatTextView>(R.id.tv_chat_right)
        val chatTime = root.findViewById<AppCompatTextView>(R.id.tv_chat_time)
        val tipIcon = root.findViewById<AppCompatImageView>(R.id.iv_chat_tip)

    }

    /**
     * Declared as a nested class, not an inner class, because it needs nothing from the adapter.
     */
    class AdBannerViewHolder(val root: View) : RecyclerView.ViewHolder(root)

    /**
     * onItemShown is called for tip rows and state 5 rows, onItemEnd for full-bind state 9 rows,
     * and onRetry and onReconnect from the tip taps. onMessageAction is called from long presses,
     * with isUser telling the two sides apart.
     */
    interface ChatActionListener {
        fun onRetry(position: Int)

        fun onItemShown(position: Int)

        fun onReconnect()

        fun onSuggestionClick()

        fun onItemEnd(position: Int)

        fun onMessageAction(isUser: Boolean, view: View, text: String, position: Int)
    }

    /**
     * The suggested-question row. Its container holds the five fixed question slots.
     */
    inner class PreQuestionViewHolder(val root: View) : RecyclerView.ViewHolder(root) {
        val preQuestionList: LinearLayout = root.findViewById(R.id.rv_ai_pre_question)
    }

    /**
     * Folded text is sent through bindTypingText with a SetTextAction. Any other text is set
     * directly. The inline ad then shows only when this holder's current adapter position equals
     * adBannerPos.
     */
    private fun bindChatMessage(holder: LeftChatViewHolder, item: MessageEntity) {
        if (item.needFold) {
            bindTypingText(holder, item, SetTextAction(holder))
        } else {
            holder.chatText.text = item.text
        }
        // 展示NativeAd
        if (adBannerPos != -1 && adBannerPos == holder.adapterPosition) {
            // showNativeAd checks the position again itself and also needs the ad to be ready.
            showNativeAd(holder, holder.adapterPosition)
        } else {
            holder.adLayout.visibility = View.GONE
        }

    }

    /**
     * Fills one question slot with list[index] and wires its tap.
     */
    private fun bindPreQuestion(item: ConstraintLayout, index: Int, list: MutableList<String>) {
        val questView = item.findViewById<AppCompatTextView>(R.id.tv_robots_pre_question)
        questView.text = list[index]
        item.setOnClick {
            // Without a free count left, the tap sets openIapEvent and sends nothing.
            if (!viewModel.hasFreeCount()) {
                viewModel.openIapEvent.value = true
                return@setOnClick
            }
            // onSendStarted is called before sendMessage. The text sent is read back from the
            // slot's view, so it is whatever that view shows at tap time, passed along with the
            // role id and the slot index.
            viewModel.onSendStarted()
            viewModel.sendMessage(item.findViewById<AppCompatTextView>(R.id.tv_robots_pre_question).text.toString(),
                roleConfig.id,
                index)
        }

    }

    /**
     * Does nothing when the position is not adBannerPos, or when the ad is not ready or
     * isAdjustEnabled returns false.
     */
    private fun showNativeAd(holder: LeftChatViewHolder, position: Int) {
        Logger.log("showNativeAd position = $position,adBannerPos=$adBannerPos")
        if (position != adBannerPos) return
        val ad = ChatNativeBannerAd.getInstance(activity)
        val enable = ChatNativeBannerAd.isAdjustEnabled(activity)
        if (ad.isReady() && enable) {
            ad.showInto(activity, holder.adLayout)
        }
    }

    /**
     * Animates the alpha of the three dots with a shared 2000 ms loop.
     */
    private fun startLoadingAnimation(
        dot1: AppCompatImageView,
        dot2: AppCompatImageView,
        dot3: AppCompatImageView,
    ) {
        // Any running set is ended first, because the fields below are overwritten, and an
        // animator still running when its field is replaced could no longer be ended by
        // onReconnect.
        onReconnect()
        // Each dot has five evenly spaced keyframes, so each reaches full alpha at a different
        // point in the cycle: the first dot at fractions 0 and 1, the second at 0.25, and the
        // third at 0.5. This staggers the pulse from left to right.
        timerAnimator1 = ObjectAnimator.ofFloat(dot1, "alpha", 1f, 0.6f, 0.3f, 0.6f, 1f)
        timerAnimator2 = ObjectAnimator.ofFloat(dot2, "alpha", 0.6f, 1f, 0.6f, 0.3f, 0.6f)
        timerAnimator3 = ObjectAnimator.ofFloat(dot3, "alpha", 0.3f, 0.6f, 1f, 0.6f, 0.3f)
        timerAnimator1?.duration = 2000L
        timerAnimator2?.duration = 2000L
        timerAnimator3?.duration = 2000L
        // With infinite repeats, these animators run until onReconnect ends them.
        timerAnimator1?.repeatCount = ValueAnimator.INFINITE
        timerAnimator2?.repeatCount = ValueAnimator.INFINITE
        timerAnimator3?.repeatCount = ValueAnimator.INFINITE
        timerAnimator1?.repeatMode = ValueAnimator.RESTART
        timerAnimator2?.repeatMode = ValueAnimator.RESTART
        timerAnimator3?.repeatMode = ValueAnimator.RESTART
        timerAnimator1?.start()
        timerAnimator2?.start()
        timerAnimator3?.start()
    }

    companion object {

        /**
         * Placed in the companion object, so it uses only its arguments: the holder, the message
         * and a callback that receives the final text.
         */
        fun bindTypingText(
            holder: LeftChatViewHolder,
            item: MessageEntity,
            callback: (SpannableStringBuilder) -> Unit,
        ) {
            val text = item.text
            // The whole text goes into the three-line view first, so the posted runnable works on
            // that view with the text already in place.
            holder.chatTextThreeLine.text = text
            Logger.log("showNativeAd text = $text")
            // Posting runs the runnable later on the view's UI queue. Without a fold, the callback
            // gets the plain text. A tap shows the full text and clears needFold. When a final
            // string is produced, the callback gets it, the three-line view is cleared, and the
            // end callback of the main text view is set to a SetTextRunnable carrying that string.
            holder.chatTextThreeLine.post(FoldTextRunnable(textView = holder.chatTextThreeLine,
                originalText = text, spannableStringBuilder = SpannableStringBuilder(),
                notNeedFold = {
                    val builder = SpannableStringBuilder(text)
                    callback.invoke(builder)

                },
                onNeedFold = {
                },
                onClicked = {
                    holder.chatText.text = text
                    item.needFold = false
                },
                onGetFinalString = { spannableText ->
                    callback.invoke(spannableText)
                    holder.chatTextThreeLine.text = ""
                    holder.chatText.endCallback = SetTextRunnable(holder,
                        spannableText)

                }

            ))
        }
    }

    // set by the role screen: called with the position of a reply that has finished typing
    var clickHandler: ((Int) -> Unit)? = null
}
