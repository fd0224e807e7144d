/*
 * Refilters the app list on every edit of the search text. The before and after callbacks are left
 * empty.
 */
package com.lanbetra.applock_plug_in.activity;

import android.text.Editable;
import android.text.TextWatcher;

final class AppListSearchTextWatcher implements TextWatcher {
    final AppListFragmentActivity activity;

    AppListSearchTextWatcher(AppListFragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
    }

    @Override
    public final void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence text, int start, int before, int count) {
        // The whole current text is passed rather than the changed range, so filterApps always
        // gets the full query. An emptied field passes an empty string.
        this.activity.filterApps(text.toString());
    }
}
