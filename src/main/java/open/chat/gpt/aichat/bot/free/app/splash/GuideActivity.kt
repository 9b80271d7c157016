/*
 * Runs a step-by-step guide screen. A GuideViewModel exposes the current step, and showStep turns
 * each value it posts into a choice of which of five layouts is visible. initData and initView run
 * integrity checks that compare a fixed slice of a guard's read value with expected bytes, calling
 * that guard's fail method on a mismatch or an exception. initData also stores the screen width,
 * and initView binds the views. Helper methods draw rounded-rectangle and speech-bubble
 * backgrounds into bitmaps sized to a measured view, and build ObjectAnimators that fade or slide
 * a view looked up by id, using the stored screen width as the slide distance.
 */
package open.chat.gpt.aichat.bot.free.app.splash

import android.animation.ObjectAnimator
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Shader
import android.os.Bundle
import android.transition.Slide
import android.view.Gravity
import android.view.View
import android.view.Window
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelLazy
import base.BaseActivity
import app.chat.UsageState2
import data.RemoteConfig
import integrity.SignatureGuard
import monitor.ActivityMonitor
import open.chat.gpt.aichat.bot.free.app.R
import tamper.InstallGuard
import text.StringCodec
import ui.ActivityStyle
import ui.StatusBarUtil
import verify.PackageGuard

class GuideActivity : BaseActivity() {

    lateinit var titleOne: AppCompatTextView
    lateinit var titleTwo: AppCompatTextView
    lateinit var titleThree: AppCompatTextView
    lateinit var titleFour: AppCompatTextView
    lateinit var titleFive: AppCompatTextView
    lateinit var titleSix: AppCompatTextView
    lateinit var cardOne: RoundView
    lateinit var cardTwo: RoundView
    lateinit var cardThree: RoundView
    lateinit var labelOne: AppCompatTextView
    lateinit var labelTwo: AppCompatTextView
    lateinit var labelThree: AppCompatTextView
    lateinit var labelFour: AppCompatTextView
    /**
     * Filled in initData from displayMetrics.widthPixels. The slide animators use it as their
     * off-screen distance, so an animator built while it is still 0f has the same start and end
     * value.
     */
    var screenWidth: Float = 0f
    var pendingCallback: UsageState2? = null
    /**
     * Scoped to this activity's viewModelStore, so the same GuideViewModel instance is handed back
     * across configuration changes.
     */
    val viewModel by ViewModelLazy<GuideViewModel>(
        GuideViewModel::class,
        { viewModelStore },
        { defaultViewModelProviderFactory },
        { defaultViewModelCreationExtras }
    )
    override fun getLayoutId() = R.layout.activity_guide

    override fun initData() {
        // Integrity check: a slice of the read value must match the expected bytes
        try {
            // The slice is indices 166 until 197, which is 31 chars. If the read value is shorter,
            // substring throws, and the catch below treats that as a failed check.
            val value = SignatureGuard.read(this).substring(166, 197)
            val actual = value.toByteArray()
            val expected = "".toByteArray()
            // The parity of the current millisecond picks the comparison. On an even value only a
            // random-length prefix is compared; otherwise the two byte arrays must be equal in
            // full.
            if (System.currentTimeMillis() % 2 == 0L) {
                // nextInt excludes its upper bound. For a 31-byte slice, end therefore falls in
                // 0..14, and the inclusive loop checks indices 0 through end.
                val end = SignatureGuard.random.nextInt(0, actual.size / 2)
                // result stays 0x8000000 while every compared byte matches, and a mismatch sets it
                // to 16. The xor below is therefore zero only when the whole prefix matched.
                var result = 0x8000000
                for (index in 0..end) {
                    if (actual[index] != expected[index]) {
                        result = 16
                        break
                    }
                }
                if ((result xor 0x8000000) != 0) {
                    SignatureGuard.fail()
                }
            } else if (!expected.contentEquals(actual)) {
                SignatureGuard.fail()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            SignatureGuard.fail()
        }
        try {
            // Same check as the SignatureGuard block above, against PackageGuard's value and the
            // slice 442 until 473.
            val value = PackageGuard.read(this).substring(442, 473)
            val actual = value.toByteArray()
            val expected = "".toByteArray()
            if (System.currentTimeMillis() % 2 == 0L) {
                val end = PackageGuard.random.nextInt(0, actual.size / 2)
                var result = 0x8000000
                for (index in 0..end) {
                    if (actual[index] != expected[index]) {
                        result = 16
                        break
                    }
                }
                if ((result xor 0x8000000) != 0) {
                    PackageGuard.fail()
                }
            } else if (!expected.contentEquals(actual)) {
                PackageGuard.fail()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            PackageGuard.fail()
        }
        RemoteConfig.getInstance().attach(this)
        // Pixel width of the display, used later as the distance for the slide animators. For
        // example, a width of 1080 makes the slide-in-from-left animator run from -1080f to 0f.
        screenWidth = resources.displayMetrics.widthPixels.toFloat()
    }

    override fun initView() {
        super.initViews()
        titleOne = findViewById(R.id.title_1)
        titleTwo = findViewById(R.id.title_2)
        labelOne = findViewById(R.id.label_1)
        titleThree = findViewById(R.id.title_3)
        titleFour = findViewById(R.id.title_4)
        titleFive = findViewById(R.id.title_5)
        cardOne = findViewById(R.id.c_1)
        cardTwo = findViewById(R.id.c_2)
        cardThree = findViewById(R.id.c_3)
        labelTwo = findViewById(R.id.l_2)
        labelThree = findViewById(R.id.l_3)
        labelFour = findViewById(R.id.l_4)
        titleSix = findViewById(R.id.title_6)
        // Lifecycle-aware: showStep is called with each posted step only while this activity is at
        // least started, and the observer is dropped when the activity is destroyed.
        viewModel.step.observe(this) { showStep(it) }
        // Integrity check: a slice of the read value must match the expected bytes
        try {
            // Third check, same scheme, using InstallGuard and the slice 1134 until 1165. It runs
            // after the views are bound and the step observer is registered.
            val value = InstallGuard.read(this).substring(1134, 1165)
            val actual = value.toByteArray()
            val expected = "".toByteArray()
            if (System.currentTimeMillis() % 2 == 0L) {
                val end = InstallGuard.random.nextInt(0, actual.size / 2)
                var result = 0x8000000
                for (index in 0..end) {
                    if (actual[index] != expected[index]) {
                        result = 16
                        break
                    }
                }
                if ((result xor 0x8000000) != 0) {
                    InstallGuard.fail()
                }
            } else if (!expected.contentEquals(actual)) {
                InstallGuard.fail()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            InstallGuard.fail()
        }
        ActivityStyle.apply(this)
    }

    /**
     * Returns null until the view has a measured size, so it must be called after layout. It draws
     * a 1dp gradient outline first, then a gradient fill on the same rounded rect with 15dp
     * corners.
     */
    fun createTitleBitmap(textView: AppCompatTextView?): Bitmap? {
        if (textView == null || textView.measuredWidth <= 0 || textView.measuredHeight <= 0) {
            return null
        }
        // The bitmap matches the view's measured size exactly, and ARGB_8888 keeps the alpha
        // channel the translucent colors need.
        val wh = Bitmap.createBitmap(textView.measuredWidth, textView.measuredHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(wh)
        val paint = Paint()
        // Adds anti-aliasing and bitmap filtering to every draw on this canvas, clearing no flags,
        // so the rounded corners come out smooth.
        canvas.drawFilter = PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG or Paint.ANTI_ALIAS_FLAG)
        // Diagonal gradient from the top-left to the bottom-right corner. Color stops sit at 30%
        // and 60%, and CLAMP holds the end colors beyond them.
        paint.shader = LinearGradient(
            0f,
            0f,
            wh.width.toFloat(),
            wh.height.toFloat(),
            intArrayOf(ContextCompat.getColor(this, R.color.color_white_26000000), ContextCompat.getColor(this, R.color.color_white_26828D89)),
            floatArrayOf(0.3f, 0.6f),
            Shader.TileMode.CLAMP
        )
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = StatusBarUtil.dpToPx(this, 1f)
        // The rect is inset by 1dp because a stroke is centered on its path. At density 3, the
        // rect runs from 3px to width-3px and the 3px stroke covers 1.5px to 4.5px, so none of it
        // is clipped at the bitmap edge.
        canvas.drawRoundRect(
            StatusBarUtil.dpToPx(this, 1f),
            StatusBarUtil.dpToPx(this, 1f),
            wh.width - StatusBarUtil.dpToPx(this, 1f),
            wh.height - StatusBarUtil.dpToPx(this, 1f),
            StatusBarUtil.dpToPx(this, 15f),
            StatusBarUtil.dpToPx(this, 15f),
            paint
        )
        // A new gradient replaces the outline's shader before the fill. The fill uses the same
        // rect, so it covers the inner half of the outline.
        paint.shader = LinearGradient(
            0f,
            0f,
            wh.width.toFloat(),
            wh.height.toFloat(),
            intArrayOf(ContextCompat.getColor(this, R.color.color_green_9925785A), ContextCompat.getColor(this, R.color.color_green_4D8AF8D0)),
            floatArrayOf(0.3f, 0.6f),
            Shader.TileMode.CLAMP
        )
        paint.style = Paint.Style.FILL
        canvas.drawRoundRect(
            StatusBarUtil.dpToPx(this, 1f),
            StatusBarUtil.dpToPx(this, 1f),
            wh.width - StatusBarUtil.dpToPx(this, 1f),
            wh.height - StatusBarUtil.dpToPx(this, 1f),
            StatusBarUtil.dpToPx(this, 15f),
            StatusBarUtil.dpToPx(this, 15f),
            paint
        )
        return wh
    }

    /**
     * Same outline as createTitleBitmap, but with 16dp corners and a flat single-color fill. It
     * also returns null for a missing or unmeasured view.
     */
    fun createCardBitmap(cardView: RoundView?): Bitmap? {
        if (cardView == null || cardView.measuredWidth <= 0 || cardView.measuredHeight <= 0) {
            return null
        }
        val wh = Bitmap.createBitmap(cardView.measuredWidth, cardView.measuredHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(wh)
        val paint = Paint()
        canvas.drawFilter = PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG or Paint.ANTI_ALIAS_FLAG)
        paint.shader = LinearGradient(
            0f,
            0f,
            wh.width.toFloat(),
            wh.height.toFloat(),
            intArrayOf(ContextCompat.getColor(this, R.color.color_white_26000000), ContextCompat.getColor(this, R.color.color_white_26828D89)),
            floatArrayOf(0.3f, 0.6f),
            Shader.TileMode.CLAMP
        )
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = StatusBarUtil.dpToPx(this, 1f)
        canvas.drawRoundRect(StatusBarUtil.dpToPx(this, 1f), StatusBarUtil.dpToPx(this, 1f), wh.width - StatusBarUtil.dpToPx(this, 1f), wh.height - StatusBarUtil.dpToPx(this, 1f), StatusBarUtil.dpToPx(this, 16f), StatusBarUtil.dpToPx(this, 16f), paint)
        // Cleared because a shader on a Paint overrides its color; without this line the fill
        // would reuse the outline gradient.
        paint.shader = null
        paint.color = ContextCompat.getColor(this, R.color.color_green_266CFFDC)
        paint.style = Paint.Style.FILL
        canvas.drawRoundRect(StatusBarUtil.dpToPx(this, 1f), StatusBarUtil.dpToPx(this, 1f), wh.width - StatusBarUtil.dpToPx(this, 1f), wh.height - StatusBarUtil.dpToPx(this, 1f), StatusBarUtil.dpToPx(this, 16f), StatusBarUtil.dpToPx(this, 16f), paint)
        return wh
    }

    /**
     * Draws a chat bubble with a small triangular tail: on the left edge when isMine is true, on
     * the right edge otherwise. It returns null for a missing or unmeasured view.
     */
    fun createBubbleBitmap(textView: AppCompatTextView?, isMine: Boolean): Bitmap? {
        if (textView == null || textView.measuredWidth <= 0 || textView.measuredHeight <= 0) {
            return null
        }
        val wh = Bitmap.createBitmap(textView.measuredWidth, textView.measuredHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(wh)
        val paint = Paint()
        canvas.drawFilter = PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG or Paint.ANTI_ALIAS_FLAG)
        // The tail side's two corner ovals are pushed 6dp inward (6..36dp, not 1..30dp), leaving a
        // 6dp strip at that edge for the tail.
        val topLeftOval: RectF = 
            if (isMine) RectF(StatusBarUtil.dpToPx(this, 6f), StatusBarUtil.dpToPx(this, 1f), StatusBarUtil.dpToPx(this, 36f), StatusBarUtil.dpToPx(this, 30f))
            else RectF(StatusBarUtil.dpToPx(this, 1f), StatusBarUtil.dpToPx(this, 1f), StatusBarUtil.dpToPx(this, 30f), StatusBarUtil.dpToPx(this, 30f))
        val topRightOval: RectF = 
            if (isMine) RectF(wh.width - StatusBarUtil.dpToPx(this, 30f), StatusBarUtil.dpToPx(this, 1f), wh.width - StatusBarUtil.dpToPx(this, 1f), StatusBarUtil.dpToPx(this, 30f))
            else RectF(wh.width - StatusBarUtil.dpToPx(this, 36f), StatusBarUtil.dpToPx(this, 1f), wh.width - StatusBarUtil.dpToPx(this, 6f), StatusBarUtil.dpToPx(this, 30f))
        val bottomRightOval: RectF = 
            if (isMine) RectF(wh.width - StatusBarUtil.dpToPx(this, 30f), wh.height - StatusBarUtil.dpToPx(this, 31f), wh.width - StatusBarUtil.dpToPx(this, 1f), wh.height - StatusBarUtil.dpToPx(this, 1f))
            else RectF(wh.width - StatusBarUtil.dpToPx(this, 36f), wh.height - StatusBarUtil.dpToPx(this, 31f), wh.width - StatusBarUtil.dpToPx(this, 6f), wh.height - StatusBarUtil.dpToPx(this, 1f))
        val bottomLeftOval: RectF = 
            if (isMine) RectF(StatusBarUtil.dpToPx(this, 6f), wh.height - StatusBarUtil.dpToPx(this, 31f), StatusBarUtil.dpToPx(this, 36f), wh.height - StatusBarUtil.dpToPx(this, 1f))
            else RectF(StatusBarUtil.dpToPx(this, 1f), wh.height - StatusBarUtil.dpToPx(this, 31f), StatusBarUtil.dpToPx(this, 30f), wh.height - StatusBarUtil.dpToPx(this, 1f))
        val rectPath = Path()
        if (isMine) {
            // The path starts on the left side at 16dp, which is about the middle of the top-left
            // oval's height, so the first arc joins without a visible step. At density 2.625, 16dp
            // gives 42.5, truncated to 42px.
            rectPath.moveTo((resources.displayMetrics.density * 6 + 0.5).toInt().toFloat(), (resources.displayMetrics.density * 16 + 0.5).toInt().toFloat())
        } else {
            rectPath.moveTo((resources.displayMetrics.density * 1 + 0.5).toInt().toFloat(), (resources.displayMetrics.density * 16 + 0.5).toInt().toFloat())
        }
        // 添加左上的圆弧
        rectPath.arcTo(topLeftOval, 180f, 90f, false)
        // 添加右上的圆弧
        rectPath.arcTo(topRightOval, 270f, 90f, false)
        // Right-side tail: out to the tip at the full width and mid-height, then back. With a
        // height of 200px at density 2, the base runs from y=92 to y=108 and the tip is at y=100.
        if (!isMine) {
            rectPath.lineTo(wh.width - StatusBarUtil.dpToPx(this, 6f), wh.height / 2f - StatusBarUtil.dpToPx(this, 4f))
            rectPath.lineTo(wh.width.toFloat(), wh.height / 2f)
            rectPath.lineTo(wh.width - StatusBarUtil.dpToPx(this, 6f), wh.height / 2f + StatusBarUtil.dpToPx(this, 4f))
        }
        // 添加右下的圆弧
        rectPath.arcTo(bottomRightOval, 0f, 90f, false)
        // 添加左下的圆弧
        rectPath.arcTo(bottomLeftOval, 90f, 90f, false)
        // Mirror of the right-side tail, drawn upward because the path now runs up the left side
        // after the bottom-left arc.
        if (isMine) {
            rectPath.lineTo(StatusBarUtil.dpToPx(this, 6f), wh.height / 2f + StatusBarUtil.dpToPx(this, 4f))
            rectPath.lineTo(0f, wh.height / 2f)
            rectPath.lineTo(StatusBarUtil.dpToPx(this, 6f), wh.height / 2f - StatusBarUtil.dpToPx(this, 4f))
        }
        // Closing draws the remaining straight segment back to the start point at 16dp on the left
        // side.
        rectPath.close()
        // The two gradient colors are swapped between the two bubble types.
        paint.shader = if (isMine) LinearGradient(
            0f,
            0f,
            wh.width.toFloat(),
            wh.height.toFloat(),
            intArrayOf(ContextCompat.getColor(this, R.color.color_white_26828D89), ContextCompat.getColor(this, R.color.color_white_26000000)),
            floatArrayOf(0.3f, 0.6f),
            Shader.TileMode.CLAMP
        ) else LinearGradient(
            0f,
            0f,
            wh.width.toFloat(),
            wh.height.toFloat(),
            intArrayOf(ContextCompat.getColor(this, R.color.color_white_26000000), ContextCompat.getColor(this, R.color.color_white_26828D89)),
            floatArrayOf(0.3f, 0.6f),
            Shader.TileMode.CLAMP
        )
        paint.style = Paint.Style.STROKE
        // The stroke width is rounded to whole pixels here, unlike the dpToPx values used for the
        // other shapes.
        paint.strokeWidth = (resources.displayMetrics.density * 1 + 0.5).toInt().toFloat()
        canvas.drawPath(rectPath, paint)
        // Cleared so the solid fill color takes effect, since a shader overrides paint.color.
        paint.shader = null
        paint.color = ContextCompat.getColor(this, if (isMine) R.color.color_green_1F6CFFDC else R.color.color_white_1FE4FFF7)
        paint.style = Paint.Style.FILL
        canvas.drawPath(rectPath, paint)
        return wh
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // A window feature has to be requested before any content is added to the window, so this
        // comes ahead of super.onCreate.
        window?.requestFeature(Window.FEATURE_ACTIVITY_TRANSITIONS)
        window?.exitTransition = Slide(Gravity.BOTTOM)
        super.onCreate(savedInstanceState)
    }

    /**
     * Exactly one of the five layouts is visible for i in 1..5, and any other value hides all
     * five. For example, i = 5 shows fifth_layout and fifth_layout_bg2 and hides fifth_layout_bg.
     */
    fun showStep(i: Int) {
        findViewById<View>(R.id.first_layout).visibility = if (i == 1) View.VISIBLE else View.GONE
        findViewById<View>(R.id.second_layout).visibility = if (i == 2) View.VISIBLE else View.GONE
        findViewById<View>(R.id.third_layout).visibility = if (i == 3) View.VISIBLE else View.GONE
        findViewById<View>(R.id.fourth_layout).visibility = if (i == 4) View.VISIBLE else View.GONE
        findViewById<View>(R.id.fifth_layout).visibility = if (i == 5) View.VISIBLE else View.GONE
        // Unlike the lines above, this background is shown on every step except 5, including
        // values outside 1..5.
        findViewById<View>(R.id.fifth_layout_bg).visibility = if (i != 5) View.VISIBLE else View.GONE
        findViewById<View>(R.id.fifth_layout_bg2).visibility = if (i == 5) View.VISIBLE else View.GONE
    }

    /**
     * The property name comes from StringCodec.decode. This animator runs it from 0f to 1f, and
     * fadeOutAnimator runs the reverse, 1f to 0f.
     */
    fun fadeInAnimator(id: Int): ObjectAnimator =
        ObjectAnimator.ofFloat(findViewById<View>(id), StringCodec.decode("", ""), 0f, 1f)

    fun fadeOutAnimator(id: Int): ObjectAnimator =
        ObjectAnimator.ofFloat(findViewById<View>(id), StringCodec.decode("", ""), 1f, 0f)

    /**
     * The distance is the screenWidth stored in initData. Left means a negative start offset, and
     * right a positive one.
     */
    fun slideInFromLeftAnimator(id: Int): ObjectAnimator =
        ObjectAnimator.ofFloat(findViewById<View>(id), StringCodec.decode("", ""), -screenWidth, 0f)
    fun slideInFromRightAnimator(id: Int): ObjectAnimator =
        ObjectAnimator.ofFloat(findViewById<View>(id), StringCodec.decode("", ""), screenWidth, 0f)
    /**
     * Goes from 0f to -screenWidth, the reverse of slideInFromLeftAnimator.
     */
    fun slideOutToLeftAnimator(id: Int): ObjectAnimator =
        ObjectAnimator.ofFloat(findViewById<View>(id), StringCodec.decode("", ""), 0f, -screenWidth)

    companion object {
        const val INITIAL_PAGE = 0
    }

    override fun onResume() {
        super.onResume()
        // Called after super.onResume, so ActivityMonitor is told only once the base resume work
        // has run.
        ActivityMonitor.onResumed(this)
    }
}
