/*
 * Shades the span's text with a horizontal gradient running from green to yellow. The gradient
 * starts at the width of the formatted count text plus two spaces, and it ends at the width of
 * that text followed by the second resource string. CLAMP keeps text before the start solid green
 * and text after the end solid yellow.
 */
package app.chat.handlers

import androidx.core.content.ContextCompat
import android.graphics.LinearGradient
import android.graphics.Shader
import android.text.TextPaint
import android.text.style.CharacterStyle
import open.chat.gpt.aichat.bot.free.app.R
import open.chat.gpt.aichat.bot.free.app.page.chat.ChatActivity

internal class CountGradientSpan(
    private val activity: ChatActivity,
    private val textRes: Int,
    private val count: Int
) : CharacterStyle() {
    override fun updateDrawState(tp: TextPaint) {
        val rawString = activity.getString(textRes, count.toString())
        val rawString1 = activity.getString(2131821201)
        val spanString = rawString + "  " + rawString1
        // Example: if the count text with its two spaces measures 90 px and the whole line
        // measures 150 px, the gradient runs from x=90 to x=150.
        val width = tp.measureText(spanString)
        val rawString2 = activity.getString(textRes, count.toString())
        val spaceWidth = tp.measureText("$rawString2  ")
        val parenthesesWidth = tp.measureText(rawString1)
        tp.shader = LinearGradient(
            spaceWidth,
            0f,
            width,
            0f,
            ContextCompat.getColor(activity, R.color.color_green_sub_gradient_end_06CE92),
            ContextCompat.getColor(activity, R.color.color_yellow_sub_gradient_start_F5FF86),
            Shader.TileMode.CLAMP
        )
    }
}
