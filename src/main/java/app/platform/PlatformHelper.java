/*
 * Wraps single platform calls that need API level 26 or higher: creating and looking up one
 * notification channel under a fixed id, the storage-not-low job constraint, and a media seek with
 * an explicit sync mode.
 */
package app.platform;

/**
 * Thin wrappers around single platform calls.
 */
public final class PlatformHelper
{
    /** Creates the offline notification channel with the given importance. */
    public static android.app.NotificationChannel createOfflineChannel(int importance)
    {
        // The channel id must match the one in getOfflineChannel, and the returned object is not
        // registered until it is passed to NotificationManager.createNotificationChannel.
        return new android.app.NotificationChannel("offline_notification_channel", "AdMob Offline Notifications", importance);
    }

    /** Looks up the offline notification channel. */
    public static android.app.NotificationChannel getOfflineChannel(android.app.NotificationManager notificationManager)
    {
        return notificationManager.getNotificationChannel("offline_notification_channel");
    }

    public static void noOp()
    {
    }

    /** Sets JobInfo.Builder.setRequiresStorageNotLow. */
    public static void setStorageNotLow(android.app.job.JobInfo.Builder builder, boolean requiresStorageNotLow)
    {
        builder.setRequiresStorageNotLow(requiresStorageNotLow);
    }

    /** Seeks to the next sync frame at or after the given position. */
    public static void seekPlayerNextSync(android.media.MediaPlayer player, long msec)
    {
        player.seekTo(msec, android.media.MediaPlayer.SEEK_NEXT_SYNC);
    }

    public static void emptyHook()
    {
    }
}
