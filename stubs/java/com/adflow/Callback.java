/*
 * Part of the stand-in for the publisher SDK (store, ads, remote config, analytics, push), whose
 * servers are not here. See ChargeHelper.
 */
package com.adflow;

/** An SDK answer; ret 1 is success. */
public interface Callback<T> {
    void handle(int ret, String msg, T data);
}
