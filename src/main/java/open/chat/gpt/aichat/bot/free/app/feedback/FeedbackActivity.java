/*
 * Runs a feedback form where the user ticks reasons, types a message and attaches photos; the
 * submit button hands sending to a FeedbackSendClickListener. Inputs come from the static
 * carriedState when it is set, and otherwise from the intent extras that start() writes. onCreate
 * binds the views, builds the gradient title, and wires insets, scroll, touch and back handling
 * plus two adapters over the shared selectedReasons and photoItems lists; state save and restore
 * carry those lists, the typed text, the camera Uri and the thanks flags across recreation. The
 * thanks overlay is armed through pendingThanks and showThanksOnResume and shown from onResume.
 */
package open.chat.gpt.aichat.bot.free.app.feedback;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import np.NPFog;

import open.chat.gpt.aichat.bot.free.app.R;

import unnamed.ActivityResultHandler;
import unnamed.AttachmentPicker;
import unnamed.BackCallback;
import unnamed.BackHandler;
import base.BaseActivity;
import unnamed.DelayedTask;
import unnamed.DialogButtonListener;
import unnamed.DismissHandler;
import app.handlers.ButtonClickListener;
import app.handlers.FeedbackSendClickListener;
import unnamed.FeedbackState;
import unnamed.FocusListener;
import unnamed.GestureListener;
import unnamed.GradientSpan;
import unnamed.InsetsListener;
import unnamed.InsetsPadder;
import attachments.AttachmentAdapter;
import feedback.ItemType;
import unnamed.LayoutListener;
import unnamed.PermissionHelper;
import feedback.PhotoItem;
import unnamed.PickerCallback;
import feedback.ReasonAdapter;
import unnamed.PreDrawListener;
import unnamed.ReasonClickListener;
import feedback.ReasonItem;
import unnamed.ScrollListener;
import sheets.BottomSheetHelper;
import unnamed.ScrollRunnable;
import unnamed.TextWatcherAdapter;
import unnamed.TouchListener;
import unnamed.WindowInsetsListener;

public class FeedbackActivity extends BaseActivity implements AttachmentAdapter.Listener {
    /**
     * When non-null, this static state replaces the intent extras in onCreate and supplies the
     * locale in attachBaseContext, which runs before onCreate; being static, it is shared by every
     * instance.
     */
    public static FeedbackState carriedState = null;
    /**
     * Integer ids from the caller; onCreate turns each one into an unselected ReasonItem in
     * selectedReasons.
     */
    public ArrayList feedbackReasonList;
    public ArrayList fileList;
    public TextView titleView;

    public View toolbarLayout;
    public Drawable toolbarBackground;
    public ImageView closeButton;
    public View bottomBar;
    public NestedScrollView scrollView;
    public EditText contentEditText;
    public RecyclerView photoRecyclerView;
    public RecyclerView reasonRecyclerView;
    public View warningView;
    public ImageView backButton;
    /**
     * Final and passed by reference to AttachmentAdapter, so it is changed only in place (add,
     * clear, addAll) and each change is followed by notifyDataSetChanged.
     */
    public final ArrayList photoItems = new ArrayList();
    public TextView submitButton;

    /**
     * Kept across recreation under "extra_save_camera"; it stays null until a camera capture sets
     * it.
     */
    public Uri cameraUri;

    /**
     * Default gradient stops for the title highlight, used unless titleColorList has at least two
     * entries.
     */
    public static final int[] highlightColors = {-1429, -16059732, -16712468};
    /**
     * Despite the name, this holds every reason item, ticked or not; it is the reason adapter's
     * backing list and is saved whole.
     */
    public final ArrayList selectedReasons = new ArrayList();

    public int scrollOffset;
    /**
     * Used as the bottom padding of the thanks overlay in showThanksOverlay.
     */
    public int bottomPadding;
    /**
     * Any runnable held here is removed from the decor view's queue in onDestroy.
     */
    public Runnable destroyTask;
    public boolean isInitialized;
    /**
     * Returned to the caller as "has_send_feedback" by finish() and kept across recreation.
     */
    public boolean hasSentFeedback;
    public int pendingFlags;

    public boolean pendingScroll;
    public ReasonAdapter reasonAdapter;
    public View thanksView;
    /**
     * Set by onActivityResult for request code 1 and cleared when the overlay is shown; onResume
     * acts only while it is true.
     */
    public boolean pendingThanks;
    /**
     * Decides whether onResume shows the overlay at once (true) or after an 800 ms delay (false).
     */
    public boolean showThanksOnResume;
    /**
     * The single delayed show that is tracked; cancelPendingTask removes it from the queue so at
     * most one is pending.
     */
    public DelayedTask delayedShowTask;

    /**
     * Registered in a field initialiser, which runs before onCreate, because activity-result
     * launchers must be registered before the activity reaches STARTED; results go to
     * ActivityResultHandler mode 0 here and mode 1 for the gallery launcher.
     */
    public final ActivityResultLauncher cameraLauncher =
            this.registerForActivityResult(new ActivityResultContracts.TakePicture(), new ActivityResultHandler(this, 0));
    public final ActivityResultLauncher pickImageLauncher =
            this.registerForActivityResult(new ActivityResultContracts.GetContent(), new ActivityResultHandler(this, 1));
    public AttachmentPicker photoPicker;
    public String subject;
    public String email;
    public String authority;
    public ArrayList titleColorList;
    public String uuid;

    /**
     * Only bit 0 of the int is read, and it turns on smooth scrolling: 3 gives smooth, 2 gives
     * instant. The scroll is posted so it runs after pending layout, and nothing happens when
     * either view is null.
     */
    public static void scrollToInput(FeedbackActivity activity, int extraBottomPadding) {
        boolean smooth = (extraBottomPadding & 1) != 0;
        NestedScrollView scroller = activity.scrollView;
        if (scroller != null) {
            EditText target = activity.contentEditText;
            if (target != null) {
                scroller.post(new ScrollRunnable(scroller, target, smooth, -1));
            }
        }
    }

    /**
     * Packs the request into the extras that onCreate reads back. titleColorList is never put, so
     * on this path onCreate gets null and keeps the default gradient; the authority is a fixed
     * string.
     */
    public static void start(Context context, feedback.FeedbackRequest request) {
        Intent intent = new Intent(context, FeedbackActivity.class);
        intent.putExtra("subject", request.getTitle());
        intent.putExtra("email", request.getEmail());
        intent.putParcelableArrayListExtra("fileList", request.getAttachments());
        intent.putExtra("authority", "open.chat.gpt.aichat.bot.free.app.provider");
        intent.putIntegerArrayListExtra("feedbackReasonList", request.getCategories());
        intent.putExtra("uuid", request.getDeviceInfo());
        context.startActivity(intent);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that the inflated layout and the
        // windowLightStatusBar lookup below both see it.
        this.setTheme(R.style.fbl_feedback);
        super.onCreate(savedInstanceState);
        FeedbackState carried = carriedState;
        if (carried != null) {
            this.subject = (String) carried.subject;
            this.email = (String) carried.email;
            this.fileList = (ArrayList) carried.fileList;
            this.authority = (String) carried.authority;
            this.feedbackReasonList = (ArrayList) carried.feedbackReasonList;
            this.titleColorList = (ArrayList) carried.titleColorList;
            this.uuid = (String) carried.uuid;
        } else {
            // String.valueOf turns a missing extra into the text "null" rather than null. If
            // anything throws, the trace is printed and the fields assigned so far keep their
            // values.
            try {
                this.subject = String.valueOf(this.getIntent().getStringExtra("subject"));
                this.email = String.valueOf(this.getIntent().getStringExtra("email"));
                this.fileList = this.getIntent().getParcelableArrayListExtra("fileList");
                String authorityExtra = null;
                ArrayList integerListExtra;
                if (this.getIntent() != null) {
                    authorityExtra = this.getIntent().getStringExtra("authority");
                }
                this.authority = authorityExtra;
                integerListExtra = null;
                if (this.getIntent() != null) {
                    integerListExtra = this.getIntent().getIntegerArrayListExtra("feedbackReasonList");
                }
                this.feedbackReasonList = integerListExtra;

                integerListExtra = null;
                if (this.getIntent() != null) {
                    integerListExtra = this.getIntent().getIntegerArrayListExtra("titleColorList");
                }
                this.titleColorList = integerListExtra;

                this.uuid = String.valueOf(this.getIntent().getStringExtra("uuid"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Draws the content behind the system bars; the padding is then applied by the insets
        // listener attached to the root layout further down.
        WindowCompat.setDecorFitsSystemWindows(this.getWindow(), false);
        boolean lightStatusBar = false;

        // Reads windowLightStatusBar from the theme set above to choose dark or light status bar
        // icons; if the read fails, light icons are turned off.
        try {
            final int[] attrsArray = new int[]{android.R.attr.windowLightStatusBar};
            TypedArray typedArray = this.getTheme().obtainStyledAttributes(attrsArray);
            lightStatusBar = typedArray.getBoolean(0, false);
            typedArray.recycle();
        } catch (Exception e) {
            e.printStackTrace();
            lightStatusBar = false;
        }

        // Colour 0 makes the status bar fully transparent so the content drawn behind it shows
        // through.
        this.getWindow().setStatusBarColor(0);
        Window window = this.getWindow();
        View decorView = this.getWindow().getDecorView();
        if (Build.VERSION.SDK_INT >= 30) {
            new WindowInsetsControllerCompat(window, decorView).setAppearanceLightStatusBars(lightStatusBar);
        } else {
            new WindowInsetsControllerCompat(window, decorView).setAppearanceLightStatusBars(lightStatusBar);
        }

        this.setContentView(NPFog.d(2140402829));
        this.backButton = this.findViewById(NPFog.d(2140599575));
        this.titleView = this.findViewById(NPFog.d(2140598770));
        this.reasonRecyclerView = this.findViewById(NPFog.d(2140600191));
        this.setWarningView(this.findViewById(NPFog.d(2140598667)));
        this.contentEditText = this.findViewById(NPFog.d(2140599685));
        this.photoRecyclerView = this.findViewById(NPFog.d(2140600186));
        this.submitButton = this.findViewById(NPFog.d(2140598756));
        this.setToolbarLayout(this.findViewById(NPFog.d(2140599917)));
        // mutate() gives this toolbar its own drawable state, so setting alpha to 0 does not
        // change other views that share the same background.
        View toolbar = this.toolbarLayout;
        Drawable toolbarBg = null;
        if (toolbar != null && toolbar.getBackground() != null) {
            toolbarBg = toolbar.getBackground().mutate();
        }
        this.toolbarBackground = toolbarBg;
        if (toolbarBg != null) {
            toolbarBg.setAlpha(0);
        }
        this.closeButton = this.findViewById(NPFog.d(2140599605));
        this.bottomBar = this.findViewById(NPFog.d(2140600080));
        this.scrollView = this.findViewById(NPFog.d(2140600143));
        String text = this.getString(NPFog.d(2140075462));
        CharSequence titleText = text;
        TextView title = this.titleView;
        if (title != null) {
            try {
                // the part between <b> and </b> gets the gradient
                int startTag = StringsKt.indexOf(text, "<b>", 0, false);
                String cleanedText = StringsKt.replace(text, "<b>", "", false);
                int endTag = StringsKt.indexOf(cleanedText, "</b>", 0, false);
                cleanedText = StringsKt.replace(cleanedText, "</b>", "", false);
                int[] highlightColors = FeedbackActivity.highlightColors;
                if (this.titleColorList != null) {
                    // A null entry becomes 0. A list with fewer than two entries is dropped, and
                    // the defaults are kept.
                    ArrayList finalColorList = new ArrayList(CollectionsKt.collectionSizeOrDefault(this.titleColorList, 10));
                    for (Object originalColor : this.titleColorList) {
                        Integer intColor = (Integer) originalColor;
                        if (intColor == null) {
                            intColor = 0;
                        }
                        finalColorList.add(intColor);
                    }
                    int[] colorsIntArray = CollectionsKt.toIntArray(finalColorList);
                    if (colorsIntArray.length < 2) {
                        colorsIntArray = null;
                    }
                    if (colorsIntArray != null) {
                        highlightColors = colorsIntArray;
                    }
                }
                // Stops are evenly spaced: three colours give 0, 0.5 and 1. With fewer than two
                // colours the array is left empty, and buildGradientText then skips the span.
                int colorCount = highlightColors.length;
                float[] gradientPositions;
                if (colorCount < 2) {
                    gradientPositions = new float[0];
                } else {
                    gradientPositions = new float[colorCount];
                    for (int index = 0; index < colorCount; ++index) {
                        gradientPositions[index] = (float) index / (colorCount - 1);
                    }
                }
                titleText = FeedbackActivity.buildGradientText(cleanedText, highlightColors, gradientPositions, startTag, endTag);
            } catch (Exception e) {
                // fallback to text
            }
            // If anything above threw, titleText is still the raw string with its tags.
            title.setText(titleText);
        }
        TextView headerView = this.titleView;
        if (headerView != null) {
            // The listener is a shared static instance, so removing it first keeps it from being
            // registered twice; requestLayout makes it run for this view.
            headerView.removeOnLayoutChangeListener(GradientSpan.layoutListener);
            headerView.addOnLayoutChangeListener(GradientSpan.layoutListener);
            headerView.requestLayout();
        }
        EditText contentField = this.contentEditText;
        if (contentField != null) {
            // "6" fills the format argument of the hint string.
            contentField.setHint(this.getString(NPFog.d(2140075459), "6"));
        }
        NestedScrollView scrollContainer = this.scrollView;
        if (scrollContainer != null) {
            // Posted rather than run now, so it executes after onCreate returns and the scroll
            // view is attached.
            scrollContainer.post(new DelayedTask(this, 1));
        }
        View rootLayout = this.findViewById(NPFog.d(2140600174));
        if (rootLayout != null) {
            View titleBar = this.toolbarLayout;
            NestedScrollView scrollViewRef = this.scrollView;
            // All insets, back and keyboard-animation wiring depends on the root layout being
            // found; if it is missing, none of it is installed.
            rootLayout.getViewTreeObserver().addOnPreDrawListener(new PreDrawListener(rootLayout, this));
            ViewCompat.setOnApplyWindowInsetsListener(rootLayout, new InsetsPadder(10, this, scrollViewRef, titleBar));
            ViewCompat.requestApplyInsets(rootLayout);
            BackCallback callback = new BackCallback(5, this, scrollViewRef);
            // The BackHandler is not stored in a field; only its callback field is set here.
            new BackHandler(this).callback = callback;
            ViewCompat.setWindowInsetsAnimationCallback(this.getWindow().getDecorView(), new WindowInsetsListener(1, this));
        }
        View backButton = this.backButton;
        if (backButton != null) {
            backButton.setOnClickListener(new ButtonClickListener(this, 1));
        }
        View scrollTarget = this.scrollView;
        if (scrollTarget != null) {
            scrollTarget.setOnScrollChangeListener(new ScrollListener(this));
        }
        View contentEditTextTouchTarget = this.contentEditText;
        if (contentEditTextTouchTarget != null) {
            contentEditTextTouchTarget.setOnTouchListener(new TouchListener(this, 1));
        }
        View contentEditTextFocusTarget = this.contentEditText;
        if (contentEditTextFocusTarget != null) {
            contentEditTextFocusTarget.setOnFocusChangeListener(new FocusListener(this, 1));
        }
        ViewGroup scrollViewGroup = this.scrollView;
        if (scrollViewGroup != null) {
            View contentView = scrollViewGroup.getChildAt(0);
            if (contentView != null) {
                // The gesture detector watches the scroll view's first child, which is the
                // scrolled content.
                GestureDetector gestureDetector = new GestureDetector(this, new GestureListener(this, 0));
                contentView.setOnTouchListener(new TouchListener(gestureDetector, 2));
            }
        }
        EditText contentEditTextForScrollTab = this.contentEditText;
        if (contentEditTextForScrollTab != null) {
            contentEditTextForScrollTab.addTextChangedListener(new TextWatcherAdapter(this, 1));
        }
        View submitButtonTarget = this.submitButton;
        if (submitButtonTarget != null) {
            submitButtonTarget.setOnClickListener(new FeedbackSendClickListener(this, 1));
        }
        ArrayList reasonSource = this.feedbackReasonList;
        ArrayList reasonTarget = this.selectedReasons;
        if (reasonSource != null) {
            // Each element must be a Number: the cast is outside any try, so any other type ends
            // onCreate with an exception.
            for (Object reasonObject : reasonSource) {
                int reasonId = ((Number) reasonObject).intValue();
                ReasonItem reasonItem = new ReasonItem(reasonId);
                reasonItem.setSelected(false);
                reasonTarget.add(reasonItem);
            }
        }

        // The adapter holds the same list object, so when onRestoreInstanceState refills
        // selectedReasons, the change shows after notifyDataSetChanged.
        this.reasonAdapter = new ReasonAdapter(reasonTarget, new ReasonClickListener(this));
        RecyclerView reasonRecyclerTarget = this.reasonRecyclerView;
        if (reasonRecyclerTarget != null) {
            // Orientation 1 is vertical for reasons, and the photo strip below uses 0, which is
            // horizontal.
            reasonRecyclerTarget.setLayoutManager(new LinearLayoutManager(this, 1, false));
        }
        RecyclerView reasonRecyclerViewForAdapterTarget = this.reasonRecyclerView;
        if (reasonRecyclerViewForAdapterTarget != null) {
            reasonRecyclerViewForAdapterTarget.setAdapter(this.reasonAdapter);
        }
        RecyclerView photoRecyclerTarget = this.photoRecyclerView;
        if (photoRecyclerTarget != null) {
            photoRecyclerTarget.setLayoutManager(new LinearLayoutManager(this, 0, false));
        }
        AttachmentAdapter photoAdapter = new AttachmentAdapter(this, this.photoItems, this);
        RecyclerView photoRecycler = this.photoRecyclerView;
        if (photoRecycler != null) {
            photoRecycler.setAdapter(photoAdapter);
        }
        // requireNonNull throws at once if there is no application context.
        PermissionHelper permissionHelper = new PermissionHelper(Objects.requireNonNull(this.getApplicationContext()));
        ActivityResultLauncher permissionLauncher = permissionHelper.register(this, new ActivityResultHandler(this, 8));
        this.photoPicker = new AttachmentPicker(this, permissionHelper, permissionLauncher, new PickerCallback(this, 0), new PickerCallback(this, 1), 2131821148);
        // Applied after setContentView so the decor view exists; the insets request then gives
        // every listener fresh values.
        FeedbackActivity.applySystemBarStyle(this, this.getWindow());
        ViewCompat.requestApplyInsets(this.getWindow().getDecorView());
    }

    // Clamps the range to the text and puts a gradient span over text[startIndex, endIndex).
    public static SpannableStringBuilder buildGradientText(String text, int[] colors, float[] positions, int startIndex, int endIndex) {
        int safeStart = Math.max(startIndex, 0);
        safeStart = Math.min(safeStart, text.length());
        int safeEnd = Math.max(endIndex, safeStart);
        safeEnd = Math.min(safeEnd, text.length());

        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (safeStart != 0) {
            builder.append(text.subSequence(0, safeStart));
        }

        SpannableString highlightedSpan = new SpannableString(text.subSequence(safeStart, safeEnd));
        if (colors.length >= 2 && colors.length == positions.length && highlightedSpan.length() > 0) {
            highlightedSpan.setSpan(new GradientSpan(colors, positions, highlightedSpan.length()), 0, highlightedSpan.length(), 17);
        }

        builder.append(highlightedSpan);
        if (safeEnd != text.length()) {
            builder.append(text.subSequence(safeEnd, text.length()));
        }

        return builder;
    }

    // Hides the navigation bar in sticky immersive mode.
    public static void applySystemBarStyle(FeedbackActivity activity, Window window) {
        View decorView = window.getDecorView();
        WindowInsetsControllerCompat insetsController;
        if (Build.VERSION.SDK_INT >= 30) {
            insetsController = new WindowInsetsControllerCompat(window, decorView);
        } else {
            insetsController = new WindowInsetsControllerCompat(window, decorView);
        }
        insetsController.hide(2);
        insetsController.setSystemBarsBehavior(2);
        int currentVisibility = window.getDecorView().getSystemUiVisibility();
        // The legacy visibility flags are written only when some of these bits are missing, so
        // repeated calls do not trigger needless visibility changes.
        if ((currentVisibility & 4866) != 4866) {
            window.getDecorView().setSystemUiVisibility(currentVisibility | 4866);
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // Called after super so the framework's view state is stored first; an exception is
        // printed, and the keys after it are not written.
        super.onSaveInstanceState(outState);

        try {
            EditText contentEditTextForSave = this.contentEditText;
            if (contentEditTextForSave != null) {
                outState.putString("extra_save_content", contentEditTextForSave.getText().toString());
            }

            // Null when no camera shot is pending; restore then leaves cameraUri untouched.
            outState.putString("extra_save_camera", this.cameraUri != null ? this.cameraUri.toString() : null);

            outState.putSerializable("extra_save_rv_reason", this.selectedReasons);

            outState.putSerializable("extra_save_rv_photo", this.photoItems);

            outState.putBoolean("extra_save_pending_thanks", this.pendingThanks);

            outState.putBoolean("extra_save_has_send", this.hasSentFeedback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        ArrayList photoSource = this.photoItems;
        ArrayList selectedReasonSource = this.selectedReasons;
        super.onRestoreInstanceState(savedInstanceState);

        try {
            this.pendingThanks = savedInstanceState.getBoolean("extra_save_pending_thanks", false);

            boolean hasSent = savedInstanceState.getBoolean("extra_save_has_send", false);
            // The OR keeps a true already set on this instance; a sent state also arms
            // showThanksOnResume.
            hasSent |= this.hasSentFeedback;
            this.hasSentFeedback = hasSent;
            this.showThanksOnResume = hasSent;

            String savedContent = savedInstanceState.getString("extra_save_content");
            // Empty text is skipped so the hint stays visible; otherwise the cursor is placed at
            // the end of the restored text.
            if (savedContent != null && savedContent.length() > 0) {
                EditText contentField = this.contentEditText;
                if (contentField != null) {
                    contentField.setText(savedContent);
                }

                contentField = this.contentEditText;
                if (contentField != null) {
                    contentField.setSelection(savedContent.length());
                }
            }

            String savedCameraUri = savedInstanceState.getString("extra_save_camera");
            if (savedCameraUri != null) {
                this.cameraUri = Uri.parse(savedCameraUri);
            }

            Serializable savedReasons = savedInstanceState.getSerializable("extra_save_rv_reason");
            if (savedReasons != null) {
                // The inner try keeps a failure here from stopping the photo restore below.
                try {
                    selectedReasonSource.clear();
                    selectedReasonSource.addAll((ArrayList) savedReasons);
                    ReasonAdapter reasonAdapter = this.reasonAdapter;
                    if (reasonAdapter != null) {
                        reasonAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            Serializable savedPhotos = savedInstanceState.getSerializable("extra_save_rv_photo");
            if (savedPhotos != null) {
                try {
                    // The list is cleared and refilled rather than replaced, because the adapter
                    // holds this same list object.
                    photoSource.clear();
                    photoSource.addAll((ArrayList) savedPhotos);
                    RecyclerView.Adapter photoAdapter = this.photoRecyclerView != null ? this.photoRecyclerView.getAdapter() : null;
                    if (photoAdapter != null) {
                        photoAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the queued show from the decor view and clears the field; with nothing queued, it
     * only clears the field.
     */
    public final void cancelPendingTask() {
        DelayedTask pendingTask = this.delayedShowTask;
        if (pendingTask != null) {
            this.getWindow().getDecorView().removeCallbacks(pendingTask);
        }
        this.delayedShowTask = null;
    }

    // Walks the directory tree and deletes every file whose name starts with "feedback_".
    public final boolean deleteFeedbackFiles(File file) {
        synchronized (this) {
            try {
                if (file.isDirectory()) {
                    File[] childFiles = file.listFiles();
                    if (childFiles != null) {
                        for (File childFile : childFiles) {
                            if (!this.deleteFeedbackFiles(childFile)) {
                                return false;
                            }
                        }
                    }
                }

                String name = file.getName();
                if (StringsKt.startsWith(name, "feedback_", false)) {
                    file.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return true;
        }
    }

    public void setToolbarLayout(View toolbarLayout) {
        this.toolbarLayout = toolbarLayout;
    }

    public void setWarningView(View warningView) {
        this.warningView = warningView;
    }

    @Override
    public final void attachBaseContext(Context base) {
        FeedbackState carried;
        Configuration config = null;
        if (base != null) {
            try {
                Resources resources = base.getResources();
                if (resources != null) {
                    config = resources.getConfiguration();
                }

                if (config != null) {
                    carried = FeedbackActivity.carriedState;
                    config.setLocale(carried != null ? (Locale) carried.locale : null);
                    base = base.createConfigurationContext(config);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            super.attachBaseContext(base);
        } else {
            super.attachBaseContext(null);
        }
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent event) {
        // Every new press re-applies the bar style before the event is dispatched as usual; the
        // event always continues on.
        if (event != null && event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            FeedbackActivity.applySystemBarStyle(this, this.getWindow());
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public final void onStop() {
        // When feedback was sent but no overlay exists yet, this arms an immediate show; onResume
        // uses it only if pendingThanks is also true.
        super.onStop();
        if (this.hasSentFeedback && this.thanksView == null) {
            this.showThanksOnResume = true;
        }
    }

    @Override
    public final void onResume() {
        // With pendingThanks set, the overlay shows at once when armed; otherwise any earlier
        // delayed show is cancelled and a new one is queued for 800 ms, so only one is ever
        // pending.
        super.onResume();
        if (this.pendingThanks) {
            if (this.showThanksOnResume) {
                this.showThanksOverlay();
                return;
            }
            this.cancelPendingTask();
            DelayedTask delayed = new DelayedTask(this, 3);
            this.delayedShowTask = delayed;
            this.getWindow().getDecorView().postDelayed(delayed, 800L);
        }
    }

    @Override
    public final void onDestroy() {
        // Queued callbacks are removed so none run on the destroyed activity; DelayedTask mode 2
        // then runs on a new background thread rather than the main thread.
        super.onDestroy();
        Runnable pending = this.destroyTask;
        if (pending != null) {
            this.getWindow().getDecorView().removeCallbacks(pending);
        }
        this.destroyTask = null;
        this.cancelPendingTask();
        new Thread(new DelayedTask(this, 2)).start();
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Gaining or losing focus can bring the system bars back, so the style is re-applied on
        // every change.
        FeedbackActivity.applySystemBarStyle(this, this.getWindow());
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 matters, and resultCode and data are ignored; the flag is read by
        // onResume, which runs after this callback.
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1) {
            try {
                this.pendingThanks = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void finish() {
        // The result code is 1, not RESULT_OK, so a caller must compare against 1 to read
        // "has_send_feedback".
        Intent result = new Intent()
                .putExtra("has_send_feedback", this.hasSentFeedback);
        this.setResult(1, result);
        super.finish();
    }

    public final void showPhotoSourceDialog() {
        // Camera and gallery both go through this DismissHandler, as DialogButtonListener modes 0
        // and 1; cancel uses ButtonClickListener mode 2 on the dialog itself. Any failure while
        // building is printed, and then no dialog is shown.
        DismissHandler dismissHandler = new DismissHandler(this);

        try {
            BottomSheetDialog dialog = BottomSheetHelper.createDialog(this, this.getColor(NPFog.d(2140861486)));

            Window window = dialog.getWindow();
            if (window != null) {
                // The dialog also draws edge to edge; its decor view gets its own insets listener
                // to pad the content.
                WindowCompat.setDecorFitsSystemWindows(window, false);
            }

            Window dialogWindow = dialog.getWindow();
            if (dialogWindow != null) {
                View dialogDecor = dialogWindow.getDecorView();
                if (dialogDecor != null) {
                    ViewCompat.setOnApplyWindowInsetsListener(dialogDecor, new InsetsListener(this, 0));
                }
            }

            View cameraButton = dialog.findViewById(NPFog.d(2140598415));
            if (cameraButton != null) {
                cameraButton.setOnClickListener(new DialogButtonListener(dismissHandler, dialog, 0));
            }

            View galleryButton = dialog.findViewById(NPFog.d(2140598339));
            if (galleryButton != null) {
                galleryButton.setOnClickListener(new DialogButtonListener(dismissHandler, dialog, 1));
            }

            View cancelButton = dialog.findViewById(NPFog.d(2140598412));
            if (cancelButton != null) {
                cancelButton.setOnClickListener(new ButtonClickListener(dialog, 2));
            }

            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // The photo list's add cell: choose camera or gallery
    @Override
    public final void onAddAttachment() {
        this.showPhotoSourceDialog();
    }

    /**
     * A null Uri is ignored. New photos go in at index 0, so the newest comes first, and the whole
     * list is redrawn.
     */
    public final void addPhoto(Uri photoUri) {
        if (photoUri != null) {
            photoItems.add(0, new PhotoItem(photoUri.toString(), ItemType.PHOTO));
            RecyclerView photoRecyclerView = this.photoRecyclerView;
            RecyclerView.Adapter photoAdapter;
            if (photoRecyclerView != null) {
                photoAdapter = photoRecyclerView.getAdapter();
                if (photoAdapter != null) {
                    photoAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Both flags and any delayed show are cleared first so the overlay cannot be triggered twice.
     * The overlay is built only once, guarded by thanksView, and only when the root layout exists.
     */
    public final void showThanksOverlay() {
        this.pendingThanks = false;
        this.showThanksOnResume = false;
        this.cancelPendingTask();
        if (this.thanksView == null) {
            ViewGroup rootView = this.findViewById(NPFog.d(2140600174));
            if (rootView != null) {
                EditText contentEditTextForClear = this.contentEditText;
                if (contentEditTextForClear != null) {
                    contentEditTextForClear.clearFocus();
                }

                // The instanceof check also covers a null service; the keyboard is hidden only
                // when a real InputMethodManager comes back.
                Object inputMethodService = this.getSystemService("input_method");
                if (!(inputMethodService instanceof InputMethodManager)) {
                    inputMethodService = null;
                }

                if (inputMethodService != null) {
                    InputMethodManager inputMethodManager = (InputMethodManager) inputMethodService;
                    inputMethodManager.hideSoftInputFromWindow(this.getWindow().getDecorView().getWindowToken(), 0);
                }

                // The view is inflated without attaching, then added with -1/-1 (MATCH_PARENT) so
                // it covers the whole root; setClickable stops touches from reaching the form
                // underneath.
                View thanksContainer = this.getLayoutInflater().inflate(R.layout.fbl_dialog_thanks, rootView, false);
                thanksContainer.setBackgroundColor(-1728053248);
                thanksContainer.setClickable(true);
                View thanksCloseButton = thanksContainer.findViewById(NPFog.d(2140598283));
                if (thanksCloseButton != null) {
                    thanksCloseButton.setOnClickListener(new ButtonClickListener(this, 1));
                }

                rootView.addView(thanksContainer, new ViewGroup.LayoutParams(-1, -1));
                thanksContainer.setPadding(thanksContainer.getPaddingLeft(), thanksContainer.getPaddingTop(), thanksContainer.getPaddingRight(), this.bottomPadding);
                this.thanksView = thanksContainer;
                thanksContainer.setAlpha(0.0F);
                thanksContainer.animate().alpha(1.0F).setDuration(150L).start();
                View thanksContent = thanksContainer.findViewById(NPFog.d(2140599779));
                if (thanksContent != null) {
                    // A height is valid only after layout. If the content has not been laid out
                    // yet, the slide-up from its own height over 250 ms is left to the layout
                    // listener.
                    if (thanksContent.isLaidOut() && !thanksContent.isLayoutRequested()) {
                        thanksContent.setTranslationY(thanksContent.getHeight());
                        thanksContent.animate().translationY(0.0F).setDuration(250L).setInterpolator(new DecelerateInterpolator()).start();
                    } else {
                        thanksContent.addOnLayoutChangeListener(new LayoutListener());
                    }
                }
            }
        }
    }
}
