package unnamed;

import android.app.Activity;
import android.net.Uri;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import open.chat.gpt.aichat.bot.free.app.page.solve.scan.CameraScanActivity;

// Results the scan screen waits for: 0 the picture picked in the gallery (to the crop screen);
// 1 the crop screen's answer (handed back to the caller when it asked for a result).
public final class ResultHandler implements ActivityResultCallback<ActivityResult> {
    private final CameraScanActivity activity;
    private final int kind;

    public ResultHandler(CameraScanActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        if(kind == 0) {
            Uri uri = result.getData() != null ? result.getData().getData() : null;
            if(result.getResultCode() == Activity.RESULT_OK && uri != null) {
                CameraScanActivity.launchImageCrop(activity, uri, CropSourceInfo.ALBUM);
            }
            return;
        }
        activity.cropLaunched = false;
        if(activity.returnResult && result.getResultCode() == Activity.RESULT_OK) {
            activity.setResult(Activity.RESULT_OK, result.getData());
            activity.finish();
        }
    }
}
