/*
 * Part of the stand-in for the publisher SDK (store, ads, remote config, analytics, push), whose
 * servers are not here. See ChargeHelper.
 */
package com.adflow;

import android.app.Activity;
import android.content.Intent;

/** Follows the host activity's lifecycle, as the SDK does to know when the game is in front. */
public class SdkHelper {
    public static Activity activity;
    public static boolean resumed;

    public static void onCreate(Activity created) {
        activity = created;
    }

    public static void onResume(Activity resumedActivity) {
        activity = resumedActivity;
        resumed = true;
    }

    public static void onPause(Activity paused) {
        resumed = false;
    }

    public static void onStop() {
        resumed = false;
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
