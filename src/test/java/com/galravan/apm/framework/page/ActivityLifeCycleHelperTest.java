/*
 * Checks that listeners registered with ActivityLifeCycleHelper hear a before event and an after
 * event around each of an activity's six lifecycle methods. It also checks that removed, null and
 * self-removing listeners hear none. Registration is static, so @Before clears the shared log and
 * installs the hook on this test's ActivityThread, and @After removes the listener and puts the
 * Instrumentation back.
 */
package com.galravan.apm.framework.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActivityLifeCycleHelperTest {

    /**
     * Static because Robolectric creates LoggedActivity itself, and the activity can reach no test
     * instance; InstrumentationHookerTest writes to the same list.
     */
    static final List<String> log = new ArrayList<>();

    /**
     * Logs each step after calling super, so its entry lands between the helper's before entry and
     * its after entry.
     */
    public static class LoggedActivity extends Activity {
        @Override protected void onCreate(Bundle b) { super.onCreate(b); log.add("onCreate"); }
        @Override protected void onStart() { super.onStart(); log.add("onStart"); }
        @Override protected void onResume() { super.onResume(); log.add("onResume"); }
        @Override protected void onPause() { super.onPause(); log.add("onPause"); }
        @Override protected void onStop() { super.onStop(); log.add("onStop"); }
        @Override protected void onDestroy() { super.onDestroy(); log.add("onDestroy"); }
    }

    private final ActivityLifeCycleCallbackAdapter listener = new ActivityLifeCycleCallbackAdapter() {
        @Override public void beforeActivityCreate(Activity a, Bundle b) { log.add("beforeCreate"); }
        @Override public void afterActivityCreate(Activity a, Bundle b) { log.add("afterCreate"); }
        @Override public void beforeActivityStart(Activity a) { log.add("beforeStart"); }
        @Override public void afterActivityStart(Activity a) { log.add("afterStart"); }
        @Override public void beforeActivityResume(Activity a) { log.add("beforeResume"); }
        @Override public void afterActivityResume(Activity a) { log.add("afterResume"); }
        @Override public void beforeActivityPause(Activity a) { log.add("beforePause"); }
        @Override public void afterActivityPause(Activity a) { log.add("afterPause"); }
        @Override public void beforeActivityStop(Activity a) { log.add("beforeStop"); }
        @Override public void afterActivityStop(Activity a) { log.add("afterStop"); }
        @Override public void beforeActivityDestroy(Activity a) { log.add("beforeDestroy"); }
        @Override public void afterActivityDestroy(Activity a) { log.add("afterDestroy"); }
    };

    /**
     * Removes itself in beforeActivityDestroy, so its afterActivityDestroy entry must not appear
     * if removal takes effect within the same destroy.
     */
    private static class Unregistering extends ActivityLifeCycleCallbackAdapter {
        @Override public void beforeActivityDestroy(Activity a) { ActivityLifeCycleHelper.unRegisterLifeCycleListener(this); }
        @Override public void afterActivityDestroy(Activity a) { log.add("afterDestroy"); }
    }

    @Before
    public void hook() throws Exception {
        log.clear();
        HookHost.install(ActivityLifeCycleHelper.class);
    }

    @After
    public void unhook() throws Exception {
        // Registrations are static and outlive this test instance, so leaving the listener
        // registered would feed later tests' logs.
        ActivityLifeCycleHelper.unRegisterLifeCycleListener(listener);
        HookHost.restore();
    }

    @Test
    public void listenerSeesEveryEventAroundTheActivitysOwn() {
        ActivityLifeCycleHelper.registerLifeCycleListener(listener);
        Robolectric.buildActivity(LoggedActivity.class).setup().pause().stop().destroy();
        List<String> expected = new ArrayList<>();
        // Builds eighteen entries: beforeCreate, onCreate, afterCreate, and so on through Destroy.
        for (String event : Arrays.asList("Create", "Start", "Resume", "Pause", "Stop", "Destroy")) {
            expected.addAll(Arrays.asList("before" + event, "on" + event, "after" + event));
        }
        assertEquals(expected, log);
    }

    @Test
    public void unregisteredListenerGetsNothingAndNullIsIgnored() {
        // A null registration must not break dispatch. Two Unregistering instances make one
        // removal happen while another listener is still due for the same event.
        ActivityLifeCycleHelper.registerLifeCycleListener(null);
        ActivityLifeCycleHelper.registerLifeCycleListener(listener);
        ActivityLifeCycleHelper.unRegisterLifeCycleListener(listener);
        ActivityLifeCycleHelper.registerLifeCycleListener(new Unregistering());
        ActivityLifeCycleHelper.registerLifeCycleListener(new Unregistering());
        Robolectric.buildActivity(LoggedActivity.class).setup().pause().stop().destroy();
        assertTrue(log.stream().noneMatch(e -> e.startsWith("before") || e.startsWith("after")));
    }
}
