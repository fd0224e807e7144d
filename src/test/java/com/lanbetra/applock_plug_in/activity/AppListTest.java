/*
 * Robolectric tests drive the app-list screen through its real intent and layout. They check the
 * two-section list, locking and unlocking rows, the tip card, search filtering, back handling and
 * the permission-dependent settings button. Every test starts from prepare, which gives the same
 * five-row list in ALL. open builds the screen and waits for its adapter; rows idles the main
 * looper and reads each laid-out child's label, and row and toggle find children through those
 * labels. stored reads the lock database through CacheManager's DAO, and prefs reads the same
 * preferences file the app writes.
 */
package com.lanbetra.applock_plug_in.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbetra.applock_plug_in.R;
import com.lanbetra.applock_plug_in.Splash;
import com.lanbetra.applock_plug_in.TestApps;
import com.lanbetra.applock_plug_in.b.AppInfo;
import com.lanbetra.applock_plug_in.c.CacheManager;
import com.lanbetra.applock_plug_in.global.AppConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The app list opened after the password (AppListFragmentActivity). */
@RunWith(RobolectricTestRunner.class)
public class AppListTest {
    private Context context;
    private SharedPreferences prefs;
    private ActivityController<AppListFragmentActivity> controller;
    private AppListFragmentActivity activity;
    private RecyclerView list;
    /**
     * Expected top-to-bottom text after loading: header and app rows together, because rows reads
     * header titles as well as app labels, with the system app under the first header and Alpha
     * then Zeta under the second.
     */
    private static final List<String> ALL = Arrays.asList("Recommended to lock", "Messages", "Other apps", "Alpha", "Zeta");

    /** Fresh singletons (the icon loader keeps the first test's context), two user apps, permissions granted. */
    static Context prepare(String systemPkg, String systemLabel) {
        // Runs before any app is added, so the installed packages below are seen by freshly
        // created singletons.
        TestApps.resetProcessState();
        Context context = RuntimeEnvironment.getApplication();
        TestApps.addLauncherApp(context, systemPkg, systemLabel, true);
        TestApps.addLauncherApp(context, "com.alpha.game", "Alpha", false);
        TestApps.addLauncherApp(context, "com.zeta.notes", "Zeta", false);
        TestApps.grantPermissions(context);
        return context;
    }

    @Before
    public void setUp() {
        context = prepare("com.android.mms", "Messages");
        // The file named after the package is where the tests seed keys such as "quesion_ans" and
        // read "<package>_locked", so writes made before open reach the screen.
        prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    /** Starts the screen with the intent MainActivity sends after the password. */
    private void open() {
        Intent intent = new Intent(context, AppListFragmentActivity.class).putExtra("isHasPermission", true)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        // setup() runs create, start and resume, so the load begun in onCreate is already running
        // before the wait below.
        controller = Robolectric.buildActivity(AppListFragmentActivity.class, intent).setup();
        activity = controller.get();
        list = activity.findViewById(R.id.recycler_view_app);
        // Waits for the adapter because the list is filled only after the load finishes; every
        // assertion after open relies on this.
        TestApps.idleUntil(() -> list.getAdapter() != null);
    }

    private List<String> rows() {
        // The 50 ms idle lets pending layout and adapter changes from a toggle or filter run; only
        // attached children are read, so this is what is laid out, not the adapter's full
        // contents.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.appTv);
            // Header rows have no appTv, so their label comes from item_title_tv instead; a child
            // with neither view would throw NullPointerException.
            out.add((text != null ? text : (TextView) list.getChildAt(i).findViewById(R.id.item_title_tv)).getText().toString());
        }
        return out;
    }

    private View row(String label) {
        // An absent label gives index -1, getChildAt returns null for it, and the caller then
        // fails with NullPointerException rather than an assertion message.
        return list.getChildAt(rows().indexOf(label));
    }

    private void toggle(String label) {
        // Each click on lock_ll flips the row's lock state, so two toggles return it to unlocked,
        // as the lock-then-unlock test relies on.
        row(label).findViewById(R.id.lock_ll).performClick();
    }

    static Map<String, AppInfo> stored(Context context) {
        Map<String, AppInfo> out = new HashMap<>();
        // queryAll yields untyped objects; keying by packageName means a repeated package keeps
        // only its last row.
        for (Object o : CacheManager.getInstance(context).appDao.queryAll()) {
            out.put(((AppInfo) o).packageName, (AppInfo) o);
        }
        return out;
    }

    private void type(String text) {
        ((EditText) activity.findViewById(R.id.filter_edit)).setText(text);
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void listShowsBothSectionsWithPackageIconsAndLocksARow() {
        // A 7x5 red bitmap has a size and colour that no default icon shares, so finding width 7
        // and red at (3, 2) proves the package manager's icon reached the row.
        Bitmap icon = Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888);
        icon.eraseColor(Color.RED);
        shadowOf(context.getPackageManager()).setApplicationIcon("com.alpha.game", new BitmapDrawable(context.getResources(), icon));
        open();
        // The loading dialog shown in onCreate is gone once the apps are loaded.
        ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertFalse(loading.isShowing());

        assertEquals(ALL, rows());
        ImageView iconView = row("Alpha").findViewById(R.id.iconIv);
        TestApps.idleUntil(() -> iconView.getDrawable() != null);
        Bitmap shown = ((BitmapDrawable) iconView.getDrawable()).getBitmap();
        assertEquals(7, shown.getWidth());
        assertEquals(Color.RED, shown.getPixel(3, 2));

        // Taken before the click, so lockTime must fall between this and the time read after the
        // toggle.
        long before = System.currentTimeMillis();
        toggle("Alpha");
        assertEquals("Alpha locked", ShadowToast.getTextOfLatestToast());
        AppInfo locked = stored(context).get("com.alpha.game");
        assertTrue(locked.lockTime >= before && locked.lockTime <= System.currentTimeMillis());
        ImageView lockIcon = row("Alpha").findViewById(R.id.lockIv);
        // getCreatedFromResId tells which drawable resource the image came from, here the lock
        // drawable.
        assertEquals(R.drawable.lock, shadowOf(lockIcon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void lockThenUnlockClearsTheRowAndFlagAndTheTipCardCounts() {
        // With a stored security answer, the tip card shows tip_summary_tv_2 and hides
        // lock_setting_tv; the test without an answer instead finds tip_setting_tv visible.
        prefs.edit().putString("quesion_ans", "0-blue").commit();
        open();
        assertEquals(View.VISIBLE, visibility(R.id.tip_summary_tv_2));
        assertEquals(View.GONE, visibility(R.id.lock_setting_tv));

        toggle("Zeta");
        // The card counts the locked rows: one locked app gives "1 apps are protected" and hides
        // the summary line.
        assertEquals("1 apps are protected", ((TextView) activity.findViewById(R.id.tip_desc_tv)).getText().toString());
        assertEquals(View.GONE, visibility(R.id.tip_summary_tv_2));
        toggle("Zeta");
        assertEquals("Zeta unlocked", ShadowToast.getTextOfLatestToast());
        assertNull(stored(context).get("com.zeta.notes"));
        // The default of true makes this fail if the key is absent, so unlocking must write false
        // explicitly.
        assertFalse(prefs.getBoolean("com.zeta.notes_locked", true));
        assertEquals(R.drawable.unlock, shadowOf(((ImageView) row("Zeta").findViewById(R.id.lockIv)).getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, visibility(R.id.tip_summary_tv_2));
        assertEquals(View.GONE, visibility(R.id.tip_desc_tv));
    }

    @Test
    public void toolboxLocksAndUnlocksItsCompanionPackages() {
        // Added after prepare, so this test's list has a sixth row, Toolbox.
        TestApps.addLauncherApp(context, "lanbetra.toolbox.full", "Toolbox", false);
        open();
        toggle("Toolbox");
        Map<String, AppInfo> rows = stored(context);
        // Locking Toolbox stores one row for itself plus one per entry of TOOLBOX_PACKAGES, so the
        // count is the array length plus one.
        assertEquals(1 + AppConstants.TOOLBOX_PACKAGES.length, rows.size());
        for (String pkg : AppConstants.TOOLBOX_PACKAGES) {
            assertEquals(1, rows.get(pkg).appType);
        }

        toggle("Toolbox");
        assertTrue(stored(context).isEmpty());
        for (String pkg : AppConstants.TOOLBOX_PACKAGES) {
            // Default true again: unlocking must write false for each companion key, not just
            // delete the rows.
            assertFalse(prefs.getBoolean(pkg + "_locked", true));
        }
    }

    @Test
    public void tipCardWithoutAnswerOpensTheQuestionWhoseResultClosesTheList() {
        open();
        assertEquals(View.VISIBLE, visibility(R.id.tip_setting_tv));
        // Without a stored answer, the click starts QuestionActivity for a result rather than a
        // plain start.
        activity.findViewById(R.id.lock_setting_tv).performClick();
        Intent question = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(QuestionActivity.class.getName(), question.getComponent().getClassName());
        // Handing back RESULT_OK makes the list finish itself.
        shadowOf(activity).receiveResult(question, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void searchFiltersBothSectionsByLabelAndItsBackRestoresThem() {
        open();
        activity.findViewById(R.id.titlebar_search_ll).performClick();
        // Opening search hides the normal title bar.
        assertEquals(View.GONE, visibility(R.id.ll_titlebar));

        type("E");
        // "E" matches the lowercase e in Messages and Zeta but not Alpha, so matching ignores
        // case; each section keeps its header while it has a match.
        assertEquals(Arrays.asList("Recommended to lock", "Messages", "Other apps", "Zeta"), rows());
        type("aLP");
        // "aLP" matches only Alpha; with nothing left in the first section, the result shows a
        // single "All apps" header instead of both section headers.
        assertEquals(Arrays.asList("All apps", "Alpha"), rows());

        activity.findViewById(R.id.search_back_ll).performClick();
        assertEquals(View.GONE, visibility(R.id.ll_uninstall_search));
        assertEquals(ALL, rows());
    }

    @Test
    public void nonMatchingAndEmptyFiltersAndTheBackKey() {
        open();
        activity.findViewById(R.id.titlebar_search_ll).performClick();
        type("xyz");
        // With no match, the adapter holds no rows at all, headers included.
        assertEquals(0, list.getAdapter().getItemCount());
        type("");
        assertEquals(ALL, rows());
        type("zz");
        // The filter is still "zz" here; the first back closes search, restoring the title bar and
        // all five rows without finishing, and only the second back finishes.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(View.VISIBLE, visibility(R.id.ll_titlebar));
        assertEquals(5, rows().size());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /** Shared by both screens: the settings button's three paths, then the tip overlay removed on return. */
    static void checkSettingsButton(Activity activity, ActivityController<?> controller) {
        Context context = activity.getApplicationContext();
        View settings = activity.findViewById(R.id.titlebar_setting_ll);
        // With permissions granted by prepare, the first click opens SecurityissueActivity.
        settings.performClick();
        assertEquals(SecurityissueActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // MODE_IGNORED withdraws usage-stats access for this uid and package, so the next click
        // must lead to the usage-access settings instead.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, context.getApplicationInfo().uid,
                context.getPackageName(), AppOpsManager.MODE_IGNORED);
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getWindowManager());
        // Counting window views before the click lets the single view the click adds, the tip
        // overlay, be picked out by its index.
        int windowCount = windows.getViews().size();
        settings.performClick();
        Intent usage = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, usage.getAction());
        assertTrue((usage.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals(windowCount + 1, windows.getViews().size());
        View tip = windows.getViews().get(windowCount);

        TestApps.grantPermissions(context);
        // pause then resume stands in for coming back from the settings screen; the 600 ms idle
        // gives delayed removal of the tip time to run.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertFalse(windows.getViews().contains(tip));
        // Regaining the permission must not close the screen.
        assertFalse(activity.isFinishing());

        // Usage access is granted again here, so only the refused overlay permission is left, and
        // the button asks for it with a package: URI naming this app.
        ShadowSettings.setCanDrawOverlays(false);
        settings.performClick();
        Intent overlay = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());
        assertEquals(Uri.parse("package:" + context.getPackageName()), overlay.getData());
    }

    /** Shared by both screens: a permission lost while away sends the user back through Splash. */
    static void checkLostPermission(Activity activity, ActivityController<?> controller) {
        // The permission is revoked between stop and restart, so the check on return, not one made
        // while paused, sends the user to Splash and finishes the screen.
        controller.pause().stop();
        ShadowSettings.setCanDrawOverlays(false);
        controller.restart().start().resume();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Splash.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void settingsButtonFollowsTheMissingPermission() {
        open();
        checkSettingsButton(activity, controller);
    }

    @Test
    public void aPermissionLostWhileAwayReturnsThroughSplash() {
        open();
        checkLostPermission(activity, controller);
    }

    @Test
    public void aLoadEndingAfterAMissingPermissionClosedTheScreenOnlyDropsTheDialog() {
        prefs.edit().putString("quesion_ans", "0-blue").commit();
        // With an answer stored and overlays refused, the screen finishes during setup while its
        // load is still running.
        ShadowSettings.setCanDrawOverlays(false);
        assertTrue(Robolectric.buildActivity(AppListFragmentActivity.class).setup().get().isFinishing());
        ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
        // Waits for that load to end on the finishing screen; the only expected effect is that the
        // loading dialog is dismissed.
        TestApps.idleUntil(() -> !loading.isShowing());
        assertFalse(loading.isShowing());
    }
}
