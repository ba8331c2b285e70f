/*
 * Part of the stand-in for the publisher SDK (store, ads, remote config, analytics, push), whose
 * servers are not here. See ChargeHelper.
 */
package com.adflow;

public class PushHelper {
    /** Asks the push server for pending pushes; there is no push server here, so none arrive. */
    public static void tryPush() {
    }
}
