/*
 * Shows a two-column grid of premium features and wires up the dependency-injection component that
 * backs this screen. The component manager is created lazily on first use and is guarded by a
 * lock, so concurrent callers share one instance. onCreate and onDestroy forward to that manager
 * after the superclass call. initViews builds the adapter, grid and item decoration against the
 * views of the activity_premium_features layout.
 */
package open.chat.gpt.aichat.bot.free.app.page.premium;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.view.ViewCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dagger.hilt.android.internal.managers.ActivityComponentManager;

import kotlin.jvm.internal.Intrinsics;

import np.NPFog;

import open.chat.gpt.aichat.bot.free.app.R;

import unnamed.CheckInDialogTrigger;
import unnamed.PremiumItemDecoration;
import unnamed.GridSpanSizeLookup;
import unnamed.BaseBindingActivity;
import unnamed.InsetsListener;
import unnamed.BaseItemDecoration;
import unnamed.OnContextAvailableCallback;
import unnamed.PremiumFeatureAdapter;
import unnamed.PremiumFeatureController;
import unnamed.PremiumFeatureListener;
import unnamed.PremiumFeatureTracker;
import unnamed.PremiumSettings;
import unnamed.ResultCallback;
import unnamed.GeneratedComponentOwner;
import unnamed.ViewModelFactoryWrapper;

public final class PremiumFeaturesActivity extends BaseBindingActivity implements GeneratedComponentOwner {
    /**
     * Declared volatile so the double-checked locking in getComponentManager sees a fully
     * published instance without taking the lock each time.
     */
    public volatile ActivityComponentManager componentManager;
    public final Object lock = new Object();
    public boolean initialized = false;

    public RecyclerView recyclerView;
    public PremiumSettings premiumSettings;
    public PremiumFeatureController featureController;
    public PremiumFeatureTracker featureTracker;
    public PremiumFeatureAdapter adapter;
    public CheckInDialogTrigger checkInDialogTrigger;
    public final ActivityResultLauncher<android.content.Intent> resultLauncher;

    public PremiumFeaturesActivity() {
        // Registered in the constructor so the callback is in place before the context becomes
        // available during onCreate.
        this.addOnContextAvailableListener(new OnContextAvailableCallback(11, this));
        // The launcher is registered while the activity is being constructed, because
        // registerForActivityResult must be called before the activity reaches STARTED.
        this.resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ResultCallback(this, 16));
    }

    /**
     * Acts like a Kotlin lateinit accessor: it throws UninitializedPropertyAccessException when
     * the field was never assigned, rather than returning null.
     */
    public final CheckInDialogTrigger getCheckInDialogTrigger() {
        CheckInDialogTrigger checkInDialogTrigger = this.checkInDialogTrigger;
        if (checkInDialogTrigger == null) {
            Intrinsics.throwUninitializedPropertyAccessException("checkInDialogTrigger");
            throw null;
        }
        return checkInDialogTrigger;
    }

    @Override
    public final Object generatedComponent() {
        return this.getComponentManager().c();
    }

    @Override
    public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Keeps the platform default factory but passes it through the wrapper, so ViewModels
        // asked for with the default factory go through that wrapper.
        return ViewModelFactoryWrapper.wrap(this, super.getDefaultViewModelProviderFactory());
    }

    @Override
    public final void onCreate(Bundle s) {
        super.onCreate(s);
        this.getComponentManager().d();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        this.getComponentManager().a();
    }

    @Override
    public final void initViews() {
        View insetsView = this.findViewById(NPFog.d(2140599575));
        if (insetsView != null) {
            // The insets listener is attached only when the view is present in the layout, so a
            // layout without it is tolerated.
            ViewCompat.setOnApplyWindowInsetsListener(insetsView, new InsetsListener(this, 26));
        }

        this.recyclerView = this.findViewById(NPFog.d(2140600188));
        this.adapter = new PremiumFeatureAdapter(this, new PremiumFeatureListener(this));
        RecyclerView recyclerView = this.recyclerView;
        if (recyclerView != null) {
            // Two columns, and the span size lookup decides per position how many of the two
            // columns an item takes.
            GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
            layoutManager.setSpanSizeLookup(new GridSpanSizeLookup(1));
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(this.adapter);
        }
        BaseItemDecoration itemDecoration = new PremiumItemDecoration(this);
        // Colour 0 gives a fully transparent drawable, so the decoration keeps its spacing but
        // draws no visible divider.
        itemDecoration.divider = new ColorDrawable(0);
        RecyclerView recyclerView1 = this.recyclerView;
        if (recyclerView1 != null) {
            recyclerView1.addItemDecoration(itemDecoration);
        }
    }

    @Override
    public final int getLayoutId() {
        return R.layout.activity_premium_features;
    }

    /**
     * Double-checked locking: the unlocked check skips synchronisation once the manager exists,
     * and the second check inside the lock stops two threads that both saw null from each creating
     * a manager.
     */
    public final ActivityComponentManager getComponentManager() {
        if (this.componentManager == null) {
            synchronized (this.lock) {
                if (this.componentManager == null) {
                    this.componentManager = new ActivityComponentManager(this);
                }
            }
        }
        return this.componentManager;
    }
}
