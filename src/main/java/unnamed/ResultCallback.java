/*
 * Redraws the premium-features grid after a launched activity returns, whatever its result code.
 */
package unnamed;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import open.chat.gpt.aichat.bot.free.app.page.premium.PremiumFeaturesActivity;

// Activity results by kind (16: back from the paywall, the premium-features grid is drawn again).
public final class ResultCallback implements ActivityResultCallback<ActivityResult> {
    private final PremiumFeaturesActivity activity;
    private final int kind;

    public ResultCallback(PremiumFeaturesActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        // Both conditions must hold: other kinds, or a result that arrives before an adapter is
        // set, are dropped.
        if (kind == 16 && activity.adapter != null) {
            activity.adapter.notifyDataSetChanged();
        }
    }
}
