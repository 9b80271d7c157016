/*
 * Text view whose glyphs are painted with a multi-stop linear gradient instead of a flat color.
 * The constructor parses '|'-separated color and position lists, a direction code and an underline
 * flag from XML, and drops entries that fail to parse. The gradient depends on the view size, so
 * updateGradient returns early until onSizeChanged records a nonzero width and height. After that,
 * it spans a LinearGradient across the view, mirrors horizontal ends in right-to-left layouts, and
 * installs it as the text paint's shader. With fewer than two colors, the ordinary text color
 * stays in use.
 */
package open.chat.gpt.aichat.bot.free.app.commonlib.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.ArrayList;

import unnamed.DefaultConstructorMarker;
import unnamed.Errors;
import unnamed.ListUtils;
import unnamed.StringUtils;
import unnamed.Styleable;
import unnamed.MathUtils;
import unnamed.TextGradientDirection;
import unnamed.ArrayIterator;

public final class GradientTextView extends AppCompatTextView {

    public LinearGradient gradient;
    /**
     * Parsed gradient colors; the array starts empty, and at least two colors are needed before a
     * shader is built.
     */
    public int[] colors;
    /**
     * One stop per color in the range 0 to 1, or null for even spacing; a list is kept only when
     * its length equals that of colors.
     */
    public float[] positions;
    public int viewWidth;
    public int viewHeight;
    public TextGradientDirection gradientDirection;

    public GradientTextView(Context context) {
        this(context,null);
    }

    public GradientTextView(Context context, AttributeSet attrs) {
        // The two-argument form applies the platform text view style as the default style.
        this(context, attrs,android.R.attr.textViewStyle);
    }

    public GradientTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs,defStyleAttr);
        this.colors = new int[0];
        this.gradientDirection = TextGradientDirection.LEFT_TO_RIGHT;
        if (attrs != null) {
            TypedArray attrs_init = context.obtainStyledAttributes(attrs, Styleable.GradientTextView);
                String colorsString = attrs_init.getString(0);
                String positionsString = attrs_init.getString(2);
                int directionValue = attrs_init.getInt(1, 0);

                // underline flag
                if (attrs_init.getBoolean(3, false)) {
                    getPaint().setFlags(getPaint().getFlags() | 8);
                }

                // Finds the direction whose value equals the attribute; an unmatched value falls
                // back to LEFT_TO_RIGHT.
                TextGradientDirection gradientDirection_init = null;
                ArrayIterator entriesIterator = new ArrayIterator(TextGradientDirection.entries);
                while (entriesIterator.hasNext()) {
                    TextGradientDirection candidate = (TextGradientDirection) entriesIterator.next();
                    if (candidate.value == directionValue) {
                        gradientDirection_init = candidate;
                        break;
                    }
                }
                this.gradientDirection = gradientDirection_init != null ? gradientDirection_init : TextGradientDirection.LEFT_TO_RIGHT;

            if (colorsString != null) {

                // Each cell is trimmed and parsed, and any cell that parseColor rejects is
                // skipped, so '#FF0000| #00FF00 |bad' yields two colors.
                Iterable colorString_fun = StringUtils.splitToSequence(colorsString, new String[]{"|"}, 0, 6);
                ArrayList<Integer> parsedColors = new ArrayList<>();
                for (String colorCell : (Iterable<String>) colorString_fun) {
                    Integer colorCell_r = null;
                    try {
                        colorCell_r = Color.parseColor(StringUtils.trim(colorCell).toString());
                    } catch (IllegalArgumentException error) {
                    }
                    if (colorCell_r != null) {
                        parsedColors.add(colorCell_r);
                    }
                }

                this.colors = ListUtils.toIntArray(parsedColors);
            }
            if (positionsString != null) {

                Iterable pos_String_fun = StringUtils.splitToSequence(positionsString, new String[]{"|"}, 0, 6);
                ArrayList<Float> parsedPositions = new ArrayList<>();
                for (String posCell : (Iterable<String>) pos_String_fun) {
                    Float posCell_r = null;
                    try {
                        // Positions are clamped to 0..1 and cells that fail to parse are dropped:
                        // '0|0.5|1.7|x' yields 0, 0.5 and 1.0.
                        posCell_r = MathUtils.coerceIn(Float.parseFloat(StringUtils.trim(posCell).toString()), 0.0f, 1.0f);
                    } catch (NumberFormatException error) {
                    }
                    if (posCell_r != null) {
                        parsedPositions.add(posCell_r);
                    }
                }

                this.positions = ListUtils.toFloatArray(parsedPositions);
            }

            // LinearGradient needs exactly one position per color, so a mismatched list is
            // discarded and the colors are spread evenly instead.
            if (this.positions != null && this.colors.length != this.positions.length) {
                this.positions = null;
            }


            int[] colors_set = this.colors;
            float[] positions_set = this.positions;
            TextGradientDirection gradientDirection_set = this.gradientDirection;

            set: {

                // Leaving the labeled block skips gradient set-up but still reaches the recycle
                // call after it.
                if (colors_set.length < 2) {
                    break set;
                }

                this.colors = colors_set;
                this.gradientDirection = gradientDirection_set;
                float[] positions_Init;
                if (positions_set != null && positions_set.length == colors_set.length) {
                    ArrayList<Float> clampedPositions = new ArrayList<>(positions_set.length);
                    int count = positions_set.length;
                    for (int index = 0; index < count; index++) {
                        clampedPositions.add(MathUtils.coerceIn(positions_set[index], 0.0f, 1.0f));
                    }
                    positions_Init = ListUtils.toFloatArray(clampedPositions);
                } else {
                    positions_Init = null;
                }
                this.positions = positions_Init;
                // Before the first size change viewWidth and viewHeight are 0, so this returns
                // without a shader, and onSizeChanged builds it later.
                updateGradient();
                invalidate();
            }

            attrs_init.recycle();
        }
    }

    public final void updateGradient() {
            // Layout direction 1 is right-to-left.
            boolean rtl = getLayoutDirection() == 1;
            int[] gradient_Colors = this.colors;
            float[] gradient_positions = this.positions;

        if (this.viewWidth <= 0 || this.viewHeight <= 0) {
            return;
        }

        if (gradient_Colors.length < 2) {
            return;
        }

            float[] direction;
            // Coordinates are (x0, y0, x1, y1) in view pixels, and the horizontal ends swap in
            // RTL, so ordinal 0 on a 200-pixel-wide RTL view runs from x=200 to x=0. Ordinals 2
            // and 3 run top-to-bottom and bottom-to-top and ignore direction; ordinals 4 and 5 run
            // from a top corner to the opposite bottom corner.
            switch (this.gradientDirection.ordinal()) {
                case 0:
                    direction = new float[]{rtl ? (float) this.viewWidth : 0.0f, 0.0f, rtl ? 0.0f : (float) this.viewWidth, 0.0f};
                    break;
                case 1:
                    direction = new float[]{rtl ? 0.0f : (float) this.viewWidth, 0.0f, rtl ? (float) this.viewWidth : 0.0f, 0.0f};
                    break;
                case 2:
                    direction = new float[]{0.0f, 0.0f, 0.0f, (float) this.viewHeight};
                    break;
                case 3:
                    direction = new float[]{0.0f, (float) this.viewHeight, 0.0f, 0.0f};
                    break;
                case 4:
                    direction = new float[]{rtl ? (float) this.viewWidth : 0.0f, 0.0f, rtl ? 0.0f : (float) this.viewWidth, (float) this.viewHeight};
                    break;
                case 5:
                    direction = new float[]{rtl ? 0.0f : (float) this.viewWidth, 0.0f, rtl ? (float) this.viewWidth : 0.0f, (float) this.viewHeight};
                    break;
                default:
                        Errors.noWhenBranchMatched();
                        return;
            }

            // Null positions space the colors evenly, and CLAMP extends the end colors past the
            // line's endpoints.
            LinearGradient gradient_create = new LinearGradient(direction[0], direction[1], direction[2], direction[3], gradient_Colors,gradient_positions, Shader.TileMode.CLAMP);

            this.gradient = gradient_create;
            getPaint().setShader(gradient_create);
            // The paint's alpha still scales a shader, so full alpha and an opaque white text
            // color keep the gradient from being dimmed.
            getPaint().setAlpha(255);
            setTextColor(Color.WHITE);
            invalidate();

    }


    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

    }


    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only a real size change updates the stored size, and the gradient is rebuilt for it only
        // when at least two colors exist.
        if (w != oldw || h != oldh) {
            this.viewWidth = w;
            this.viewHeight = h;
            if (this.colors.length >= 2) {
                updateGradient();
            }
        }
    }


    public GradientTextView(Context context, AttributeSet attrs, int defStyleAttr, int mask, DefaultConstructorMarker markers) {
        // Bit 2 of mask replaces attrs with null and bit 4 substitutes the platform text view
        // style for defStyleAttr.
        this(context, (mask & 2) != 0 ? null : attrs, (mask & 4) != 0 ? android.R.attr.textViewStyle : defStyleAttr);
    }
}
