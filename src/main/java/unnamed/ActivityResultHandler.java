package unnamed;

import android.net.Uri;

import androidx.activity.result.ActivityResultCallback;

import open.chat.gpt.aichat.bot.free.app.feedback.FeedbackActivity;

// The feedback screen's activity results by kind (0: the camera took the picture, 1: an image was picked,
// 8: the answer to the photo permission).
@SuppressWarnings("rawtypes")
public final class ActivityResultHandler implements ActivityResultCallback {
    private final FeedbackActivity activity;
    private final int kind;

    public ActivityResultHandler(FeedbackActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onActivityResult(Object result) {
        switch (kind) {
            case 0:
                if (Boolean.TRUE.equals(result)) {
                    activity.addPhoto(activity.cameraUri);
                }
                break;
            case 1:
                activity.addPhoto((Uri) result);
                break;
            default:
                if (activity.photoPicker != null) {
                    activity.photoPicker.onPermissionResult(Boolean.TRUE.equals(result));
                }
                break;
        }
    }
}
