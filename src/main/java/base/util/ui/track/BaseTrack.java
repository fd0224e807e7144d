/*
 * Wraps one Google Analytics Tracker in a process-wide singleton. get() creates the singleton once
 * and keeps the first context it is given. getDefaultTracker builds the tracker on first use from
 * the tracking ID string resource and installs a crash reporter. onStart sends screen views, the
 * trackEvent overloads send category and action events, and send forwards raw hit maps. Each
 * catches and logs any exception, so analytics failures never reach the caller.
 */
package base.util.ui.track;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.google.android.gms.analytics.ExceptionReporter;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lanbetra.applock_plug_in.R;

import java.util.Map;

public class BaseTrack {
    private static final String TAG = BaseTrack.class.getSimpleName();

    private Context context;
    private static BaseTrack instance;
    private Tracker mTracker;

    private BaseTrack(Context context) {
        this.context = context;
    }

    /**
     * Only the first call's context is stored; later calls return the same instance and ignore
     * their argument.
     */
    public static BaseTrack get(Context context) {
        if (instance == null) {
            instance = new BaseTrack(context);
        }
        return instance;
    }
    /**
     * The context argument is used only while the tracker is still null, so later calls ignore it
     * and return the cached tracker.
     */
    public Tracker getDefaultTracker(Context context) {
        if (mTracker == null) {
            String ga_trackingId = context.getString(R.string.ga_trackingId);
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
            mTracker = analytics.newTracker(ga_trackingId);
            // A rate of 100.0 percent keeps every hit, so none is sampled out.
            mTracker.setSampleRate(100.0);
            setExceptionHandler(mTracker);
            Log.i(TAG, "getDefaultTracker(): " + ga_trackingId);
        }
        return mTracker;
    }

    /**
     * The current default handler is captured before being replaced, so ExceptionReporter reports
     * the crash and then passes it on to that handler; each call stacks one more reporter in
     * front.
     */
    public void setExceptionHandler(Tracker tracker) {
        Thread.UncaughtExceptionHandler myHandler = new ExceptionReporter(
                tracker,
                Thread.getDefaultUncaughtExceptionHandler(),
                context);
        Thread.setDefaultUncaughtExceptionHandler(myHandler);
    }

    public void onStart(String trackModule) {
        try {
            Log.i(TAG, "onStart(): " + trackModule);
            // The screen name is set on the tracker before the hit is built, so this screen view
            // and later hits carry it.
            getDefaultTracker(context).setScreenName(trackModule);
            getDefaultTracker(context).send(new HitBuilders.ScreenViewBuilder().build());
        } catch (Exception e) {
            Log.w(TAG, e);
        }
    }

    public void onDestroy() {
    }

    public void onClick(String trackModule, View v) {
    }

    public void trackEvent(String trackModule, View v) {
        try {
            // getResourceEntryName throws for a view without an id or one missing from resources,
            // and no event is sent then; for a view with id unlock_btn the action becomes
            // "unlock_btn".
            String entryName = context.getResources().getResourceEntryName(v.getId());
            trackEvent(trackModule, entryName);
        } catch (Exception e) {
            Log.w(TAG, e);
        }
    }

    public void trackEvent(String category, String action) {
        try {
            Log.i(TAG, "trackEvent(): " + category + " " + action);
            getDefaultTracker(context).send(new HitBuilders.EventBuilder()
                    .setCategory(category)
                    .setAction(action)
                    .build());

        } catch (Exception e) {
            Log.w(TAG, e);
        }

    }

    public void send(Map<String, String> params) {
        try {
            Log.i(TAG, "send(): " + params);
            getDefaultTracker(context).send(params);

        } catch (Exception e) {
            Log.w(TAG, e);
        }
    }

}
