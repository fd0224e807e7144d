/*
 * Holds the views of one app_item row, which are looked up once when the holder is built so that
 * binding does not search the view tree again. lockLayout carries the lock_ll id that
 * AppListFragment.onClick matches.
 */
package com.lanbetra.applock_plug_in.applist;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanbetra.applock_plug_in.R;

final class AppViewHolder extends RecyclerView.ViewHolder {

	final AppListFragment fragment;
	View itemView;
	ImageView iconView;
	ImageView lockView;
	LinearLayout lockLayout;
	TextView nameView;

	public AppViewHolder(AppListFragment fragment, View itemView) {
		super(itemView);
		this.fragment = fragment;
		this.itemView = itemView;
		iconView = (ImageView) itemView.findViewById(R.id.iconIv);
		lockView = (ImageView) itemView.findViewById(R.id.lockIv);
		lockLayout = (LinearLayout) itemView.findViewById(R.id.lock_ll);
		nameView = (TextView) itemView.findViewById(R.id.appTv);
	}
}
