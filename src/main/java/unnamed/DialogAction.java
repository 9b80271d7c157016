package unnamed;

import android.view.View;

import open.chat.gpt.aichat.bot.free.app.page.solve.scan.CameraScanActivity;

// The camera retention dialog's answers: 1 ask for the camera again; 2 leave it, the screen shows its tip.
public final class DialogAction implements Runnable {
    private final CameraScanActivity activity;
    private final int kind;

    public DialogAction(CameraScanActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        if(kind == 1) {
            activity.requestCameraPermission();
            return;
        }
        if(activity.permissionTip != null) {
            activity.permissionTip.setVisibility(View.VISIBLE);
        }
    }
}
