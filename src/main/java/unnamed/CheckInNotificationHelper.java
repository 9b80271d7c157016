package unnamed;

import android.content.Context;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationManagerCompat;

import open.chat.gpt.aichat.bot.free.app.R;

// Posts the check-in notifications: one app-wide instance from the dependency graph; it creates their channel.
public final class CheckInNotificationHelper {
    public static final String CHANNEL_ID = "check_in_reminder";

    public final Context context;

    public CheckInNotificationHelper(Context context) {
        this.context = context;
        NotificationManagerCompat.from(context).createNotificationChannel(
                new NotificationChannelCompat.Builder(CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_DEFAULT)
                        .setName(context.getString(R.string.check_in_channel_name))
                        .build());
    }

    public static CheckInNotificationConfig configFor(CheckInNotificationType type) {
        return new CheckInNotificationConfig(CHANNEL_ID, 7100 + type.ordinal());
    }
}
