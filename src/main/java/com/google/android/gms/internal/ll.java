/*
 * Loads the captured HTML string into the owner's field a as UTF-8 text/html when run.
 */
package com.google.android.gms.internal;

final class ll implements Runnable {
    final lh b;
    final String a;

    ll(lh owner, String html) {
        this.b = owner;
        this.a = html;
    }

    @Override
    public final void run() {
        this.b.a.loadData(this.a, "text/html", "UTF-8");
    }
}
