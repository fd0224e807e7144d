/*
 * Builds the same two-section list as AppListAdapter for the recommend-lock screen. Each list gets
 * a header only when it is non-empty. Rows show a check box for the lock state, and the check box
 * area reports its position to the activity, which handles the click.
 */
package com.lanbetra.applock_plug_in.activity;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.appicon.loader.core.AppImageLoader;
import com.lanbetra.applock_plug_in.R;
import com.lanbetra.applock_plug_in.b.AppInfo;

import java.util.ArrayList;

public final class RecommendLockAdapter extends RecyclerView.Adapter {
    final RecommendLockActivity activity;
    private ArrayList otherApps;
    private ArrayList recommendApps;

    public RecommendLockAdapter(RecommendLockActivity activity, ArrayList recommendApps, ArrayList otherApps) {
        this.activity = activity;
        this.recommendApps = recommendApps;
        this.otherApps = otherApps;
    }

    @Override
    public final int getItemCount() {
        // Example: 1 recommended app and no other apps give 1 + 0 + 1 = 2 items, with no second
        // header.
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
        // Example with 1 recommended app: position 0 gives 0, position 1 gives 2, and position 2
        // gives 1, the other header. With none recommended, position 0 gives 1.
        return position == 0?(this.recommendApps.size() > 0?0:titleType):(position == this.recommendApps.size() + 1?(this.recommendApps.size() > 0?titleType:2):2);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both header types share the item_title layout, and the binding step picks the text.
        if(viewType != 0 && viewType != 1) {
            if(viewType == 2) {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recommend_lock_app_item, parent, false);
                return new RecommendViewHolder(this.activity, itemView);
            }
        } else {
            View titleView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_title, parent, false);
            return new RecommendTitleViewHolder(this.activity, titleView);
        }

        return null;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof RecommendTitleViewHolder) {
            // Position 0 shows the recommend text, or "all" when there are no recommended apps.
            // The header at recommended size + 1 shows the other title.
            if(position == 0) {
                if(this.recommendApps.size() > 0) {
                    ((RecommendTitleViewHolder)holder).titleView.setText(R.string.recommend_to_lock);
                } else {
                    ((RecommendTitleViewHolder)holder).titleView.setText(R.string.all);
                }
            } else if(position == this.recommendApps.size() + 1) {
                ((RecommendTitleViewHolder)holder).titleView.setText(R.string.other_title);
                return;
            }
        } else if(holder instanceof RecommendViewHolder) {
            AppInfo appInfo = this.getAppInfo(position);
            // getAppInfo returns null when the index matches neither list, and the row is then
            // left unbound.
            if(appInfo != null) {
                // The check box reflects isLocked only at bind time. The tag on checkBoxLayout
                // carries the adapter position to the activity, which handles every row's click.
                AppImageLoader.getInstance(this.activity.getApplicationContext()).displayIcon(((RecommendViewHolder)holder).iconView, appInfo.getUri());
                ((RecommendViewHolder)holder).appNameText.setText(appInfo.getLabel());
                ((RecommendViewHolder)holder).checkBox.setChecked(appInfo.isLocked());
                ((RecommendViewHolder)holder).checkBoxLayout.setTag(Integer.valueOf(position));
                ((RecommendViewHolder)holder).checkBoxLayout.setOnClickListener(this.activity);
                return;
            }
        }

    }

    public final AppInfo getAppInfo(int position) {
        AppInfo appInfo = null;
        // Recommended rows sit at positions 1 to size. Other rows skip both headers: with 3
        // recommended apps, position 5 gives other index 5 - (3 + 2) = 0. With none recommended,
        // position 1 gives other index 0.
        if(position <= this.recommendApps.size()) {
            appInfo = (AppInfo)this.recommendApps.get(position - 1);
        } else if(this.recommendApps.size() > 0) {
            appInfo = (AppInfo)this.otherApps.get(position - (this.recommendApps.size() + 2));
        } else if(this.otherApps.size() > 0) {
            appInfo = (AppInfo)this.otherApps.get(position - 1);
        }

        return appInfo;
    }

    /**
     * Returns the adapter's own list field, so edits through it change what the adapter shows.
     */
    public final ArrayList getOtherApps() {
        return this.otherApps;
    }

    public final ArrayList getRecommendApps() {
        return this.recommendApps;
    }
}
