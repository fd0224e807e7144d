/*
 * Holds the data for one launchable app: package name, label, launch intent, lock flag, app type
 * and lock time. The app scan in CacheManager fills it, and so do rows read back from the lock
 * database.
 */
package com.lanbetra.applock_plug_in.b;

import android.content.Intent;

public final class AppInfo {
    /**
     * Lock moment in System.currentTimeMillis units, stored in the lockTime column; it stays 0
     * unless a caller sets it.
     */
    public long lockTime = 0;
    public String packageName;
    // 应用类型,1表示系统应用,2表示第三方应用
    public int appType = 0;
    private Intent intent;
    private String label;
    private String className;
    private String uri;
    private boolean locked;

    public final void setIntent(Intent intent) {
        this.intent = intent;
    }

    public final void setLabel(String label) {
        this.label = label;
    }

    public final void setLocked(boolean locked) {
        this.locked = locked;
    }

    public final boolean isLocked() {
        return locked;
    }

    public final String getLabel() {
        return label;
    }

    public final void setClassName(String className) {
        this.className = className;
    }

    public final String getUri() {
        return uri;
    }

    public final void setUri(String uri) {
        this.uri = uri;
    }
}
