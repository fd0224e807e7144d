/*
 * Checks that each older activity, service and receiver is declared in the manifest and can be
 * created the way the host creates it. Activities are built from explicit intents through
 * Robolectric; services and receivers are made by class name through AppComponentFactory.
 */
package com.lanbetra.applock_plug_in;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppComponentFactory;
import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import base.util.ui.track.BaseTrack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The host starts every older activity from an explicit intent and creates the older services and receivers. */
@RunWith(RobolectricTestRunner.class)
public class OlderScreensStartTest {

    @Test
    public void everyOlderActivityIsDeclaredAndStartsFromAnExplicitIntent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Resets the static "instance" fields of BaseTrack and AdHelper before any screen is
        // built, so none starts with state from an earlier test.
        TestApps.clearStatic(BaseTrack.class, "instance");
        TestApps.clearStatic(AdHelper.class, "instance");
        Class<?>[] screens = {MainActivity.class, LockPatternActivity.class, BFragment.class, AppLockActivity.class,
                SecurityissueActivity.class, ScreenOff_OutTime.class, PasswordStytleActivity.class,
                QuestionActivity.class, QuestionList.class};
        for (Class<?> cls : screens) {
            // getActivityInfo throws NameNotFoundException for an undeclared activity, which fails
            // the test.
            app.getPackageManager().getActivityInfo(new ComponentName(app, cls), 0);
            @SuppressWarnings("unchecked")
            Activity activity = Robolectric.buildActivity((Class<Activity>) cls, new Intent(app, cls)).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(cls.getSimpleName(), activity.isFinishing());
            // A screen that finished itself or never showed its window fails here, named by its
            // class.
            assertTrue(cls.getSimpleName(), activity.getWindow().getDecorView().isShown());
        }
    }

    @Test
    public void theHostCreatesTheOlderServicesAndReceiversFromTheManifest() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        // The default factory makes components from a class name and loader, the way the framework
        // does.
        AppComponentFactory factory = new AppComponentFactory();
        ClassLoader loader = getClass().getClassLoader();
        for (Class<?> cls : new Class<?>[] {AppStartListenerService.class, BoostPlusService.class}) {
            // The class name is read from the manifest entry, so a manifest name that does not
            // resolve to cls fails the instance check below.
            String name = pm.getServiceInfo(new ComponentName(app, cls), 0).name;
            Service service = factory.instantiateService(loader, name, new Intent(app, cls));
            assertTrue(cls.isInstance(service));
        }
        for (Class<?> cls : new Class<?>[] {KeepAliveReceiver.class, AppStartReceiver.class, Alarm_Receiver.class,
                MyBroadcastReceiver.class}) {
            String name = pm.getReceiverInfo(new ComponentName(app, cls), 0).name;
            BroadcastReceiver receiver = factory.instantiateReceiver(loader, name, new Intent(app, cls));
            assertTrue(cls.isInstance(receiver));
        }
    }
}
