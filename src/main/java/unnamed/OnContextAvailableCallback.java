/*
 * When the activity's context becomes available, a kind-11 callback creates the premium page's
 * settings, its controller (over the PrefsStore for that context), its tracker and its check-in
 * trigger, and sets them on the activity.
 */
package unnamed;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import open.chat.gpt.aichat.bot.free.app.page.premium.PremiumFeaturesActivity;
import prefs.PrefsStore;

// Context-available hooks by kind (11: the premium-features page's injection, once).
public final class OnContextAvailableCallback implements OnContextAvailableListener {
    private final int kind;
    private final PremiumFeaturesActivity activity;

    public OnContextAvailableCallback(int kind, PremiumFeaturesActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onContextAvailable(Context context) {
        // The initialized flag makes this run only once even if the hook fires again; any other
        // kind does nothing.
        if (kind == 11 && !activity.initialized) {
            activity.initialized = true;
            activity.premiumSettings = new PremiumSettings();
            activity.featureController = new PremiumFeatureController(PrefsStore.getInstance(context));
            activity.featureTracker = new PremiumFeatureTracker();
            activity.checkInDialogTrigger = new CheckInDialogTrigger();
        }
    }
}
