/*
 * Paints a horizontal yellow-to-green gradient that starts where a formatted count title ends. As
 * a result, text drawn after that title gets the full colour range.
 */
package role.callbacks

import androidx.core.content.ContextCompat
import android.graphics.LinearGradient
import android.graphics.Shader
import android.text.TextPaint
import android.text.style.CharacterStyle
import open.chat.gpt.aichat.bot.free.app.R
import open.chat.gpt.aichat.bot.free.app.page.role.RoleActivity

class GradientCountTextStyle(
    private val activity: RoleActivity,
    private val resId: Int,
    private val data: Int
) : CharacterStyle() {
    override fun updateDrawState(tp: TextPaint) {
        // The title is the resource string formatted with data, plus two spaces. Its measured
        // width marks the x position where the detail text starts.
        val title = activity.getString(resId, data.toString()) + "  "
        val width = tp.measureText(title)

        val detail = activity.getString(R.string.role_profile_role_detail)
        val detailWith = tp.measureText(detail)
        // CLAMP keeps everything left of width at the start colour and everything past width +
        // detailWith at the end colour. For example, a 120px title and an 80px detail give a
        // gradient from x 120 to 200.
        tp.shader =
            LinearGradient(
                width,
                0f,
                width + detailWith,
                0f,
                ContextCompat.getColor(activity, R.color.color_yellow_sub_gradient_start_F5FF86),
                ContextCompat.getColor(activity, R.color.color_green_sub_gradient_end_06CE92),
                Shader.TileMode.CLAMP
            )
    }
}
