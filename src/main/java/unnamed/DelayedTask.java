package unnamed;

import open.chat.gpt.aichat.bot.free.app.feedback.FeedbackActivity;

// The feedback screen's posted work by kind (1: the screen is laid out, 2: the camera's feedback_ files are
// deleted, 3: the thanks card shows after the mail app returns).
public final class DelayedTask implements Runnable {
    private final FeedbackActivity activity;
    private final int kind;

    public DelayedTask(FeedbackActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 1:
                activity.isInitialized = true;
                break;
            case 2:
                activity.deleteFeedbackFiles(activity.createDeviceProtectedStorageContext().getCacheDir());
                break;
            default:
                activity.delayedShowTask = null;
                activity.showThanksOverlay();
                break;
        }
    }
}
