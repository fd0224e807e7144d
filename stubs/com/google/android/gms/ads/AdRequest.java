/*
 * Stand-in for AdMob's AdRequest (com.google.android.gms.ads): an empty request, built with
 * new AdRequest.Builder().build() as AdHelper does.
 */
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
