package unnamed;

import android.content.Context;

import com.google.firebase.messaging.FirebaseMessaging;

import prefs.PrefsStore;

// Asks FCM for the check-in pushes once per token: subscribes to their topic while the user may get them,
// and unsubscribes once the user may not.
public final class CheckInFcmRegistrar {
    public static final String TOPIC = "check_in";

    private CheckInFcmRegistrar() {
    }

    public static void register(Context context, PremiumFeatureController controller) {
        PrefsStore prefs = controller.preferenceStore;
        if (controller.isPremium() || controller.isTrial()) {
            if (!prefs.getBoolean("pref_check_in_fcm_requested", false)) {
                FirebaseMessaging.getInstance().subscribeToTopic(TOPIC);
                prefs.putBoolean("pref_check_in_fcm_requested", true);
            }
        } else if (!prefs.getBoolean("pref_check_in_fcm_cancelled", false)) {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(TOPIC);
            prefs.putBoolean("pref_check_in_fcm_cancelled", true);
        }
    }
}
