/*
 * Feeds a RecyclerView one flat list built from two app lists: an optional header with rows for
 * recommended apps, then an optional header with rows for the other apps. getItemCount,
 * getItemViewType, onBindViewHolder and getAppInfo all rely on the same position layout, so they
 * must change together. Each row shows an icon, a label and the lock state, and its lock area
 * passes its position to the activity, which is the click listener.
 */
package com.lanbetra.applock_plug_in.activity;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.appicon.loader.core.AppImageLoader;
import com.lanbetra.applock_plug_in.R;
import com.lanbetra.applock_plug_in.b.AppInfo;

import java.util.ArrayList;

public final class AppListAdapter extends RecyclerView.Adapter {
    final AppListFragmentActivity activity;
    ArrayList otherApps;
    ArrayList recommendApps;

    public AppListAdapter(AppListFragmentActivity activity, ArrayList recommendApps, ArrayList otherApps) {
        this.activity = activity;
        this.recommendApps = recommendApps;
        this.otherApps = otherApps;
    }

    @Override
    public final int getItemCount() {
        // Each non-empty list adds one header. Example: 2 recommended and 3 other apps give 1 + 1
        // + 2 + 3 = 7 items.
        int count;
        if(this.recommendApps.size() > 0) {
            count = 1;
        } else {
            count = 0;
        }

        if(this.otherApps.size() > 0) {
            ++count;
        }

        count += this.recommendApps.size() + this.otherApps.size();
        return count;
    }

    // 0: recommended header, 1: "all" or "other" header, 2: app row
    @Override
    public final int getItemViewType(int position) {
        byte titleType = 1;
        // Example with 2 recommended apps: position 0 gives 0, position 3 gives 1, and every other
        // position gives 2. With no recommended apps, position 0 gives 1 and position 1 is already
        // a row.
        return position == 0?(this.recommendApps.size() > 0?0:titleType):(position == this.recommendApps.size() + 1?(this.recommendApps.size() > 0?titleType:2):2);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both header types share the item_title layout, and the text is chosen in
        // onBindViewHolder.
        if(viewType != 0 && viewType != 1) {
            if(viewType == 2) {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.app_item, parent, false);
                return new AppViewHolder(this.activity, itemView);
            }
        } else {
            View titleView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_title, parent, false);
            return new AppListTitleViewHolder(this.activity, titleView);
        }

        return null;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AppInfo appInfo;
        if(holder instanceof AppListTitleViewHolder) {
            // Header text depends on position. Position 0 shows the recommend text when
            // recommended apps exist, or "all" when only other apps exist. The header at
            // recommended size + 1 shows the other title.
            if(position == 0) {
                if(this.recommendApps.size() > 0) {
                    ((AppListTitleViewHolder)holder).titleView.setText(R.string.recommend_to_lock);
                } else {
                    ((AppListTitleViewHolder)holder).titleView.setText(R.string.all);
                }
            } else if(position == this.recommendApps.size() + 1) {
                ((AppListTitleViewHolder)holder).titleView.setText(R.string.other_title);
            }
        } else if(holder instanceof AppViewHolder) {
            appInfo = this.getAppInfo(position);
            // The icon is loaded by AppImageLoader with the application context and keyed by the
            // app's URI.
            AppImageLoader.getInstance(this.activity.getApplicationContext()).displayIcon(((AppViewHolder)holder).iconView, appInfo.getUri());
            ((AppViewHolder)holder).nameView.setText(appInfo.getLabel());
            // The lock icon reflects isLocked only at bind time, so a row must be rebound to show
            // a new state. The lock area's tag carries the adapter position to the activity, which
            // handles every row's click.
            if(appInfo.isLocked()) {
                ((AppViewHolder)holder).lockIcon.setImageResource(R.drawable.lock);
            } else {
                ((AppViewHolder)holder).lockIcon.setImageResource(R.drawable.unlock);
            }

            ((AppViewHolder)holder).lockContainer.setTag(Integer.valueOf(position));
            ((AppViewHolder)holder).lockContainer.setOnClickListener(this.activity);
            return;
        }

    }

    public final AppInfo getAppInfo(int position) {
        AppInfo appInfo = null;
        // Recommended rows sit at positions 1 to size, so position - 1 indexes them. Example with
        // 2 recommended apps: position 4 gives other index 4 - (2 + 2) = 0, skipping both headers.
        // With none recommended there is one header at 0, so position 1 gives other index 0.
        if(position <= this.recommendApps.size()) {
            Log.d("onBindViewHolder", "position:" + position + "," + this.recommendApps.size());
            appInfo = (AppInfo)this.recommendApps.get(position - 1);
        } else if(this.recommendApps.size() > 0) {
            appInfo = (AppInfo)this.otherApps.get(position - (this.recommendApps.size() + 2));
        } else if(this.otherApps.size() > 0) {
            appInfo = (AppInfo)this.otherApps.get(position - 1);
        }

        return appInfo;
    }

    /**
     * Returns the adapter's own list field, so edits made through it change what the adapter
     * shows.
     */
    public final ArrayList getOtherApps() {
        return this.otherApps;
    }

    public final ArrayList getRecommendApps() {
        return this.recommendApps;
    }
}
