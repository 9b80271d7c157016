/*
 * Fills the spanned text with a horizontal green-to-yellow gradient sized to the role detail
 * label. This is the reverse colour order of GradientCountTextStyle.
 */
package role.callbacks

import androidx.core.content.ContextCompat
import android.graphics.LinearGradient
import android.graphics.Shader
import android.text.TextPaint
import android.text.style.CharacterStyle
import open.chat.gpt.aichat.bot.free.app.R
import open.chat.gpt.aichat.bot.free.app.page.role.RoleActivity

class GradientTextStyle(private val activity: RoleActivity) : CharacterStyle() {
    override fun updateDrawState(tp: TextPaint) {
        val title = activity.getString(R.string.role_profile_role_detail)
        val width = tp.measureText(title)
        // The gradient spans x 0 to the label's measured width. With CLAMP, any text drawn past
        // that width keeps the yellow end colour.
        tp.shader =
            LinearGradient(
                0f,
                0f,
                width,
                0f,
                ContextCompat.getColor(activity, R.color.color_green_sub_gradient_end_06CE92),
                ContextCompat.getColor(activity, R.color.color_yellow_sub_gradient_start_F5FF86),
                Shader.TileMode.CLAMP
            )
    }
}
