/*
 * Passes fragment lifecycle events from every activity on to the callbacks registered here. The
 * static block adds a listener to ActivityLifeCycleHelper, and that listener runs before each
 * activity's onCreate. It attaches one shared dispatcher to the activity's framework
 * FragmentManager on O and above. It also attaches the dispatcher to the support or AndroidX
 * FragmentManager when the activity is such a FragmentActivity. Each attachment uses a wrapper
 * class for that library. The dispatcher forwards each event to every entry of sCallbacks, so
 * nothing is reported unless ActivityLifeCycleHelper's instrumentation swap succeeded.
 */
package com.galravan.apm.framework.page;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class FragmentLifeCycleHelper {

    /**
     * A set, so the same instance is kept once. Dispatch order is registration order.
     */
    private static Set<FragmentLifecycleCallbacks> sCallbacks = new CopyOnWriteArraySet<>();

    //拦截Fragment的生命周期
    private static FragmentLifecycleCallbacks sFragmentLifecycleCallbacks = new FragmentLifecycleCallbacks() {

        @Override
        public void onFragmentPreAttached(Object fragmentManager, Object fragment, Context context) {
            super.onFragmentPreAttached(fragmentManager, fragment, context);
            // A callback that throws stops the remaining callbacks for this event, and the
            // exception reaches the fragment manager that fired it.
            for(FragmentLifecycleCallbacks callbacks:sCallbacks){
                callbacks.onFragmentPreAttached(fragmentManager, fragment, context);
            }
        }

        @Override
        public void onFragmentAttached(Object fragmentManager, Object fragment, Context context) {
            super.onFragmentAttached(fragmentManager, fragment, context);
            for(FragmentLifecycleCallbacks callbacks:sCallbacks){
                callbacks.onFragmentAttached(fragmentManager, fragment, context);
            }
        }

        @Override
        public void onFragmentPreCreated(Object fragmentManager, Object fragment, Bundle savedInstanceState) {
            super.onFragmentPreCreated(fragmentManager, fragment, savedInstanceState);
            for(FragmentLifecycleCallbacks callbacks:sCallbacks){
                callbacks.onFragmentPreCreated(fragmentManager, fragment, savedInstanceState);
            }
        }

        @Override
        public void onFragmentCreated(Object fragmentManager, Object fragment, Bundle savedInstanceState) {
            super.onFragmentCreated(fragmentManager, fragment, savedInstanceState);
            for(FragmentLifecycleCallbacks callbacks:sCallbacks){
                callbacks.onFragmentCreated(fragmentManager, fragment, savedInstanceState);
            }
        }

        @Override
        public void onFragmentActivityCreated(Object fragmentManager, Object fragment, Bundle savedInstanceState) {
            super.onFragmentActivityCreated(fragmentManager, fragment, savedInstanceState);
            for(FragmentLifecycleCallbacks callbacks:sCallbacks){
                callbacks.onFragmentActivityCreated(fragmentManager, fragment, savedInstanceState);
            }
        }

        @Override
        public void onFragmentViewCreated(Object fragmentManager, Object fragment, View v, Bundle savedInstanceState) {
            super.onFragmentViewCreated(fragmentManager, fragment, v, savedInstanceState);
            for(FragmentLifecycleCallbacks callbacks:sCallbacks){
                callbacks.onFragmentViewCreated(fragmentManager, fragment, v, savedInstanceState);
            }
        }

        @Override
        public void onFragmentStarted(Object fragmentManager, Object f) {
            super.onFragmentStarted(fragmentManager, f);
            for(FragmentLifecycleCallbacks callbacks:sCallbacks){
                callbacks.onFragmentStarted(fragmentManager, f);
            }
        }

        @Override
        public void onFragmentResumed(Object fragmentManager, Object f) {
            super.onFragmentResumed(fragmentManager, f);
            for(FragmentLifecycleCallbacks callbacks:sCallbacks){
                callbacks.onFragmentResumed(fragmentManager, f);
            }
        }

        @Override
        public void onFragmentPaused(Object fragmentManager, Object f) {
            super.onFragmentPaused(fragmentManager, f);
            for(FragmentLifecycleCallbacks callbacks:sCallbacks){
                callbacks.onFragmentPaused(fragmentManager, f);
            }
        }

        @Override
        public void onFragmentStopped(Object fragmentManager, Object f) {
            super.onFragmentStopped(fragmentManager, f);
            for(FragmentLifecycleCallbacks callbacks:sCallbacks){
                callbacks.onFragmentStopped(fragmentManager, f);
            }
        }

        @Override
        public void onFragmentSaveInstanceState(Object fragmentManager, Object fragment, Bundle outState) {
            super.onFragmentSaveInstanceState(fragmentManager, fragment, outState);
            for(FragmentLifecycleCallbacks callbacks:sCallbacks){
                callbacks.onFragmentSaveInstanceState(fragmentManager, fragment, outState);
            }
        }

        @Override
        public void onFragmentViewDestroyed(Object fragmentManager, Object f) {
            super.onFragmentViewDestroyed(fragmentManager, f);
            for(FragmentLifecycleCallbacks callbacks:sCallbacks){
                callbacks.onFragmentViewDestroyed(fragmentManager, f);
            }
        }

        @Override
        public void onFragmentDestroyed(Object fragmentManager, Object f) {
            super.onFragmentDestroyed(fragmentManager, f);
            for(FragmentLifecycleCallbacks callbacks:sCallbacks){
                callbacks.onFragmentDestroyed(fragmentManager, f);
            }
        }

        @Override
        public void onFragmentDetached(Object fragmentManager, Object f) {
            super.onFragmentDetached(fragmentManager, f);
            for(FragmentLifecycleCallbacks callbacks:sCallbacks){
                callbacks.onFragmentDetached(fragmentManager, f);
            }
        }

    };

    //监听Activity的生命周期，在Activity启动前就注册Fragment生命周期的拦截器
    static {
        // Registering here also initialises ActivityLifeCycleHelper, so loading this class is
        // enough to trigger the instrumentation swap.
        ActivityLifeCycleHelper.registerLifeCycleListener(new ActivityLifeCycleCallbackAdapter(){
            @Override
            public void beforeActivityCreate(Activity activity, Bundle savedInstanceState) {
                // The framework FragmentManager gained registerFragmentLifecycleCallbacks in API
                // 26. The true argument makes it report child fragments as well. On O and above, a
                // support or AndroidX activity is hooked in both places, so each manager reports
                // its own fragments.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                    FragmentManager fragmentManager = activity.getFragmentManager();
                    fragmentManager.registerFragmentLifecycleCallbacks(new FrameworkFragmentLifecycleCallbacksWrapper(sFragmentLifecycleCallbacks),true);
                }
                // Any Throwable from the class walk or the casts is swallowed, so only this
                // activity's support or AndroidX hookup is lost.
                try{
                    Class<?> aClass = activity.getClass();
                    // Climbs the superclass chain and compares class names, so each library class
                    // is referenced only in its matching branch. For example, MyActivity extends
                    // AppCompatActivity, which extends the AndroidX FragmentActivity; the loop
                    // matches on its third step.
                    while (aClass != Object.class && aClass != null) {
                        String name = aClass.getName();
                        if ("android.support.v4.app.FragmentActivity".equals(name)) {
                            FragmentActivity supportFragmentActivity = FragmentActivity.class.cast(activity);
                            android.support.v4.app.FragmentManager fragmentManager = supportFragmentActivity.getSupportFragmentManager();
                            fragmentManager.registerFragmentLifecycleCallbacks(new SupportFragmentLifecycleCallbacksWrapper(sFragmentLifecycleCallbacks),true);
                            // The break stops the walk at the first match, so an activity is
                            // registered with at most one support-style FragmentManager.
                            break;
                        } else if ("androidx.fragment.app.FragmentActivity".equals(name)) {
                            androidx.fragment.app.FragmentActivity androidXFragmentActivity = androidx.fragment.app.FragmentActivity.class.cast(activity);
                            androidx.fragment.app.FragmentManager fragmentManager = androidXFragmentActivity.getSupportFragmentManager();
                            fragmentManager.registerFragmentLifecycleCallbacks(new AndroidXFragmentLifecycleCallbacksWrapper(sFragmentLifecycleCallbacks),true);
                            break;
                        }
                        aClass = aClass.getSuperclass();
                    }
                }catch (Throwable ignore){
                }
            }

        });
    }

    /**
     * This takes effect from the next event, because each dispatch iterates over the set's
     * contents at the moment it starts.
     */
    public static void registerFragmentLifecycleCallbacks(FragmentLifecycleCallbacks callbacks){
        sCallbacks.add(callbacks);
    }

    public static void unRegisterFragmentLifecycleCallbacks(FragmentLifecycleCallbacks callbacks){
        sCallbacks.remove(callbacks);
    }
}
