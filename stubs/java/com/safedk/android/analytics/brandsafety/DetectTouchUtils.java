/*
 * Stand-in for the SafeDK ad brand-safety SDK, which is not served here: it takes each touch.
 */
package com.safedk.android.analytics.brandsafety;

import android.view.MotionEvent;

public class DetectTouchUtils {

    public static MotionEvent lastTouch;

    public static void activityOnTouch(String packageName, MotionEvent event) {
        lastTouch = event;
    }
}
