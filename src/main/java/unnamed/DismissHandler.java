package unnamed;

import open.chat.gpt.aichat.bot.free.app.feedback.FeedbackActivity;

// The feedback screen's photo-source choice (0: camera, 1: gallery), run once the sheet is dismissed.
public final class DismissHandler {
    private final FeedbackActivity activity;

    public DismissHandler(FeedbackActivity activity) {
        this.activity = activity;
    }

    public void onChosen(int which) {
        AttachmentPicker picker = activity.photoPicker;
        if (picker == null) {
            return;
        }
        if (which == 0) {
            picker.takePhoto();
        } else {
            picker.pickFromGallery();
        }
    }
}
