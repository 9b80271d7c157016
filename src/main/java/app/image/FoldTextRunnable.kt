/*
 * Runs once a TextView has been laid out. When the text wraps past three lines, it replaces the
 * text with a shortened copy followed by an ellipsis and a tappable down-arrow image. If the text
 * fits, or there is no layout yet, only notNeedFold runs. Otherwise onNeedFold runs first, then
 * the cut text is appended to the caller's builder, which is not cleared first. The builder is set
 * on the view and then handed to onGetFinalString.
 */
package app.image

import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ImageSpan
import android.widget.TextView
import open.chat.gpt.aichat.bot.free.app.R

/**
 * Folds message to [MAX_LINES] lines and appends a clickable expand icon
 */
class FoldTextRunnable(
    private val textView: TextView,
    private val onNeedFold: () -> Unit,
    private val originalText: String,
    private val spannableStringBuilder: SpannableStringBuilder,
    private val onGetFinalString: (SpannableStringBuilder) -> Unit,
    private val notNeedFold: () -> Unit,
    private val onClicked: () -> Unit
) : Runnable {

    override fun run() {
        // layout is null until the view has been measured, and that case is treated as not needing
        // a fold.
        val layout = textView.layout ?: return notNeedFold()
        if (layout.lineCount <= MAX_LINES) {
            notNeedFold()
            return
        }
        onNeedFold()

        val spaceExpand = SpannableString("...    ")
        val dra = androidx.core.content.ContextCompat.getDrawable(textView.context, R.drawable.ic_down)?: return
        dra.setBounds(0, 0, dra.intrinsicWidth, dra.intrinsicHeight)
        val imageSpan = ImageSpan(dra, ImageSpan.ALIGN_BASELINE)
        val imageString = SpannableString(" ")
        // A one-character space carries both the image span and the click span, so tapping the
        // icon runs onClicked.
        imageString.setSpan(imageSpan, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        // Set a ClickableSpan to make the image clickable
        val clickableSpan = NoUnderlineClickSpan(onClicked)
        imageString.setSpan(clickableSpan, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        // Find the end of the third line
        val measureText = textView.paint.measureText(spaceExpand.toString())
        val lineWith = dra.intrinsicWidth
        // This is the character index just past the third laid-out line, and it is the starting
        // guess for the cut.
        val offset = layout.getLineEnd(MAX_LINES - 1)
        var lineEnd = offset

        var offsetSub = originalText.substring(0, offset)
        // When the first three lines measure under two view widths as one run, the loop scans
        // forward for the first prefix wider than two widths. A prefix that holds a blank line is
        // rounded down to whole widths and then grows by two more widths. For example, with width
        // 1000 and a prefix measuring 1500, this gives 1000 + 2000 = 3000, which is over 2000, so
        // the cut lands there. If no index qualifies, lineEnd stays at offset.
        if (textView.paint.measureText(offsetSub) < textView.width * 2) {
            for (idx in offset..<originalText.length) {
                offsetSub = originalText.substring(0, idx)
                var measureText1 = textView.paint.measureText(offsetSub)
                if (offsetSub.contains("\n\n")){
                    measureText1 = measureText1 - measureText1 % textView.width
                    measureText1 += textView.width * 2
                }
                if (measureText1 > textView.width * 2) {
                    lineEnd = idx
                    break
                }
            }
        }else {
            val lastLine = textView.paint.measureText(offsetSub)
            // The cut is pulled back when the text leaves no room for the ellipsis and icon within
            // three widths, or the cut point sits too far right on its line, or it sits at the
            // start of a line (x == 0).
            if (lastLine > textView.width * 3 - measureText - lineWith || textView.layout.getPrimaryHorizontal(
                    offset
                ) > textView.width - measureText - lineWith || textView.layout.getPrimaryHorizontal(offset) == 0f
            ) {
                // The loop walks backward to the last index that leaves room for the ellipsis and
                // icon both in total width and on its own line, and that is not at the start of a
                // line.
                for (idx in offset downTo 0) {
                    offsetSub = originalText.substring(0, idx)
                    var measureText1 = textView.paint.measureText(offsetSub)
                    if (offsetSub.contains("\n\n")){
                        measureText1 = measureText1 - measureText1 % textView.width
                        measureText1 += textView.width * 2
                    }
                    if (measureText1 < textView.width * 3 - measureText - lineWith && textView.layout.getPrimaryHorizontal(
                            idx
                        ) + measureText + lineWith < textView.width && textView.layout.getPrimaryHorizontal(idx) != 0f
                    ) {
                        lineEnd = idx
                        break
                    }
                }
            }
        }
        val testEnd = originalText.substring(0, lineEnd)
        // trim() drops trailing newlines, so a cut just after a blank line gets one newline back,
        // and the ellipsis then starts on its own line.
        if (testEnd.endsWith("\n\n")) {
            spannableStringBuilder.append(SpannableString(originalText.substring(0, lineEnd).trim() + "\n"))
        } else {
            spannableStringBuilder.append(SpannableString(originalText.substring(0, lineEnd).trim()))
        }
        spannableStringBuilder.append(spaceExpand)
        spannableStringBuilder.append(imageString)
        textView.text = spannableStringBuilder
        // Without LinkMovementMethod, the ClickableSpan on the icon would not receive taps.
        textView.movementMethod = LinkMovementMethod.getInstance()
        onGetFinalString(spannableStringBuilder)
    }

    private companion object {
        /**
         * This is the line count above which the text gets folded.
         */
        private const val MAX_LINES = 3
    }
}
