package com.lanbetra.applock_plug_in.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;

final class SearchTextWatcher implements TextWatcher {

    final AppClassifyFragmentActivity activity;

    SearchTextWatcher(AppClassifyFragmentActivity s) {
        activity = s;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        return;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        return;
    }

    /**
     * Every change is sent, including clearing the field to an empty query, as a
     * com.applock.applist.search intent with the text in searchParam.
     */
    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        String q = charSequence.toString();
        Intent in = new Intent();
        in.setAction("com.applock.applist.search");
        in.putExtra("searchParam", q);
        activity.localBroadcastManager.sendBroadcast(in);
    }
}
