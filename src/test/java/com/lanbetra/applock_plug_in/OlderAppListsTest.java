/*
 * Drives the older lock lists under Robolectric with three launcher apps, two user apps and one
 * system app, each with a 48x48 icon. Each test builds BFragment or AppLockActivity, waits for the
 * rows, taps them, and checks the "<package>_locked" preferences, the toasts, the started intents
 * and the overlay tip window. The helpers read row labels, the resource behind a row's lock icon,
 * pager pages found by their FragmentPagerAdapter tag, the overlay window, and the next started
 * activity.
 */
package com.lanbetra.applock_plug_in;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.SpannableString;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The older app lists (BFragment with UserFragment/SystemFragment, and AppLockActivity). */
@RunWith(RobolectricTestRunner.class)
public class OlderAppListsTest {
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The lock flags live in the preferences file named after the package, as
        // "<package>_locked" booleans.
        prefs = app.getSharedPreferences(app.getPackageName(), 0);
        TestApps.resetProcessState();
        // Added in the order Zeta, Alpha, Messages. BFragment's list is expected to show Zeta
        // before Alpha, while AppLockActivity's shows Alpha first, so the two screens order their
        // rows differently.
        addApp("com.zeta.notes", "Zeta", false);
        addApp("com.alpha.game", "Alpha", false);
        addApp("com.android.mms", "Messages", true);
    }

    private void addApp(String pkg, CharSequence label, boolean system) {
        TestApps.addLauncherApp(app, pkg, label, system);
        shadowOf(app.getPackageManager()).setApplicationIcon(pkg,
                new BitmapDrawable(app.getResources(), Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888)));
    }

    /**
     * Sets the same usage-stats op UsageAccessUtil reads; MODE_IGNORED counts as not granted
     * because only MODE_ALLOWED passes.
     */
    private void usageAccess(boolean granted) {
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                app.getApplicationInfo().uid, app.getPackageName(),
                granted ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_IGNORED);
    }

    private static List<String> labels(ListView list) {
        // Labels come from the list's child views, so the wait makes sure every adapter item has
        // been laid out as a row first.
        TestApps.idleUntil(() -> list.getAdapter() != null && list.getChildCount() == list.getAdapter().getCount());
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(((TextView) list.getChildAt(i).findViewById(R.id.tvAppLable)).getText().toString());
        }
        return out;
    }

    /**
     * The resource the row's lock drawable was created from, e.g. R.drawable.lock for a locked
     * app.
     */
    private static int lockIcon(ListView list, int row) {
        return shadowOf(((ImageView) list.getChildAt(row).findViewById(R.id.lock)).getDrawable()).getCreatedFromResId();
    }

    /**
     * FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<index>"; the page's root
     * view is the ListView.
     */
    private static ListView page(BFragment main, int index) {
        int pager = main.findViewById(R.id.pager).getId();
        return (ListView) main.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + pager + ":" + index).getView();
    }

    /**
     * The tip is the window of type TYPE_APPLICATION_OVERLAY; null means it is not shown.
     */
    private View tip() {
        WindowManager wm = (WindowManager) app.getSystemService(Activity.WINDOW_SERVICE);
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (((WindowManager.LayoutParams) v.getLayoutParams()).type
                    == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) {
                return v;
            }
        }
        return null;
    }

    /**
     * Moves the main looper's clock forward, running anything posted with a delay up to then.
     */
    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private String next() {
        // Each call takes the intent off the started-activity queue, so the next call sees the
        // next start; explicit intents give a class name, implicit ones their action.
        Intent intent = shadowOf(app).getNextStartedActivity();
        return intent.getComponent() == null ? intent.getAction() : intent.getComponent().getClassName();
    }

    @Test
    public void tabsListTheLauncherAppsWithIconsAndATapLocksOrUnlocks() {
        // Zeta starts locked, so row 0 shows the lock icon and a tap on it unlocks it.
        prefs.edit().putBoolean("com.zeta.notes_locked", true).commit();
        usageAccess(true);
        BFragment main = Robolectric.buildActivity(BFragment.class, new Intent(app, BFragment.class)).setup().get();
        ListView user = page(main, 0);
        assertEquals(Arrays.asList("Zeta", "Alpha"), labels(user));
        assertEquals(R.drawable.lock, lockIcon(user, 0));
        ImageView icon = (ImageView) user.getChildAt(1).findViewById(R.id.imgApp);
        // Icons load asynchronously, so the test waits for the drawable.
        TestApps.idleUntil(() -> icon.getDrawable() != null);
        assertNotNull(icon.getDrawable());

        // Tapping Alpha (row 1) locks it: a toast "Alpha " plus the lock text, a true flag, and
        // the lock icon on its row.
        user.getChildAt(1).performClick();
        assertEquals("Alpha " + app.getString(R.string.toast_lock), ShadowToast.getTextOfLatestToast());
        assertTrue(prefs.getBoolean("com.alpha.game_locked", false));
        assertEquals(R.drawable.lock, lockIcon(user, 1));
        user.getChildAt(0).performClick();
        assertFalse(prefs.getBoolean("com.zeta.notes_locked", true));

        main.findViewById(R.id.tab2_ll).performClick();
        assertEquals(1, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
        assertTrue(main.findViewById(R.id.tab2_ll).isSelected());
        assertFalse(main.findViewById(R.id.tab1_ll).isSelected());
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        // After the pager is moved back to page 0, a second tap on tab 2 must bring it to page 1
        // again.
        pager.setCurrentItem(0); // a swipe back to the first page
        main.findViewById(R.id.tab2_ll).performClick();
        assertEquals(1, pager.getCurrentItem());
        ListView system = page(main, 1);
        assertEquals(Arrays.asList("Messages"), labels(system));
        system.getChildAt(0).performClick();
        assertTrue(prefs.getBoolean("com.android.mms_locked", false));

        // With usage access granted, the settings button opens SecurityissueActivity directly.
        main.findViewById(R.id.main_title_setting).performClick();
        assertEquals(SecurityissueActivity.class.getName(), next());
    }

    @Test
    public void tabHelpersSkipAScreenWithoutTabs() {
        // A plain activity has none of the tab views; the test passes as long as these calls throw
        // nothing.
        Activity plain = Robolectric.buildActivity(Activity.class).setup().get();
        TabUtil.initTabs(plain, null, new ViewPager(plain));
        TabUtil.setTab1Text(plain, "User");
        TabUtil.setTab2Text(plain, "System");
        TabUtil.setVisibility(plain, false);
    }

    @Test
    public void styledLabelsAreListedAsText() {
        // Labels given as SpannableString must still appear as their plain text in both screens'
        // lists.
        addApp("com.beta.mail", new SpannableString("Beta"), false);
        addApp("com.android.beta", new SpannableString("Beta tools"), true);
        usageAccess(true);
        BFragment main = Robolectric.buildActivity(BFragment.class, new Intent(app, BFragment.class)).setup().get();
        assertTrue(labels(page(main, 0)).contains("Beta"));
        main.findViewById(R.id.tab2_ll).performClick();
        assertTrue(labels(page(main, 1)).contains("Beta tools"));
        AppLockActivity list = Robolectric.buildActivity(AppLockActivity.class,
                new Intent(app, AppLockActivity.class)).setup().get();
        assertTrue(labels((ListView) list.findViewById(R.id.applist1)).contains("Beta"));
        list.findViewById(R.id.tab_system_ll).performClick();
        assertTrue(labels((ListView) list.findViewById(R.id.applist)).contains("Beta tools"));
    }

    @Test
    public void withoutUsageAccessTapsOpenItsSettingsWithTheTipOverThem() {
        usageAccess(false);
        ActivityController<BFragment> controller = Robolectric.buildActivity(BFragment.class,
                new Intent(app, BFragment.class)).setup();
        ListView user = page(controller.get(), 0);
        labels(user);
        // Without usage access, a tap opens the usage-access settings instead of writing a lock
        // flag for that row.
        user.getChildAt(0).performClick();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, next());
        assertFalse(prefs.contains("com.alpha.game_locked"));
        // The tip window appears a second after the tap and disappears when tapped.
        idleFor(1000);
        assertNotNull(tip());
        tip().performClick();
        assertNull(tip());

        controller.get().findViewById(R.id.main_title_setting).performClick();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, next());
        assertNull(tip()); // the tap returns at once; the tip follows a second later
        idleFor(1000);
        assertNotNull(tip());
        // After a pause and resume, the tip is gone once 500 ms have passed.
        controller.pause().resume();
        idleFor(500);
        assertNull(tip());
    }

    @Test
    public void bannerIsShownOnlyToUsersWhoAreNotPro() {
        BFragment main = Robolectric.buildActivity(BFragment.class, new Intent(app, BFragment.class)).setup().get();
        // 1.2 s are allowed to pass before the banner container is checked for its AdView.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        assertTrue(((ViewGroup) main.findViewById(R.id.adlayout_fl)).getChildAt(0) instanceof AdView);

        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("isPro", true).commit();
        // The AdHelper singleton is cleared so the second activity does not reuse the first one's
        // instance after isPro is set.
        TestApps.clearStatic(AdHelper.class, "instance");
        BFragment pro = Robolectric.buildActivity(BFragment.class, new Intent(app, BFragment.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        assertEquals(0, ((ViewGroup) pro.findViewById(R.id.adlayout_fl)).getChildCount());
    }

    @Test
    public void singleScreenListHasItsOwnTabsTogglesTipAndSettings() {
        usageAccess(false);
        AppLockActivity list = Robolectric.buildActivity(AppLockActivity.class,
                new Intent(app, AppLockActivity.class)).setup().get();
        ListView user = (ListView) list.findViewById(R.id.applist1);
        // This screen lists Alpha before Zeta, unlike BFragment's user tab.
        assertEquals(Arrays.asList("Alpha", "Zeta"), labels(user));
        ImageView icon = (ImageView) user.getChildAt(0).findViewById(R.id.imgApp);
        TestApps.idleUntil(() -> icon.getDrawable() != null);
        assertNotNull(icon.getDrawable());
        // Here a tap locks the app even without usage access, unlike BFragment's list.
        user.getChildAt(1).performClick();
        assertEquals("Zeta " + app.getString(R.string.toast_lock), ShadowToast.getTextOfLatestToast());
        assertTrue(prefs.getBoolean("com.zeta.notes_locked", false));

        // The system tab hides the user list and shows the separate system list.
        list.findViewById(R.id.tab_system_ll).performClick();
        ListView system = (ListView) list.findViewById(R.id.applist);
        assertEquals(View.GONE, user.getVisibility());
        assertEquals(Arrays.asList("Messages"), labels(system));
        system.getChildAt(0).performClick();
        assertTrue(prefs.getBoolean("com.android.mms_locked", false));

        // The settings button depends on usage access: without it, the settings screen and then
        // the tip; after it is granted, SecurityissueActivity.
        list.findViewById(R.id.main_title_setting).performClick();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, next());
        idleFor(1000);
        assertNotNull(tip());
        usageAccess(true);
        list.findViewById(R.id.main_title_setting).performClick();
        assertEquals(SecurityissueActivity.class.getName(), next());
    }
}
