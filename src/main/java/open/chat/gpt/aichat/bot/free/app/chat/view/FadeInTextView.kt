/*
 * A text view that reveals its text in random-sized chunks. Either setTextAnimated or
 * setWrappedText stores the full text, cuts its length into rising end offsets, and calls
 * startAnimator to build a linear ValueAnimator over the offset indices. startFade then runs that
 * animator and stores the callbacks. The work for each frame is done by FadeInUpdateListener,
 * which gets this view and the start index.
 */
package open.chat.gpt.aichat.bot.free.app.chat.view

import android.content.Context
import android.text.SpannableStringBuilder
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import textanim.FadeInUpdateListener

class FadeInTextView(
    context: Context,
    attrs: AttributeSet?
) : AppCompatTextView(context, attrs) {

    companion object {
        const val initialValue = 0
        // 设置淡入文字
        @JvmStatic
        fun setTextAnimated(
            fadeInTextView: FadeInTextView,
            startIndex: Int,
            spannableString: SpannableStringBuilder?
        ) {
            // A null builder leaves the view unchanged and builds no animator.
            if (spannableString != null) {
                fadeInTextView.fullText = spannableString
                fadeInTextView.textLength = spannableString.length
                fadeInTextView.offsets = ArrayList()
                var i = initialValue
                while (i < fadeInTextView.textLength) {
                    //随机生成一个范围以内的int数
                    val random_offset : Int = (fadeInTextView.chunkMin..fadeInTextView.chunkLimit).random()
                    // A step that would reach or pass the end becomes 1, so the last offset is
                    // always exactly textLength. Example with textLength 5: random 3 gives 3, then
                    // random 4 fails and gives 4, then any value gives 5, so offsets are [3, 4,
                    // 5]. Empty text leaves offsets empty.
                    i += if ((i+random_offset) <fadeInTextView.textLength) random_offset else 1
                    fadeInTextView.offsets.add(i)
                }
                fadeInTextView.startAnimator(startIndex)
            }
        }

    }

    var fullText: CharSequence = ""
    var textLength = 0
    var perCharDuration = 100
    val chunkMin = 1
    var chunkLimit = 10
    var index = -1
    var animator: android.animation.ValueAnimator? = null
    var frameListener: FadeInTextView.FrameListener? = null
    var onAnimateEnd: () -> Unit = {}
    var onAnimating: (() -> Unit)? = null
    var offsets = ArrayList<Int>()



    fun startFade(onAnimating: () -> Unit, onAnimateEnd: () -> Unit) {
        // If no animator has been built yet, nothing starts, but the callbacks are still stored.
        animator?.let {
            index = -1
            it.start()
        }
        this.onAnimateEnd = onAnimateEnd
        this.onAnimating = onAnimating
    }

    fun setWrappedText(startIndex: Int, text: String?, maxWith: Float){
        text?.let {
            val s = StringBuilder()
            val paint = this.paint
            // A line that fits is kept as it is. A longer line is filled greedily word by word,
            // and each word is followed by a space.
            text.split("\n").forEach { eachString ->
                if (paint.measureText(eachString) <= maxWith) { s.append(eachString).append("\n") }
                else {
                    val tempString = StringBuilder()
                    val lineBuilder = StringBuilder()
                    eachString.split(" ").forEach {  //遍历每个词
                        if (paint.measureText(lineBuilder.toString() + it) < maxWith) lineBuilder.append("$it ") //如果这行没塞下的话，这个词就属于下一行的
                        else {
                            lineBuilder.append("\n") // append
                            tempString.append(lineBuilder)
                            lineBuilder.delete(0, lineBuilder.length) // clear
                            lineBuilder.append("$it ")
                        }
                    }
                    // tempString holds the finished lines. Adding lineBuilder appends the last,
                    // unfinished line.
                    s.append(tempString.append(lineBuilder)).append("\n")
                }
            }

            this.fullText = s.toString().trim()
            textLength = fullText.length
            offsets = ArrayList()
            var i = initialValue
            while (i < this.textLength) {
                val random_offset : Int = (chunkMin..chunkLimit).random()
                i += if ((i+random_offset) <this.textLength) random_offset else 1
                offsets.add(i)
            }
            startAnimator(startIndex)

        }
    }

    fun startAnimator(startIndex: Int) {
        animator = android.animation.ValueAnimator.ofInt(0,offsets.size-1)
        // The duration scales with the chunk count: 3 offsets at 100 each give 300 ms.
        animator?.duration = (offsets.size * perCharDuration).toLong()
        animator?.interpolator = android.view.animation.LinearInterpolator()
        animator?.addUpdateListener (FadeInUpdateListener(this, startIndex))
    }

    interface FrameListener {
        fun onStep(step: Int)
    }
}
