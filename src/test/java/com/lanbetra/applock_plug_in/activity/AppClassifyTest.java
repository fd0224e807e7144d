/*
 * Tests the two-page app list under Robolectric. Page 0 holds user apps and page 1 holds system
 * apps, matching the tab test. open starts the screen and waits until both pages have adapters.
 * The helpers read row labels from attached RecyclerView children, tap a row's lock area, type
 * into the filter box, and swipe the pager with synthetic touches. Each helper idles the main
 * looper so that posted work lands before the assertions run. The tests cover tabs and swipes kept
 * in step, lock and unlock with toasts, the stored entries and the count text, search on both
 * pages, and the back key during search.
 */
package com.lanbetra.applock_plug_in.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lanbetra.applock_plug_in.R;
import com.lanbetra.applock_plug_in.TestApps;
import com.lanbetra.applock_plug_in.adapter.UserSystemTabsAdapter;
import com.lanbetra.applock_plug_in.global.AppConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The two-tab app list opened after the password when nothing is recommended. */
@RunWith(RobolectricTestRunner.class)
public class AppClassifyTest {
    private Context context;
    private SharedPreferences prefs;
    private ActivityController<AppClassifyFragmentActivity> controller;
    private AppClassifyFragmentActivity activity;

    @Before
    public void setUp() {
        // The package and label passed here later appear as the only row on the system page.
        context = AppListTest.prepare("com.android.settings", "Settings");
        prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    /** Starts the screen with the intent MainActivity sends when CacheManager has no recommended apps. */
    private void open() {
        Intent intent = new Intent(context, AppClassifyFragmentActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        controller = Robolectric.buildActivity(AppClassifyFragmentActivity.class, intent).setup();
        activity = controller.get();
        // Waits up to five seconds, idling every 10 ms, for both page fragments to have an adapter
        // on their list.
        TestApps.idleUntil(() -> page(0).getAdapter() != null && page(1).getAdapter() != null);
    }

    private RecyclerView page(int index) {
        // getView returns the fragment's root view, which is the RecyclerView of that page.
        return (RecyclerView) ((UserSystemTabsAdapter) activity.tabPager.getAdapter()).getItem(index).getView();
    }

    private List<String> rows(int index) {
        // The short idle lets delayed adapter and layout work finish. Only attached child rows are
        // read, so an empty result means no laid-out rows, not an empty adapter.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        RecyclerView list = page(index);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(((TextView) list.getChildAt(i).findViewById(R.id.appTv)).getText().toString());
        }
        return out;
    }

    private void toggle(int index, String label) {
        // The label's index in the visible rows selects the child. An absent label gives indexOf
        // -1, getChildAt returns null, and the click throws.
        page(index).getChildAt(rows(index).indexOf(label)).findViewById(R.id.lock_ll).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void type(String text) {
        ((EditText) activity.findViewById(R.id.filter_edit)).setText(text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void swipe(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        // Five MOVE steps of one fifth of the distance each, 10 ms apart, followed by UP at 60 ms,
        // give the ViewPager a drag it can read as a page swipe.
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 5, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, toX, y, 0));
        // 500 ms lets the pager finish its settle animation before the current item is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void tabsAndSwipesSwitchBetweenTheUserAndSystemPages() {
        open();
        assertEquals(Arrays.asList("Alpha", "Zeta"), rows(0));
        assertEquals(Collections.singletonList("Settings"), rows(1));
        RadioButton user = activity.findViewById(R.id.rb_user_app);
        RadioButton system = activity.findViewById(R.id.rb_system_app);

        system.performClick();
        assertEquals(1, activity.tabPager.getCurrentItem());
        assertTrue(system.isChecked());
        // Dragging from x=20 toward the right edge pulls the previous page in, so the pager goes
        // from 1 back to 0 and the user tab becomes checked.
        swipe(activity.tabPager, 20, activity.tabPager.getWidth() - 20);
        assertEquals(0, activity.tabPager.getCurrentItem());
        assertTrue(user.isChecked());
        swipe(activity.tabPager, activity.tabPager.getWidth() - 20, 20);
        assertEquals(1, activity.tabPager.getCurrentItem());
        assertTrue(system.isChecked());
        assertFalse(user.isChecked());
    }

    @Test
    public void aPageLocksAndUnlocksWithItsIconAndTheTopCountFollows() {
        prefs.edit().putString("quesion_ans", "0-blue").commit();
        TestApps.addLauncherApp(context, "lanbetra.toolbox.full", "Toolbox", false);
        Bitmap bitmap = Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888);
        shadowOf(context.getPackageManager()).setApplicationIcon("lanbetra.toolbox.full", new BitmapDrawable(context.getResources(), bitmap));
        open();
        ImageView icon = page(0).getChildAt(rows(0).indexOf("Toolbox")).findViewById(R.id.iconIv);
        // The icon loads in the background, so this waits until the ImageView has a drawable.
        TestApps.idleUntil(() -> icon.getDrawable() != null);
        assertEquals(6, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());
        assertEquals(View.VISIBLE, activity.summaryTextAlt.getVisibility());

        toggle(0, "Toolbox");
        assertEquals("Toolbox locked", ShadowToast.getTextOfLatestToast());
        // Locking this app stores one entry for it plus one for each TOOLBOX_PACKAGES entry, for a
        // size of 1 + length.
        assertEquals(1 + AppConstants.TOOLBOX_PACKAGES.length, AppListTest.stored(context).size());
        assertEquals(1, AppListTest.stored(context).get(AppConstants.TOOLBOX_PACKAGES[0]).appType);
        // The count text reads 1 even though 1 + length entries are stored.
        assertEquals("1 apps are protected", activity.descText.getText().toString());
        assertEquals(View.GONE, activity.summaryTextAlt.getVisibility());
        // Locked apps sort first.
        assertEquals(Arrays.asList("Toolbox", "Alpha", "Zeta"), rows(0));

        toggle(0, "Toolbox");
        assertEquals("Toolbox unlocked", ShadowToast.getTextOfLatestToast());
        assertTrue(AppListTest.stored(context).isEmpty());
        // The default of true makes these assertions pass only if the "_locked" flags were written
        // as false, both for the app and for toolbox package index 8.
        assertFalse(prefs.getBoolean("lanbetra.toolbox.full_locked", true));
        assertFalse(prefs.getBoolean(AppConstants.TOOLBOX_PACKAGES[8] + "_locked", true));
        assertEquals(View.VISIBLE, activity.summaryTextAlt.getVisibility());
        assertEquals(View.GONE, activity.descText.getVisibility());
    }

    @Test
    public void searchFiltersBothPagesThroughLocalBroadcasts() {
        open();
        activity.findViewById(R.id.titlebar_search_ll).performClick();
        assertEquals(View.GONE, activity.recommendCard.getVisibility());

        // "ZET" matches "Zeta" regardless of case. The system page's only app, Settings, does not
        // match, so that page is empty.
        type("ZET");
        assertEquals(Collections.singletonList("Zeta"), rows(0));
        assertEquals(Collections.emptyList(), rows(1));
        type("xyz");
        // No row is laid out here, so the adapter count is checked directly.
        assertEquals(0, page(0).getAdapter().getItemCount());
        type("");
        assertEquals(Arrays.asList("Alpha", "Zeta"), rows(0));
        // "set" matches no user app, so the user page is empty.
        type("set");
        assertEquals(Collections.emptyList(), rows(0));

        activity.findViewById(R.id.search_back_ll).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.searchLayout.getVisibility());
        assertEquals(View.VISIBLE, activity.recommendCard.getVisibility());
        // Leaving search writes search_app as false and restores the full lists on both pages.
        assertFalse(prefs.getBoolean("search_app", true));
        assertEquals(Arrays.asList("Alpha", "Zeta"), rows(0));
        assertEquals(Collections.singletonList("Settings"), rows(1));
    }

    @Test
    public void lockingWhileSearchingKeepsTheResultAndTheBackKeyLeavesSearch() {
        prefs.edit().putString("quesion_ans", "0-blue").commit();
        open();
        activity.findViewById(R.id.titlebar_search_ll).performClick();
        type("a");
        // "a" matches both user apps.
        assertEquals(Arrays.asList("Alpha", "Zeta"), rows(0));
        toggle(0, "Zeta");
        // The filter stays in place after the lock, and the locked app moves to the top of the
        // filtered list.
        assertEquals(Arrays.asList("Zeta", "Alpha"), rows(0));
        assertEquals(View.GONE, activity.recommendCard.getVisibility());

        // While search is open, back closes the search instead of finishing the activity, and the
        // recommend card with its count comes back.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        assertEquals(View.VISIBLE, activity.recommendCard.getVisibility());
        assertEquals("1 apps are protected", activity.descText.getText().toString());
    }

    @Test
    public void settingsButtonFollowsTheMissingPermission() {
        open();
        // These permission checks use AppListTest helpers, driven with this screen's activity and
        // controller.
        AppListTest.checkSettingsButton(activity, controller);
    }

    @Test
    public void aPermissionLostWhileAwayReturnsThroughSplash() {
        open();
        AppListTest.checkLostPermission(activity, controller);
    }
}
