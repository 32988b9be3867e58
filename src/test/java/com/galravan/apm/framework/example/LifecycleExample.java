/*
 * Shows the library in use. An activity listener and fragment callbacks print each event as
 * MainActivity is created, started, resumed, paused, stopped and destroyed. A notification is then
 * posted, and the title and text of every active notification are printed. Output goes only to
 * standard out.
 */
package com.galravan.apm.framework.example;

import android.app.Activity;
import android.app.Fragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;

import com.galravan.apm.framework.NotificationUtil;
import com.galravan.apm.framework.page.ActivityLifeCycleCallbackAdapter;
import com.galravan.apm.framework.page.ActivityLifeCycleHelper;
import com.galravan.apm.framework.page.FragmentLifeCycleHelper;
import com.galravan.apm.framework.page.FragmentLifecycleCallbacks;
import com.galravan.apm.framework.page.HookHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * An app's use of the library, with Robolectric as the app's process. Not a test: it asserts
 * nothing. Run it with: mvn -q test -Dtest=LifecycleExample
 */
@RunWith(RobolectricTestRunner.class)
public class LifecycleExample {

    /**
     * Adds one view-less platform Fragment under the tag "main" with commitNow, so its attach and
     * create events fire inside the activity's own onCreate rather than later.
     */
    public static class MainActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            getFragmentManager().beginTransaction().add(new Fragment(), "main").commitNow();
        }
    }

    /**
     * Prints the event with the simple class name of what, which must not be null.
     */
    private static void print(String event, Object what) {
        System.out.println(event + ": " + what.getClass().getSimpleName());
    }

    @Test
    public void run() throws Exception {
        // Only the six after-hooks are overridden; every before-hook keeps the adapter's own body.
        ActivityLifeCycleHelper.registerLifeCycleListener(new ActivityLifeCycleCallbackAdapter() {
            @Override public void afterActivityCreate(Activity a, Bundle b) { print("activity created", a); }
            @Override public void afterActivityStart(Activity a) { print("activity started", a); }
            @Override public void afterActivityResume(Activity a) { print("activity resumed", a); }
            @Override public void afterActivityPause(Activity a) { print("activity paused", a); }
            @Override public void afterActivityStop(Activity a) { print("activity stopped", a); }
            @Override public void afterActivityDestroy(Activity a) { print("activity destroyed", a); }
        });
        // Manager and fragment arrive as Object, whichever FragmentManager type sent them. The
        // pre-attach, pre-create, activity-created, view and save-state events are not overridden,
        // so they print nothing.
        FragmentLifeCycleHelper.registerFragmentLifecycleCallbacks(new FragmentLifecycleCallbacks() {
            @Override public void onFragmentAttached(Object fm, Object f, Context c) { print("fragment attached", f); }
            @Override public void onFragmentCreated(Object fm, Object f, Bundle b) { print("fragment created", f); }
            @Override public void onFragmentStarted(Object fm, Object f) { print("fragment started", f); }
            @Override public void onFragmentResumed(Object fm, Object f) { print("fragment resumed", f); }
            @Override public void onFragmentPaused(Object fm, Object f) { print("fragment paused", f); }
            @Override public void onFragmentStopped(Object fm, Object f) { print("fragment stopped", f); }
            @Override public void onFragmentDestroyed(Object fm, Object f) { print("fragment destroyed", f); }
            @Override public void onFragmentDetached(Object fm, Object f) { print("fragment detached", f); }
        });
        // setup() runs create, start and resume; the chain then pauses, stops and destroys, so
        // both listeners print their full sequence.
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();

        Context context = RuntimeEnvironment.getApplication();
        // Uses the six-argument overload, which takes no notify id; the text comes before the
        // title and the ticker.
        NotificationUtil.sendNotification(context, new Intent("apm.example"), NotificationUtil.IntentType.Broadcast,
                "MainActivity went through its lifecycle", "APM", "APM");
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads back from the platform NotificationManager what is active, and prints title then
        // text from each notification's extras.
        for (StatusBarNotification posted : nm.getActiveNotifications()) {
            Bundle extras = posted.getNotification().extras;
            System.out.println("notification: " + extras.get(Notification.EXTRA_TITLE) + " - " + extras.get(Notification.EXTRA_TEXT));
        }
        // The host's part: Robolectric finishes the Instrumentation that the hook replaced.
        HookHost.restore();
    }
}
