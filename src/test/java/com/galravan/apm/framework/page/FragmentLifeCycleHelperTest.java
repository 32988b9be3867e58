/*
 * Drives a platform activity, a support activity and an AndroidX activity, each adding one
 * fragment with a view, through create, pause, save state, stop and destroy. It checks the event
 * names that FragmentLifeCycleHelper's callbacks receive for that fragment, and that each event
 * comes with the fragment's own manager. Every callback records the name, the manager and the
 * fragment into events, and run() filters them by fragment identity. Registration is static, so
 * @After unregisters the shared callbacks; @Before installs ActivityLifeCycleHelper's hook on this
 * test's ActivityThread.
 */
package com.galravan.apm.framework.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FragmentLifeCycleHelperTest {

    /**
     * Returns a plain View so that the view-created and view-destroyed events fire; the three
     * fragment classes differ only in base type.
     */
    public static class PlatformFragment extends android.app.Fragment {
        @Override public View onCreateView(LayoutInflater i, ViewGroup c, Bundle b) { return new View(getActivity()); }
    }

    public static class SupportFragment extends android.support.v4.app.Fragment {
        @Override public View onCreateView(LayoutInflater i, ViewGroup c, Bundle b) { return new View(getActivity()); }
    }

    public static class AndroidXFragment extends androidx.fragment.app.Fragment {
        @Override public View onCreateView(LayoutInflater i, ViewGroup c, Bundle b) { return new View(getActivity()); }
    }

    public static class PlatformActivity extends Activity {
        /**
         * Package-visible and final, so run() can fetch this exact fragment by reflection after
         * setup.
         */
        final PlatformFragment fragment = new PlatformFragment();
        @Override protected void onCreate(Bundle b) {
            super.onCreate(b);
            // commitNow attaches the fragment inside onCreate, so its early events happen during
            // setup().
            getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        }
    }

    public static class SupportActivity extends android.support.v4.app.FragmentActivity {
        final SupportFragment fragment = new SupportFragment();
        @Override protected void onCreate(Bundle b) {
            super.onCreate(b);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        }
    }

    public static class AndroidXActivity extends androidx.fragment.app.FragmentActivity {
        final AndroidXFragment fragment = new AndroidXFragment();
        @Override protected void onCreate(Bundle b) {
            super.onCreate(b);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        }
    }

    /**
     * One activity per FragmentManager family: platform, support library and AndroidX.
     */
    private static final List<Class<? extends Activity>> ACTIVITIES =
            Arrays.asList(PlatformActivity.class, SupportActivity.class, AndroidXActivity.class);

    /**
     * Each entry holds the name, the manager and the fragment, in arrival order; run() clears the
     * list before each activity.
     */
    private final List<Object[]> events = new ArrayList<>();

    private final FragmentLifecycleCallbacks callbacks = new FragmentLifecycleCallbacks() {
        @Override public void onFragmentPreAttached(Object fm, Object f, Context c) { events.add(new Object[]{"preAttached", fm, f}); }
        @Override public void onFragmentAttached(Object fm, Object f, Context c) { events.add(new Object[]{"attached", fm, f}); }
        @Override public void onFragmentPreCreated(Object fm, Object f, Bundle b) { events.add(new Object[]{"preCreated", fm, f}); }
        @Override public void onFragmentCreated(Object fm, Object f, Bundle b) { events.add(new Object[]{"created", fm, f}); }
        @Override public void onFragmentActivityCreated(Object fm, Object f, Bundle b) { events.add(new Object[]{"activityCreated", fm, f}); }
        @Override public void onFragmentViewCreated(Object fm, Object f, View v, Bundle b) { events.add(new Object[]{"viewCreated", fm, f}); }
        @Override public void onFragmentStarted(Object fm, Object f) { events.add(new Object[]{"started", fm, f}); }
        @Override public void onFragmentResumed(Object fm, Object f) { events.add(new Object[]{"resumed", fm, f}); }
        @Override public void onFragmentPaused(Object fm, Object f) { events.add(new Object[]{"paused", fm, f}); }
        @Override public void onFragmentStopped(Object fm, Object f) { events.add(new Object[]{"stopped", fm, f}); }
        @Override public void onFragmentSaveInstanceState(Object fm, Object f, Bundle b) { events.add(new Object[]{"saveInstanceState", fm, f}); }
        @Override public void onFragmentViewDestroyed(Object fm, Object f) { events.add(new Object[]{"viewDestroyed", fm, f}); }
        @Override public void onFragmentDestroyed(Object fm, Object f) { events.add(new Object[]{"destroyed", fm, f}); }
        @Override public void onFragmentDetached(Object fm, Object f) { events.add(new Object[]{"detached", fm, f}); }
    };

    /**
     * Removes itself at viewDestroyed, so its destroyed entry appears only if removal comes too
     * late. It is an inner class, not a static one, so it can reach events.
     */
    private class Unregistering extends FragmentLifecycleCallbacks {
        @Override public void onFragmentViewDestroyed(Object fm, Object f) { FragmentLifeCycleHelper.unRegisterFragmentLifecycleCallbacks(this); }
        @Override public void onFragmentDestroyed(Object fm, Object f) { events.add(new Object[]{"destroyed", fm, f}); }
    }

    @Before
    public void hook() throws Exception {
        HookHost.install(ActivityLifeCycleHelper.class);
    }

    @After
    public void unhook() throws Exception {
        FragmentLifeCycleHelper.unRegisterFragmentLifecycleCallbacks(callbacks);
        HookHost.restore();
    }

    /**
     * Uses reflection because the three fragment types share no base type. The manager is read
     * right after setup, while the fragment is still attached; after detach, getFragmentManager
     * returns null.
     */
    private List<String> run(Class<? extends Activity> type) throws Exception {
        events.clear();
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type).setup();
        Object fragment = type.getDeclaredField("fragment").get(controller.get());
        Object manager = fragment.getClass().getMethod("getFragmentManager").invoke(fragment);
        // saveInstanceState between pause and stop gives the saveInstanceState event its expected
        // place, after paused and before stopped.
        controller.pause().saveInstanceState(new Bundle()).stop().destroy();
        List<String> names = new ArrayList<>();
        for (Object[] event : events) {
            // The identity filter drops events for any other fragment. Each kept event must carry
            // the manager read above, showing that the wrappers pass it through unchanged.
            if (event[2] == fragment) {
                assertEquals(manager, event[1]);
                names.add((String) event[0]);
            }
        }
        return names;
    }

    @Test
    public void eachFragmentManagerHandsEveryEventOn() throws Exception {
        FragmentLifeCycleHelper.registerFragmentLifecycleCallbacks(callbacks);
        // Fourteen names, one per wrapper method; viewCreated comes before activityCreated for all
        // three families.
        List<String> expected = Arrays.asList("preAttached", "attached", "preCreated", "created",
                "viewCreated", "activityCreated", "started", "resumed", "paused", "saveInstanceState",
                "stopped", "viewDestroyed", "destroyed", "detached");
        for (Class<? extends Activity> type : ACTIVITIES) {
            assertEquals(type.getSimpleName(), expected, run(type));
        }
    }

    @Test
    public void unregisteredCallbacksGetNothing() throws Exception {
        FragmentLifeCycleHelper.registerFragmentLifecycleCallbacks(callbacks);
        FragmentLifeCycleHelper.unRegisterFragmentLifecycleCallbacks(callbacks);
        // Two self-removing instances: on the first activity both drop out at viewDestroyed. The
        // second and third activities then run with nothing registered, and they too must yield no
        // names.
        FragmentLifeCycleHelper.registerFragmentLifecycleCallbacks(new Unregistering());
        FragmentLifeCycleHelper.registerFragmentLifecycleCallbacks(new Unregistering());
        for (Class<? extends Activity> type : ACTIVITIES) {
            assertTrue(run(type).isEmpty());
        }
    }
}
