/*
 * Runs a guide screen of up to five steps, driven by the view model's pageEvent value, which is
 * observed and delivered to a GuideStepHandler built with this activity. showGuideStep makes the
 * matching step container visible and hides the rest. initViews binds the views, and initData
 * records the screen width that the slide animators use as their travel distance. The fade and
 * slide helpers return unstarted ObjectAnimators for a view id. Three builders paint rounded,
 * gradient-bordered bitmaps sized to a view's measured size, one with a side arrow, and they
 * return null until that view has been measured.
 */
package open.chat.gpt.aichat.bot.free.app.page.splash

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
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatTextView
import base.BaseActivity
import app.chat.RemoteConfig
import app.chat.UsageState2
import androidx.core.content.ContextCompat
import ui.StatusBarUtil
import open.chat.gpt.aichat.bot.free.app.R
import open.chat.gpt.aichat.bot.free.app.debug.PrefsCache

class GuideActivity : BaseActivity() {
    /**
     * Bound in initViews; reading any lateinit view field before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var nextButton: AppCompatTextView
    lateinit var newGuideTitle: AppCompatTextView

    lateinit var firstGuideItem1: AppCompatTextView
    lateinit var firstGuideItem2: AppCompatTextView
    lateinit var firstGuideItem3: AppCompatTextView
    lateinit var firstGuideItem4: AppCompatTextView

    lateinit var thirdGuideItem1: RoundView
    lateinit var thirdGuideItem2: RoundView
    lateinit var thirdGuideItem3: RoundView

    lateinit var fourthGuideItem1Text: AppCompatTextView
    lateinit var fourthGuideItem2Text: AppCompatTextView
    lateinit var fourthGuideItem3Text: AppCompatTextView
    lateinit var fourthGuideItem4Text: AppCompatTextView

    /**
     * Created lazily on first access and scoped to this activity, so the current step survives
     * configuration changes.
     */
    val viewModel by viewModels<GuideViewModel>()
    lateinit var userDataRepo: UsageState2

    /**
     * Width in pixels, set in initData; it stays 0 until then, and slide animators built earlier
     * would not move the view.
     */
    var screenWidth = 0f

    /**
     * Layout that must contain every id looked up in initViews, showGuideStep and the animator
     * helpers.
     */
    override fun getLayoutId(): Int = R.layout.activity_guide

    override fun onCreate(savedInstanceState: Bundle?) {
        // Requested before super.onCreate because Android requires window features to be requested
        // before any content is added.
        window?.requestFeature(Window.FEATURE_ACTIVITY_TRANSITIONS)
        // Used when this activity leaves through an activity transition: its content slides out
        // toward the bottom.
        window?.exitTransition = Slide(Gravity.BOTTOM)
        super.onCreate(savedInstanceState)
        PrefsCache.getInstance(this)
    }

    override fun onResume() {
        super.onResume()
        // Applied again on every resume, not only once at creation.
        StatusBarUtil.setTransparentStatusBar(this)
    }

    override fun initData() {
        RemoteConfig.provider.getInstance().loadRemoteConfig(this)

        val metrics = resources.displayMetrics
        // Pixel width of the whole display, not of this view hierarchy; for example, 1080 makes
        // slideInFromRight start at translationX 1080.
        screenWidth = metrics.widthPixels.toFloat()
    }

    override fun initView() {
        super.initView()
        nextButton = findViewById(R.id.tv_guide_next)
        newGuideTitle = findViewById(R.id.tv_new_guide_title)
        firstGuideItem1 = findViewById(R.id.tv_first_guide_item_1)
        firstGuideItem2 = findViewById(R.id.tv_first_guide_item_2)
        firstGuideItem3 = findViewById(R.id.tv_first_guide_item_3)
        firstGuideItem4 = findViewById(R.id.tv_first_guide_item_4)
        thirdGuideItem1 = findViewById(R.id.rv_third_guide_item_1)
        thirdGuideItem2 = findViewById(R.id.rv_third_guide_item_2)
        thirdGuideItem3 = findViewById(R.id.rv_third_guide_item_3)
        fourthGuideItem1Text = findViewById(R.id.tv_fourth_guide_item_1_text)
        fourthGuideItem2Text = findViewById(R.id.tv_fourth_guide_item_2_text)
        fourthGuideItem3Text = findViewById(R.id.tv_fourth_guide_item_3_text)
        fourthGuideItem4Text = findViewById(R.id.tv_fourth_guide_item_4_text)
        // Registered after every view field is bound, so the handler never finds a lateinit field
        // unset when a step value arrives.
        viewModel.pageEvent.observe(this, GuideStepHandler(this))
    }

    fun createTextViewBitmap(textViewId: AppCompatTextView?): Bitmap? {
        // A view that has not been measured yet has width or height 0, so callers get null until
        // after a layout pass.
        if (textViewId == null || textViewId.measuredWidth <= 0 || textViewId.measuredHeight <= 0) return null
        val bitmap = Bitmap.createBitmap(
            textViewId.measuredWidth,
            textViewId.measuredHeight,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        // The Paint is built without flags, so the draw filter below is what turns on
        // anti-aliasing and bitmap filtering.
        val paint = Paint()

        // Configure Canvas for anti-aliasing
        canvas.drawFilter = PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)

        // Draw the gradient border
        paint.shader = LinearGradient(
            0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat(),
            intArrayOf(
                ContextCompat.getColor(this, R.color.color_white_26000000),
                ContextCompat.getColor(this, R.color.color_white_26828D89)
            ),
            floatArrayOf(0.3f, 0.6f),
            Shader.TileMode.CLAMP
        )
        // The rect is inset 1dp on every side, so the 1dp stroke, centered on the edge, stays
        // fully inside the bitmap. The gradient runs along the diagonal: the first color holds up
        // to 30% of it, blends until 60%, and the second color holds after that, because of CLAMP.
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = StatusBarUtil.dpToPx(this, 1f)
        canvas.drawRoundRect(
            StatusBarUtil.dpToPx(this, 1f), StatusBarUtil.dpToPx(this, 1f),
            bitmap.width.toFloat() - StatusBarUtil.dpToPx(this, 1f),
            bitmap.height.toFloat() - StatusBarUtil.dpToPx(this, 1f),
            StatusBarUtil.dpToPx(this, 15f), StatusBarUtil.dpToPx(this, 15f), paint
        )

        // Fill the inside with a gradient
        paint.shader = LinearGradient(
            0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat(),
            intArrayOf(
                ContextCompat.getColor(this, R.color.color_green_9925785A),
                ContextCompat.getColor(this, R.color.color_green_4D8AF8D0)
            ),
            floatArrayOf(0.3f, 0.6f),
            Shader.TileMode.CLAMP
        )
        // The fill is drawn after the stroke on the same rect, so it paints over the inner half of
        // the border. The same Paint is reused, so its shader is swapped first.
        paint.style = Paint.Style.FILL
        canvas.drawRoundRect(
            StatusBarUtil.dpToPx(this, 1f), StatusBarUtil.dpToPx(this, 1f),
            bitmap.width.toFloat() - StatusBarUtil.dpToPx(this, 1f),
            bitmap.height.toFloat() - StatusBarUtil.dpToPx(this, 1f),
            StatusBarUtil.dpToPx(this, 15f), StatusBarUtil.dpToPx(this, 15f), paint
        )

        return bitmap
    }

    fun createRoundViewBitmap(roundViewId: RoundView?): Bitmap? {
        // Same border and null rule as createTextViewBitmap, but with a 16dp corner radius and a
        // solid fill.
        if (roundViewId == null || roundViewId.measuredWidth <= 0 || roundViewId.measuredHeight <= 0) return null

        val bitmap = Bitmap.createBitmap(
            roundViewId.measuredWidth,
            roundViewId.measuredHeight,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        val paint = Paint()

        // Configure Canvas for anti-aliasing
        canvas.drawFilter = PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)

        // Draw the gradient border
        paint.shader = LinearGradient(
            0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat(),
            intArrayOf(
                ContextCompat.getColor(this, R.color.color_white_26000000),
                ContextCompat.getColor(this, R.color.color_white_26828D89)
            ),
            floatArrayOf(0.3f, 0.6f),
            Shader.TileMode.CLAMP
        )
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = StatusBarUtil.dpToPx(this, 1f)
        canvas.drawRoundRect(
            StatusBarUtil.dpToPx(this, 1f), StatusBarUtil.dpToPx(this, 1f),
            bitmap.width.toFloat() - StatusBarUtil.dpToPx(this, 1f),
            bitmap.height.toFloat() - StatusBarUtil.dpToPx(this, 1f),
            StatusBarUtil.dpToPx(this, 16f), StatusBarUtil.dpToPx(this, 16f), paint
        )

        // Fill the inside with a solid color
        paint.shader = null
        // The shader was cleared just above because a Paint with a shader ignores its color;
        // without that, the fill would repeat the border gradient.
        paint.color = ContextCompat.getColor(this, R.color.color_green_266CFFDC)
        paint.style = Paint.Style.FILL
        canvas.drawRoundRect(
            StatusBarUtil.dpToPx(this, 1f), StatusBarUtil.dpToPx(this, 1f),
            bitmap.width.toFloat() - StatusBarUtil.dpToPx(this, 1f),
            bitmap.height.toFloat() - StatusBarUtil.dpToPx(this, 1f),
            StatusBarUtil.dpToPx(this, 16f), StatusBarUtil.dpToPx(this, 16f), paint
        )

        return bitmap
    }

    fun createTextViewArrowBitmap(
        textViewId: AppCompatTextView?,
        isArrowLeft: Boolean
    ): Bitmap? {
        if (textViewId == null || textViewId.measuredWidth <= 0 || textViewId.measuredHeight <= 0) return null

        val bitmap = Bitmap.createBitmap(
            textViewId.measuredWidth,
            textViewId.measuredHeight,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        val paint = Paint()

        // Configure Canvas for anti-aliasing
        canvas.drawFilter = PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)

        // Top-left corner arc bounds
        val ellipseRect1 = if (isArrowLeft) {
            // On the arrow side each corner ellipse starts 6dp in rather than 1dp, leaving a 6dp
            // strip for the arrow. Each ellipse is about 29–30dp across, which gives corners of
            // roughly 15dp radius.
            RectF(
                StatusBarUtil.dpToPx(this, 6f), StatusBarUtil.dpToPx(this, 1f),
                StatusBarUtil.dpToPx(this, 36f), StatusBarUtil.dpToPx(this, 30f)
            )
        } else {
            RectF(
                StatusBarUtil.dpToPx(this, 1f), StatusBarUtil.dpToPx(this, 1f),
                StatusBarUtil.dpToPx(this, 30f), StatusBarUtil.dpToPx(this, 30f)
            )
        }

        // Top-right corner arc bounds
        val ellipseRect2 = if (isArrowLeft) {
            RectF(
                bitmap.width.toFloat() - StatusBarUtil.dpToPx(this, 30f), StatusBarUtil.dpToPx(this, 1f),
                bitmap.width.toFloat() - StatusBarUtil.dpToPx(this, 1f), StatusBarUtil.dpToPx(this, 30f)
            )
        } else {
            RectF(
                bitmap.width.toFloat() - StatusBarUtil.dpToPx(this, 36f), StatusBarUtil.dpToPx(this, 1f),
                bitmap.width.toFloat() - StatusBarUtil.dpToPx(this, 6f), StatusBarUtil.dpToPx(this, 30f)
            )
        }

        // Bottom-right corner arc bounds
        val ellipseRect22 = if (isArrowLeft) {
            // The bottom ellipses span from 31dp above the bottom edge to 1dp above it, mirroring
            // the top ones.
            RectF(
                bitmap.width.toFloat() - StatusBarUtil.dpToPx(this, 30f),
                bitmap.height.toFloat() - StatusBarUtil.dpToPx(this, 31f),
                bitmap.width.toFloat() - StatusBarUtil.dpToPx(this, 1f),
                bitmap.height.toFloat() - StatusBarUtil.dpToPx(this, 1f)
            )
        } else {
            RectF(
                bitmap.width.toFloat() - StatusBarUtil.dpToPx(this, 36f),
                bitmap.height.toFloat() - StatusBarUtil.dpToPx(this, 31f),
                bitmap.width.toFloat() - StatusBarUtil.dpToPx(this, 6f),
                bitmap.height.toFloat() - StatusBarUtil.dpToPx(this, 1f)
            )
        }

        // Bottom-left corner arc bounds
        val ellipseRect12 = if (isArrowLeft) {
            RectF(
                StatusBarUtil.dpToPx(this, 6f), bitmap.height.toFloat() - StatusBarUtil.dpToPx(this, 31f),
                StatusBarUtil.dpToPx(this, 36f), bitmap.height.toFloat() - StatusBarUtil.dpToPx(this, 1f)
            )
        } else {
            RectF(
                StatusBarUtil.dpToPx(this, 1f), bitmap.height.toFloat() - StatusBarUtil.dpToPx(this, 31f),
                StatusBarUtil.dpToPx(this, 30f), bitmap.height.toFloat() - StatusBarUtil.dpToPx(this, 1f)
            )
        }

        val path = Path()

        if (isArrowLeft) {
            // Rounded by hand to whole pixels. At density 2.75, 6dp gives 16.5+0.5=17 px and 16dp
            // gives 44+0.5=44.5, so 44 px. The start lies on the left edge just below the top-left
            // ellipse's midpoint at 15.5dp, and a short line joins the two.
            path.moveTo(
                (6f * resources.displayMetrics.density + 0.5).toInt().toFloat(),
                (16f * resources.displayMetrics.density + 0.5).toInt().toFloat()
            )
        } else {
            path.moveTo(
                (1f * resources.displayMetrics.density + 0.5).toInt().toFloat(),
                (16f * resources.displayMetrics.density + 0.5).toInt().toFloat()
            )
        }
        // With forceMoveTo false, each arcTo first draws a straight line from the current point to
        // the arc's start, which forms the straight edges. The sweeps go left→top and top→right
        // around the corners, clockwise because y grows downward.
        path.arcTo(ellipseRect1, 180f, 90f, false)
        path.arcTo(ellipseRect2, 270f, 90f, false)

        // The arrow goes from the end of the top-right arc to a base point 4dp above mid-height,
        // out to a tip on the bitmap's right edge, and back 4dp below. With height 100 px the tip
        // is at y 50. The next arcTo then joins the bottom-right arc.
        if (!isArrowLeft) {
            // Right side arrow
            path.lineTo(
                bitmap.width.toFloat() - StatusBarUtil.dpToPx(this, 6f),
                bitmap.height.toFloat() / 2 - StatusBarUtil.dpToPx(this, 4f)
            )
            path.lineTo(bitmap.width.toFloat(), bitmap.height.toFloat() / 2)
            path.lineTo(
                bitmap.width.toFloat() - StatusBarUtil.dpToPx(this, 6f),
                bitmap.height.toFloat() / 2 + StatusBarUtil.dpToPx(this, 4f)
            )
        }

        // Sweeps right→bottom, then bottom→left around the lower corners, continuing clockwise.
        path.arcTo(ellipseRect22, 0f, 90f, false)
        path.arcTo(ellipseRect12, 90f, 90f, false)

        // Mirror of the right arrow: the tip touches x 0 at mid-height, reached from the
        // bottom-left arc going upward.
        if (isArrowLeft) {
            // Left side arrow
            path.lineTo(StatusBarUtil.dpToPx(this, 6f), bitmap.height.toFloat() / 2 + StatusBarUtil.dpToPx(this, 4f))
            path.lineTo(0f, bitmap.height.toFloat() / 2)
            path.lineTo(StatusBarUtil.dpToPx(this, 6f), bitmap.height.toFloat() / 2 - StatusBarUtil.dpToPx(this, 4f))
        }

        // Closing draws the final segment back to the start point on the left edge.
        path.close()

        // Stroke the outline with a gradient
        paint.shader = if (isArrowLeft) {
            LinearGradient(
                0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat(),
                intArrayOf(
                    ContextCompat.getColor(this, R.color.color_white_26828D89),
                    ContextCompat.getColor(this, R.color.color_white_26000000)
                ),
                floatArrayOf(0.3f, 0.6f),
                Shader.TileMode.CLAMP
            )
        } else {
            LinearGradient(
                0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat(),
                intArrayOf(
                    ContextCompat.getColor(this, R.color.color_white_26000000),
                    ContextCompat.getColor(this, R.color.color_white_26828D89)
                ),
                floatArrayOf(0.3f, 0.6f),
                Shader.TileMode.CLAMP
            )
        }
        paint.style = Paint.Style.STROKE
        // Rounded the same way as the start point: at density 2.75 this is 2.75+0.5=3.25, so a 3
        // px stroke.
        paint.strokeWidth = (resources.displayMetrics.density * 1f + 0.5).toInt().toFloat()
        canvas.drawPath(path, paint)

        // Fill the outline with a solid color
        paint.shader = null
        paint.color = ContextCompat.getColor(
            this,
            if (isArrowLeft) R.color.color_green_1F6CFFDC else R.color.color_white_1FE4FFF7
        )
        paint.style = Paint.Style.FILL
        // The fill covers the inner half of the stroke along the path, and its color resource
        // depends on the arrow side.
        canvas.drawPath(path, paint)

        return bitmap
    }

    /**
     * Steps 1–5 each show exactly one container. Any other value, such as INITIAL_STEP 0, hides
     * all five and leaves the iv_bg_guide background shown. GONE rather than INVISIBLE means
     * hidden steps take no layout space. Step 5 alone swaps the background to iv_bg_guide_last.
     */
    fun showGuideStep(step: Int) {
        findViewById<View>(R.id.cl_first_guide).visibility =
            if (step == 1) View.VISIBLE else View.GONE
        findViewById<View>(R.id.ll_second_guide).visibility =
            if (step == 2) View.VISIBLE else View.GONE
        findViewById<View>(R.id.ll_third_guide).visibility =
            if (step == 3) View.VISIBLE else View.GONE
        findViewById<View>(R.id.ll_fourth_guide).visibility =
            if (step == 4) View.VISIBLE else View.GONE
        findViewById<View>(R.id.ll_fifth_guide).visibility =
            if (step == 5) View.VISIBLE else View.GONE

        findViewById<View>(R.id.iv_bg_guide).visibility =
            if (step == 5) View.GONE else View.VISIBLE
        findViewById<View>(R.id.iv_bg_guide_last).visibility =
            if (step == 5) View.VISIBLE else View.GONE
    }

    /**
     * Returned unstarted, so the caller must start it. The alpha property is set through setAlpha,
     * and because start values are explicit, the view jumps to 0 when it starts.
     */
    fun fadeIn(viewId: Int): ObjectAnimator =
        ObjectAnimator.ofFloat(
            findViewById<View>(viewId),
            "alpha",
            0f,
            1f
        )

    fun fadeOut(viewId: Int): ObjectAnimator =
        ObjectAnimator.ofFloat(
            findViewById<View>(viewId),
            "alpha",
            1f,
            0f
        )

    /**
     * Moves the view from one screen width right of its layout position back to it, for example
     * translationX 1080→0 on a 1080 px screen.
     */
    fun slideInFromRight(viewId: Int): ObjectAnimator =
        ObjectAnimator.ofFloat(
            findViewById<View>(viewId),
            "translationX",
            screenWidth,
            0f
        )

    /**
     * Moves the view from its layout position to one full screen width to the left, leaving it
     * there once the animation ends.
     */
    fun slideOutToLeft(viewId: Int): ObjectAnimator =
        ObjectAnimator.ofFloat(
            findViewById<View>(viewId),
            "translationX",
            0f,
            -screenWidth
        )

    companion object {
        // Passing this to showGuideStep hides every step container.
        const val INITIAL_STEP = 0
    }
}
