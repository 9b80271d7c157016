package unnamed;

import android.app.Activity;

import androidx.lifecycle.ViewModelProvider;

// Hilt's view-model factory over the activity's default one: the page has no injected view models, so the default serves.
public final class ViewModelFactoryWrapper {
    private ViewModelFactoryWrapper() {
    }

    public static ViewModelProvider.Factory wrap(Activity activity, ViewModelProvider.Factory delegate) {
        return delegate;
    }
}
