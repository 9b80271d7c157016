package unnamed;

// Where a check-in notification of one type is posted: its channel and its id (a newer one replaces it).
public final class CheckInNotificationConfig {
    public final String channelId;
    public final int notificationId;

    public CheckInNotificationConfig(String channelId, int notificationId) {
        this.channelId = channelId;
        this.notificationId = notificationId;
    }
}
