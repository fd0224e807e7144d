/*
 * Holds the views of one recommended-app row, looked up by id once from the inflated layout; owner
 * links back to RecommendLockActivity. The itemView field holds the same view as the inherited
 * one.
 */
package com.lanbetra.applock_plug_in.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanbetra.applock_plug_in.R;

final class RecommendViewHolder extends RecyclerView.ViewHolder {

    final RecommendLockActivity owner;

    ImageView iconView;
    CheckBox checkBox;
    TextView appNameText;
    LinearLayout checkBoxLayout;
    View itemView;

    public RecommendViewHolder(RecommendLockActivity owner, View v) {
        super(v);
        this.owner = owner;
        itemView = v;

        iconView = (ImageView) v.findViewById(R.id.iconIv);
        checkBox = (CheckBox) v.findViewById(R.id.checkbox_cb);
        checkBoxLayout = (LinearLayout) v.findViewById(R.id.checkbox_ll);
        appNameText = (TextView) v.findViewById(R.id.appTv);
    }
}
