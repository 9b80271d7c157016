/*
 * Holds the crop view's styleable attribute array, which its XML attributes are read from; the
 * class is never instantiated.
 */
package unnamed;

import open.chat.gpt.aichat.bot.free.app.R;

public final class CropStyleable {
    /** Index 0: the mask colour. */
    public static final int[] ImageCropView = R.styleable.ImageCropView;

    private CropStyleable() {
    }
}
