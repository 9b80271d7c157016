package unnamed;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

import open.chat.gpt.aichat.bot.free.app.feedback.FeedbackActivity;

// What the feedback screen's picker runs (0: open the gallery, 1: take a picture into a feedback_ file of the cache).
public final class PickerCallback implements Runnable {
    private final FeedbackActivity activity;
    private final int kind;

    public PickerCallback(FeedbackActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void run() {
        try {
            if (kind == 0) {
                activity.pickImageLauncher.launch("image/*");
            } else {
                // the file provider serves the device-protected storage (FeedbackFileProvider)
                Context storage = activity.createDeviceProtectedStorageContext();
                File file = new File(storage.getCacheDir(), "feedback_" + System.currentTimeMillis() + ".jpg");
                Uri uri = FileProvider.getUriForFile(activity, activity.authority, file);
                activity.cameraUri = uri;
                activity.cameraLauncher.launch(uri);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
