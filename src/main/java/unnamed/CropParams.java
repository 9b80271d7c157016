package unnamed;

import android.graphics.Bitmap;
import android.graphics.Rect;

import androidx.annotation.NonNull;

/** What to cut: a bitmap, the rectangle of it in bitmap pixels, and the config of the result. */
public final class CropParams {
    @NonNull public final Bitmap bitmap;
    @NonNull public final Rect rect;
    @NonNull public final Bitmap.Config config;

    public CropParams(@NonNull Bitmap bitmap, @NonNull Rect rect, @NonNull Bitmap.Config config) {
        this.bitmap = bitmap;
        this.rect = rect;
        this.config = config;
    }
}
