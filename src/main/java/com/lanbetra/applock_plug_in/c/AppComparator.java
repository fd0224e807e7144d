/*
 * Puts locked AppInfo entries ahead of unlocked ones, then orders by label with the default-locale
 * Collator; CacheManager sorts all four of its app lists with it.
 */
package com.lanbetra.applock_plug_in.c;

import com.lanbetra.applock_plug_in.b.AppInfo;

import java.text.Collator;
import java.util.Comparator;

final class AppComparator implements Comparator {
    final CacheManager manager;

    AppComparator(CacheManager manager) {
        this.manager = manager;
    }

    @Override
    public int compare(Object app1, Object app2) {
        // Reached unless both are locked: if exactly one is locked it sorts first. Two unlocked or
        // two locked apps fall through to the label comparison.
        if (!((AppInfo) app1).isLocked() || !((AppInfo) app2).isLocked()) {
            if (((AppInfo) app1).isLocked()) {
                return -1;
            }
            if (((AppInfo) app2).isLocked()) {
                return 1;
            }
        }

        return Collator.getInstance().compare(((AppInfo) app1).getLabel(), ((AppInfo) app2).getLabel());
    }
}
