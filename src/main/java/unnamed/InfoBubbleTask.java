/*
 * The info bubble is moved with setX and setY in its parent's coordinates, which are computed from
 * the crop view's own position there plus the crop rectangle's values.
 */
package unnamed;

import android.view.View;

import open.chat.gpt.aichat.bot.free.app.page.solve.scan.ImageCropActivity;

/** Places the crop screen's info bubble centred above the crop rectangle (coordinates in the crop view). */
public final class InfoBubbleTask implements Runnable {
    private final ImageCropActivity activity;
    private final float cropTop;
    private final float cropCenterX;

    public InfoBubbleTask(ImageCropActivity activity, float cropTop, float cropCenterX) {
        this.activity = activity;
        this.cropTop = cropTop;
        this.cropCenterX = cropCenterX;
    }

    @Override
    public void run() {
        View bubble = activity.infoBubble;
        View cropView = activity.cropView;
        float margin = 8f * bubble.getResources().getDisplayMetrics().density;
        // For example, with the crop view's left at 0, its right at 400, a crop centre of 300, a
        // bubble 200 wide and density 2: x is 200 and maxX is 400 - 200 - 16 = 184, so the bubble
        // is placed at 184.
        float x = cropView.getLeft() + cropCenterX - bubble.getWidth() / 2f;
        float maxX = cropView.getRight() - bubble.getWidth() - margin;
        bubble.setX(Math.max(cropView.getLeft() + margin, Math.min(x, maxX)));
        // The bubble sits above the crop top by the margin, but never above the crop view's top.
        bubble.setY(Math.max(cropView.getTop(), cropView.getTop() + cropTop - bubble.getHeight() - margin));
    }
}
