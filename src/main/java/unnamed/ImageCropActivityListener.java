package unnamed;

import open.chat.gpt.aichat.bot.free.app.page.solve.scan.ImageCropActivity;

/** The crop screen's listener on its ImageCropView. */
public final class ImageCropActivityListener implements CropRectListener {
    public final ImageCropActivity activity;

    public ImageCropActivityListener(ImageCropActivity activity) {
        this.activity = activity;
    }
}
