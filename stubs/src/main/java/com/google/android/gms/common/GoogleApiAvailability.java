/*
 * Stand-in for GoogleApiAvailability of com.google.android.gms:play-services-base. The served
 * 18.5.0 joins the build only with a manifest meta-data entry, and then answers SERVICE_INVALID
 * here (no signed Google Play services package on this machine), which would switch off the
 * app's ad path. The services this app asks Play services for (ads, sign-in, billing) are
 * stand-ins in stubs/, so this check answers that they are available. ConnectionResult is the
 * real one of play-services-basement.
 */
package com.google.android.gms.common;

import android.content.Context;

import androidx.annotation.NonNull;

public class GoogleApiAvailability {

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    private GoogleApiAvailability() {
    }

    @NonNull
    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    /** Always ConnectionResult.SUCCESS (see the top of this file). */
    public int isGooglePlayServicesAvailable(@NonNull Context context) {
        return ConnectionResult.SUCCESS;
    }
}
