/*
 * Tests AppLockDao by building rows with app(), writing them through the DAO, and reading them
 * back through the DAO, through the CacheManager singleton, or directly through the
 * ContentResolver at AppLockProvider.buildUri. setUp resets process state and makes a new DAO for
 * each test, so each test starts from an empty table. The tests cover these rules: an insert of an
 * existing package returns null, update is keyed by package name, deleteByPackage returns the
 * number of rows removed, system apps are the rows of type 1, and a provider delete with no
 * selection clears the table.
 */
package com.lanbetra.applock_plug_in.e;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import org.robolectric.RuntimeEnvironment;

import com.lanbetra.applock_plug_in.TestApps;
import com.lanbetra.applock_plug_in.b.AppInfo;
import com.lanbetra.applock_plug_in.c.CacheManager;
import com.lanbetra.applock_plug_in.provider.AppLockProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppLockDaoTest {
    private AppLockDao dao;

    @Before
    public void setUp() {
        TestApps.resetProcessState();
        Context context = RuntimeEnvironment.getApplication();
        dao = new AppLockDao(context);
    }

    /**
     * Builds a row from its three columns. appType 1 is the value getSystemApps selects, and 2 is
     * used for ordinary rows.
     */
    private static AppInfo app(String pkg, int type, long time) {
        AppInfo info = new AppInfo();
        info.packageName = pkg;
        info.appType = type;
        info.lockTime = time;
        return info;
    }

    @Test
    public void lockingAndUnlockingPackagesGoesThroughTheProvider() {
        // A new package yields a non-null result. Both names then come back in insertion order.
        assertNotNull(dao.insertApp(app("com.a", 2, 5)));
        assertNotNull(dao.insertApp(app("com.b", 1, 6)));
        assertEquals(Arrays.asList("com.a", "com.b"), dao.queryPackageNames());
        // The provider keeps the lock cache in step.
        assertTrue(CacheManager.getInstance(RuntimeEnvironment.getApplication()).isLockedPackage("com.a"));

        // Returns the number of rows removed: 1 the first time, then 0 once the package is gone.
        assertEquals(1, dao.deleteByPackage("com.a"));
        assertEquals(Arrays.asList("com.b"), dao.queryPackageNames());
        assertEquals(0, dao.deleteByPackage("com.a"));
    }

    @Test
    public void aSecondInsertOfTheSamePackageKeepsOneRow() {
        dao.insertApp(app("com.a", 2, 5));
        // A duplicate package returns null and leaves the first row as it was, so lockTime stays 5
        // and not 9.
        assertNull(dao.insertApp(app("com.a", 2, 9)));
        List all = dao.queryAll();
        assertEquals(1, all.size());
        assertEquals(5, ((AppInfo) all.get(0)).lockTime);
    }

    @Test
    public void updateWritesTheLockTimeOfTheExistingRow() {
        dao.insertApp(app("com.a", 2, 5));
        dao.insertApp(app("com.b", 2, 5));
        // The row is matched by packageName. Only com.a takes the new time, and com.b keeps 5.
        dao.update(app("com.a", 2, 42));
        List all = dao.queryAll();
        assertEquals(42, ((AppInfo) all.get(0)).lockTime);
        assertEquals(5, ((AppInfo) all.get(1)).lockTime);
    }

    @Test
    public void systemAppsAreTheLockedRowsOfType1() {
        // Both rows are locked. Only the one with type 1 is listed.
        dao.insertApp(app("com.user", 2, 1));
        dao.insertApp(app("com.sys", 1, 1));
        assertEquals(Arrays.asList("com.sys"), dao.getSystemApps());

        dao.deleteAll();
        assertTrue(dao.queryAll().isEmpty());
    }

    @Test
    public void theProviderReturnsTheAskedColumnsAndDeletesAllRowsWithoutASelection() {
        dao.insertApp(app("com.a", 2, 5));
        dao.insertApp(app("com.b", 1, 6));
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // The projection asks only for pkgName, so column 0 is that column. The first row is
        // com.a, the first one inserted.
        Cursor cursor = resolver.query(AppLockProvider.buildUri("tb_applock"), new String[]{"pkgName"}, null, null, null);
        cursor.moveToFirst();
        assertEquals("com.a", cursor.getString(0));
        cursor.close();

        // A null selection removes every row, and the provider returns 2.
        assertEquals(2, resolver.delete(AppLockProvider.buildUri("tb_applock"), null, null));
        assertTrue(dao.queryAll().isEmpty());
    }
}
