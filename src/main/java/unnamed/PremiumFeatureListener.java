package unnamed;

import android.content.Intent;

import open.chat.gpt.aichat.bot.free.app.page.iap.IapActivity;
import open.chat.gpt.aichat.bot.free.app.page.premium.PremiumFeaturesActivity;

// A tap on a premium feature opens the paywall (a pro-feature click: source 12, page type 1) for a result.
public final class PremiumFeatureListener {
    private final PremiumFeaturesActivity activity;

    public PremiumFeatureListener(PremiumFeaturesActivity activity) {
        this.activity = activity;
    }

    public void onFeatureClick(int position) {
        Intent intent = new Intent(activity, IapActivity.class)
                .putExtra(IapActivity.IapLauncher.PARAM_PAGE_FROM_KEY, 12)
                .putExtra(IapActivity.IapLauncher.PARAM_PAGE_FROM_TYPE, 1);
        activity.resultLauncher.launch(intent);
    }
}
