package unnamed;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedCallback;

// Back on a screen goes to the callback set on it (registered with the screen's back dispatcher).
public final class BackHandler extends OnBackPressedCallback {
    public Runnable callback;

    public BackHandler(ComponentActivity activity) {
        super(true);
        activity.getOnBackPressedDispatcher().addCallback(activity, this);
    }

    @Override
    public void handleOnBackPressed() {
        if (callback != null) {
            callback.run();
        }
    }
}
