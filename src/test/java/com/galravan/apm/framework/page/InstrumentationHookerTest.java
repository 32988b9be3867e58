/*
 * Checks InstrumentationHooker on its own. Its listeners hear before and after events only around
 * create, resume and destroy, while start, pause and stop pass unreported. Removed, null and
 * self-removing listeners hear none. The test reuses LoggedActivity and its static log from
 * ActivityLifeCycleHelperTest.
 */
package com.galravan.apm.framework.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.galravan.apm.framework.page.ActivityLifeCycleHelperTest.LoggedActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InstrumentationHookerTest {

    private final List<String> log = ActivityLifeCycleHelperTest.log;

    private final InstrumentationHooker.ILifeCycleListener listener = new InstrumentationHooker.ILifeCycleListener() {
        @Override public void beforeActivityCreate(Activity a) { log.add("beforeCreate"); }
        @Override public void afterActivityCreate(Activity a) { log.add("afterCreate"); }
        @Override public void beforeActivityResume(Activity a) { log.add("beforeResume"); }
        @Override public void afterActivityResume(Activity a) { log.add("afterResume"); }
        @Override public void beforeActivityDestroy(Activity a) { log.add("beforeDestroy"); }
        @Override public void afterActivityDestroy(Activity a) { log.add("afterDestroy"); }
    };

    /**
     * Implements all six listener methods, but only the destroy pair acts: removal first, then a
     * log entry that must not appear.
     */
    private class Unregistering implements InstrumentationHooker.ILifeCycleListener {
        @Override public void beforeActivityCreate(Activity a) { }
        @Override public void afterActivityCreate(Activity a) { }
        @Override public void beforeActivityResume(Activity a) { }
        @Override public void afterActivityResume(Activity a) { }
        @Override public void beforeActivityDestroy(Activity a) { InstrumentationHooker.unRegisterLifeCycleListener(this); }
        @Override public void afterActivityDestroy(Activity a) { log.add("afterDestroy"); }
    }

    @Before
    public void hook() throws Exception {
        log.clear();
        HookHost.install(InstrumentationHooker.class);
    }

    @After
    public void unhook() throws Exception {
        InstrumentationHooker.unRegisterLifeCycleListener(listener);
        HookHost.restore();
    }

    @Test
    public void listenerSeesCreateResumeAndDestroyAroundTheActivitysOwn() {
        InstrumentationHooker.registerLifeCycleListener(listener);
        Robolectric.buildActivity(LoggedActivity.class).setup().pause().stop().destroy();
        // Twelve entries; onStart, onPause and onStop stand alone because the hooker reports
        // nothing around them.
        assertEquals(Arrays.asList("beforeCreate", "onCreate", "afterCreate", "onStart",
                "beforeResume", "onResume", "afterResume", "onPause", "onStop",
                "beforeDestroy", "onDestroy", "afterDestroy"), log);
    }

    @Test
    public void unregisteredListenerGetsNothingAndNullIsIgnored() {
        InstrumentationHooker.registerLifeCycleListener(null);
        InstrumentationHooker.registerLifeCycleListener(listener);
        InstrumentationHooker.unRegisterLifeCycleListener(listener);
        // Two instances, so one removes itself while the other is still due in the same
        // beforeActivityDestroy dispatch.
        InstrumentationHooker.registerLifeCycleListener(new Unregistering());
        InstrumentationHooker.registerLifeCycleListener(new Unregistering());
        Robolectric.buildActivity(LoggedActivity.class).setup().pause().stop().destroy();
        assertTrue(log.stream().noneMatch(e -> e.startsWith("before") || e.startsWith("after")));
    }
}
