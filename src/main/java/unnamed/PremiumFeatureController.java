package unnamed;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.chat.PremiumStatus;
import prefs.PrefsStore;

// The premium-features page's controller, injected into it; it also answers for the daily check-in
// (7 check-ins, the last day brings a discount) that the check-in pushes remind of.
public final class PremiumFeatureController {
    public static final int CHECK_IN_DAYS = 7;

    public final PrefsStore preferenceStore;

    public PremiumFeatureController(PrefsStore preferenceStore) {
        this.preferenceStore = preferenceStore;
    }

    public int checkInCount() {
        return preferenceStore.getInt("pref_check_in_count", 0);
    }

    public boolean hasCheckedInToday() {
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        return today.equals(preferenceStore.getString("pref_check_in_last_date", ""));
    }

    public boolean isPremium() {
        return PremiumStatus.INSTANCE.isPremium(preferenceStore.getContext());
    }

    // The check-in days are still running
    public boolean isTrial() {
        return checkInCount() < CHECK_IN_DAYS;
    }
}
