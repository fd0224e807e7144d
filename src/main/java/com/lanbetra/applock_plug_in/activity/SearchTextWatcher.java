/*
 * Turns every edit of the search field into a local broadcast with action
 * com.applock.applist.search and the full current text as searchParam. Only onTextChanged acts;
 * LocalBroadcastManager delivers within this app's process, and clearing the field sends an empty
 * query.
 */
package com.lanbetra.applock_plug_in.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;

final class SearchTextWatcher implements TextWatcher {

    final AppClassifyFragmentActivity activity;

    SearchTextWatcher(AppClassifyFragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        return;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        return;
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        String query = charSequence.toString();
        Intent intent = new Intent();
        intent.setAction("com.applock.applist.search");
        intent.putExtra("searchParam", query);
        activity.localBroadcastManager.sendBroadcast(intent);
    }
}
