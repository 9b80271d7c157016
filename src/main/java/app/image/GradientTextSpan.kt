/*
 * Paints spanned text with a horizontal linear gradient that runs from x 0 to text size times
 * scale, clamped past the end. For example, a text size of 40 and a scale of 5 spread the colors
 * over 200 pixels.
 */
package app.image

import android.graphics.LinearGradient
import android.graphics.Shader
import android.text.TextPaint
import android.text.style.CharacterStyle
import android.text.style.UpdateAppearance

class GradientTextSpan(
    private val colors: IntArray,
    private val positions: FloatArray,
    private val scale: Int
) : CharacterStyle(), UpdateAppearance {

    override fun updateDrawState(tp: TextPaint?) {
        tp?.let {
            val textWidth = it.textSize * scale
            val gradient = LinearGradient(
                0f, 0f, textWidth, 0f,
                colors, positions,
                Shader.TileMode.CLAMP
            )
            it.shader = gradient
        }
    }
}
