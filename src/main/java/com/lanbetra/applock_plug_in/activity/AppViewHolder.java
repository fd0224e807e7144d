/*
 * Caches the views of one app row when the holder is created, so binding skips repeated
 * findViewById lookups. The adapter fills the icon, name and lock image.
 */
package com.lanbetra.applock_plug_in.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanbetra.applock_plug_in.R;

final class AppViewHolder extends RecyclerView.ViewHolder {
    final AppListFragmentActivity activity;
    View itemView;
    ImageView iconView;
    ImageView lockIcon;
    LinearLayout lockContainer;
    TextView nameView;

    public AppViewHolder(AppListFragmentActivity activity, View itemView) {
        super(itemView);
        this.activity = activity;
        this.itemView = itemView;
        this.iconView = (ImageView)itemView.findViewById(R.id.iconIv);
        this.lockIcon = (ImageView)itemView.findViewById(R.id.lockIv);
        // lockContainer is the tappable area. The adapter tags it with the row position and sets
        // the activity as its click listener.
        this.lockContainer = (LinearLayout)itemView.findViewById(R.id.lock_ll);
        this.nameView = (TextView)itemView.findViewById(R.id.appTv);
    }
}
