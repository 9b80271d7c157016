package unnamed;

import android.graphics.Bitmap;
import android.graphics.Rect;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class CropRectUtils {
    private CropRectUtils() {
    }

    /**
     * The part of {@code crop} inside {@code image}, as fractions (0..1) of {@code image};
     * null when they do not overlap or the image is empty.
     */
    @Nullable
    public static CropRect intersect(@NonNull CropRect crop, @NonNull CropRect image) {
        float w = image.width();
        float h = image.height();
        if (w <= 0f || h <= 0f) {
            return null;
        }
        float left = Math.max(crop.left, image.left);
        float top = Math.max(crop.top, image.top);
        float right = Math.min(crop.right, image.right);
        float bottom = Math.min(crop.bottom, image.bottom);
        if (right <= left || bottom <= top) {
            return null;
        }
        return new CropRect((left - image.left) / w, (top - image.top) / h,
                (right - image.left) / w, (bottom - image.top) / h);
    }

    /** Maps fractions of the image rectangle ({@code normalized}) into {@code image}'s coordinates, into {@code out}. */
    public static void mapRect(@NonNull CropRect normalized, @NonNull CropRect image, @NonNull CropRect out) {
        float w = image.width();
        float h = image.height();
        out.left = image.left + normalized.left * w;
        out.top = image.top + normalized.top * h;
        out.right = image.left + normalized.right * w;
        out.bottom = image.top + normalized.bottom * h;
    }

    /** Copies the params' rectangle of its bitmap into a new bitmap of the params' config. */
    @Nullable
    public static Bitmap cropToBitmap(@NonNull CropParams params) {
        Bitmap source = params.bitmap;
        if (source.isRecycled()) {
            return null;
        }
        Rect rect = params.rect;
        Bitmap converted = source.getConfig() == params.config ? source : source.copy(params.config, false);
        return Bitmap.createBitmap(converted, rect.left, rect.top, rect.width(), rect.height());
    }
}
