package unnamed;

import android.net.Uri;
import android.view.View;

import open.chat.gpt.aichat.bot.free.app.page.solve.scan.CameraScanActivity;

// What the scan screen does with a capture (kind 13): the picture goes to the crop screen; without one the
// "processing" cover is taken away.
public final class CameraCallback {
    private final CameraScanActivity activity;
    private final int kind;

    public CameraCallback(CameraScanActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    public void onCaptured(Uri uri) {
        if(activity.isFinishing() || activity.destroyed) {
            return;
        }
        if(uri == null) {
            if(activity.scanProcessing != null) {
                activity.scanProcessing.setVisibility(View.GONE);
            }
            return;
        }
        CameraScanActivity.launchImageCrop(activity, uri, CropSourceInfo.CAMERA);
    }
}
