// Stand-in for Firebase core (FirebaseApp), which no registry here serves.
package com.google.firebase;

import android.content.Context;

/** The default app, with the options of a project that has no database URL of its own. */
public class FirebaseApp {
    private static final FirebaseApp DEFAULT = new FirebaseApp(new FirebaseOptions("local-stand-in", null));

    private final FirebaseOptions options;

    FirebaseApp(FirebaseOptions options) { this.options = options; }

    public static FirebaseApp initializeApp(Context context) { return DEFAULT; }

    public static FirebaseApp getInstance() { return DEFAULT; }

    public FirebaseOptions getOptions() { return options; }
}
