/*
 * Stand-in for AdMob's AdSize (com.google.android.gms.ads), an ad service that is not part of this
 * build. Only SMART_BANNER is used: full width, height fitted to the content.
 */
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize SMART_BANNER = new AdSize(-1, -2);

    final int width;
    final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
