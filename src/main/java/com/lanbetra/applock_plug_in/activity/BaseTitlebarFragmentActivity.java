/*
 * Fragment-activity base that tints the status bar on API 19+ before creation, fits the title bar
 * after creation, skips instance-state saving and offers initTitle for setting the app name.
 */
package com.lanbetra.applock_plug_in.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.lanbetra.applock_plug_in.R;
import com.lanbetra.applock_plug_in.util.StatusBarUtil;

public abstract class BaseTitlebarFragmentActivity extends FragmentActivity {
    private static final String TAG = BaseTitlebarActivity.class.getSimpleName();

    private static boolean isKitKat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        int color = getResources().getColor(R.color.common_title_bg);
        if (isKitKat()) {
            StatusBarUtil.setStatusBarColor(this, color);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Instance state is deliberately not saved
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after the subclass's onCreate, when its layout and title bar exist.
        if (isKitKat()) {
            StatusBarUtil.fitTitlebar(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Sets title_tv to the app name, so it has to be called after setContentView; otherwise the
     * lookup returns null and nothing is set.
     */
    protected final void initTitle() {
        final TextView tv = (TextView) findViewById(R.id.title_tv);
        if (tv != null) {
            tv.setText(getResources().getString(R.string.app_name));
        }
    }

}
