/*
 * Wraps text in spans and builds rounded backgrounds. One colour becomes a ForegroundColorSpan,
 * and several become a GradientTextSpan over the whole text. Drawables are GradientDrawables that
 * give each corner its own radius. The short-named functions only forward to applyGradient,
 * colorize and createDrawable.
 */
package app.image

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan

// Coloured and gradient texts, and the rounded backgrounds drawn behind them.
object GradientText {
    /**
     * GradientDrawable reads these radii as pixels, so dp values need the display density applied
     * first.
     */
    class GradientParams(
        val topLeftRadius: Float,
        val topRightRadius: Float,
        val bottomRightRadius: Float,
        val bottomLeftRadius: Float
    )

    @JvmStatic
    fun applyGradient(text: CharSequence, colors: IntArray, positions: FloatArray): CharSequence {
        val spannable = SpannableString(text)
        /**
         * GradientTextSpan receives the text length along with the colours and positions.
         * SPAN_EXCLUSIVE_EXCLUSIVE leaves text inserted at either end outside the span.
         */
        spannable.setSpan(GradientTextSpan(colors, positions, text.length), 0, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return spannable
    }

    @JvmStatic
    fun gradient(text: CharSequence, colors: IntArray, positions: FloatArray) = applyGradient(text, colors, positions)

    @JvmStatic
    fun colorize(color: Int, text: CharSequence): CharSequence {
        val spannable = SpannableString(text)
        // The span covers the whole text, from 0 to its length.
        spannable.setSpan(ForegroundColorSpan(color), 0, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return spannable
    }

    @JvmStatic
    fun create(color: Int, text: CharSequence) = colorize(color, text)

    @JvmStatic
    fun colored(color: Int, text: CharSequence) = colorize(color, text)

    /**
     * context is not used. No colour or fill is set here, only the corner shape.
     */
    @JvmStatic
    fun createDrawable(context: Context, params: GradientParams): Drawable {
        val drawable = GradientDrawable()
        // cornerRadii takes an x and a y radius per corner, in the order top-left, top-right,
        // bottom-right, bottom-left. Example: radii 8, 8, 0, 0 round only the top corners.
        drawable.cornerRadii = floatArrayOf(
            params.topLeftRadius, params.topLeftRadius,
            params.topRightRadius, params.topRightRadius,
            params.bottomRightRadius, params.bottomRightRadius,
            params.bottomLeftRadius, params.bottomLeftRadius
        )
        return drawable
    }

    @JvmStatic
    fun createCornerDrawable(context: Context, params: GradientParams) = createDrawable(context, params)
}
