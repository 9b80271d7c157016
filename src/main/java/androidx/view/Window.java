/*
 * Decides whether to show an in-app announcement dialog described by a JSON config, builds that
 * dialog and a second styled dialog entirely in code, and records choices in SharedPreferences.
 * getWindow checks an hours-based interval kept in preferences and, once it has passed or when
 * none is set, starts a WindowFetchTask with a decoded URL. handleConfig picks the config section
 * that applies to this install, fills in defaults, stores an interval and a timestamp, then calls
 * showAlert either directly or only when shouldShow finds a version difference. onPrimaryClick and
 * onSecondaryClick call saveConfig only when the dialog's checkbox exists and is ticked, then
 * dismiss the dialog. Preference file names, JSON keys, colours and labels are all produced by
 * decodeSlice over the shared shorts table, followed by decrypt.
 */
package androidx.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Iterator;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.StringProtectedV1;

public class Window {
    /**
     * Table read by decodeSlice. The calls in this class pass six-entry windows starting at
     * multiples of six, so the table's length bounds which windows can be read.
     */
    private static short[] shorts = {};

    // Undoes the position-dependent XOR applied to protected strings.
    static String decrypt(String data) {
        // Builds the result one character at a time. Because XOR undoes itself, running decrypt
        // twice on the same text returns the original.
        StringBuilder output = new StringBuilder();
        char[] input = data.toCharArray();
        for (int i = 0; i < input.length; ++i) {
            int key;
            // The key cycles with the index: positions 0, 4, 8 use the first key, 1, 5, 9 the
            // second, 2, 6, 10 the third, and 3, 7, 11 the last. The char cast keeps only the low
            // 16 bits, so only the lower half of each int key has any effect.
            switch (i % 4) {
                case 0: {
                    key = 0x46f251fe;
                    output.append((char) (input[i] ^ key));
                    break;
                }
                case 1: {
                    key = 0x87f66360;
                    output.append((char) (input[i] ^ key));
                    break;
                }
                case 2: {
                    key = 0x7e2347ad;
                    output.append((char) (input[i] ^ key));
                    break;
                }
                default: {
                    // A key of -1 flips all 16 bits of the character. For example, 'A' (0x0041)
                    // becomes 0xFFBE, and 0xFFBE turns back into 'A'.
                    key = -1;
                    output.append((char) (input[i] ^ key));
                }
            }
        }
        // Empty input never enters the loop, so it yields an empty string.
        return output.toString();
    }

    /**
     * Chooses a config section from the root JSON, merges defaults into it, stores an interval and
     * the current time, and decides how showAlert is reached. There are three routes: a root
     * boolean flag forces the whole root to show; a section keyed by this app's package name is
     * used next; otherwise a launch counter must reach 3 before a fallback section is used.
     */
    @StringProtectedV1
    static void handleConfig(Context context, JSONObject json) {
        // Starts as the root object. Every branch that continues below replaces or keeps this
        // reference, and null here later means nothing is shown.
        JSONObject config = json;
        Window.decrypt(WindowDecoder.decode(new byte[]{}, Window.decodeSlice(0, 6, 5414), false, false)).intern();
        Window.decrypt(WindowDecoder.decode(new byte[]{}, Window.decodeSlice(6, 12, 7035), 2.039572936E09)).intern();
        boolean forceShow;
        // optBoolean returns false when the key is missing or not a boolean, so only an explicit
        // true takes the forced path. In that path the root itself is the config.
        if (json.optBoolean(Window.decrypt(WindowDecoder.decode(new byte[]{}, Window.decodeSlice(12, 18, 1645), false)).intern(), false)) {
            forceShow = true;
        } else {
            String packageName = context.getPackageName();
            // A section named after the package takes priority over the counter. If that value is
            // not a JSON object, optJSONObject returns null and the method ends without showing
            // anything.
            if (json.has(packageName)) {
                config = json.optJSONObject(packageName);
                forceShow = false;
            } else {
                Window.decrypt(WindowDecoder.decode(new byte[]{}, Window.decodeSlice(18, 24, 6783), -1.620725E09F)).intern();
                SharedPreferences prefs = context.getSharedPreferences(Window.decrypt(WindowDecoder.decode(new byte[]{}, Window.decodeSlice(24, 30, 3009), false, false)).intern(), 0);
                Window.decrypt(WindowDecoder.decode(new byte[]{}, Window.decodeSlice(30, 36, 6175), false, false)).intern();
                // The stored count defaults to 0, so the first call sees 1, the second 2, and the
                // third 3, which passes the check below.
                int launchCount = prefs.getInt(Window.decrypt(WindowDecoder.decode(new byte[]{}, Window.decodeSlice(36, 42, 445), false)).intern(), 0) + 1;
                SharedPreferences.Editor editor = prefs.edit();
                Window.decrypt(WindowDecoder.decode(new byte[]{}, Window.decodeSlice(42, 48, 5365), -3.08660312E08)).intern();
                editor.putInt(Window.decrypt(WindowDecoder.decode(new byte[]{}, Window.decodeSlice(48, 54, 865), false)).intern(), launchCount);
                // The incremented count is written before the early return, so calls that show
                // nothing still advance the counter.
                editor.apply();
                // Nothing is shown before the third launch.
                if (launchCount < 3) {
                    return;
                }
                Window.decrypt(WindowDecoder.decode(new byte[]{}, Window.decodeSlice(54, 60, 1464), false)).intern();
                // Fallback section under a decoded key. It is null when the key is missing or not
                // an object, and that ends the method at the null check below.
                config = json.optJSONObject(Window.decrypt(WindowDecoder.decode(new byte[]{}, Window.decodeSlice(60, 66, 278), -1664028541L)).intern());
                forceShow = false;
            }
        }
        // Everything below runs only once a section has been selected. A null section returns
        // silently.
        if (config != null) {
            Window.decrypt(WindowDecoder.decode(new byte[]{}, Window.decodeSlice(66, 72, 4513), 1845146939L)).intern();
            JSONObject defaults = json.optJSONObject(Window.decrypt(WindowDecoder.decode(new byte[]{}, Window.decodeSlice(72, 78, 5649), false, false)).intern());
            if (defaults != null) {
                // Copy over every default value the selected config does not define itself.
                Iterator<String> keys = defaults.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // The has check means values the section already defines win over defaults. In
                    // the forced path config is the root, so defaults are merged into the root
                    // object itself.
                    if (!config.has(key)) {
                        try {
                            // put changes the object held inside json directly, so the caller's
                            // JSON sees the merged keys. A put that throws is skipped, and the
                            // loop moves on to the next key.
                            config.put(key, defaults.opt(key));
                        }
                        catch (Exception exception) {
                            // empty catch block
                        }
                    }
                }
            }
            Window.decrypt(WindowDecoder.decode(new byte[]{}, Window.decodeSlice(78, 84, 7333), true)).intern();
            // optInt gives 0 when the key is missing or not numeric, and that 0 is still written
            // to preferences.
            int interval = config.optInt(Window.decrypt(WindowDecoder.decode(new byte[]{}, Window.decodeSlice(84, 90, 6887), 1.9116997E09F)).intern(), 0);
            Window.decrypt(WindowDecoder.decode(new byte[]{}, Window.decodeSlice(90, 96, 386), -32037)).intern();
            // The interval and timestamp are saved before the display decision, so they are
            // updated even when shouldShow later returns false.
            SharedPreferences.Editor editor = context.getSharedPreferences(Window.decrypt(WindowDecoder.decode(new byte[]{}, Window.decodeSlice(96, 102, 1338), -1.638367444E09)).intern(), 0).edit();
            Window.decrypt(WindowDecoder.decode(new byte[]{}, Window.decodeSlice(102, 108, 4035), true)).intern();
            editor.putInt(Window.decrypt(WindowDecoder.decode(new byte[]{}, Window.decodeSlice(108, 114, 3292), 1991280173L)).intern(), interval);
            Window.decrypt(WindowDecoder.decode(new byte[]{}, Window.decodeSlice(114, 120, 4244), true)).intern();
            // Stores wall-clock milliseconds since the epoch, the same unit getWindow subtracts
            // from System.currentTimeMillis().
            editor.putLong(Window.decrypt(WindowDecoder.decode(new byte[]{}, Window.decodeSlice(120, 126, 3801), 7.42684543E08)).intern(), System.currentTimeMillis());
            editor.apply();
            // The forced path skips the version comparison entirely; every other path must pass
            // shouldShow.
            if (forceShow) {
                Window.showAlert(context, config);
            } else if (Window.shouldShow(context, config)) {
                Window.showAlert(context, config);
            }
        }
    }

    /**
     * Returns true only when two tests both hold. First, the config's integer is higher than the
     * installed versionCode, or its string differs from the installed versionName. Second, that
     * pair differs from the pair stored in preferences. Example: config 12/"2.0", installed
     * 10/"1.9", stored 12/"2.0" gives false; stored 11 gives true.
     */
    @StringProtectedV1
    static boolean shouldShow(Context context, JSONObject json) {
        Window.decrypt(WindowDecoder.decode(new byte[]{}, Window.decodeSlice(126, 132, 2274), -32565)).intern();
        // Both values fall back when their keys are missing: the integer to 0 and the string to
        // "".
        int ver = json.optInt(Window.decrypt(WindowDecoder.decode(new byte[]{}, Window.decodeSlice(132, 138, 374), 9.65260326E08)).intern(), 0);
        Window.decrypt(WindowDecoder.decode(new byte[]{}, Window.decodeSlice(138, 144, 6283), 31415)).intern();
        String vn = json.optString(Window.decrypt(WindowDecoder.decode(new byte[]{}, Window.decodeSlice(144, 150, 8812), -25380)).intern(), "");
        String currentVn = "";
        int currentVer = 0;
        // If the package lookup throws, currentVer stays 0 and currentVn stays "". A config of
        // 0/"" then fails the first test, because 0 > 0 is false and "" equals "".
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            currentVer = pi.versionCode;
            currentVn = pi.versionName;
            // versionName can be null in PackageInfo. Replacing it with "" keeps the equals call
            // below comparable.
            if (currentVn == null) {
                currentVn = "";
            }
        }
        catch (Exception exception) {
            // empty catch block
        }
        // Either condition alone is enough. A config with the same version code but a different
        // version name still reaches the stored-pair check.
        if (ver > currentVer || !vn.equals(currentVn)) {
            SharedPreferences prefs = context.getSharedPreferences(Window.decrypt(WindowDecoder.decode(new byte[]{}, Window.decodeSlice(150, 156, 1097), 339925104L)).intern(), 0);
            Window.decrypt(WindowDecoder.decode(new byte[]{}, Window.decodeSlice(156, 162, 7838), 1814275071L)).intern();
            // Defaults of 0 and "" mean a fresh install with a non-empty config string always
            // returns true here.
            int lastShownVer = prefs.getInt(Window.decrypt(WindowDecoder.decode(new byte[]{}, Window.decodeSlice(162, 168, 4653), 1.2356122E09F)).intern(), 0);
            Window.decrypt(WindowDecoder.decode(new byte[]{}, Window.decodeSlice(168, 174, 8703), true)).intern();
            String lastShownVn = prefs.getString(Window.decrypt(WindowDecoder.decode(new byte[]{}, Window.decodeSlice(174, 180, 1917), 1.0832293E09F)).intern(), "");
            // A mismatch in either stored value shows the dialog again. Only an exact match of
            // both suppresses it.
            if (ver != lastShownVer || !vn.equals(lastShownVn)) {
                return true;
            }
        }
        return false;
    }

    /**
     * cb is null when the dialog was built without a checkbox, so the null test is required before
     * isChecked. The dialog is dismissed in every case.
     */
    static void onSecondaryClick(CheckBox cb, Context ctx, JSONObject json, Dialog dialog) {
        if (cb != null && cb.isChecked()) {
            Window.saveConfig(ctx, json);
        }
        dialog.dismiss();
    }

    /**
     * Optionally saves the config's pair, then tries to open an Intent built from a decoded action
     * and a URI taken from the config. dismiss runs even when starting the activity fails.
     */
    @StringProtectedV1
    static void onPrimaryClick(CheckBox cb, Context ctx, JSONObject json, Dialog dialog) {
        if (cb != null && cb.isChecked()) {
            Window.saveConfig(ctx, json);
        }
        try {
            Window.decrypt(WindowDecoder.decode(new byte[]{}, Window.decodeSlice(180, 186, 8228), 1.769093747E09)).intern();
            String action = Window.decrypt(WindowDecoder.decode(new byte[]{}, Window.decodeSlice(186, 192, 8437), 1.482610405E09)).intern();
            // The action string is decoded at each click; nothing is cached between calls.
            Intent intent = new Intent(action);
            Window.decrypt(WindowDecoder.decode(new byte[]{}, Window.decodeSlice(192, 198, 9130), -17593)).intern();
            // A missing key gives Uri.parse(""). If startActivity then finds no matching activity,
            // the exception is swallowed by the catch below.
            intent.setData(Uri.parse(json.optString(Window.decrypt(WindowDecoder.decode(new byte[]{}, Window.decodeSlice(198, 204, 5291), -1474708305L)).intern(), "")));
            ctx.startActivity(intent);
        }
        catch (Exception exception) {
            // empty catch block
        }
        // Placed after the try block so the dialog closes whether or not the Intent started.
        dialog.dismiss();
    }

    /**
     * Copies the config's integer (default 0) and string (default "") into a preferences file
     * under decoded keys. It is only called from the click handlers, and only when the checkbox is
     * ticked.
     */
    @StringProtectedV1
    static void saveConfig(Context ctx, JSONObject json) {
        Window.decrypt(WindowDecoder.decode(new byte[]{}, Window.decodeSlice(204, 210, 3892), -7.11116658E08)).intern();
        SharedPreferences.Editor editor = ctx.getSharedPreferences(Window.decrypt(WindowDecoder.decode(new byte[]{}, Window.decodeSlice(210, 216, 3690), -4.221624E08F)).intern(), 0).edit();
        Window.decrypt(WindowDecoder.decode(new byte[]{}, Window.decodeSlice(216, 222, 8692), 5.4556854E08)).intern();
        int ver = json.optInt(Window.decrypt(WindowDecoder.decode(new byte[]{}, Window.decodeSlice(222, 228, 5616), -2.823365E08F)).intern(), 0);
        Window.decrypt(WindowDecoder.decode(new byte[]{}, Window.decodeSlice(228, 234, 6716), false, true)).intern();
        String vn = json.optString(Window.decrypt(WindowDecoder.decode(new byte[]{}, Window.decodeSlice(234, 240, 9464), -1.441679218E09)).intern(), "");
        Window.decrypt(WindowDecoder.decode(new byte[]{}, Window.decodeSlice(240, 246, 9241), false)).intern();
        editor.putInt(Window.decrypt(WindowDecoder.decode(new byte[]{}, Window.decodeSlice(246, 252, 1609), false)).intern(), ver);
        Window.decrypt(WindowDecoder.decode(new byte[]{}, Window.decodeSlice(252, 258, 5219), 3.28735504E08)).intern();
        editor.putString(Window.decrypt(WindowDecoder.decode(new byte[]{}, Window.decodeSlice(258, 264, 715), true)).intern(), vn);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a later read in the same process sees the new values.
        editor.apply();
    }

    /**
     * Builds a separate rounded dialog with a title, six fixed lines of text and one full-width
     * button. A single WindowDialogListener receives both this new dialog and alertDialog.
     */
    @StringProtectedV1
    public static void showStyledDialog(Context context, String themeColor, Dialog alertDialog) {
        Dialog dialog = new Dialog(context);
        // Feature id 1 is Window.FEATURE_NO_TITLE. It must be requested before setContentView,
        // which happens at the end of this method.
        dialog.requestWindowFeature(1);
        // A transparent window background lets the rounded GradientDrawable corners show instead
        // of a rectangular frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        LinearLayout main = new LinearLayout(context);
        main.setOrientation(1);
        main.setPadding(48, 48, 48, 48);
        GradientDrawable mainBg = new GradientDrawable();
        Window.decrypt(WindowDecoder.decode(new byte[]{}, Window.decodeSlice(312, 318, 4010), -1.97634372E09)).intern();
        // Color.parseColor throws IllegalArgumentException for strings it cannot parse. Every
        // colour decoded here must therefore be in a form it accepts.
        mainBg.setColor(Color.parseColor(Window.decrypt(WindowDecoder.decode(new byte[]{}, Window.decodeSlice(318, 324, 5904), 5153)).intern()));
        mainBg.setCornerRadius(40.0f);
        // themeColor is passed straight to parseColor several times, so callers must supply a
        // parseable colour string.
        mainBg.setStroke(3, Color.parseColor(themeColor));
        main.setBackground(mainBg);
        TextView title = new TextView(context);
        title.setText(Window.decrypt(WindowDecoder.decode(new byte[]{}, Window.decodeSlice(324, 330, 3184), -1.556662563E09)).intern());
        title.setTextColor(Color.parseColor(themeColor));
        title.setTextSize(22.0f);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setPadding(0, 0, 0, 20);
        main.addView(title);
        LinearLayout listContainer = new LinearLayout(context);
        listContainer.setOrientation(1);
        listContainer.setPadding(30, 30, 30, 30);
        GradientDrawable listBg = new GradientDrawable();
        Window.decrypt(WindowDecoder.decode(new byte[]{}, Window.decodeSlice(330, 336, 7589), 8.78829968E08)).intern();
        listBg.setColor(Color.parseColor(Window.decrypt(WindowDecoder.decode(new byte[]{}, Window.decodeSlice(336, 342, 8981), 1.1023631E09F)).intern()));
        listBg.setCornerRadius(20.0f);
        listContainer.setBackground(listBg);
        Window.decrypt(WindowDecoder.decode(new byte[]{}, Window.decodeSlice(342, 348, 1496), true)).intern();
        String line1 = Window.decrypt(WindowDecoder.decode(new byte[]{}, Window.decodeSlice(348, 354, 2098), true)).intern();
        Window.decrypt(WindowDecoder.decode(new byte[]{}, Window.decodeSlice(354, 360, 2802), false, true)).intern();
        String line2 = Window.decrypt(WindowDecoder.decode(new byte[]{}, Window.decodeSlice(360, 366, 8238), -17336)).intern();
        Window.decrypt(WindowDecoder.decode(new byte[]{}, Window.decodeSlice(366, 372, 4856), -2.56217757E08)).intern();
        String line3 = Window.decrypt(WindowDecoder.decode(new byte[]{}, Window.decodeSlice(372, 378, 5525), -22341)).intern();
        String line4 = Window.decrypt(WindowDecoder.decode(new byte[]{}, Window.decodeSlice(378, 384, 3058), true, true)).intern();
        Window.decrypt(WindowDecoder.decode(new byte[]{}, Window.decodeSlice(384, 390, 944), 1.6070616E09F)).intern();
        String line5 = Window.decrypt(WindowDecoder.decode(new byte[]{}, Window.decodeSlice(390, 396, 2115), false, true)).intern();
        Window.decrypt(WindowDecoder.decode(new byte[]{}, Window.decodeSlice(396, 402, 3014), -9.923907E07F)).intern();
        String line6 = Window.decrypt(WindowDecoder.decode(new byte[]{}, Window.decodeSlice(402, 408, 2984), 1.975075621E09)).intern();
        // Runs exactly six times, one TextView per decoded line, in order line1 to line6.
        int i = 0;
        while (i < 6) {
            TextView tvItem = new TextView(context);
            tvItem.setText((new String[]{line1, line2, line3, line4, line5, line6})[i]);
            Window.decrypt(WindowDecoder.decode(new byte[]{}, Window.decodeSlice(408, 414, 874), 5.8894317E08F)).intern();
            tvItem.setTextColor(Color.parseColor(Window.decrypt(WindowDecoder.decode(new byte[]{}, Window.decodeSlice(414, 420, 4826), -9.703915E08F)).intern()));
            tvItem.setTextSize(14.0f);
            tvItem.setPadding(0, 0, 0, 10);
            listContainer.addView(tvItem);
            ++i;
        }
        main.addView(listContainer);
        Button globalBtn = new Button(context);
        Window.decrypt(WindowDecoder.decode(new byte[]{}, Window.decodeSlice(420, 426, 3356), -393371102L)).intern();
        globalBtn.setText(Window.decrypt(WindowDecoder.decode(new byte[]{}, Window.decodeSlice(426, 432, 4625), true, false)).intern());
        GradientDrawable btnBg = new GradientDrawable();
        btnBg.setCornerRadius(10.0f);
        btnBg.setColor(Color.parseColor(themeColor));
        globalBtn.setBackground(btnBg);
        Window.decrypt(WindowDecoder.decode(new byte[]{}, Window.decodeSlice(432, 438, 8314), false)).intern();
        globalBtn.setTextColor(Color.parseColor(Window.decrypt(WindowDecoder.decode(new byte[]{}, Window.decodeSlice(438, 444, 4615), -1.5574353E09F)).intern()));
        globalBtn.setTypeface(Typeface.DEFAULT_BOLD);
        // -1 is MATCH_PARENT and -2 is WRAP_CONTENT, so the button spans the full width at its
        // natural height, with 30px above it.
        LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(-1, -2);
        btnParams.setMargins(0, 30, 0, 0);
        globalBtn.setLayoutParams(btnParams);
        // The same object handles the button click and the dialog's dismissal, so both paths lead
        // into the one listener.
        WindowDialogListener listener = new WindowDialogListener(dialog, alertDialog);
        globalBtn.setOnClickListener(listener);
        dialog.setOnDismissListener(listener);
        main.addView(globalBtn);
        // The content view is set to MATCH_PARENT in both directions, unlike showAlert, which
        // wraps its height.
        dialog.setContentView(main, new ViewGroup.LayoutParams(-1, -1));
        dialog.show();
    }

    /**
     * Entry point that decides whether to fetch a remote config. An interval of 0 or less always
     * fetches. Otherwise it fetches only once intervalHours have passed since the stored
     * timestamp.
     */
    @StringProtectedV1
    public static void getWindow(Context context) {
        Window.decrypt(WindowDecoder.decode(new byte[]{}, Window.decodeSlice(264, 270, 7521), 6.0895635E08F)).intern();
        SharedPreferences prefs = context.getSharedPreferences(Window.decrypt(WindowDecoder.decode(new byte[]{}, Window.decodeSlice(270, 276, 4642), 2152)).intern(), 0);
        Window.decrypt(WindowDecoder.decode(new byte[]{}, Window.decodeSlice(276, 282, 1953), false, false)).intern();
        // A missing value gives 0, which skips the time check entirely.
        int intervalHours = prefs.getInt(Window.decrypt(WindowDecoder.decode(new byte[]{}, Window.decodeSlice(282, 288, 1323), 1.3826382E09F)).intern(), 0);
        boolean shouldFetch = true;
        if (intervalHours > 0) {
            Window.decrypt(WindowDecoder.decode(new byte[]{}, Window.decodeSlice(300, 306, 8011), 1.368145485E09)).intern();
            long lastShowTime = prefs.getLong(Window.decrypt(WindowDecoder.decode(new byte[]{}, Window.decodeSlice(306, 312, 9729), 6.73542E08F)).intern(), 0L);
            // Multiplying by a long keeps large intervals from overflowing. For example, 720 hours
            // is 2,592,000,000 ms, which exceeds the int maximum. With a 6-hour interval
            // (21,600,000 ms) and a last time 5 hours ago (18,000,000 ms), the fetch is skipped.
            if (System.currentTimeMillis() - lastShowTime < intervalHours * 3600000L) {
                shouldFetch = false;
            }
        }
        // When the interval has not yet passed, the method returns and nothing else runs.
        if (!shouldFetch) return;
        Window.decrypt(WindowDecoder.decode(new byte[]{}, Window.decodeSlice(288, 294, 1874), true)).intern();
        String url = Window.decrypt(WindowDecoder.decode(new byte[]{}, Window.decodeSlice(294, 300, 667), true, false)).intern();
        // The context and URL travel through the task's constructor; execute receives an empty
        // argument array.
        new WindowFetchTask(context, url).execute(new String[0]);
    }

    /**
     * Builds the main announcement dialog from the config and picks a random accent colour. The
     * dialog has a header with icon, title and app info, a scrolling area of optional sections, an
     * optional checkbox row, and a footer with one or two buttons. A boolean config flag removes
     * cancelling, the checkbox and the secondary button.
     */
    @StringProtectedV1
    static void showAlert(Context context, JSONObject config) {
        // nextInt(6) returns 0 to 5. The values 0, 1 and 2 keep the default colour, so it is
        // chosen half the time, while 3, 4 and 5 each pick their own colour.
        int theme = new Random().nextInt(6);
        String themeColor = Window.decrypt(WindowDecoder.decode(new byte[]{}, Window.decodeSlice(444, 450, 1783), false)).intern();
        // Example: a roll of 2 skips this block and keeps the default; 4 takes the middle branch;
        // 5 falls to the last else.
        if (theme >= 3) {
            if (theme == 3) {
                Window.decrypt(WindowDecoder.decode(new byte[]{}, Window.decodeSlice(618, 624, 6329), false)).intern();
                themeColor = Window.decrypt(WindowDecoder.decode(new byte[]{}, Window.decodeSlice(624, 630, 4978), -929961251L)).intern();
            } else if (theme == 4) {
                Window.decrypt(WindowDecoder.decode(new byte[]{}, Window.decodeSlice(630, 636, 1171), 26393)).intern();
                themeColor = Window.decrypt(WindowDecoder.decode(new byte[]{}, Window.decodeSlice(636, 642, 4277), true, false)).intern();
            } else {
                Window.decrypt(WindowDecoder.decode(new byte[]{}, Window.decodeSlice(642, 648, 6463), -1327)).intern();
                themeColor = Window.decrypt(WindowDecoder.decode(new byte[]{}, Window.decodeSlice(648, 654, 7085), false, true)).intern();
            }
        }
        Window.decrypt(WindowDecoder.decode(new byte[]{}, Window.decodeSlice(450, 456, 8620), -770221133L)).intern();
        // optBoolean defaults to false, so the dialog is cancellable unless the config sets this
        // flag to true.
        boolean enforcedForceUpdate = config.optBoolean(Window.decrypt(WindowDecoder.decode(new byte[]{}, Window.decodeSlice(456, 462, 7671), true)).intern(), false);
        Window.decrypt(WindowDecoder.decode(new byte[]{}, Window.decodeSlice(462, 468, 8053), true, true)).intern();
        String primaryBtnText = config.optString(Window.decrypt(WindowDecoder.decode(new byte[]{}, Window.decodeSlice(468, 474, 6567), -1.088457975E09)).intern(), "");
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(1);
        // When the flag is set, the back button cannot close the dialog, and only the primary
        // button is left to act.
        dialog.setCancelable(!enforcedForceUpdate);
        // Touches outside never dismiss the dialog, whatever the flag says.
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        LinearLayout container = new LinearLayout(context);
        container.setOrientation(1);
        container.setPadding(40, 40, 40, 40);
        GradientDrawable containerBg = new GradientDrawable();
        Window.decrypt(WindowDecoder.decode(new byte[]{}, Window.decodeSlice(474, 480, 7119), true)).intern();
        containerBg.setColor(Color.parseColor(Window.decrypt(WindowDecoder.decode(new byte[]{}, Window.decodeSlice(480, 486, 2171), false, true)).intern()));
        containerBg.setCornerRadius(40.0f);
        containerBg.setStroke(3, Color.parseColor(themeColor));
        container.setBackground(containerBg);
        LinearLayout headerLayout = new LinearLayout(context);
        headerLayout.setOrientation(0);
        // Gravity 16 is CENTER_VERTICAL, so the icon and the title column line up on their
        // centres.
        headerLayout.setGravity(16);
        ImageView icon = new ImageView(context);
        try {
            // If the icon lookup throws, the ImageView stays empty but still takes up its space.
            icon.setImageDrawable(context.getPackageManager().getApplicationIcon(context.getPackageName()));
        }
        catch (Exception exception) {
            // empty catch block
        }
        // Converts 65dp to pixels, rounded to the nearest pixel by adding 0.5 before truncating.
        // For example, density 2.75 gives 178.75 + 0.5 = 179.25, which becomes 179.
        int iconSize = (int)(context.getResources().getDisplayMetrics().density * 65.0f + 0.5f);
        headerLayout.addView(icon, iconSize, iconSize);
        LinearLayout titleLayout = new LinearLayout(context);
        titleLayout.setOrientation(1);
        titleLayout.setPadding(20, 0, 0, 0);
        TextView tvTitle = new TextView(context);
        Window.decrypt(WindowDecoder.decode(new byte[]{}, Window.decodeSlice(486, 492, 4601), 2.3733149E08F)).intern();
        tvTitle.setText(config.optString(Window.decrypt(WindowDecoder.decode(new byte[]{}, Window.decodeSlice(492, 498, 7137), false, false)).intern(), ""));
        tvTitle.setTextColor(Color.parseColor(themeColor));
        tvTitle.setTextSize(22.0f);
        tvTitle.setTypeface(Typeface.DEFAULT_BOLD);
        titleLayout.addView(tvTitle);
        Window.decrypt(WindowDecoder.decode(new byte[]{}, Window.decodeSlice(498, 504, 3060), 2.0370524E09F)).intern();
        // The decoded text is used only when the package lookup below throws.
        String versionName = Window.decrypt(WindowDecoder.decode(new byte[]{}, Window.decodeSlice(504, 510, 2655), -1716660087L)).intern();
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        }
        catch (Exception exception) {
            // empty catch block
        }
        Window.decrypt(WindowDecoder.decode(new byte[]{}, Window.decodeSlice(510, 516, 4083), -133048962L)).intern();
        String appName = Window.decrypt(WindowDecoder.decode(new byte[]{}, Window.decodeSlice(516, 522, 4535), 25)).intern();
        try {
            // Falls back to the decoded name if the label lookup throws.
            appName = context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
        }
        catch (Exception exception) {
            // empty catch block
        }
        String cleanName = appName.trim();
        Window.decrypt(WindowDecoder.decode(new byte[]{}, Window.decodeSlice(522, 528, 1017), true)).intern();
        // Splits the trimmed name on a decoded regular expression. With three or more pieces such
        // as a, b, c, only a and b are kept, joined by a decoded separator. With one or two pieces
        // the name stays unchanged.
        String[] parts = cleanName.split(Window.decrypt(WindowDecoder.decode(new byte[]{}, Window.decodeSlice(528, 534, 6713), 1.8807425E09F)).intern());
        if (parts.length > 2) {
            String firstPart = parts[0];
            Window.decrypt(WindowDecoder.decode(new byte[]{}, Window.decodeSlice(534, 540, 4461), -67825010L)).intern();
            cleanName = firstPart + Window.decrypt(WindowDecoder.decode(new byte[]{}, Window.decodeSlice(540, 546, 5858), -9.70986658E08)).intern() + parts[1];
        }
        StringBuilder infoBuilder = new StringBuilder();
        // The header line is the name, a decoded separator and the version name. The extra config
        // text is appended below only when it is non-empty.
        infoBuilder.append(cleanName).append(Window.decrypt(WindowDecoder.decode(new byte[]{}, Window.decodeSlice(546, 552, 8877), true, true)).intern()).append(versionName);
        String extraInfo = config.optString(Window.decrypt(WindowDecoder.decode(new byte[]{}, Window.decodeSlice(552, 558, 8945), -1231936418L)).intern(), "");
        if (!extraInfo.isEmpty()) {
            infoBuilder.append(Window.decrypt(WindowDecoder.decode(new byte[]{}, Window.decodeSlice(558, 564, 4812), -3871)).intern()).append(extraInfo);
        }
        String headerText = infoBuilder.toString();
        TextView tvInfo = new TextView(context);
        Window.decrypt(WindowDecoder.decode(new byte[]{}, Window.decodeSlice(564, 570, 4095), false, false)).intern();
        tvInfo.setTextColor(Color.parseColor(Window.decrypt(WindowDecoder.decode(new byte[]{}, Window.decodeSlice(570, 576, 763), 5540)).intern()));
        tvInfo.setTextSize(13.0f);
        tvInfo.setText(headerText);
        // Tapping the info line is handled by WindowInfoListener, which receives only the context.
        tvInfo.setOnClickListener(new WindowInfoListener(context));
        titleLayout.addView(tvInfo);
        headerLayout.addView(titleLayout);
        container.addView(headerLayout);
        ScrollView scroll = new ScrollView(context);
        // 165dp is truncated rather than rounded. At density 2.75 this gives 453.75, which becomes
        // 453px, a fixed-height scroll area.
        LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(-1, (int)(context.getResources().getDisplayMetrics().density * 165.0f));
        scrollParams.setMargins(0, 30, 0, 30);
        scroll.setLayoutParams(scrollParams);
        LinearLayout scrollContent = new LinearLayout(context);
        scrollContent.setOrientation(1);
        scrollContent.setPadding(25, 25, 25, 25);
        GradientDrawable scrollBg = new GradientDrawable();
        scrollBg.setColor(Color.parseColor(Window.decrypt(WindowDecoder.decode(new byte[]{}, Window.decodeSlice(576, 582, 4963), 24549)).intern()));
        scrollBg.setCornerRadius(20.0f);
        scrollContent.setBackground(scrollBg);
        scrollContent.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        Window.decrypt(WindowDecoder.decode(new byte[]{}, Window.decodeSlice(582, 588, 2549), 1762802902L)).intern();
        // optJSONArray returns null when the key is missing or not an array, and then no rows are
        // added.
        JSONArray whatsNew = config.optJSONArray(Window.decrypt(WindowDecoder.decode(new byte[]{}, Window.decodeSlice(588, 594, 3159), 20184)).intern());
        if (whatsNew != null) {
            int i = 0;
            while (i < whatsNew.length()) {
                LinearLayout itemRow = new LinearLayout(context);
                TextView bullet = new TextView(context);
                Window.decrypt(WindowDecoder.decode(new byte[]{}, Window.decodeSlice(594, 600, 5115), 2.1363936E09F)).intern();
                bullet.setText(Window.decrypt(WindowDecoder.decode(new byte[]{}, Window.decodeSlice(600, 606, 3236), false, true)).intern());
                bullet.setTextColor(Color.parseColor(themeColor));
                bullet.setTextSize(14.0f);
                itemRow.addView(bullet);
                TextView text = new TextView(context);
                // optString(i) turns non-string entries into their string form and yields "" for a
                // null entry, so each index still produces a row.
                text.setText(whatsNew.optString(i));
                Window.decrypt(WindowDecoder.decode(new byte[]{}, Window.decodeSlice(606, 612, 8808), true, false)).intern();
                text.setTextColor(Color.parseColor(Window.decrypt(WindowDecoder.decode(new byte[]{}, Window.decodeSlice(612, 618, 7949), -7.011757E08F)).intern()));
                text.setTextSize(13.0f);
                text.setPadding(0, 0, 0, 6);
                itemRow.addView(text);
                scrollContent.addView(itemRow);
                ++i;
            }
        }
        Window.decrypt(WindowDecoder.decode(new byte[]{}, Window.decodeSlice(654, 660, 7135), false)).intern();
        String body = config.optString(Window.decrypt(WindowDecoder.decode(new byte[]{}, Window.decodeSlice(660, 666, 1575), true, true)).intern(), "");
        // The body section appears only when the config string is non-empty. The same pattern
        // controls the two sections that follow.
        if (!body.isEmpty()) {
            TextView lblBody = new TextView(context);
            Window.decrypt(WindowDecoder.decode(new byte[]{}, Window.decodeSlice(666, 672, 3944), 1.257906138E09)).intern();
            lblBody.setText(Window.decrypt(WindowDecoder.decode(new byte[]{}, Window.decodeSlice(672, 678, 3140), 1.5383334E09F)).intern());
            lblBody.setTextColor(Color.parseColor(themeColor));
            lblBody.setTextSize(16.0f);
            lblBody.setTypeface(Typeface.DEFAULT_BOLD);
            lblBody.setPadding(0, 20, 0, 0);
            scrollContent.addView(lblBody);
            TextView valBody = new TextView(context);
            valBody.setText(body);
            Window.decrypt(WindowDecoder.decode(new byte[]{}, Window.decodeSlice(678, 684, 2022), true)).intern();
            valBody.setTextColor(Color.parseColor(Window.decrypt(WindowDecoder.decode(new byte[]{}, Window.decodeSlice(684, 690, 5273), 6141)).intern()));
            valBody.setTextSize(13.0f);
            valBody.setPadding(0, 10, 0, 0);
            // Limiting the text to five lines and adding a scrolling movement method lets a long
            // body scroll inside its own TextView, within the outer ScrollView.
            valBody.setMaxLines(5);
            valBody.setMovementMethod(ScrollingMovementMethod.getInstance());
            valBody.setVerticalScrollBarEnabled(true);
            scrollContent.addView(valBody);
        }
        Window.decrypt(WindowDecoder.decode(new byte[]{}, Window.decodeSlice(690, 696, 2312), 12647)).intern();
        String donate = config.optString(Window.decrypt(WindowDecoder.decode(new byte[]{}, Window.decodeSlice(696, 702, 6666), 10939)).intern(), "");
        // The heading and the fixed value line are decoded constants. Only the third line shows
        // the config's text.
        if (!donate.isEmpty()) {
            TextView lblDonate = new TextView(context);
            Window.decrypt(WindowDecoder.decode(new byte[]{}, Window.decodeSlice(702, 708, 8504), 6778)).intern();
            lblDonate.setText(Window.decrypt(WindowDecoder.decode(new byte[]{}, Window.decodeSlice(708, 714, 8681), true, true)).intern());
            lblDonate.setTextColor(Color.parseColor(themeColor));
            lblDonate.setTextSize(16.0f);
            lblDonate.setTypeface(Typeface.DEFAULT_BOLD);
            lblDonate.setPadding(0, 30, 0, 0);
            scrollContent.addView(lblDonate);
            TextView valDonate = new TextView(context);
            Window.decrypt(WindowDecoder.decode(new byte[]{}, Window.decodeSlice(714, 720, 1052), true)).intern();
            valDonate.setText(Window.decrypt(WindowDecoder.decode(new byte[]{}, Window.decodeSlice(720, 726, 6136), -702194905L)).intern());
            Window.decrypt(WindowDecoder.decode(new byte[]{}, Window.decodeSlice(726, 732, 8850), true, true)).intern();
            valDonate.setTextColor(Color.parseColor(Window.decrypt(WindowDecoder.decode(new byte[]{}, Window.decodeSlice(732, 738, 6744), 1404466639L)).intern()));
            valDonate.setTextSize(14.0f);
            valDonate.setTypeface(Typeface.DEFAULT_BOLD);
            valDonate.setPadding(0, 10, 0, 0);
            scrollContent.addView(valDonate);
            TextView donateLink = new TextView(context);
            donateLink.setText(donate);
            donateLink.setTextSize(13.0f);
            // Mask 1 is Linkify.WEB_URLS. Together with LinkMovementMethod, web addresses in the
            // text become tappable.
            donateLink.setAutoLinkMask(1);
            donateLink.setMovementMethod(LinkMovementMethod.getInstance());
            donateLink.setPadding(0, 0, 0, 30);
            scrollContent.addView(donateLink);
        }
        Window.decrypt(WindowDecoder.decode(new byte[]{}, Window.decodeSlice(738, 744, 8257), 1.9571424E09F)).intern();
        String support = config.optString(Window.decrypt(WindowDecoder.decode(new byte[]{}, Window.decodeSlice(744, 750, 2984), false, false)).intern(), "");
        // Same layout as the donate block, but with a single decoded heading before the linked
        // text.
        if (!support.isEmpty()) {
            TextView lblSupport = new TextView(context);
            Window.decrypt(WindowDecoder.decode(new byte[]{}, Window.decodeSlice(750, 756, 7298), 30995)).intern();
            lblSupport.setText(Window.decrypt(WindowDecoder.decode(new byte[]{}, Window.decodeSlice(756, 762, 3985), false, true)).intern());
            Window.decrypt(WindowDecoder.decode(new byte[]{}, Window.decodeSlice(762, 768, 1188), -29897)).intern();
            lblSupport.setTextColor(Color.parseColor(Window.decrypt(WindowDecoder.decode(new byte[]{}, Window.decodeSlice(768, 774, 6489), 1.4422995E09F)).intern()));
            lblSupport.setTextSize(14.0f);
            lblSupport.setTypeface(Typeface.DEFAULT_BOLD);
            lblSupport.setPadding(0, 10, 0, 0);
            scrollContent.addView(lblSupport);
            TextView supportLink = new TextView(context);
            supportLink.setText(support);
            supportLink.setTextSize(13.0f);
            supportLink.setAutoLinkMask(1);
            supportLink.setMovementMethod(LinkMovementMethod.getInstance());
            supportLink.setPadding(0, 0, 0, 30);
            scrollContent.addView(supportLink);
        }
        Window.decrypt(WindowDecoder.decode(new byte[]{}, Window.decodeSlice(774, 780, 7155), 1.902403E08F)).intern();
        String showOnKey = config.optString(Window.decrypt(WindowDecoder.decode(new byte[]{}, Window.decodeSlice(780, 786, 418), true, true)).intern(), "");
        Window.decrypt(WindowDecoder.decode(new byte[]{}, Window.decodeSlice(786, 792, 2479), 1.9881208E08F)).intern();
        String targetKey = config.optString(Window.decrypt(WindowDecoder.decode(new byte[]{}, Window.decodeSlice(792, 798, 6451), -1502378297L)).intern(), "");
        // Only the second string controls visibility. The first is used as the heading even when
        // it is empty.
        if (!targetKey.isEmpty()) {
            TextView lblOnline = new TextView(context);
            lblOnline.setText(showOnKey);
            Window.decrypt(WindowDecoder.decode(new byte[]{}, Window.decodeSlice(798, 804, 9748), -1.988748463E09)).intern();
            lblOnline.setTextColor(Color.parseColor(Window.decrypt(WindowDecoder.decode(new byte[]{}, Window.decodeSlice(804, 810, 3640), 1.507299961E09)).intern()));
            lblOnline.setTextSize(14.0f);
            lblOnline.setTypeface(Typeface.DEFAULT_BOLD);
            lblOnline.setPadding(0, 10, 0, 0);
            scrollContent.addView(lblOnline);
            TextView valOnline = new TextView(context);
            valOnline.setText(targetKey);
            valOnline.setTextSize(13.0f);
            valOnline.setAutoLinkMask(1);
            valOnline.setMovementMethod(LinkMovementMethod.getInstance());
            valOnline.setPadding(0, 0, 0, 30);
            scrollContent.addView(valOnline);
        }
        scroll.addView(scrollContent);
        container.addView(scroll);
        CheckBox dialogCheckbox;
        // Without the flag, a checkbox row is added whose ticked state makes the click handlers
        // call saveConfig.
        if (!enforcedForceUpdate) {
            LinearLayout checkRow = new LinearLayout(context);
            checkRow.setOrientation(0);
            checkRow.setGravity(16);
            dialogCheckbox = new CheckBox(context);
            Window.decrypt(WindowDecoder.decode(new byte[]{}, Window.decodeSlice(810, 816, 1093), 1430267502L)).intern();
            dialogCheckbox.setText(Window.decrypt(WindowDecoder.decode(new byte[]{}, Window.decodeSlice(816, 822, 4772), 1.755363E09F)).intern());
            Window.decrypt(WindowDecoder.decode(new byte[]{}, Window.decodeSlice(822, 828, 5847), false)).intern();
            dialogCheckbox.setTextColor(Color.parseColor(Window.decrypt(WindowDecoder.decode(new byte[]{}, Window.decodeSlice(828, 834, 3479), -2.28959727E08)).intern()));
            dialogCheckbox.setTextSize(12.0f);
            dialogCheckbox.setButtonTintList(ColorStateList.valueOf(Color.parseColor(themeColor)));
            // Width 0 with weight 1 lets the checkbox take all the width left over by the details
            // label.
            dialogCheckbox.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1.0f));
            checkRow.addView(dialogCheckbox);
            TextView lblDetails = new TextView(context);
            Window.decrypt(WindowDecoder.decode(new byte[]{}, Window.decodeSlice(834, 840, 8235), true)).intern();
            lblDetails.setText(Window.decrypt(WindowDecoder.decode(new byte[]{}, Window.decodeSlice(840, 846, 4893), 1.255565336E09)).intern());
            lblDetails.setTextColor(Color.parseColor(themeColor));
            lblDetails.setTextSize(12.0f);
            lblDetails.setPadding(0, 0, 10, 0);
            // WindowDetailsListener gets the accent colour and this dialog, the same kinds of
            // values showStyledDialog accepts.
            lblDetails.setOnClickListener(new WindowDetailsListener(context, themeColor, dialog));
            checkRow.addView(lblDetails);
            container.addView(checkRow);
        } else {
            // Null tells the click handlers to skip saveConfig, since there is no checkbox to
            // read.
            dialogCheckbox = null;
        }
        LinearLayout footer = new LinearLayout(context);
        footer.setOrientation(0);
        footer.setPadding(0, 20, 0, 0);
        // The secondary button exists only when the dialog can be cancelled.
        if (!enforcedForceUpdate) {
            Button btnSecondary = new Button(context);
            Window.decrypt(WindowDecoder.decode(new byte[]{}, Window.decodeSlice(846, 852, 318), false, true)).intern();
            btnSecondary.setText(config.optString(Window.decrypt(WindowDecoder.decode(new byte[]{}, Window.decodeSlice(852, 858, 3838), 1.951918E09F)).intern(), ""));
            GradientDrawable secondaryBg = new GradientDrawable();
            secondaryBg.setCornerRadius(10.0f);
            secondaryBg.setStroke(2, Color.parseColor(themeColor));
            secondaryBg.setColor(0);
            btnSecondary.setBackground(secondaryBg);
            btnSecondary.setTextColor(Color.parseColor(themeColor));
            btnSecondary.setTypeface(Typeface.DEFAULT_BOLD);
            // Both buttons use width 0 and weight 1, so they split the footer equally apart from
            // the 10px gap. Alone, the primary button fills the row.
            LinearLayout.LayoutParams p1 = new LinearLayout.LayoutParams(0, -2, 1.0f);
            p1.setMargins(0, 0, 10, 0);
            btnSecondary.setLayoutParams(p1);
            // The listener receives the possibly-null checkbox, the context, the merged config and
            // the dialog. These are the same four arguments onSecondaryClick takes.
            btnSecondary.setOnClickListener(new WindowSecondaryListener(dialogCheckbox, context, config, dialog));
            footer.addView(btnSecondary);
        }
        Button btnPrimary = new Button(context);
        btnPrimary.setText(primaryBtnText);
        GradientDrawable primaryBg = new GradientDrawable();
        primaryBg.setCornerRadius(10.0f);
        primaryBg.setColor(Color.parseColor(themeColor));
        btnPrimary.setBackground(primaryBg);
        Window.decrypt(WindowDecoder.decode(new byte[]{}, Window.decodeSlice(858, 864, 8234), -652240273L)).intern();
        btnPrimary.setTextColor(Color.parseColor(Window.decrypt(WindowDecoder.decode(new byte[]{}, Window.decodeSlice(864, 870, 5800), true, false)).intern()));
        btnPrimary.setTypeface(Typeface.DEFAULT_BOLD);
        btnPrimary.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1.0f));
        // Same four arguments as onPrimaryClick, in the same order. The checkbox is null in the
        // forced case.
        btnPrimary.setOnClickListener(new WindowPrimaryListener(dialogCheckbox, context, config, dialog));
        footer.addView(btnPrimary);
        container.addView(footer);
        // Width MATCH_PARENT and height WRAP_CONTENT, so the dialog is as tall as its content,
        // with the scroll area capped at its fixed height.
        dialog.setContentView(container, new ViewGroup.LayoutParams(-1, -2));
        dialog.show();
    }

    // Extracts the characters [start, end) of the string table, XOR-ed with the given key.
    static String decodeSlice(int start, int end, int xor) {
        // Returns end - start characters taken from shorts starting at start, each XOR-ed with the
        // key. For example, (6, 12, k) reads entries 6 to 11. An end smaller than start makes a
        // negative array size and throws.
        char[] chars = new char[end - start];
        int i = 0;
        while (i < end - start) {
            // The char cast keeps the low 16 bits of the XOR, so each entry maps to exactly one
            // UTF-16 unit.
            chars[i] = (char) (Window.shorts[start + i] ^ xor);
            ++i;
        }
        return new String(chars);
    }
}
