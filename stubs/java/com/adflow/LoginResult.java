/*
 * Part of the stand-in for the publisher SDK (store, ads, remote config, analytics, push), whose
 * servers are not here. See ChargeHelper.
 */
package com.adflow;

public class LoginResult {
}
