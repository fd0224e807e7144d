/*
 * Base activity that, on API 19+, tints the status bar with the title background color before the
 * window is created, adjusts the title bar in onPostCreate through StatusBarUtil, and lets
 * subclasses set the title text.
 */
package com.lanbetra.applock_plug_in.activity;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.widget.TextView;

import com.lanbetra.applock_plug_in.R;
import com.lanbetra.applock_plug_in.util.StatusBarUtil;

public abstract class BaseTitlebarActivity extends Activity {
    private TextView titleView;
    private static final String TAG = BaseTitlebarActivity.class.getSimpleName();

    private static boolean isKitKat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The color is applied before super.onCreate, so the status bar is tinted before subclass
        // content is set.
        int color = getResources().getColor(R.color.common_title_bg);
        if (isKitKat()) {
            StatusBarUtil.setStatusBarColor(this, color);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (isKitKat()) {
            StatusBarUtil.fitTitlebar(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Looks up title_tv on each call, and does nothing when the current layout has no such view.
     */
    protected final void setTitleText(final String title) {
        titleView = (TextView) findViewById(R.id.title_tv);
        if (titleView != null) {
            titleView.setText(title);
        }
    }

}
