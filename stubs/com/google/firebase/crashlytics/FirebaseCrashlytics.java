// Stand-in for Firebase Crashlytics, which no registry here serves: it records the exceptions and sends nothing.
package com.google.firebase.crashlytics;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private final List<Throwable> recorded = new ArrayList<>();

    private FirebaseCrashlytics() {}

    public static FirebaseCrashlytics getInstance() { return INSTANCE; }

    public synchronized void recordException(Throwable throwable) { recorded.add(throwable); }

    /** The exceptions recorded so far. */
    public synchronized List<Throwable> getRecordedExceptions() { return new ArrayList<>(recorded); }
}
