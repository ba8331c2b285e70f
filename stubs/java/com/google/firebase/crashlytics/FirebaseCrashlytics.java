/*
 * Stand-in for Firebase Crashlytics, which is not served here and reports to a server that is
 * not here: it keeps and prints each exception it is given.
 */
package com.google.firebase.crashlytics;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseCrashlytics {

    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    public final List<Throwable> recorded = new CopyOnWriteArrayList<>();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    /**
     * A null is kept and printed too, unlike Crashlytics, which ignores a null throwable.
     */
    public void recordException(Throwable throwable) {
        recorded.add(throwable);
        System.out.println("Crashlytics <- " + throwable);
    }
}
