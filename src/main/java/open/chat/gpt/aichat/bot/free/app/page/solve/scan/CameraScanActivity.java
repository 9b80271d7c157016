/*
 * Runs the camera scan screen: it decides, at each onStart, whether to show the live preview,
 * request the camera permission, show a retention dialog or show a guide for a permanently denied
 * permission. Once the permission is granted it reveals the preview and starts the CameraScanner,
 * and picked images are passed to ImageCropActivity through cropLauncher. Flags for the permission
 * flow survive recreation through onSaveInstanceState and the saved Bundle read in onCreate.
 * Static flags in PermissionCheckHelper stop repeated requests while one is pending, and they are
 * reset only when the activity is destroyed for good. onStop turns the torch off and stops the
 * scanner, and onDestroy releases the scanner, the dialog and the sound.
 */
package open.chat.gpt.aichat.bot.free.app.page.solve.scan;

import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.camera.view.PreviewView;
import androidx.core.view.ViewCompat;
import androidx.lifecycle.LiveData;

import java.util.ArrayList;
import java.util.Objects;
import java.util.WeakHashMap;
import java.util.concurrent.Future;

import np.NPFog;

import open.chat.gpt.aichat.bot.free.app.R;

import app.image.Analytics;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import unnamed.CameraCallback;
import unnamed.CameraRegistry;
import unnamed.CameraScanner;
import unnamed.ClickHandler;
import unnamed.ClickListener;
import unnamed.CoroutineTask;
import unnamed.CropSourceInfo;
import unnamed.DialogAction;
import unnamed.InsetsListener;
import unnamed.ObserverAdapter;
import unnamed.PermissionCheckHelper;
import unnamed.PermissionHelper;
import unnamed.PermissionStatus;
import prefs.PrefsStore;
import unnamed.RetentionDialog;
import unnamed.ResultHandler;
import android.media.MediaActionSound;
import unnamed.ScanSetup;
import unnamed.StateObserver;
import unnamed.TextAnimator;
import unnamed.TextAnimatorRunnable;
import unnamed.TouchListener;
import unnamed.BaseScanActivity;
import kotlinx.coroutines.CoroutineScope;

public final class CameraScanActivity extends BaseScanActivity {
    public PreviewView previewView;
    public CameraScanner cameraScanner;
    public ImageView btnFlash;
    public ImageView btnGallery;
    public LinearLayout permissionTip;
    public TextView permissionActionBtn;
    public View permissionGuide;
    public View cameraLoading;
    public RetentionDialog retentionDialog;
    public View scanProcessing;
    public boolean flashEnabled;
    /**
     * Set when the crop screen is launched; while it is true, checkCameraPermission returns at
     * once and does nothing.
     */
    public boolean cropLaunched;
    public boolean retentionShown;
    /**
     * True while the permanently-denied guide is on screen; it is persisted across recreation and
     * cleared by showPreview.
     */
    public boolean permanentlyDeniedGuide;
    /**
     * Ensures the system permission prompt is requested automatically at most once per activity
     * instance, including across a state restore.
     */
    public boolean hasAutoRequestedPermission;
    public boolean destroyed;
    public PermissionHelper permissionHelper;
    public ActivityResultLauncher cameraPermissionLauncher;
    public ActivityResultLauncher permissionLauncher;
    public ActivityResultLauncher cropLauncher;
    public MediaActionSound scanSession;
    public final boolean statusBarVisible;
    public boolean unusedFlag;
    public boolean returnResult;
    /**
     * Once true, later crop launches ask ImageCropActivity not to show its hint again.
     */
    public boolean cropHintShown;
    public boolean retentionDialogVisible;

    /**
     * Builds the crop intent from the image URI (passed as a string), the source info and whether
     * a result should be returned. For content URIs it also attaches ClipData and flag 1 (read-URI
     * grant) so the crop activity is allowed to open the stream.
     */
    public static final void launchImageCrop(CameraScanActivity activity, Uri uri, CropSourceInfo sourceInfo) {
        Intent intent = new Intent(activity, ImageCropActivity.class);
        intent.putExtra("extra_image_uri", uri.toString());
        intent.putExtra("extra_source", sourceInfo.source);
        if(Intrinsics.areEqual(uri.getScheme(), "content")) {
            intent.setClipData(ClipData.newRawUri("", uri));
            intent.addFlags(1);
        }

        intent.putExtra("extra_return_result", activity.returnResult);
        // The hint is requested only on the first crop. For example, the first call sends true and
        // sets cropHintShown, and every later call sends false, unless the value was seeded or
        // restored as true in onCreate.
        intent.putExtra("extra_show_crop_hint", !activity.cropHintShown);
        activity.cropHintShown = true;
        activity.cropLaunched = true;
        ActivityResultLauncher launcher = activity.cropLauncher;
        if(launcher != null) {
            launcher.launch(intent);
            return;
        }
        // cropLauncher is registered in onCreate, so calling this before onCreate throws here.
        Intrinsics.throwUninitializedPropertyAccessException("cropLauncher");
        throw null;
    }

    public CameraScanActivity() {
        super(0);
        // Returned by shouldShowStatusBar, so this screen always keeps the status bar.
        this.statusBarVisible = true;
    }

    /**
     * Reports whether the user reached settings through the retention dialog, either in this
     * instance (retentionShown) or as recorded in preferences. Both sources are cleared, so a
     * later call returns false. Example: if the pref is true and retentionShown is false, the
     * result is true, and the next call returns false.
     */
    public final boolean consumePendingSettings() {
        PrefsStore preferenceStore = PrefsStore.Companion.getInstance(this);
        boolean pendingFromRetention = preferenceStore.prefs.getBoolean("solve_camera_pending_settings_from_retention", false);
        if(pendingFromRetention) {
            PrefsStore.putBoolean(preferenceStore, "solve_camera_pending_settings_from_retention", false);
        }
        boolean consumed = this.retentionShown || pendingFromRetention;
        this.retentionShown = false;
        return consumed;
    }

    /**
     * Decides the screen state in a fixed order: crop in progress, then granted, then a request
     * already pending, then the guide, then a dialog restored from saved state, then the first
     * automatic request, then the status of the permission.
     */
    public final void checkCameraPermission() {
        if(this.cropLaunched) {
            return;
        }
        if(this.permissionHelper == null) {
            Intrinsics.throwUninitializedPropertyAccessException("permissionHelper");
            throw null;
        }
        // Granted path: success analytics are logged only when returning with a pending grant from
        // settings or from the guide, and then the preview is shown and the scanner started.
        if(PermissionHelper.hasCameraPermission(this)) {
            CoroutineScope scope = PermissionCheckHelper.scope;
            PermissionCheckHelper.onPermissionGranted(this, this);
            PrefsStore preferenceStore = PrefsStore.Companion.getInstance(this);
            boolean pendingGrant = preferenceStore.prefs.getBoolean("solve_camera_pending_settings_grant", false);
            // The pending-grant pref is consumed here, so success events fire once per grant from
            // settings.
            if(pendingGrant) {
                PrefsStore.putBoolean(preferenceStore, "solve_camera_pending_settings_grant", false);
            }
            if(pendingGrant || this.permanentlyDeniedGuide) {
                if(pendingGrant) {
                    Boolean enabled = Analytics.enabled;
                    Analytics.logEvent("ai_solver", "camera_permission1_allow");
                    Analytics.logEvent("ai_solver", "aisolver1_show");
                }
                // Called only inside this branch, so retentionShown is reset only when a grant
                // from settings or the guide is being reported.
                if(this.consumePendingSettings()) {
                    Boolean enabled = Analytics.enabled;
                    Analytics.logEvent("ai_solver", "camera_backpermission_allow");
                }
                Boolean enabled = Analytics.enabled;
                Analytics.logEvent("ai_solver", "camera_permissionall_success");
                Analytics.logEvent("camera_permission_success");
                Analytics.logEvent("ai_solver", "aisolverall_show");
            }
            this.showPreview();
            CameraScanner scanner = this.cameraScanner;
            if(scanner != null) {
                scanner.start();
            }
            return;
        }
        else if(PermissionCheckHelper.cameraPermissionRequested) {
            return;
        }
        if(this.permanentlyDeniedGuide) {
            this.showPermissionGuide();
            return;
        }
        // This flag comes from the saved state, so a retention dialog open before recreation is
        // shown once more. false is passed so its show events are not logged twice.
        if(this.retentionDialogVisible) {
            this.retentionDialogVisible = false;
            this.showRetentionDialog(false);
            return;
        }
        if(!this.hasAutoRequestedPermission) {
            this.hasAutoRequestedPermission = true;
            this.requestCameraPermission();
            return;
        }
        PermissionHelper helper = this.permissionHelper;
        if(helper != null) {
            // The rationale flag is passed so the helper can tell a soft denial from a permanent
            // one: a permanent denial goes to the guide, and any other status reopens the
            // retention dialog with analytics.
            PermissionStatus status = helper.getStatus(this, this.shouldShowRequestPermissionRationale("android.permission.CAMERA"));
            switch(status) {
                case PERMANENTLY_DENIED: {
                    this.showPermissionGuide();
                    return;
                }
                default: {
                    this.showRetentionDialog(true);
                    return;
                }
            }
        }
        Intrinsics.throwUninitializedPropertyAccessException("permissionHelper");
        throw null;
    }

    @Override
    public final boolean isFullscreen() {
        return false;
    }

    /**
     * Decides if a system dialog is expected: yes when a rationale should be shown or the helper
     * has never recorded a camera request. Example: after a denial with "don't ask again", the
     * rationale is false and has_requested_camera is true, so expectDialog is false and no show
     * events are logged.
     */
    public final void requestCameraPermission() {
        boolean expectDialog = true;
        PermissionCheckHelper.cameraPermissionRequested = true;
        if(!this.shouldShowRequestPermissionRationale("android.permission.CAMERA")) {
            PermissionHelper helper = this.permissionHelper;
            if(helper != null) {
                expectDialog = !helper.prefs.getBoolean("has_requested_camera", false);
            }
            else {
                Intrinsics.throwUninitializedPropertyAccessException("permissionHelper");
                throw null;
            }
        }
        // Stored statically so the code that handles the permission result can tell whether a
        // prompt was actually expected to appear.
        PermissionCheckHelper.cameraPermissionPrompted = expectDialog;
        if(expectDialog) {
            Boolean enabled = Analytics.enabled;
            Analytics.logEvent("ai_solver", "camera_permission2_show");
            Analytics.logEvent("ai_solver", "camera_permissionall_show");
        }
        PermissionHelper helper1 = this.permissionHelper;
        if(helper1 != null) {
            ActivityResultLauncher launcher = this.cameraPermissionLauncher;
            if(launcher != null) {
                helper1.requestPermission(launcher);
                return;
            }
            Intrinsics.throwUninitializedPropertyAccessException("cameraPermissionLauncher");
            throw null;
        }
        Intrinsics.throwUninitializedPropertyAccessException("permissionHelper");
        throw null;
    }

    public final void showPermissionGuide() {
        RetentionDialog dialog = this.retentionDialog;
        if(dialog != null) {
            dialog.dismiss();
        }
        // Remembered before the flag is set, so the show analytics fire only when entering the
        // guide and not when it is shown again.
        boolean wasInGuide = this.permanentlyDeniedGuide;
        this.permanentlyDeniedGuide = true;
        LinearLayout tip = this.permissionTip;
        if(tip == null) {
            Intrinsics.throwUninitializedPropertyAccessException("permissionTip");
            throw null;
        }
        // The tip is GONE, while the preview becomes INVISIBLE (keeping its layout space) and the
        // guide becomes VISIBLE.
        tip.setVisibility(8);
        PreviewView preview = this.previewView;
        if(preview == null) {
            Intrinsics.throwUninitializedPropertyAccessException("previewView");
            throw null;
        }
        preview.setVisibility(4);
        View guide = this.permissionGuide;
        if(guide == null) {
            Intrinsics.throwUninitializedPropertyAccessException("permissionGuide");
            throw null;
        }
        guide.setVisibility(0);
        // The three step TextViews are collected in display order, and the animation receives the
        // whole list.
        Iterable stepIds = CollectionsKt.listOf(new Integer[]{R.id.tv_permission_guide_step1, R.id.tv_permission_guide_step2,
                R.id.tv_permission_guide_step3});
        ArrayList stepViews = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(stepIds, 10));
        for(Number id : (Iterable<Number>) stepIds) {
            stepViews.add((TextView) findViewById(id.intValue()));
        }
        TextView firstStep = (TextView) CollectionsKt.firstOrNull(stepViews);
        if(firstStep != null) {
            // Run the step text animation once the first step has a layout
            if(firstStep.isLaidOut() && !firstStep.isLayoutRequested()) {
                firstStep.post(new TextAnimatorRunnable(8.0F, 16.0F, firstStep, stepViews));
            }
            else {
                firstStep.addOnLayoutChangeListener(new TextAnimator(8.0F, 16.0F, firstStep, stepViews));
            }
        }
        // wasInGuide is false on the first entry, including after showPreview cleared the flag, so
        // each new entry into the guide is counted.
        if(!wasInGuide) {
            Boolean enabled = Analytics.enabled;
            Analytics.logEvent("ai_solver", "camera_permission1_show");
            Analytics.logEvent("ai_solver", "camera_permissionall_show");
        }
    }

    /**
     * Hides the tip and the guide, clears the guide flag and enables the capture, gallery and
     * flash buttons at full opacity, then shows the preview.
     */
    public final void showPreview() {
        LinearLayout tip = this.permissionTip;
        if(tip == null) {
            Intrinsics.throwUninitializedPropertyAccessException("permissionTip");
            throw null;
        }
        tip.setVisibility(8);
        View guide = this.permissionGuide;
        if(guide == null) {
            Intrinsics.throwUninitializedPropertyAccessException("permissionGuide");
            throw null;
        }
        guide.setVisibility(8);
        this.permanentlyDeniedGuide = false;
        View captureButton = this.findViewById(NPFog.d(2140599419));
        captureButton.setEnabled(true);
        captureButton.setAlpha(1.0F);
        ImageView gallery = this.btnGallery;
        if(gallery == null) {
            Intrinsics.throwUninitializedPropertyAccessException("btnGallery");
            throw null;
        }
        gallery.setEnabled(true);
        gallery.setAlpha(1.0F);
        ImageView flash = this.btnFlash;
        if(flash == null) {
            Intrinsics.throwUninitializedPropertyAccessException("btnFlash");
            throw null;
        }
        flash.setEnabled(true);
        flash.setAlpha(1.0F);
        PreviewView preview = this.previewView;
        if(preview == null) {
            Intrinsics.throwUninitializedPropertyAccessException("previewView");
            throw null;
        }
        preview.setVisibility(0);
        PreviewView preview1 = this.previewView;
        if(preview1 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("previewView");
            throw null;
        }
        // A null stream state also differs from STREAMING, so the loading view is shown until the
        // stream actually reports STREAMING.
        if(preview1.getPreviewStreamState().getValue() != PreviewView.StreamState.STREAMING) {
            View loading = this.cameraLoading;
            if(loading == null) {
                Intrinsics.throwUninitializedPropertyAccessException("cameraLoading");
                throw null;
            }
            loading.setVisibility(0);
        }
    }

    /**
     * Hides the preview and shows the retention dialog only when no dialog is already showing, so
     * repeated onStart calls do not stack dialogs.
     */
    public final void showRetentionDialog(boolean afterRetry) {
        PreviewView preview = this.previewView;
        if(preview == null) {
            Intrinsics.throwUninitializedPropertyAccessException("previewView");
            throw null;
        }
        preview.setVisibility(4);
        Dialog dialog = this.retentionDialog;
        if(dialog == null || !dialog.isShowing()) {
            (this.retentionDialog = new RetentionDialog(this, new DialogAction(this, 1), new DialogAction(this, 2))).show();
            // Marks that the dialog was shown in this instance; consumePendingSettings later reads
            // this to log a grant that came from the retention path.
            this.retentionShown = true;
            if(afterRetry) {
                Boolean enabled = Analytics.enabled;
                Analytics.logEvent("ai_solver", "camera_backpermission_show");
                Analytics.logEvent("ai_solver", "camera_permissionall_show");
            }
        }
    }

    @Override
    public final int getLayoutId() {
        return R.layout.activity_camera_scan;
    }

    @Override
    public final void onCreate(Bundle s) {
        // Display-cutout mode exists from API 28, and it is applied before super.onCreate so the
        // window attributes are set before the content is laid out.
        if(Build.VERSION.SDK_INT >= 28) {
            Window window = this.getWindow();
            WindowManager.LayoutParams attributes = this.getWindow().getAttributes();
            attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(attributes);
        }
        CameraRegistry registry = CameraRegistry.instance;
        Context context = this.getApplicationContext();
        context.getClass();
        registry.initialize(context);
        Context context1 = this.getApplicationContext();
        // The helper is created first because the camera permission launcher on the next line is
        // registered through it.
        this.permissionHelper = new PermissionHelper(Objects.requireNonNull(context1));
        this.cameraPermissionLauncher = this.permissionHelper.registerLauncher(this, new StateObserver(this, 0));
        this.permissionLauncher = this.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ResultHandler(this, 0));
        // Read before the crop launcher is registered, and later forwarded to the crop screen as
        // extra_return_result.
        this.returnResult = this.getIntent().getBooleanExtra("extra_return_result", false);
        this.cropLauncher = this.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ResultHandler(this, 1));
        // The view lookups below come after this call, and all launchers are registered before it,
        // well ahead of STARTED.
        super.onCreate(s);
        // The intent seeds the hint flag, and a saved Bundle then overrides it when the activity
        // is recreated.
        this.cropHintShown = this.getIntent().getBooleanExtra("extra_seed_crop_hint_shown", false);
        // Restores the permission-flow flags written in onSaveInstanceState, so a rotation keeps
        // the guide, the dialog and the once-only automatic request as they were.
        if(s != null) {
            this.permanentlyDeniedGuide = s.getBoolean("state_in_permanently_denied_guide", false);
            this.retentionShown = s.getBoolean("state_retention_shown", false);
            this.hasAutoRequestedPermission = s.getBoolean("state_has_auto_requested_permission", false);
            this.retentionDialogVisible = s.getBoolean("state_retention_dialog_visible", false);
            this.cropHintShown = s.getBoolean("state_has_shown_crop_hint", false);
        }
        View view0 = this.findViewById(NPFog.d(2140599379));
        // Calling getClass on the result throws NullPointerException if the view is missing, which
        // turns a layout mismatch into an immediate failure.
        view0.getClass();
        this.previewView = (PreviewView)view0;
        View view1 = this.findViewById(NPFog.d(2140599360));
        view1.getClass();
        this.btnFlash = (ImageView)view1;
        View view2 = this.findViewById(NPFog.d(2140599363));
        view2.getClass();
        this.btnGallery = (ImageView)view2;
        View view3 = this.findViewById(NPFog.d(2140599897));
        view3.getClass();
        this.permissionTip = (LinearLayout)view3;
        View view4 = this.findViewById(NPFog.d(2140599364));
        view4.getClass();
        this.permissionActionBtn = (TextView)view4;
        View view5 = this.findViewById(NPFog.d(2140599895));
        view5.getClass();
        this.permissionGuide = view5;
        View view6 = this.findViewById(NPFog.d(2140599706));
        view6.getClass();
        this.cameraLoading = view6;
        View view7 = this.findViewById(NPFog.d(2140599656));
        view7.getClass();
        this.scanProcessing = view7;
        PreviewView preview = this.previewView;
        if(preview != null) {
            LiveData<PreviewView.StreamState> streamState = preview.getPreviewStreamState();
            StateObserver stateObserver = new StateObserver(this, 1);
            // The stream state is observed with the activity as the lifecycle owner, so updates
            // stop when the activity is destroyed.
            streamState.observe(this, new ObserverAdapter(0, stateObserver));
            ViewCompat.setOnApplyWindowInsetsListener(this.findViewById(NPFog.d(2140598452)), new InsetsListener(this, 29));
            ViewCompat.setOnApplyWindowInsetsListener(this.findViewById(NPFog.d(2140599366)), new ClickHandler(0));
            PreviewView preview1 = this.previewView;
            if(preview1 != null) {
                CameraCallback cameraCallback = new CameraCallback(this, 13);
                // The scanner is bound to this activity and to the preview, with the callback that
                // receives its results.
                this.cameraScanner = new CameraScanner(this, this, preview1, cameraCallback);
                ((ImageView)this.findViewById(NPFog.d(2140599414))).setOnClickListener(new ClickListener(this, 9));
                // Each ClickListener takes a distinct integer code that selects which action it
                // runs for its view.
                this.findViewById(NPFog.d(2140599419)).setOnClickListener(new ClickListener(this, 0));
                ((ImageView)this.findViewById(NPFog.d(2140599363))).setOnClickListener(new ClickListener(this, 1));
                ImageView flash = this.btnFlash;
                if(flash != null) {
                    flash.setOnClickListener(new ClickListener(this, 2));
                    TextView actionButton = this.permissionActionBtn;
                    if(actionButton != null) {
                        actionButton.setOnClickListener(new ClickListener(this, 3));
                        ((ImageView)this.findViewById(NPFog.d(2140599362))).setOnClickListener(new ClickListener(this, 4));
                        this.findViewById(NPFog.d(2140599367)).setOnClickListener(new ClickListener(this, 5));
                        ((ImageView)this.findViewById(NPFog.d(2140599366))).setOnClickListener(new ClickListener(this, 6));
                        ((TextView)this.findViewById(NPFog.d(2140599421))).setOnClickListener(new ClickListener(this, 7));
                        ((TextView)this.findViewById(NPFog.d(2140599369))).setOnClickListener(new ClickListener(this, 8));
                        PreviewView preview2 = this.previewView;
                        if(preview2 != null) {
                            preview2.setOnTouchListener(new TouchListener(this, 0));
                            return;
                        }
                        Intrinsics.throwUninitializedPropertyAccessException("previewView");
                        throw null;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("permissionActionBtn");
                    throw null;
                }
                Intrinsics.throwUninitializedPropertyAccessException("btnFlash");
                throw null;
            }
            Intrinsics.throwUninitializedPropertyAccessException("previewView");
            throw null;
        }
        Intrinsics.throwUninitializedPropertyAccessException("previewView");
        throw null;
    }

    @Override
    public final void onDestroy() {
        // Teardown order: mark the scanner released, cancel any pending task with interruption,
        // and always clear the reference in finally even if cancel throws; then stop the scanner
        // and shut down its executor.
        super.onDestroy();
        CameraScanner scanner = this.cameraScanner;
        if(scanner != null) {
            scanner.released = true;
            try {
                Future pendingTask = scanner.pendingTask;
                if(pendingTask != null) {
                    pendingTask.cancel(true);
                }
            }
            catch(Exception ignored) {
            }
            finally {
                scanner.pendingTask = null;
            }
            scanner.stop("onDestroy");
            try {
                scanner.executor.shutdown();
            }
            catch(Exception e) {
                e.getMessage();
            }
        }
        // The reference is cleared so that later lifecycle calls, such as a late onStop, skip the
        // scanner work.
        this.cameraScanner = null;
        this.destroyed = true;
        RetentionDialog dialog = this.retentionDialog;
        if(dialog != null) {
            dialog.dismiss();
        }
        this.retentionDialog = null;
        MediaActionSound session = this.scanSession;
        if(session != null) {
            session.release();
        }
        this.scanSession = null;
        // On a configuration change the static flags are kept, so a permission prompt still
        // pending is not requested again by the recreated instance.
        if(!this.isChangingConfigurations()) {
            PermissionCheckHelper.cameraPermissionRequested = false;
            PermissionCheckHelper.cameraPermissionPrompted = false;
        }
        CoroutineScope scope = ScanSetup.scope;
        Context context = this.getApplicationContext();
        context.getClass();
        // compareAndSet lets only the first caller that flips the flag launch the setup coroutine;
        // every later onDestroy returns here.
        if(!ScanSetup.started.compareAndSet(false, true)) {
            return;
        }
        BuildersKt.launch(ScanSetup.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new CoroutineTask(context, null, 9));
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Hides the processing overlay whenever the screen comes back; the early return covers a
        // resume before the view was assigned.
        View processingView = this.scanProcessing;
        if(processingView == null) {
            return;
        }
        if(processingView != null) {
            processingView.setVisibility(8);
        }
        else {
            Intrinsics.throwUninitializedPropertyAccessException("scanProcessing");
            throw null;
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        outState.getClass();
        super.onSaveInstanceState(outState);
        outState.putBoolean("state_in_permanently_denied_guide", this.permanentlyDeniedGuide);
        outState.putBoolean("state_retention_shown", this.retentionShown);
        outState.putBoolean("state_has_auto_requested_permission", this.hasAutoRequestedPermission);
        RetentionDialog dialog = this.retentionDialog;
        // The live isShowing state is saved rather than retentionShown, so only a dialog actually
        // on screen is restored by checkCameraPermission.
        outState.putBoolean("state_retention_dialog_visible", dialog != null && dialog.isShowing());
        outState.putBoolean("state_has_shown_crop_hint", this.cropHintShown);
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Runs on every start, so coming back from system settings or the crop screen re-evaluates
        // the permission and the preview state.
        this.checkCameraPermission();
    }

    @Override
    public final void onStop() {
        super.onStop();
        // When the torch was on, it is switched off and the icon is reset before the scanner
        // stops, so the torch does not stay lit while the screen is in the background.
        if(this.flashEnabled) {
            this.flashEnabled = false;
            CameraScanner scanner = this.cameraScanner;
            if(scanner != null) {
                scanner.setTorchEnabled(false);
            }
            ImageView flash = this.btnFlash;
            if(flash != null) {
                flash.setImageResource(R.drawable.ic_scan_flash_off_fig);
            }
            else {
                Intrinsics.throwUninitializedPropertyAccessException("btnFlash");
                throw null;
            }
        }
        CameraScanner scanner1 = this.cameraScanner;
        if(scanner1 != null) {
            scanner1.stop("onStop");
        }
    }

    @Override
    public final boolean shouldShowStatusBar() {
        return this.statusBarVisible;
    }
}
