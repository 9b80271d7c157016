/*
 * Displays a bitmap letterboxed inside the view, lets the user drag or resize a crop rectangle
 * over it, and turns that rectangle into bitmap pixel bounds for cropping. The bitmap is fitted
 * into imageRectF in view coordinates, and cropRectF is the crop rectangle, kept inside imageRectF
 * (and above an optional bottom limit) by the clamp methods. syncCropRect stores the crop in
 * lastCropRect as CropRectUtils.intersect gives it, so the crop can be restored after a resize or
 * rotation once updateImageRect has reset cropRectF. Each crop change is pushed to the listener,
 * which repositions an info bubble on ImageCropActivity.
 */
package open.chat.gpt.aichat.bot.free.app.commonlib.image;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import open.chat.gpt.aichat.bot.free.app.page.solve.scan.ImageCropActivity;

import unnamed.CropParams;
import unnamed.CropRect;
import unnamed.CropRectListener;
import unnamed.CropRectUtils;
import unnamed.CropStyleable;
import unnamed.ImageCropActivityListener;
import unnamed.InfoBubbleTask;

/**
 * A [View] that shows a bitmap, renders a draggable/resizable crop rectangle with a mask around it,
 * and returns the cropped [Bitmap].
 */
public final class ImageCropView extends View {

    /**
     * Raw pixels, not density-scaled. Corner hit-testing uses twice this value, so a press within
     * 80 px of a corner on both axes grabs it.
     */
    public final float touchSlop = 40f;      // px for easy grabbing
    public final float edgeTolerance = 60f;  // px for side edges
    /**
     * Also raw pixels; every resize clamp keeps each side of the crop at least this long.
     */
    public final float minCropSize = 100f;   // px
    public final float cornerRadius;
    public final float cornerStroke;
    /**
     * Height in px, measured up from the view's bottom, that the crop bottom may not enter while
     * bottomLimitEnabled is set.
     */
    public float bottomLimit;

    // Bottom overlay limiter: when enabled, crop bottom must stay above (height - bottomLimit)
    public boolean bottomLimitEnabled;

    /**
     * Bitmap currently shown; replaceBitmap is the only method here that reassigns it, so it can
     * recycle the previous one when owned.
     */
    @Nullable public Bitmap bitmap;
    /**
     * True only when the view was handed ownership via replaceBitmap(..., true); only owned
     * bitmaps are ever recycled here.
     */
    public boolean ownsBitmap;
    /**
     * An owned bitmap whose recycle was postponed because a blit was running;
     * setBlitInProgress(false) recycles it.
     */
    @Nullable public Bitmap pendingRecycle;
    public boolean blitInProgress;
    /**
     * False until imageRectF and cropRectF have been laid out for the current bitmap;
     * onSizeChanged lays them out fresh while false and restores the saved crop once true.
     */
    public boolean initialized;

    /**
     * Integer.MIN_VALUE is the default used when no styled attribute supplies a color.
     */
    public int maskColor;

    public final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public final Path clipPath = new Path();
    public final Path cornerPath = new Path();

    /**
     * Crop rectangle in view pixel coordinates, the one drawn and edited by touch.
     */
    public final RectF cropRectF = new RectF();
    /**
     * Area the bitmap is drawn into, in view pixels, preserving the bitmap's aspect ratio.
     */
    public final RectF imageRectF = new RectF();

    // Temporary rects to avoid per-frame allocations (touch/layout/draw)
    public final CropRect cropRectTmp = new CropRect();
    /**
     * Both scratch rects are overwritten by every copyRect call, so their contents are only valid
     * until the next method that copies into them.
     */
    public final CropRect imageRectTmp = new CropRect();

    /**
     * Last crop rect from syncCropRect, kept in the form CropRectUtils.intersect gives and mapped
     * back into imageRectF on resize; null until first synced.
     */
    @Nullable public CropRect lastCropRect;

    /** Listener notified when the crop rect changes. */
    @Nullable public CropRectListener cropRectListener;

    /**
     * dragMode codes: 0 none, 1 move, 2–5 corners (top-left, top-right, bottom-left,
     * bottom-right), 6–9 edges (left, top, right, bottom).
     */
    public static final int DRAG_NONE = 0;

    // Drag handling
    public float lastX, lastY;
    /**
     * Chosen on ACTION_DOWN and kept for the whole gesture; reset to 0 on ACTION_UP or
     * ACTION_CANCEL.
     */
    public int dragMode;

    public ImageCropView(@NonNull Context context) {
        super(context);
        // Density-dependent sizes are assigned before initPaints, which reads cornerStroke for the
        // border width.
        cornerRadius = dp(10f);
        cornerStroke = dp(4f);
        bottomLimit = dp(80f);
        maskColor = Integer.MIN_VALUE;
        initPaints(null);
    }

    public ImageCropView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        cornerRadius = dp(10f);
        cornerStroke = dp(4f);
        bottomLimit = dp(80f);
        maskColor = Integer.MIN_VALUE;
        initPaints(attrs);
    }

    public ImageCropView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        cornerRadius = dp(10f);
        cornerStroke = dp(4f);
        bottomLimit = dp(80f);
        maskColor = Integer.MIN_VALUE;
        initPaints(attrs);
    }

    /**
     * Disabling does not re-clamp, since dropping the limit only loosens the allowed area.
     */
    public void setBottomLimitEnabled(boolean enabled) {
        bottomLimitEnabled = enabled;
        if (bottomLimitEnabled) {
            // Shifts the crop up if its bottom now crosses height - bottomLimit.
            clampCropRect();
            invalidate();
        }
    }

    public void setBottomLimit(float bottomLimit) {
        this.bottomLimit = bottomLimit;
        if (bottomLimitEnabled) {
            clampCropRect();
            invalidate();
        }
    }

    public void initPaints(@Nullable AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, CropStyleable.ImageCropView);
            // Reads the first attribute of the styleable array; the default is kept when the
            // attribute is absent.
            maskColor = a.getColor(0, Integer.MIN_VALUE);
            a.recycle();
        }
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(cornerStroke);
        borderPaint.setStrokeCap(Paint.Cap.ROUND);

        maskPaint.setColor(maskColor);
        maskPaint.setStyle(Paint.Style.FILL);

        setClickable(true);
        setFocusable(true);
    }

    /** Auto-releases the backing bitmap when the view is no longer attached. */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops the reference, and recycles it only if the view owned it.
        replaceBitmap(null, false);
        initialized = false;
        // Clearing the saved crop and rects means a re-attached view shows nothing until a new
        // bitmap is set.
        lastCropRect = null;
        cropRectF.setEmpty();
        imageRectF.setEmpty();
        invalidate();
    }

    /** Set a bitmap to display and crop. The view does not take ownership of it. */
    public void setImageBitmap(@NonNull Bitmap bmp) {
        // Passing false means the caller keeps responsibility for recycling this bitmap.
        replaceBitmap(bmp, false);
        initialized = false;
        lastCropRect = null;
        invalidate();
        // Setup is deferred to the view's message queue; with initialized false, onSizeChanged
        // does the same layout if a size change arrives first.
        post(new Runnable(){
            @Override
            public void run() {
                setupAfterImageSet(ImageCropView.this);
            }
        });
    }

    /**
     * Replaces the bitmap with one rotated by 90 degrees clockwise and rotates the crop rect with it.
     * The view takes ownership of the new bitmap.
     */
    public void applyRotatedBitmap(Bitmap rotated) {
        // The crop is captured before replaceBitmap and updateImageRect, because updateImageRect
        // resets cropRectF to its default.
        copyRect(cropRectF, cropRectTmp);
        copyRect(imageRectF, imageRectTmp);
        CropRect normalized = CropRectUtils.intersect(cropRectTmp, imageRectTmp);
        replaceBitmap(rotated, true);
        updateImageRect();
        CropRect rotatedRect;
        if (normalized != null) {
            // Rotating 90° clockwise maps (l,t,r,b) to (1-b, l, 1-t, r) in units where 1.0 spans
            // the image, swapping width and height. Example: (0.1,0.2,0.7,0.5) becomes
            // (0.5,0.1,0.8,0.7).
            float left = 1.0f - normalized.top - normalized.height();
            float top = normalized.left;
            float height = normalized.height();
            float width = normalized.width();
            rotatedRect = new CropRect(left, top, height + left, width + top);
        } else {
            // With no overlap between crop and image, the default crop set by updateImageRect is
            // kept.
            rotatedRect = null;
        }
        if (rotatedRect != null) {
            copyRect(imageRectF, imageRectTmp);
            // Scales the rotated rect onto the new image rect's pixel bounds, written into
            // cropRectTmp.
            CropRectUtils.mapRect(rotatedRect, imageRectTmp, cropRectTmp);
            cropRectF.set(cropRectTmp.left, cropRectTmp.top, cropRectTmp.right, cropRectTmp.bottom);
            clampCropRect();
        }
        syncCropRect();
        notifyCropRectChanged();
        invalidate();
    }

    /** Sets the color of the mask drawn outside the crop rect. */
    public void setMaskColor(int color) {
        maskColor = color;
        maskPaint.setColor(color);
        invalidate();
    }

    public void setOnCropRectChangedListener(@NonNull CropRectListener listener) {
        cropRectListener = listener;
        // Fires at once so the new listener learns the current crop position.
        notifyCropRectChanged();
    }

   @Nullable
    public CropParams getCropParams() {
        final Bitmap bmp = bitmap;
        if (bmp == null) {
            return null;
        }

        // The scratch rects loaded here are read directly by computeCropParams, so nothing may
        // copy into them in between.
        copyRect(cropRectF, cropRectTmp);
        copyRect(imageRectF, imageRectTmp);

        final int bw = bmp.getWidth();
        final int bh = bmp.getHeight();
        final float dw = imageRectTmp.width();
        final float dh = imageRectTmp.height();

        // Pixels of view per pixel of bitmap. Because imageRectF keeps the bitmap's aspect ratio,
        // both ratios match. Example: a 2000x1000 bitmap in a 1000x1000 view gets imageRectF
        // (0,250,1000,750) and scale 0.5.
        final float scale = Math.min(dw / bw, dh / bh);
        return computeCropParams(bmp, bw, bh, scale);
    }

    @Nullable
    public Bitmap getCroppedBitmap() {
        CropParams params = getCropParams();
        // Null when there is no bitmap or the crop covers no whole bitmap pixel.
        return params != null ? CropRectUtils.cropToBitmap(params) : null;
    }

    /**
     * Marks whether a background blit is using the bitmap; once it has finished, recycles any
     * bitmap whose release was deferred.
     */
    public void setBlitInProgress(boolean inProgress) {
        blitInProgress = inProgress;
        if (!inProgress && pendingRecycle != null) {
            final Bitmap toRecycle = pendingRecycle;
            pendingRecycle = null;

            if (!toRecycle.isRecycled()) {
                final Bitmap.Config config = toRecycle.getConfig();
                // Hardware bitmaps are skipped, matching replaceBitmap, which never recycles them
                // either.
                if (config != Bitmap.Config.HARDWARE) {
                    try {
                        toRecycle.recycle();
                    } catch (Exception ex) {
                        // Recycle failures are swallowed so finishing a blit cannot throw.
                        ex.getMessage();
                    }

                }
            }
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Without a bitmap there is nothing to lay out; setupAfterImageSet handles layout once one
        // is set.
        if (bitmap == null) {
            return;
        }

        if (!initialized) {
            updateImageRect();
            initialized = true;
        } else {
            // Saving the crop must come before updateImageRect, which overwrites cropRectF with
            // the default crop.
            syncCropRect();
            updateImageRect();
            CropRect last = lastCropRect;

            if (last != null) {
                copyRect(imageRectF, imageRectTmp);
                // Restores the saved crop at the new image scale, then shifts it back inside
                // bounds.
                CropRectUtils.mapRect(last, imageRectTmp, cropRectTmp);
                cropRectF.set(cropRectTmp.left, cropRectTmp.top, cropRectTmp.right, cropRectTmp.bottom);
                clampCropRect();
            }
        }

        notifyCropRectChanged();
    }

    /** Posts a redraw when the layout changes. */
    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed && bitmap != null) {
            // The redraw is posted rather than run directly inside the layout pass.
            post(new Runnable(){
                @Override
                public void run() {
                    invalidate();
                }
            });
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                copyRect(cropRectF, cropRectTmp);
                // Distances from the touch to each crop edge; a corner wins when both of its edges
                // are within 2*touchSlop (80 px).
                float dl = Math.abs(x - cropRectTmp.left);
                float dt = Math.abs(y - cropRectTmp.top);
                float dr = Math.abs(x - cropRectTmp.right);
                float db = Math.abs(y - cropRectTmp.bottom);

                // Check corners first
                if (dl <= touchSlop * 2 && dt <= touchSlop * 2) {
                    dragMode = 2; // top-left
                } else if (dr <= touchSlop * 2 && dt <= touchSlop * 2) {
                    dragMode = 3; // top-right
                } else if (dl <= touchSlop * 2 && db <= touchSlop * 2) {
                    dragMode = 4; // bottom-left
                } else if (dr <= touchSlop * 2 && db <= touchSlop * 2) {
                    dragMode = 5; // bottom-right
                }
                // Then check edges (if not a corner)
                else if (Math.abs(x - cropRectTmp.left) <= edgeTolerance && y > cropRectTmp.top + touchSlop*2 && y < cropRectTmp.bottom - touchSlop*2) {
                    dragMode = 6; // left
                } else if (Math.abs(y - cropRectTmp.top) <= edgeTolerance && x > cropRectTmp.left + touchSlop*2 && x < cropRectTmp.right - touchSlop*2) {
                    dragMode = 7; // top
                } else if (Math.abs(x - cropRectTmp.right) <= edgeTolerance && y > cropRectTmp.top + touchSlop*2 && y < cropRectTmp.bottom - touchSlop*2) {
                    dragMode = 8; // right
                } else if (Math.abs(y - cropRectTmp.bottom) <= edgeTolerance && x > cropRectTmp.left + touchSlop*2 && x < cropRectTmp.right - touchSlop*2) {
                    dragMode = 9; // bottom
                } else if (cropRectTmp.left < cropRectTmp.right && cropRectTmp.top < cropRectTmp.bottom &&
                        x >= cropRectTmp.left && x < cropRectTmp.right && y >= cropRectTmp.top && y < cropRectTmp.bottom) {
                    dragMode = 1; // move
                } else {
                    dragMode = 0;
                }
                lastX = x;
                lastY = y;
                // Consuming ACTION_DOWN, even when dragMode is 0, keeps the rest of the gesture
                // coming to this view.
                return true;

            case MotionEvent.ACTION_MOVE:
                if (dragMode != 0) {
                    // Deltas are relative to the previous event, not the gesture start, so each
                    // move applies only the new motion.
                    float dx = x - lastX;
                    float dy = y - lastY;

                    switch (dragMode) {
                        case 1: // Move
                            // Moving keeps the size; the bottom limit is applied first, then
                            // clampCropRect shifts the rect back inside the image.
                            cropRectF.offset(dx, dy);
                            float dragBottomMax = getMaxBottom();
                            float movedBottom = cropRectF.bottom;

                            if (movedBottom > dragBottomMax) {
                                cropRectF.offset(0, dragBottomMax - movedBottom);
                            }

                            clampCropRect();
                            break;
                        case 2: // Top-left
                            // clampRight bounds a new left edge to at least imageRectF.left and at
                            // most right - minCropSize, with the image bound winning if both can't
                            // hold.
                            cropRectF.left = clampRight(cropRectF.left + dx);
                            cropRectF.top = clampTop(cropRectF.top + dy);
                            break;
                        case 3: // Top-right
                            // clampLeft bounds a new right edge to at least left + minCropSize and
                            // at most imageRectF.right.
                            cropRectF.right = clampLeft(cropRectF.right + dx);
                            cropRectF.top = clampTop(cropRectF.top + dy);
                            break;
                        case 4: // Bottom-left
                            cropRectF.left = clampRight(cropRectF.left + dx);
                            // clampBottom also applies getMaxBottom, so the bottom limit holds
                            // while resizing.
                            cropRectF.bottom = clampBottom(cropRectF.bottom + dy);
                            break;
                        case 5: // Bottom-right
                            cropRectF.right = clampLeft(cropRectF.right + dx);
                            cropRectF.bottom = clampBottom(cropRectF.bottom + dy);
                            break;
                        case 6: // Left
                            cropRectF.left = clampRight(cropRectF.left + dx);
                            break;
                        case 7: // Top
                            cropRectF.top = clampTop(cropRectF.top + dy);
                            break;
                        case 8: // Right
                            cropRectF.right = clampLeft(cropRectF.right + dx);
                            break;
                        case 9: // Bottom
                            cropRectF.bottom = clampBottom(cropRectF.bottom + dy);
                            break;
                    }

                    // The listener is told before lastCropRect is refreshed by syncCropRect.
                    notifyCropRectChanged();
                    syncCropRect();
                    invalidate();
                    lastX = x;
                    lastY = y;
                    return true;
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragMode = 0;
                break;
        }
        // Non-drag moves and end events fall through to the default handling of a clickable view.
        return super.onTouchEvent(event);
    }

    @SuppressLint("DrawAllocation")
    @Override
    public void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);

        // Fills the whole view, so letterbox bands around the image are black.
        canvas.drawColor(Color.BLACK);

        Bitmap bmp = bitmap;
        if (bmp == null) {
            return;
        }

        try {
            // Drawn into imageRectF; a draw failure (for example a recycled bitmap) is swallowed
            // and the mask and corners are still drawn.
            canvas.drawBitmap(bmp, null, imageRectF, bitmapPaint);
        } catch (Exception ex) {
            ex.getMessage();
        }

        clipPath.reset();
        // Uses the same radius as the corner marks so the mask cutout and the corner arcs line up.
        clipPath.addRoundRect(cropRectF, cornerRadius, cornerRadius, Path.Direction.CW);

        int save = canvas.save();
        try {
            // Paints the mask only outside the rounded crop; restoreToCount removes the clip even
            // if drawing throws.
            canvas.clipOutPath(clipPath);
            canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), maskPaint);
        } finally {
            canvas.restoreToCount(save);
        }

        drawCorner(canvas, cropRectF.left, cropRectF.top, 0);
        drawCorner(canvas, cropRectF.right, cropRectF.top, 1);
        drawCorner(canvas, cropRectF.left, cropRectF.bottom, 2);
        drawCorner(canvas, cropRectF.right, cropRectF.bottom, 3);
    }

    private float getMaxBottom() {
        // In view coordinates; Float.MAX_VALUE turns the limit off in every min() it feeds.
        return bottomLimitEnabled ? (getHeight() - bottomLimit) : Float.MAX_VALUE;
    }

    public void drawCorner(@NonNull Canvas canvas, float x, float y, int corner) {
        cornerPath.reset();
        // Each mark is an L of arm length r with a rounded bend of radius r/2, which equals
        // cornerRadius. Example for top-left: line down from (x,y+r) to the arc start, quarter
        // arc, then line to (x+r,y).
        float r = cornerRadius * 2f;

        switch (corner) {
            case 0: // top-left
                cornerPath.moveTo(x, y + r);
                // With forceMoveTo false, arcTo first draws a line from the current point to the
                // arc's start.
                cornerPath.arcTo(x, y, x + r, y + r, 180f, 90f, false);
                cornerPath.lineTo(x + r, y);
                break;
            case 1: // top-right
                cornerPath.moveTo(x - r, y);
                cornerPath.arcTo(x - r, y, x, y + r, -90f, 90f, false);
                cornerPath.lineTo(x, y + r);
                break;
            case 2: // bottom-left
                cornerPath.moveTo(x, y - r);
                cornerPath.arcTo(x, y - r, x + r, y, 180f, -90f, false);
                cornerPath.lineTo(x + r, y);
                break;
            case 3: // bottom-right
                cornerPath.moveTo(x - r, y);
                cornerPath.arcTo(x - r, y - r, x, y, 90f, -90f, false);
                cornerPath.lineTo(x, y - r);
                break;
        }
        canvas.drawPath(cornerPath, borderPaint);
    }

    public void updateImageRect() {
        Bitmap bmp = bitmap;
        // Without a bitmap both rects stay as they were.
        if (bmp == null) {
            return;
        }
        int bw = bmp.getWidth();
        int bh = bmp.getHeight();
        int vw = getWidth();
        int vh = getHeight();

        // Guards the ratio divisions; a zero height falls back to the full view bounds.
        if (bh > 0 && vh > 0) {
            float imageRatio = (float) bw / bh;
            float viewRatio = (float) vw / vh;

            if (imageRatio > viewRatio) {
                // Image is wider relative to its height than the view; vertical letterboxing
                float h = vw / imageRatio;
                float dy = (vh - h) / 2;
                imageRectTmp.left = 0f;
                imageRectTmp.top = dy;
                imageRectTmp.right = vw;
                imageRectTmp.bottom = h + dy;
            } else {
                // Image is taller relative to its width than the view; horizontal letterboxing
                float w = imageRatio * vh;
                float dx = (vw - w) / 2;
                imageRectTmp.left = dx;
                imageRectTmp.top = 0f;
                imageRectTmp.right = w + dx;
                imageRectTmp.bottom = vh;
            }
        } else {
            imageRectTmp.left = 0f;
            imageRectTmp.top = 0f;
            imageRectTmp.right = vw;
            imageRectTmp.bottom = vh;
        }

        float fl = imageRectTmp.left;
        float ft = imageRectTmp.top;
        float fr = imageRectTmp.right;
        float fb = imageRectTmp.bottom;
        imageRectF.set(fl, ft, fr, fb);

        // Initialize crop rect
        float rectWidth = imageRectF.width() - dp(24f);
        float minWidth = Math.min(imageRectF.width(), minCropSize);
        if (rectWidth < minWidth) {
            rectWidth = minWidth;
        }


        float rectHeight = dp(188f);
        rectHeight = Math.min(rectHeight, imageRectF.height());


        float left = imageRectF.left + (imageRectF.width() - rectWidth) / 2;

        // Places the crop 4/11 of the way down the free vertical space. Example: image height 500,
        // crop height 300 leaves 200, so top is offset about 72.7 px.
        float top = imageRectF.top + (imageRectF.height() - rectHeight) * 4f / 11f;

        cropRectF.set(left, top, left + rectWidth, top + rectHeight);

        // Every call resets the crop; callers that want to keep the user's crop save it first via
        // syncCropRect.
        clampCropRect();
    }

    // Clamp methods using imageRectF and cropRectF
    public float clampLeft(float left) {
        // Despite its name, used for the right edge; the max enforces minimum width and the outer
        // min keeps it within the image.
        return Math.min(imageRectF.right, Math.max(cropRectF.left + minCropSize, left));
    }

    public float clampRight(float right) {
        return Math.max(imageRectF.left, Math.min(cropRectF.right - minCropSize, right));
    }

    public float clampBottom(float bottom) {
        // Bottom edge stays at least minCropSize below top and at most the lower of the image
        // bottom and the bottom limit.
        return Math.min(Math.min(imageRectF.bottom, getMaxBottom()), Math.max(cropRectF.top + minCropSize, bottom));
    }

    public float clampTop(float top) {
        return Math.max(imageRectF.top, Math.min(cropRectF.bottom - minCropSize, top));
    }

    /**
     * Shifts the rect without resizing it. Sides are checked left, top, right, bottom, so when the
     * rect is larger than the allowed area the later right/bottom shifts win.
     */
    public void clampCropRect() {
        copyRect(cropRectF, cropRectTmp);
        copyRect(imageRectF, imageRectTmp);

        float safeBottom = getMaxBottom();

        // left
        if (cropRectTmp.left < imageRectTmp.left) {
            cropRectTmp.offset(imageRectTmp.left - cropRectTmp.left, 0);
        }

        // top
        if (cropRectTmp.top < imageRectTmp.top) {
            cropRectTmp.offset(0, imageRectTmp.top - cropRectTmp.top);
        }

        // right
        if (cropRectTmp.right > imageRectTmp.right) {
            cropRectTmp.offset(imageRectTmp.right - cropRectTmp.right, 0);
        }

        // bottom
        if (cropRectTmp.bottom > Math.min(imageRectTmp.bottom, safeBottom)) {
            cropRectTmp.offset(0, Math.min(imageRectTmp.bottom, safeBottom) - cropRectTmp.bottom);
        }

        cropRectF.set(cropRectTmp.left, cropRectTmp.top, cropRectTmp.right, cropRectTmp.bottom);
    }

    public void syncCropRect() {
        copyRect(cropRectF, cropRectTmp);
        copyRect(imageRectF, imageRectTmp);

        // A null intersection leaves the previous lastCropRect in place, so a crop that misses the
        // image never overwrites the saved one.
        CropRect intersection = CropRectUtils.intersect(cropRectTmp, imageRectTmp);
        if (intersection != null) {
            lastCropRect = intersection;
        }
    }

    public void notifyCropRectChanged() {
        float textTop = cropRectF.top;
        float textCenterX = (cropRectF.left + cropRectF.right) / 2f;

        // The listener must be an ImageCropActivityListener, since it is cast to reach its
        // activity's info bubble.
        if (cropRectListener != null) {
            // Reposition the activity's info bubble above the crop rect
            ImageCropActivity activity = (ImageCropActivity) ((ImageCropActivityListener) cropRectListener).activity;
            View infoBubble = activity.infoBubble;
            // Runs on the bubble's queue with the crop's top edge and horizontal center in view
            // pixels.
            infoBubble.post(new InfoBubbleTask(activity, textTop, textCenterX));
        }
    }

    public float dp(float dp) {
        // Converts density-independent pixels to pixels with the current display metrics.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    // --- Helpers ---

    @Nullable
    private CropParams computeCropParams(@NonNull Bitmap bmp, int bw, int bh, float scale) {
        final float drawnWidth = bw * scale;
        final float drawnHeight = bh * scale;
        // Offsets of the drawn bitmap inside imageRectTmp; zero whenever imageRectTmp has the
        // bitmap's aspect ratio, as updateImageRect gives it.
        final float offsetX = imageRectTmp.left + (imageRectTmp.width() - drawnWidth) / 2f;
        final float offsetY = imageRectTmp.top + (imageRectTmp.height() - drawnHeight) / 2f;

        final float x0 = cropRectTmp.left - offsetX;
        final float y0 = cropRectTmp.top - offsetY;

        // Back to bitmap pixels
        float bx0 = x0 / scale;
        float by0 = y0 / scale;
        float bx1 = bx0 + cropRectTmp.width() / scale;
        float by1 = by0 + cropRectTmp.height() / scale;

        // Clamp
        float left = Math.max(0f, bx0);
        float top = Math.max(0f, by0);
        float right = Math.min(bw, bx1);
        float bottom = Math.min(bh, by1);

        int L = (int) left;
        int T = (int) top;
        int R = (int) right;
        int B = (int) bottom;

        // Null when the crop lies outside the bitmap or covers less than one whole pixel.
        if ((R - L) <= 0 || (B - T) <= 0) {
            return null;
        }

        // Config snapshot; hardware bitmaps fall back to ARGB_8888
        Bitmap.Config cfg = bmp.getConfig();
        if (cfg == null) cfg = Bitmap.Config.ARGB_8888;
        // The crop output is described with ARGB_8888 instead of HARDWARE; a null config falls
        // back the same way.
        if (cfg == Bitmap.Config.HARDWARE) cfg = Bitmap.Config.ARGB_8888;

        return new CropParams(bmp, new Rect(L, T, R, B), cfg);
    }

    public void replaceBitmap(@Nullable Bitmap newBitmap, boolean transferOwnership) {
        final Bitmap old = bitmap;
        // Recycling is considered only for an owned, non-null bitmap that is not being set again.
        final boolean shouldRecycleOld = ownsBitmap && old != null && old != newBitmap;

        bitmap = newBitmap;
        // Ownership never sticks to a null bitmap.
        ownsBitmap = transferOwnership && newBitmap != null;

        if (!shouldRecycleOld) {
            return;
        }

        if (old.isRecycled()) {
            return;
        }

        // Hardware bitmaps are left alone and never recycled here.
        if (old.getConfig() == Bitmap.Config.HARDWARE) {
            return;
        }

        if (blitInProgress) {
            // Deferred until setBlitInProgress(false) so a running blit never reads a recycled
            // bitmap.
            pendingRecycle = old;
            return;
        }

        try {
            old.recycle();
        } catch (Exception ex) {
            ex.getMessage();
        }

    }

    /**
     * Copies the four edges into a reusable CropRect so touch, layout and draw need no new
     * allocations.
     */
    public static void copyRect(@NonNull RectF src, @NonNull CropRect dst) {
        dst.left = src.left;
        dst.top = src.top;
        dst.right = src.right;
        dst.bottom = src.bottom;
    }

    private static void setupAfterImageSet(@NonNull ImageCropView view) {
        // Lays out the image and default crop at the view's current size, then redraws, notifies,
        // and marks layout done so later size changes restore rather than reset.
        view.updateImageRect();
        view.invalidate();
        view.notifyCropRectChanged();
        view.initialized = true;
    }
}
