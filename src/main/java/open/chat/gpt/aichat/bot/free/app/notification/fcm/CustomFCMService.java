/*
 * Handles push messages and token refreshes for a check-in reminder feature. A received message
 * has its delivery metadata read, and the premium controller's check-in state is read when the app
 * object is available. Only while the app is not in the foreground, its `action` data value is
 * then mapped to one of four check-in notification types. `showCheckInNotification` applies the
 * premium, trial and check-in-count rules, logs a send event, and posts a custom-layout
 * notification that opens the trampoline activity; it logs a success event once `notify` returns.
 * A new token clears two stored request flags and re-registers. `onCreate` must inject
 * `notificationHelper` from the Hilt component before any notification is built.
 */
package open.chat.gpt.aichat.bot.free.app.notification.fcm;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import dagger.hilt.android.internal.managers.ServiceComponentManager;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.Intrinsics;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import open.chat.gpt.aichat.bot.free.app.AppApplication;
import open.chat.gpt.aichat.bot.free.app.R;
import open.chat.gpt.aichat.bot.free.app.notification.checkin.CheckInNotificationTrampolineActivity;

import app.image.Analytics;
import unnamed.CheckInFcmRegistrar;
import unnamed.CheckInGuard;
import unnamed.CheckInNotificationConfig;
import unnamed.CheckInNotificationHelper;
import unnamed.CheckInNotificationType;
import unnamed.GeneratedComponentOwner;
import prefs.PrefsStore;
import unnamed.PremiumFeatureController;
import unnamed.ServiceComponent;
import unnamed.ServiceComponentImpl;

public final class CustomFCMService extends FirebaseMessagingService implements GeneratedComponentOwner {

    /**
     * `volatile` is what makes the double-checked creation in `generatedComponent` publish a fully
     * built manager to other threads.
     */
    public volatile ServiceComponentManager component;

    public final Object lock = new Object();


    /**
     * Makes the injection in `onCreate` run once per instance.
     */
    public boolean initialized = false;

    /**
     * Assigned in `onCreate`; if a notification is built before that, `showCheckInNotification`
     * throws.
     */
    public CheckInNotificationHelper notificationHelper;

    @Override
    public final Object generatedComponent() {
        // The first check avoids taking the lock once the manager exists. The second check stops
        // two threads that both saw null from creating two managers.
        if (component == null) {
            synchronized (lock) {
                if (component == null) {
                    component = new ServiceComponentManager(this);
                }
            }
        }
        return component.generatedComponent();
    }

    /**
     * 3,725,000 ms gives 3725 s and "01:02:05"; 65,000 ms gives "01:05"; 5,000 ms gives "00:05".
     * Hours wrap at 24, so 25 hours shows as "01:00:00". Callers pass a non-negative value.
     */
    public static String formatDuration(long durationMs) {
        long totalSeconds = durationMs / 1000;
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = (totalSeconds / (60 * 60)) % 24;

        if (hours > 0) {
            return String.format("%02d:%02d:%02d", hours, minutes, seconds);
        } else if (minutes > 0) {
            return String.format("%02d:%02d", minutes, seconds);
        } else {
            return String.format("00:%02d", seconds);
        }
    }

    @Override
    public final void onMessageReceived(RemoteMessage remoteMessage) {
        // The id is taken from the prefixed key, with the unprefixed key as the fallback.
        String messageId = remoteMessage.bundle.getString("google.message_id");
        if (messageId == null) {
            messageId = remoteMessage.bundle.getString("message_id");
        }

        // The sent time may arrive as a Long or as a String; a string that does not parse only
        // produces a warning.
        Object sentTime = remoteMessage.bundle.get("google.sent_time");
        if (sentTime instanceof Long) {
        } else if (sentTime instanceof String) {
            String string = (String) sentTime;
            try {
                Long.parseLong(string);
            } catch (NumberFormatException e) {
                Log.w("FirebaseMessaging", "Invalid sent time: " + sentTime);
            }
        }
        String priority;

        // A delivered priority wins. Otherwise a reduced-priority flag of "1" forces "normal", and
        // failing that the originally requested priority is used.
        String deliveredPriority = remoteMessage.bundle.getString("google.delivered_priority");
        if (deliveredPriority == null) {
            if ("1".equals(remoteMessage.bundle.getString("google.priority_reduced"))) {
                priority = "normal";
            } else {
                priority = remoteMessage.bundle.getString("google.priority");
            }
        } else {
            priority = deliveredPriority;
        }
        if ("high".equals(priority)) {

        } else if ("normal".equals(priority)) {

        }
        // The TTL is handled like the sent time: an Integer is accepted, and an unparseable String
        // is logged.
        Object ttlObj = remoteMessage.bundle.get("google.ttl");
        if (ttlObj instanceof Integer) {

        } else if (ttlObj instanceof String) {
            String ttlStr = (String) ttlObj;
            try {
                Integer.parseInt(ttlStr);
            } catch (NumberFormatException e) {
                Log.w("FirebaseMessaging", "Invalid TTL: " + ttlStr);
            }
        }

        remoteMessage.getData().toString();

        // One timestamp serves both the formatted receive time and the push-delay calculation
        // below.
        long receiveTime = System.currentTimeMillis();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

        // 1. 收到消息的时间
        String receiveTimeStr = sdf.format(new Date(receiveTime));

        remoteMessage.getData().toString();

        try {
            PremiumFeatureController premiumController = null;
            Context applicationContext = getApplicationContext();
            // The controller stays null when the application context is not an `AppApplication`,
            // and the check-in status is then skipped.
            premiumController = (applicationContext instanceof AppApplication ? (AppApplication) applicationContext : null) != null ?
                    ((AppApplication) applicationContext).premiumFeatures() : null;
            if (premiumController != null) {
                int count = premiumController.checkInCount();
                boolean checkedInToday = premiumController.hasCheckedInToday();
                int nextCount = count + 1;
                "[FCM服务] 打卡状态: ".concat(checkedInToday
                        ? "用户今日已打卡" + count + "次，明天是第" + nextCount + "次打卡"
                        : "用户已打卡" + count + "次，第" + nextCount + "次未打卡");
            }


            // 2. 后端推送时间差（基于推送数据中的时间戳）

            String pushTimeStr = (String) remoteMessage.getData().get("pushtime");


            // `pushtime` is read as epoch milliseconds. A negative delay means the push time is
            // later than the local clock, so the negated value is formatted. Non-numeric values
            // are ignored.
            if (pushTimeStr != null && pushTimeStr.length() != 0) {
                try {
                    long pushTime = Long.parseLong(pushTimeStr);
                    String pushTimeFormatted = sdf.format(new Date(pushTime));
                    long delay = receiveTime - pushTime;
                    "[FCM服务] 延迟展示: ".concat(delay < 0 ? "提前 ".concat(formatDuration(-delay)) : formatDuration(delay));
                } catch (NumberFormatException ignored) {
                }
            }

            // Push notifications are only shown while the app is not in the foreground
            AppApplication app = AppApplication.Companion.getInstance();
            // A missing application instance counts as background, so the notification path still
            // runs.
            if (app == null || !app.foreground) {
                // This mapping only labels the message. `showCheckInNotification` receives the raw
                // action and maps it again, so both switches must stay in step.
                String action = (String) remoteMessage.getData().get("action");
                CheckInNotificationType type = null;
                if (action != null) {
                    switch (action) {
                        case "fcm_checkin_tomorrow_preview":
                            type = CheckInNotificationType.TYPE_3_TOMORROW_PREVIEW;
                            break;
                        case "fcm_checkin_exclusive_offer":
                            type = CheckInNotificationType.TYPE_4_EXCLUSIVE_OFFER;
                            break;
                        case "fcm_checkin_daily_reminder":
                            type = CheckInNotificationType.TYPE_1_DAILY_REMINDER;
                            break;
                        case "fcm_checkin_flash_sale":
                            type = CheckInNotificationType.TYPE_2_FLASH_SALE;
                            break;
                        default:
                            break;
                    }
                }

                String typeDesc;
                if (type == null) {
                    typeDesc = "未知类型";
                } else if (type == CheckInNotificationType.TYPE_1_DAILY_REMINDER) {
                    typeDesc = "类型1-今日打卡提醒";
                } else if (type == CheckInNotificationType.TYPE_2_FLASH_SALE) {
                    typeDesc = "类型2-限时优惠提醒";
                } else if (type == CheckInNotificationType.TYPE_3_TOMORROW_PREVIEW) {
                    typeDesc = "类型3-明日打卡预告（20:00）";
                } else if (type == CheckInNotificationType.TYPE_4_EXCLUSIVE_OFFER) {
                    typeDesc = "类型4-高级优惠预告（20:00）";
                } else {
                    // Reached for any type other than the four handled, so a new
                    // `CheckInNotificationType` needs a branch here and in both ordinal chains
                    // below.
                    throw new NoWhenBranchMatchedException();
                }
                "[FCM服务] 推送通知类型: ".concat(typeDesc);


                showCheckInNotification(action);
            }
        } catch (Throwable e) {
            String msg = e.getMessage();
            e.printStackTrace();
        }
    }

    @Override
    public final void onNewToken(String token) {
        // Throws if Kotlin-style null checking finds a null token.
        Intrinsics.checkNotNullParameter(token, "token");

        try {
            Context context = getApplicationContext();
            // Without an `AppApplication` there is no controller to reset, so the method returns
            // silently.
            if (!(context instanceof AppApplication)) {
                context = null;
            }
            AppApplication app = (AppApplication) context;
            if (app == null) return;
            PremiumFeatureController featureController = app.premiumFeatures();


            // Reset the check-in FCM request state for the new token
            PrefsStore preferenceStore = featureController.preferenceStore;
            // On the main thread the store helper is used. Elsewhere both flags are written with a
            // synchronous `commit`, so they are stored before `register` runs.
            boolean isMain = Intrinsics.areEqual(Looper.myLooper(), Looper.getMainLooper());
            if (isMain) {
                PrefsStore.setBoolean(preferenceStore, "pref_check_in_fcm_requested", false);
                PrefsStore.setBoolean(preferenceStore, "pref_check_in_fcm_cancelled", false);
            } else {
                preferenceStore.prefs.edit().putBoolean("pref_check_in_fcm_requested", false).putBoolean("pref_check_in_fcm_cancelled", false).commit();
            }
            Context applicationContext = getApplicationContext();
            // Registration runs after the reset, so it sees both flags cleared.
            CheckInFcmRegistrar.register(applicationContext, featureController);
        } catch (Throwable e) {
            String msg = e.getMessage();
            try {
                // Crashlytics reporting is itself wrapped, so a reporting failure cannot escape
                // `onNewToken`.
                FirebaseCrashlytics.getInstance().recordException(e);
            } catch (Throwable th) {
            }
        }
    }

    public final void showCheckInNotification(String type) {
        CheckInNotificationType typ;
        Context context = getApplicationContext();
        // The guard is checked first; a null or unrecognised action then returns without showing
        // or logging anything.
        if (CheckInGuard.shouldSuppress(context)) return;

        if (type != null) {
            switch (type) {
                case "fcm_checkin_tomorrow_preview":
                    typ = CheckInNotificationType.TYPE_3_TOMORROW_PREVIEW;
                    break;
                case "fcm_checkin_exclusive_offer":
                    typ = CheckInNotificationType.TYPE_4_EXCLUSIVE_OFFER;
                    break;
                case "fcm_checkin_daily_reminder":
                    typ = CheckInNotificationType.TYPE_1_DAILY_REMINDER;
                    break;
                case "fcm_checkin_flash_sale":
                    typ = CheckInNotificationType.TYPE_2_FLASH_SALE;
                    break;
                default:
                    typ = null;
                    break;
            }
        } else {
            typ = null;
        }

        if (typ == null) {
            return;
        }
        PremiumFeatureController featureController = null;
        Context appContext = getApplicationContext();
        AppApplication appApplication = appContext instanceof AppApplication ? (AppApplication) appContext : null;
        if (appApplication != null) {
            featureController = appApplication.premiumFeatures();
        }
        // When no controller is available, every eligibility rule is skipped and the notification
        // is shown.
        if (featureController != null) {
            boolean isCheckIn = featureController.hasCheckedInToday();
            // Users who are neither premium nor on trial receive none of the four types.
            if (!featureController.isPremium() && !featureController.isTrial()) {
                typ.name();
                return;
            }
            int count = featureController.checkInCount();
            // Type 1 needs no check-in today and, for non-premium users, fewer than 6 check-ins.
            // Type 2 needs no check-in today and exactly 6. Type 3 needs a check-in today and a
            // count from 1 to 5. Type 4 needs a check-in today and exactly 6. For example, a trial
            // user at 6 who has not checked in gets type 2 but not type 1.
            if (typ == CheckInNotificationType.TYPE_1_DAILY_REMINDER) {
                if (isCheckIn) {
                    return;
                }
                if (!featureController.isPremium()) {
                    if (count >= 6) {
                        return;
                    }
                }
            }
            if (typ == CheckInNotificationType.TYPE_2_FLASH_SALE) {
                if (isCheckIn) {
                    return;
                }
                if (!(count == 6)) {
                    return;
                }
            }
            if (typ == CheckInNotificationType.TYPE_3_TOMORROW_PREVIEW) {
                if (!isCheckIn) {
                    return;
                }
                if (1 <= count && count < 6) {
                } else {
                    return;
                }
            }
            if (typ == CheckInNotificationType.TYPE_4_EXCLUSIVE_OFFER) {
                if (!isCheckIn) {
                    return;
                }
                if (!(count == 6)) {
                    return;
                }
            }
        }
        String eventName;
        // The event name is chosen by ordinal, so reordering the enum constants changes which
        // event each type logs.
        int ordinal = typ.ordinal();
        if (ordinal == 0) {
            eventName = "today_freechat_send";
        } else if (ordinal == 1) {
            eventName = "today_discount_send";
        } else if (ordinal == 2) {
            eventName = "tomorrow_freechat_send";
        } else if (ordinal == 3) {
            eventName = "tomorrow_discount_send";
        } else {
            throw new NoWhenBranchMatchedException();
        }
        "[FCM服务] 记录埋点: ".concat(eventName);
        // The send event is logged before the enabled and permission checks, so it counts attempts
        // that may never be posted.
        Analytics.logEvent("notification", eventName);

        // The enum name travels as an intent extra so the trampoline activity can tell which type
        // was tapped.
        String typeName = typ.name();

        CheckInNotificationHelper helper = notificationHelper;
        // Only `onCreate` assigns the helper; reaching this point without it throws.
        if (helper == null) {
            Intrinsics.throwUninitializedPropertyAccessException("notificationHelper");
            throw null;
        }
        Context notificationContext = helper.context;
        int subtitleText = typ.subtitleRes;
        int notificationText = typ.titleRes;
        // With notifications disabled, the method returns after the send event and logs no success
        // event.
        if (!NotificationManagerCompat.from(notificationContext).areNotificationsEnabled()) return;
        // The channel and id come from the per-type config; posting again with the same id
        // replaces the earlier notification.
        CheckInNotificationConfig notificationTypeConfig = CheckInNotificationHelper.configFor(typ);
        String channelId = notificationTypeConfig.channelId;
        int notificationId = notificationTypeConfig.notificationId;


        Intent intent = new Intent(notificationContext, CheckInNotificationTrampolineActivity.class);
        intent.setFlags(268435456);
        intent.putExtra("extra_from_check_in_notification", true);
        intent.putExtra("extra_check_in_notification_type", typeName);
        // The request code is the notification id, so configs with different ids keep separate
        // `PendingIntent`s.
        PendingIntent pendingIntent = PendingIntent.getActivity(notificationContext, notificationId, intent, 67108864 | 134217728);


        // The collapsed layout has only title and subtitle, while the expanded one adds a
        // call-to-action button. Each view gets the same click intent.
        RemoteViews smallContentView = new RemoteViews(notificationContext.getPackageName(), R.layout.notification_check_in_small);
        smallContentView.setTextViewText(R.id.tv_title, notificationContext.getString(notificationText));
        smallContentView.setTextViewText(R.id.tv_subtitle, notificationContext.getString(subtitleText));
        smallContentView.setOnClickPendingIntent(R.id.tv_title, pendingIntent);
        smallContentView.setOnClickPendingIntent(R.id.tv_subtitle, pendingIntent);

        RemoteViews bigContentView = new RemoteViews(notificationContext.getPackageName(), R.layout.notification_check_in_big);
        bigContentView.setTextViewText(R.id.tv_title, notificationContext.getString(notificationText));
        bigContentView.setTextViewText(R.id.tv_subtitle, notificationContext.getString(subtitleText));
        bigContentView.setTextViewText(R.id.btn_cta, notificationContext.getString(typ.buttonTextRes));
        bigContentView.setOnClickPendingIntent(R.id.btn_cta, pendingIntent);
        bigContentView.setOnClickPendingIntent(R.id.tv_title, pendingIntent);
        bigContentView.setOnClickPendingIntent(R.id.tv_subtitle, pendingIntent);

        // A standard title and text are set alongside the custom views, and
        // `DecoratedCustomViewStyle` places the custom layouts inside the system notification
        // frame.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(notificationContext, channelId);
        builder.setSmallIcon(R.drawable.ic_iap_gpt_4);
        CharSequence title = notificationContext.getString(notificationText);
        builder.setContentTitle(title);
        builder.setContentText(notificationContext.getString(subtitleText));
        builder.setPriority(0);
        builder.setAutoCancel(true);
        builder.setContentIntent(pendingIntent);
        builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());

        builder.setCustomContentView(smallContentView);
        builder.setCustomBigContentView(bigContentView);
        Notification notification = builder.build();
        // A `SecurityException` from `notify` is caught, so a denied post ends quietly without the
        // success event.
        try {
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(notificationContext);

            notificationManager.notify(notificationId, notification);

            // The success event is logged only after `notify` returns.
            String eventName2;
            int successOrdinal = typ.ordinal();
            if (successOrdinal == 0) {
                eventName2 = "today_freechat_succes";
            } else if (successOrdinal == 1) {
                eventName2 = "today_discount_succes";
            } else if (successOrdinal == 2) {
                eventName2 = "tomorrow_freechat_succes";
            } else if (successOrdinal == 3) {
                eventName2 = "tomorrow_discount_succes";
            } else {
                throw new NoWhenBranchMatchedException();
            }
            Analytics.logEvent("notification", eventName2);

        } catch (SecurityException e) {
            String msg = e.getMessage();
        }
    }

    @Override
    public final void onCreate() {
        // Injection runs before `super.onCreate`, so the helper exists before any message is
        // delivered.
        if (!this.initialized) {
            this.initialized = true;
            ServiceComponent serviceComponent = (ServiceComponent) generatedComponent();
            ServiceComponentImpl componentImpl = (ServiceComponentImpl) serviceComponent;
            // The helper comes from the singleton component's provider, so the service uses the
            // application-wide instance.
            CheckInNotificationHelper helper = (CheckInNotificationHelper) componentImpl.singletonComponent.notificationHelperProvider.get();
            this.notificationHelper = helper;
        }
        super.onCreate();
    }

}
