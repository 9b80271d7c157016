package unnamed;

import android.content.Context;

import open.chat.gpt.aichat.bot.free.app.AppApplication;

// When no check-in notification is posted: while one of the app's screens is in the foreground.
public final class CheckInGuard {
    private CheckInGuard() {
    }

    public static boolean shouldSuppress(Context context) {
        Context app = context.getApplicationContext();
        return app instanceof AppApplication && ((AppApplication) app).foreground;
    }
}
