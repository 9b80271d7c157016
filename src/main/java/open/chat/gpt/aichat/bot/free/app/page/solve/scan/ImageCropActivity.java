/*
 * Loads the image named in the start intent, scaled down and turned upright, into an
 * ImageCropView. The user can turn it in quarter turns and then confirm. Confirming writes the
 * crop to a JPEG file in the cache directory. A load or write failure ends the screen with
 * RESULT_CANCELED rather than showing an error. rotate and confirm work on the bitmap held by
 * cropView, not on a copy kept here.
 */
package open.chat.gpt.aichat.bot.free.app.page.solve.scan;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import open.chat.gpt.aichat.bot.free.app.R;
import open.chat.gpt.aichat.bot.free.app.commonlib.image.ImageCropView;

import unnamed.ImageCropActivityListener;

/**
 * Camera scan's crop screen: shows the image of "extra_image_uri" in an {@link ImageCropView}; OK saves the
 * crop as a JPEG in the cache and returns RESULT_OK with its file Uri as data and as "extra_image_uri"
 * (the other extras it was started with are handed back too); cancel or back returns RESULT_CANCELED.
 */
public final class ImageCropActivity extends AppCompatActivity {
    /**
     * Cap on the longest side for decoding. loadBitmap doubles the sample size until the side
     * fits: a 5000x3000 image goes 5000 → 2500 → 1250, so it gets inSampleSize 4 and decodes at
     * about 1250x750.
     */
    private static final int MAX_SIDE = 2048;

    public ImageCropView cropView;
    public View infoBubble;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_crop);
        cropView = findViewById(R.id.image_crop_view);
        infoBubble = findViewById(R.id.tv_crop_hint);
        // When off, the hint is INVISIBLE rather than GONE, so it still takes its space in the
        // layout.
        infoBubble.setVisibility(getIntent().getBooleanExtra("extra_show_crop_hint", false) ? View.VISIBLE : View.INVISIBLE);

        String uri = getIntent().getStringExtra("extra_image_uri");
        Bitmap bitmap = uri != null ? loadBitmap(Uri.parse(uri)) : null;
        // A missing extra, or an image that cannot be decoded, closes the screen at once with
        // RESULT_CANCELED.
        if (bitmap == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        cropView.setBottomLimitEnabled(true);
        cropView.setImageBitmap(bitmap);
        cropView.setOnCropRectChangedListener(new ImageCropActivityListener(this));

        findViewById(R.id.tv_crop_cancel).setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        findViewById(R.id.tv_crop_rotate).setOnClickListener(v -> rotate());
        findViewById(R.id.tv_crop_confirm).setOnClickListener(v -> confirm());
    }

    /** Turns the image (and the crop rectangle with it) 90 degrees clockwise. */
    public void rotate() {
        Bitmap current = cropView.bitmap;
        // Nothing to turn before a bitmap is shown, or once it has been recycled.
        if (current == null || current.isRecycled()) {
            return;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(90f);
        // createBitmap with a 90-degree matrix swaps the sides, so a 1200x800 bitmap comes back as
        // 800x1200; the filter flag smooths the resampling.
        cropView.applyRotatedBitmap(Bitmap.createBitmap(current, 0, 0, current.getWidth(), current.getHeight(), matrix, true));
    }

    /** Saves the crop and hands it back to the caller. */
    public void confirm() {
        Bitmap cropped = cropView.getCroppedBitmap();
        // With no crop available the tap is ignored and the screen stays open.
        if (cropped == null) {
            return;
        }
        File dir = new File(getCacheDir(), "crop");
        // The millisecond timestamp gives each confirm its own file name, so an earlier result
        // file is not overwritten.
        File file = new File(dir, "crop_" + System.currentTimeMillis() + ".jpg");
        try {
            // If the folder still cannot be made, opening the stream below throws and the catch
            // cancels.
            dir.mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                // Quality 90 of 100. A false return from compress is turned into an exception, so
                // the partly written file is deleted in the catch.
                if (!cropped.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                    throw new IOException("jpeg write failed");
                }
            }
        } catch (Exception e) {
            e.getMessage();
            file.delete();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        Uri result = Uri.fromFile(file);
        Intent data = new Intent();
        // The start extras are copied first, so the extra_image_uri put next replaces the source
        // image's Uri with the cropped one.
        data.putExtras(getIntent());
        data.putExtra("extra_image_uri", result.toString());
        // The same Uri is also set as the result's data, for callers that read getData().
        data.setData(result);
        setResult(RESULT_OK, data);
        finish();
    }

    /** Decodes the image at most MAX_SIDE pixels on a side, turned upright by its EXIF orientation. */
    @Nullable
    private Bitmap loadBitmap(Uri uri) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            // The first pass reads only the dimensions, without pixels, so the sample size can be
            // chosen before the real decode; on a decode error the size stays -1 and the loop
            // below does not run.
            bounds.inJustDecodeBounds = true;
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, bounds);
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_SIDE) {
                options.inSampleSize *= 2;
            }
            Bitmap bitmap;
            // The stream is opened again because the bounds pass has already consumed the first
            // one.
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            }
            if (bitmap == null) {
                return null;
            }
            int degrees;
            // A third stream reads the EXIF orientation. Any exception there, such as an
            // unreadable header, counts as 0 degrees and leaves the bitmap as decoded.
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                degrees = new ExifInterface(in).getRotationDegrees();
            } catch (Exception e) {
                degrees = 0;
            }
            if (degrees == 0) {
                return bitmap;
            }
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            // For example, 90 degrees turns a 1000x750 decoded bitmap into 750x1000.
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (Exception e) {
            // Any failure, such as an unopenable Uri or a decode error, returns null, which
            // onCreate turns into RESULT_CANCELED.
            e.getMessage();
            return null;
        }
    }
}
