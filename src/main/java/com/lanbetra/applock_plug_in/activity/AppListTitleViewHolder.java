/*
 * Holds a header row's title TextView, looked up once per holder so that binding only sets the
 * text.
 */
package com.lanbetra.applock_plug_in.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lanbetra.applock_plug_in.R;

final class AppListTitleViewHolder extends RecyclerView.ViewHolder {
    final AppListFragmentActivity activity;
    TextView titleView;

    public AppListTitleViewHolder(AppListFragmentActivity activity, View view) {
        super(view);
        this.activity = activity;
        this.titleView = (TextView)view.findViewById(R.id.item_title_tv);
    }
}
