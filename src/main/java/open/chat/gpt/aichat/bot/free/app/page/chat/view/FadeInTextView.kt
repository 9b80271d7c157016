/*
 * Reveals a text step by step by replacing the view's content with ever longer prefixes of a
 * stored target text. setWrappedText hard-wraps plain text to a pixel width, and prepareSpannable
 * takes ready styled text. Both build cumulative reveal offsets and an animator over them, which
 * startWithCallbacks then runs.
 */
package open.chat.gpt.aichat.bot.free.app.page.chat.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Paint
import android.text.SpannableStringBuilder
import android.util.AttributeSet
import android.view.animation.LinearInterpolator

import androidx.appcompat.widget.AppCompatTextView

import androidx.core.animation.doOnEnd
import androidx.core.animation.doOnStart
import io.noties.markwon.Markwon

class FadeInTextView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {
    private val stepDuration = 100
    private val minStep = 1
    private val maxStep = 10
    /**
     * Target text being revealed; it shadows TextView's text, so getText() is what is displayed.
     */
    private var text: CharSequence = ""
    val markwon: Markwon = Markwon.create(context)

    /**
     * Ascending end offsets into text; for non-empty text the last equals textLength, e.g. length
     * 12 may give [7, 8, 9, 10, 11, 12].
     */
    private var steps = ArrayList<Int>()
    private var textLength = DEFAULT_VALUE
    private var revealIndex = -1

    interface ProgressListener {
        fun onProgress(progress: Int)
    }

    var listener: ProgressListener? = null
    private var startCallback: (() -> Unit)? = null
    var endCallback: (() -> Unit)? = { }
    private var animator: ValueAnimator? = null

    /**
     * One animator value per step at 100 ms each; with empty text the range is 0 to -1 and the
     * guard skips every frame.
     */
    private fun startAnimation(revealIndex: Int) {
        animator?.cancel()
        animator = ValueAnimator.ofInt(0, steps.size - 1)
        animator?.duration = (steps.size * stepDuration).toLong()
        animator?.interpolator = LinearInterpolator()
        animator?.doOnStart { startCallback?.invoke() }
        animator?.doOnEnd { endCallback?.invoke() }
        animator?.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator?) {
                val value = animation?.animatedValue as Int
                if (value < 0 || value >= steps.size) return
                // Each frame rebuilds the whole prefix text[0, end], so values skipped by the
                // animator lose no characters.
                val start = if (value == 0) DEFAULT_VALUE else steps.get(value - 1)
                val end = steps.get(value)
                val part = text.subSequence(start, end)
                val previous = text.subSequence(DEFAULT_VALUE, start)
                // Keeps whatever is already displayed past end; coercing makes a shorter display
                // give an empty tail.
                val next = getText().subSequence(end.coerceAtMost(getText().length), getText().length)
                val finalSpannable = SpannableStringBuilder().append(previous).append(part).append(next)
                this@FadeInTextView.setText(finalSpannable)
                // Reports the index given when the animator was built, not the frame value.
                listener?.onProgress(revealIndex)
            }
        })
    }

    /**
     * Does nothing unless setWrappedText or prepareSpannable built an animator first; its
     * listeners read these callback fields when they fire.
     */
    fun startWithCallbacks(startCallback: (() -> Unit)?, endCallback: (() -> Unit)?) {
        this.endCallback = endCallback
        this.startCallback = startCallback
        val animator = this@FadeInTextView.animator
        if (animator != null) {
            this@FadeInTextView.revealIndex = -1
            animator.start()

        }
    }


    fun setWrappedText(widthLimit: Float, revealIndex: Int, originText: String?) {
        if (originText != null) {
            val newText = StringBuilder()
            val textPaint: Paint = this@FadeInTextView.getPaint()

            // Split text by linebreak
            val texts = originText.split("\n")
            for (text in texts) {
                // Lines that fit stay whole; wider ones are rewrapped word by word against
                // widthLimit in pixels.
                if (textPaint.measureText(text) <= widthLimit) {
                    newText.append(text).append("\n")
                } else {

                    val pieces = text.split(" ")
                    val line = StringBuilder()
                    val chunk = StringBuilder()
                    for (piece in pieces) {
                        if (textPaint.measureText(chunk.toString() + piece) < widthLimit) {
                            chunk.append("$piece ")
                        } else {
                            // This piece overflows, so the chunk is closed as a line and the next
                            // chunk starts with the piece.
                            chunk.append("\n")
                            line.append(chunk)

                            // Clear the chunk builder
                            chunk.setLength(0)
                            chunk.append("$piece ")
                        }
                    }
                    newText.append(line.append(chunk)).append("\n")
                }
            }

            this.text = newText.toString().trimEnd().trimStart()
            this.textLength = text.length
            steps = ArrayList()

            // Reveal positions, advancing by a random number of characters each step
            var index = 0
            while (index < textLength) {
                val step = (minStep..maxStep).random()
                // Near the end the offset moves by one, so it lands exactly on textLength.
                index += if (index + step >= textLength) 1 else step
                steps.add(index)
            }
            startAnimation(revealIndex)
        }
    }

    /**
     * Builds the same offsets without wrapping, so the spans of wrappedText stay in each revealed
     * prefix.
     */
    fun prepareSpannable(index: Int, wrappedText: SpannableStringBuilder?) {
        if (null == wrappedText) return

        text = wrappedText
        textLength = wrappedText.length

        steps = ArrayList()

        var i = 0
        while (i < textLength) {
            val step = (minStep..maxStep).random()
            i += if (i + step >= textLength) 1 else step
            steps.add(i)
        }
        startAnimation(index)
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
