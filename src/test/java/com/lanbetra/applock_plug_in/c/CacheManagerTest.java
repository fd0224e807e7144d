/*
 * Seeds the package manager with four launcher apps, then runs CacheManager's init or initLockAll
 * and checks how it sorts those apps into recommended, pinned, system and user lists and which
 * packages it reports as locked. setUp calls TestApps.resetProcessState before asking for the
 * singleton, then registers a listener that records the thread it runs on. load() waits until that
 * listener has fired, so every assertion runs after the load has finished. Tests that need stored
 * locks write them first, either as a table row through appDao or as a preference flag.
 */
package com.lanbetra.applock_plug_in.c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;
import android.text.SpannableString;

import org.robolectric.RuntimeEnvironment;

import com.lanbetra.applock_plug_in.TestApps;
import com.lanbetra.applock_plug_in.b.AppInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CacheManagerTest {
    private Context context;
    private CacheManager manager;
    /**
     * Each listener call adds the thread it ran on. load polls this list, so the list must be
     * emptied before a second load, or that load would return at once.
     */
    private final List<Thread> notified = new ArrayList<>();

    @Before
    public void setUp() {
        TestApps.resetProcessState();
        context = RuntimeEnvironment.getApplication();
        TestApps.addLauncherApp(context, "com.zeta.notes", "Zeta", false);
        // Only this entry passes true, and it is the only package the first test expects from
        // getSystemApps.
        TestApps.addLauncherApp(context, "com.android.mms", "Messages", true);
        TestApps.addLauncherApp(context, "com.alpha.game", "Alpha", false);
        // The plug-in's own package is installed so the tests can check that it is kept out of
        // every list.
        TestApps.addLauncherApp(context, "com.lanbetra.applock_plug_in", "AppLock", false);
        manager = CacheManager.getInstance(context);
        manager.addListener(() -> notified.add(Thread.currentThread()));
    }

    /**
     * lockAll picks initLockAll over init. Either way, control returns only once the listener has
     * recorded a notification.
     */
    private void load(boolean lockAll) {
        if (lockAll) {
            manager.initLockAll(context);
        } else {
            manager.init(context);
        }
        TestApps.idleUntil(() -> !notified.isEmpty());
    }

    /**
     * Takes a raw List and casts each element to AppInfo, keeping the order. This lets the
     * toString comparisons check ordering as well as membership.
     */
    private static List<String> names(List apps) {
        List<String> out = new ArrayList<>();
        for (Object o : apps) {
            out.add(((AppInfo) o).packageName);
        }
        return out;
    }

    @Test
    public void initLoadsTheLauncherAppsIntoItsListsAndNotifiesOnTheMainLooper() {
        AppInfo locked = new AppInfo();
        locked.packageName = "com.zeta.notes";
        // is_has_db is written as true before the load, so the load starts from the row inserted
        // next. The migration test below leaves this flag unset.
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE)
                .edit().putBoolean("is_has_db", true).commit();
        manager.appDao.insertApp(locked);

        load(false);

        assertEquals(1, notified.size());
        // The load finishes off the test thread, but the notification is still delivered on the
        // main looper's thread.
        assertSame(Looper.getMainLooper().getThread(), notified.get(0));
        // The special package is recommended; the others are pinned, locked ones first, own package left out.
        assertEquals(names(manager.getRecommendedApps()).toString(), "[com.android.mms]");
        assertEquals("[com.zeta.notes, com.alpha.game]", names(manager.getPinnedApps()).toString());
        // Index 0 is com.zeta.notes, the package given a row above, so it comes back marked as
        // locked.
        assertTrue(((AppInfo) manager.getPinnedApps().get(0)).isLocked());
        assertEquals("[com.android.mms]", names(manager.getSystemApps()).toString());
        // That leaves com.zeta.notes and com.alpha.game. com.android.mms counts as a system app,
        // and the own package is excluded.
        assertEquals(2, manager.getUserApps().size());
        assertTrue(manager.isLockedPackage("com.zeta.notes"));
        assertFalse(manager.isLockedPackage("com.alpha.game"));
    }

    @Test
    public void theFirstLoadMigratesThePreferenceFlagsIntoTheTable() {
        // The flag key is the package name plus "_locked". No is_has_db flag is set, so the load
        // reads these flags.
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE)
                .edit().putBoolean("com.alpha.game_locked", true).commit();

        load(false);

        // After the load, the single flag has become the only row in the table.
        assertEquals(names(manager.appDao.queryAll()).toString(), "[com.alpha.game]");
        assertTrue(manager.isLockedPackage("com.alpha.game"));
    }

    @Test
    public void initLockAllLocksTheRecommendedApps() {
        load(true);

        // com.android.mms is the only recommended app, so index 0 is that package.
        AppInfo mms = (AppInfo) manager.getRecommendedApps().get(0);
        assertTrue(mms.isLocked());
        assertTrue(manager.hasRecommendedApps());
    }

    @Test
    public void aReloadLeavesTheListsAScreenHoldsAloneAndTakesStyledLabels() {
        load(false);
        // The reference is taken before the reload, to check that the reload does not change this
        // list in place.
        List held = manager.getPinnedApps();
        // A SpannableString label checks that the manager keeps the label's plain text.
        TestApps.addLauncherApp(context, "com.beta.mail", new SpannableString("Beta"), false);
        // Emptied so that the next load waits for the second notification instead of the first.
        notified.clear();

        load(false);

        // No rows exist in this test, so the held list is in name order. It lacks com.beta.mail,
        // so the reload built a new list.
        assertEquals("[com.alpha.game, com.zeta.notes]", names(held).toString());
        // In the new list Beta sits between Alpha and Zeta, and getLabel returns the text without
        // styling.
        assertEquals("Beta", ((AppInfo) manager.getPinnedApps().get(1)).getLabel());
    }
}
