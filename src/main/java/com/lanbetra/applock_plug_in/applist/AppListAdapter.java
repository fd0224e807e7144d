/*
 * Binds app entries to RecyclerView rows, reading one of two lists depending on the fragment's
 * filterType. Each row shows the icon that AppImageLoader loads from the app's uri, the label, and
 * a lock or unlock image. The fragment reassigns the two list fields directly when it sorts or
 * searches, so the counts, the rows and getItem always follow whichever lists were assigned last.
 * Clicks on a row's lock area go to the fragment, which maps the tagged position back through
 * getItem.
 */
package com.lanbetra.applock_plug_in.applist;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.appicon.loader.core.AppImageLoader;
import com.lanbetra.applock_plug_in.R;
import com.lanbetra.applock_plug_in.b.AppInfo;

import java.util.ArrayList;

public final class AppListAdapter extends RecyclerView.Adapter {

    final AppListFragment fragment;
    /**
     * Raw lists that getItem casts to AppInfo, so they must hold only AppInfo; AppListFragment
     * swaps these for filtered or sorted lists.
     */
    ArrayList systemAppList;
    ArrayList userAppList;

    public AppListAdapter(AppListFragment fragment, ArrayList systemAppList, ArrayList userAppList) {
        this.fragment = fragment;
        this.systemAppList = systemAppList;
        this.userAppList = userAppList;
    }

    // The "user" filter shows the user app list, anything else the other list.
    @Override
    public final int getItemCount() {
        // filterType must already be set through setFilterType, because equals is called on it;
        // for example "User" with a capital letter would select the system list.
        return fragment.filterType.equals("user") ? this.userAppList.size() : this.systemAppList.size();
    }

    @Override
    public final int getItemViewType(int position) {
        // Every row gets the same type, and onCreateViewHolder ignores viewType, so all rows
        // inflate app_item.
        return 2;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AppViewHolder(this.fragment,
                LayoutInflater.from(parent.getContext()).inflate(R.layout.app_item, parent, false));
    }

    /**
     * The lock area is tagged with the row's current position, and the fragment's onClick reads it
     * back, so the tag must index the same list that getItem reads.
     */
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof AppViewHolder) {
            AppInfo app = getItem(position);
            ImageView imageview = ((AppViewHolder) holder).iconView;
            String uri = app.getUri();
            AppImageLoader.getInstance(this.fragment.getContext()).displayIcon(imageview, uri);
            ((AppViewHolder) holder).nameView.setText(app.getLabel());
            if (app.isLocked()) {
                ((AppViewHolder) holder).lockView.setImageResource(R.drawable.lock);
            } else {
                ((AppViewHolder) holder).lockView.setImageResource(R.drawable.unlock);
            }
            ((AppViewHolder) holder).lockLayout.setTag(Integer.valueOf(position));
            ((AppViewHolder) holder).lockLayout.setOnClickListener(this.fragment);
        }
    }

    public final AppInfo getItem(int position) {
        // Uses the same filterType rule as getItemCount, so positions from the tag always index
        // the list being shown.
        return fragment.filterType.equals("user") ? (AppInfo) userAppList.get(position) : (AppInfo) systemAppList.get(position);
    }

    public final ArrayList getSystemAppList() {
        return this.systemAppList;
    }

    public final ArrayList getUserAppList() {
        return this.userAppList;
    }
}
