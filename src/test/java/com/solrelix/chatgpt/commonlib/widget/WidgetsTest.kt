/*
 * Builds three custom widgets from attribute sets, then measures, lays out and draws each one into
 * a bitmap. After drawing, the test checks the state each widget derived from its attributes: the
 * text paint's shader and the image view's top-left corner radius.
 */
package com.solrelix.chatgpt.commonlib.widget

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.view.View
import open.chat.gpt.aichat.bot.free.app.R
import open.chat.gpt.aichat.bot.free.app.commonlib.widget.GradientBorderLayout
import open.chat.gpt.aichat.bot.free.app.commonlib.widget.RoundedForegroundImageView
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class WidgetsTest {
    private fun draw(view: View) {
        // Both measure specs are EXACTLY, so every widget gets a 200 by 60 size before layout and
        // drawing.
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 200, 60)
        // Drawing into a real ARGB_8888 bitmap makes the widgets' size-dependent drawing code run.
        view.draw(Canvas(Bitmap.createBitmap(200, 60, Bitmap.Config.ARGB_8888)))
    }

    @Test
    fun widgetsTakeTheirAttributesAndDraw() {
        val context = RuntimeEnvironment.getApplication()
        // The two colours are passed as a single string separated by "|".
        val textAttrs = Robolectric.buildAttributeSet().addAttribute(R.attr.gtv_colors, "#FF0000|#0000FF").build()
        val text = GradientTextView(context, textAttrs).apply { this.text = "Hi" }
        draw(text)
        // A LinearGradient is set on the text paint once the view has been sized and drawn.
        assertTrue(text.paint.shader is LinearGradient)

        val borderAttrs = Robolectric.buildAttributeSet().addAttribute(R.attr.gbl_borderWidth, "2dp").build()
        draw(GradientBorderLayout(context, borderAttrs))
        val imageAttrs = Robolectric.buildAttributeSet().addAttribute(R.attr.rfiv_cornerRadius, "8dp").build()
        val image = RoundedForegroundImageView(context, imageAttrs)
        draw(image)
        // The 8dp value given as rfiv_cornerRadius must show up as a positive topLeftRadius.
        assertTrue(image.topLeftRadius > 0f)
    }
}
