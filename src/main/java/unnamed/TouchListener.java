package unnamed;

import android.view.MotionEvent;
import android.view.View;

import open.chat.gpt.aichat.bot.free.app.page.solve.scan.CameraScanActivity;

// A tap on the preview focuses the camera there.
public final class TouchListener implements View.OnTouchListener {
    private final CameraScanActivity activity;
    private final int kind;

    public TouchListener(CameraScanActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if(event.getActionMasked() == MotionEvent.ACTION_UP) {
            if(activity.cameraScanner != null) {
                activity.cameraScanner.focus(event.getX(), event.getY());
            }
            v.performClick();
        }
        return true;
    }
}
