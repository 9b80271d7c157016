/*
 * Sets up the chat screen's problem-solving mode. It supplies the title and input checks, and on
 * creation restyles the scan button, the flex input row, the input field and the scan label. The
 * input field is refitted by adjustInputText once at creation and again on every text change. That
 * method keeps its baseline line count and text size, plus the last measured string and width, in
 * fields, so repeated calls with unchanged text and width skip measuring.
 */
package open.chat.gpt.aichat.bot.free.app.page.chat.delegate.list

import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.StaticLayout
import android.text.TextPaint
import android.text.TextUtils
import android.text.TextWatcher
import android.text.style.RelativeSizeSpan
import android.util.TypedValue
import android.view.View
import android.widget.EditText
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatTextView

import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayout

import np.NPFog

import open.chat.gpt.aichat.bot.free.app.R
import open.chat.gpt.aichat.bot.free.app.page.chat.ChatActivity
import open.chat.gpt.aichat.bot.free.app.page.chat.ChatViewModel
import open.chat.gpt.aichat.bot.free.app.page.chat.delegate.ChatDelegate
import open.chat.gpt.aichat.bot.free.app.page.chat.delegate.DelegateData
import open.chat.gpt.aichat.bot.free.app.page.chat.delegate.RenderSurface

import unnamed.AutoSizeHelper
import unnamed.FlexLayoutParams
import unnamed.FontResources
import unnamed.InsetsListener
import unnamed.ValidationResult
import unnamed.ViewInsetsHelper
import unnamed.ViewLayoutListener

class ProblemSolvingDelegateImpl(override val data: DelegateData) : ChatDelegate {

    override val surface: RenderSurface = RenderSurface.ProblemSolving
    /**
     * This mode adds no list rows; the getter returns an empty list on every read.
     */
    override val items: List<Any> get() = emptyList()
    override fun getTitle(activity: ChatActivity): String {
        return activity.getString(NPFog.d(2140075206))
    }
    override fun onPageSelected(position: Int) {}
    override fun validateInput(activity: ChatActivity, input: CharSequence?): ValidationResult {
        // Null input becomes an empty string, and trimming makes whitespace-only input count as
        // empty.
        val text = input?.trim() ?: ""
        if (text.isEmpty()) return ValidationResult(false, activity.getString(NPFog.d(2140075664)))
        // After trimming, input needs at least four characters: "abc" fails here, "abcd" passes,
        // and "  hi  " trims to length 2 and fails.
        if (text.length <= 3) return ValidationResult(false, activity.getString(NPFog.d(2140075665)))
        return ValidationResult(true, "")
    }

    override fun onResume() {}
    override fun onPause() {}

    private var activity: ChatActivity? = null
    private var scanButton: ImageView? = null
    /**
     * A value of 0 means not yet captured. adjustInputText fills it on its first call, and
     * shrinking later uses spans, so the view's own text size stays the baseline.
     */
    private var savedMaxLines = 0
    private var defaultTextSize = 0f
    /**
     * Measuring reruns only when the hint string or the available width differs from these values.
     */
    private var lastHintText: String? = null
    private var lastHintWidth = 0
    /**
     * Same cache for typed text. It is reset to null and 0 once the text stops matching the
     * placeholder string, so the next match is measured again.
     */
    private var lastRenderedText: String? = null
    private var lastRenderedWidth = 0

    private fun adjustInputText(editText: EditText) {
        if (savedMaxLines <= 0) savedMaxLines = editText.maxLines
        if (defaultTextSize <= 0f) defaultTextSize = editText.textSize
        val isEmpty = editText.text.isNullOrEmpty()
        // True when the typed text equals one string resource. That case gets one line, like empty
        // input, but is fitted with spans below.
        val isEmptyHint = !isEmpty && editText.text.toString() ==
            editText.context.getString(NPFog.d(2140075586))
        editText.maxLines = if (isEmpty || isEmptyHint) 1 else savedMaxLines
        // Ellipsis applies only while the field is empty and the hint is what shows.
        editText.ellipsize = if (isEmpty) TextUtils.TruncateAt.END else null

        editText.hint?.toString()?.let { hintStr ->
            if (hintStr.isNotEmpty()) {
                // Only the room inside compound padding counts. Before layout, the width is 0 and
                // fitting is skipped.
                val width = editText.width - editText.compoundPaddingLeft - editText.compoundPaddingRight
                if (width > 0 && (hintStr != lastHintText || width != lastHintWidth)) {
                    val minPx = editText.resources.getDimensionPixelSize(R.dimen.sp_10).toFloat()
                    val measurePaint = TextPaint(editText.paint)
                    measurePaint.textSize = defaultTextSize
                    var currentSize = defaultTextSize
                    // Shrink the hint until it fits on one line
                    while (currentSize > minPx) {
                        val layout = StaticLayout.Builder.obtain(hintStr, 0, hintStr.length, measurePaint, width).build()
                        if (layout.lineCount <= 1) break
                        currentSize -= 1f
                        measurePaint.textSize = currentSize
                    }
                    lastHintText = hintStr
                    lastHintWidth = width
                    // Shrinking uses a ratio span, not textSize, so the field's base size is
                    // untouched. For example, fitting at 40px on a 48px default gives 40/48 ≈
                    // 0.833.
                    val displayHint: CharSequence = if (currentSize < defaultTextSize) {
                        SpannableString(hintStr).apply {
                            setSpan(RelativeSizeSpan(currentSize / defaultTextSize), 0, hintStr.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                        }
                    } else hintStr
                    // The hint change is posted, so it applies after the current call, which may
                    // be a text-change callback, has returned.
                    editText.post { editText.hint = displayHint }
                }
            }
        }

        editText.text?.let { editable ->
            if (isEmptyHint) {
                val text = editable.toString()
                val width = editText.width - editText.compoundPaddingLeft - editText.compoundPaddingRight
                if (width > 0 && (text != lastRenderedText || width != lastRenderedWidth)) {
                    val minPx = editText.resources.getDimensionPixelSize(R.dimen.sp_10).toFloat()
                    val measurePaint = TextPaint(editText.paint)
                    measurePaint.textSize = defaultTextSize
                    var currentSize = defaultTextSize
                    // Shrink the text until it fits on one line
                    while (currentSize > minPx) {
                        val layout = StaticLayout.Builder.obtain(text, 0, text.length, measurePaint, width).build()
                        if (layout.lineCount <= 1) break
                        currentSize -= 1f
                        measurePaint.textSize = currentSize
                    }
                    lastRenderedText = text
                    lastRenderedWidth = width
                    // Old size spans are removed first; otherwise an old ratio span would stay on
                    // the text alongside the new one.
                    editable.getSpans(0, editable.length, RelativeSizeSpan::class.java).forEach { editable.removeSpan(it) }
                    if (currentSize < defaultTextSize) {
                        editable.setSpan(RelativeSizeSpan(currentSize / defaultTextSize), 0, editable.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                    }
                }
            } else {
                // Text that no longer matches the placeholder keeps no leftover shrink span.
                editable.getSpans(0, editable.length, RelativeSizeSpan::class.java).forEach { editable.removeSpan(it) }
                lastRenderedText = null
                lastRenderedWidth = 0
            }
        }
    }

    override fun setScanEnabled(enabled: Boolean) {
        scanButton?.let {
            it.isEnabled = !enabled
            it.alpha = if (enabled) 0.4f else 1.0f
        }
    }

    override fun onDelegateCreate(
        activity: ChatActivity,
        viewModel: ChatViewModel,
        savedInstanceState: Bundle?
    ) {
        // ── Activity reference ──────────────────────────────────────────────
        this.activity = activity

        // ── Scan button ─────────────────────────────────────────────────────
        activity.findViewById<ImageView>(R.id.ivScan).apply {
            visibility = View.VISIBLE
            setImageResource(R.drawable.ic_chat_scan_again)
            setBackgroundResource(R.drawable.shape_bg_r12_232428)
            scaleType = ImageView.ScaleType.CENTER
            ViewInsetsHelper.attach(this, InsetsListener(this@ProblemSolvingDelegateImpl, 29))
            // Kept so that setScanEnabled and the initial state step at the end can reach the
            // button.
            scanButton = this
        }

        activity.findViewById<FlexboxLayout>(R.id.fbInput)?.apply {
            // NOWRAP keeps all children on one row. Only the end padding is replaced, with dp_11,
            // and start, top and bottom are kept.
            flexWrap = FlexWrap.NOWRAP
            val paddingRight = resources.getDimensionPixelSize(R.dimen.dp_11)
            setPaddingRelative(paddingStart, paddingTop, paddingRight, paddingBottom)
        }

        // ── Input row: no flex grow or shrink ────────────────────────────────
        activity.findViewById<View>(R.id.flInput)?.apply {
            // The cast needs the parent to have set FlexLayoutParams, or it throws. Assigning
            // layoutParams back makes the changed flex values take effect.
            val flexLayoutParams = layoutParams as FlexLayoutParams
            flexLayoutParams.flexGrow = 0f
            flexLayoutParams.flexShrink = 0f
            layoutParams = flexLayoutParams
        }

        // ── Input EditText ───────────────────────────────────────────────────
        activity.findViewById<EditText>(R.id.etInput)?.apply {
            val flexLayoutParams = layoutParams as FlexLayoutParams
            // A grow factor of 1 lets the field take leftover space on its flex row.
            flexLayoutParams.flexGrow = 1f
            layoutParams = flexLayoutParams
            // The first fit runs before the watcher is attached, so the baselines are captured
            // from the view's starting values.
            adjustInputText(this)

            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    adjustInputText(this@apply)
                }
                override fun afterTextChanged(s: Editable?) {}
            })
            addOnLayoutChangeListener(ViewLayoutListener(this@ProblemSolvingDelegateImpl, this@apply, 1))
        }

        // ── Text view: bold font and auto-size ──────────────────────────────
        activity.findViewById<AppCompatTextView>(R.id.tvScan)?.apply {
            typeface = FontResources.load(context, R.font.poppins_bold)
            val minSp = resources.getDimensionPixelSize(R.dimen.sp_14)
            val maxSp = resources.getDimensionPixelSize(R.dimen.sp_20)
            // On O_MR1 and later the helper applies auto-size; older versions use
            // AppCompatTextView's own uniform setting. Both use pixel bounds from sp_14 and sp_20
            // with a 1px step.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                AutoSizeHelper.applyUniform(this@apply, minSp, maxSp, 1, TypedValue.COMPLEX_UNIT_PX)
            } else {
                setAutoSizeTextTypeUniformWithConfiguration(minSp, maxSp, 1, TypedValue.COMPLEX_UNIT_PX)
            }
        }

        // ── Apply initial scan button state from ViewModel ───────────────────
        // Status 5 disables the scan button
        val isStreaming = viewModel.chatState.value == 5
        scanButton?.apply {
            isEnabled = !isStreaming
            // Uses the same 0.4 and 1.0 alpha values as setScanEnabled.
            alpha = if (isStreaming) 0.4f else 1.0f
        }
    }
}
